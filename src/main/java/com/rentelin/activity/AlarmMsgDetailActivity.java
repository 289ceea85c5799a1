/*
 * Shows the details of one alarm message passed in the "commonMsg" extra and, while its read
 * status is 0, lets the user open TaskEditActivity to handle it. onCreate runs initView, bindView
 * and hideNotification in that order, because the later steps need the views and currentMsgTable
 * set. readAlarmMsgNotify can later swap in the shared current message, and clickBack reopens the
 * message list when the screen came from a push.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.util.MyLogger;
import com.rentelin.util.ToastUtils;

/*
 * 待处理的报警信息详情
 */
public class AlarmMsgDetailActivity extends BaseActivity {

	private CommonMsgTable currentMsgTable; // 当前的消息实体类
	private TextView mAlarmLevelContentTv; // 报警级别内容
	private TextView mProjectNameTv; // 项目名称
	private TextView mProjectTypeContentTv; // 项目类型内容
	private TextView mAlarmMsgTimeContentTv; // 报警时间内容
	private TextView mAlarmMsgContentTv; // 报警信息内容
	private RelativeLayout mHandleMsgRl; // 消息处理
	private TextView mHandleTv; // 消息处理 文本
	private ImageView mRightArrowIv; // 右边的箭头

	/**
	 * Read from the "pushMsg" extra with default 0; only the value 100 makes clickBack open
	 * MsgListActivity before finishing.
	 */
	private int pushMsg; // 100：推送过来的消息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_msg_detail);

		initView();
		bindView();
		
		//消除通知
		hideNotification();

	}
	
	//消除通知
	private void hideNotification() {
		// Cancels all notifications on the shared msgNotify only when a newest message is recorded
		// and its id equals this one's; currentMsgTable and its message id must be non-null here,
		// so bindView has to run first.
		if((ConstantsValues.gNewMsgTable != null) && (ConstantsValues.msgNotify != null)){
			if(currentMsgTable.getMessageid().equals(ConstantsValues.gNewMsgTable.getMessageid())){
				ConstantsValues.msgNotify.cancelAll();
			}
		}
		
	}

	private void initView() {
		initTop();
		mAlarmLevelContentTv = (TextView) findViewById(R.id.tv_alarm_level_content);
		mProjectNameTv = (TextView) findViewById(R.id.tv_project_name);
		mProjectTypeContentTv = (TextView) findViewById(R.id.tv_project_type_content);
		mAlarmMsgTimeContentTv = (TextView) findViewById(R.id.tv_alarm_msg_time_content);
		mAlarmMsgContentTv = (TextView) findViewById(R.id.tv_alarm_msg_content);
		mHandleMsgRl = (RelativeLayout) findViewById(R.id.rl_handle_msg);

		mHandleTv = (TextView) findViewById(R.id.tv_handle);
		mRightArrowIv = (ImageView) findViewById(R.id.iv_right_arrow);

	}

	protected void initTop() {
		super.initTop();
		setTitle(getString(R.string.alarm_msg_detail));
		setLeftImage(R.drawable.top_back);
	}

	@Override
	public void readAlarmMsgNotify() {
		super.readAlarmMsgNotify();
		MyLogger.hLog().i("readAlarmMsg");
		
		// Replaces the message with the shared current one but refreshes only the handle row; the
		// level, project, content and time texts keep what bindView set.
		currentMsgTable = ConstantsValues.CURRENT_COMMON_MSG_TABLE;
		
		
		if (currentMsgTable.getReadStatus() == 0) { // 待处理
			mHandleTv.setText(getString(R.string.handle));
			mRightArrowIv.setVisibility(View.VISIBLE);
			
			mHandleMsgRl.setOnClickListener(this);
		} else { //已处理
			mHandleTv.setText(getString(R.string.handled));
			mRightArrowIv.setVisibility(View.GONE);
		}

	}

	@Override
	protected void clickBack() {
		// Value 100 starts MsgListActivity with msgType 2 and the push flag; in every case the
		// screen then finishes.
		if (pushMsg == 100) { // 如果是推送过来的消息 更新信息类型列表页

			Intent mIntent = new Intent(this, MsgListActivity.class);
			mIntent.putExtra("msgType", 2);
			mIntent.putExtra("pushMsg", pushMsg);
			startActivity(mIntent);

		}

		finish();

	}

	/**
	 * 绑定View
	 */
	private void bindView() {

		// 获取当前的消息实体类
		currentMsgTable = (CommonMsgTable) getIntent().getSerializableExtra("commonMsg");
		// 如果是100 下次返回到消息类型列表需要更新列表页
		pushMsg = getIntent().getIntExtra("pushMsg", 0);
		MyLogger.hLog().i("commonMsgTable:" + currentMsgTable);

		// 设置文本
		mAlarmLevelContentTv.setText(String.valueOf(currentMsgTable.getGrade()));
		mProjectNameTv.setText(currentMsgTable.getProjectname());
		mAlarmMsgContentTv.setText(currentMsgTable.getContent());
		mAlarmMsgTimeContentTv.setText(currentMsgTable.getSendtime());

		mHandleTv = (TextView) findViewById(R.id.tv_handle);
		mRightArrowIv = (ImageView) findViewById(R.id.iv_right_arrow);
		
		// Status 0 shows the handle label and arrow and makes the row clickable; any other status
		// shows the handled label, hides the arrow and sets no listener here.
		if (currentMsgTable.getReadStatus() == 0) { //待处理
			mHandleTv.setText(getString(R.string.handle));
			mRightArrowIv.setVisibility(View.VISIBLE);
			
			mHandleMsgRl.setOnClickListener(this);
		} else { //已处理
			mHandleTv.setText(getString(R.string.handled));
			mRightArrowIv.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.rl_handle_msg: // 处理消息
			// Handling needs a chosen project; without one a toast asks the user to link a project
			// and nothing is opened.
			if (ConstantsValues.CHOOSED_PROJECT == null) {
				ToastUtils.showToast("还没有关联项目，请先关联项目");
				return;
			}
			// Any status other than 1 opens the task editor with type "0" and this message.
			if (currentMsgTable.getReadStatus() != 1) {
				
				Intent mIntent = new Intent(this, TaskEditActivity.class);
				mIntent.putExtra("type", "0");
				mIntent.putExtra("commonMsg", currentMsgTable);
				startActivity(mIntent);
			}

			break;
			
		default:
			
			break;
		}

	}
}
