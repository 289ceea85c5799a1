/*
 * Builds the form for assigning a task in the chosen project, or shows a stored task read-only
 * when viewType is 0. In edit mode the user picks a receiver, start and end dates, a task type and
 * up to four pictures, and submit() checks the input and posts it as an HttpTaskAssign. When the
 * server accepts it, the assignment, its accessories and its receiver are saved to the local
 * database under the returned taskId. In display mode, setAssign, setAccess and
 * setReceiver(TASK_RECEIVERS) supply the data that showView later copies into the locked fields.
 * The receiver and picture choices come back through the overrides setReceiver(Person) and
 * addImagePath.
 */
package com.rentelin.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tj.telecom.R;
import com.rentelin.activity.MyBaseActivity;
import com.rentelin.activity.PersonManagerActivity;
import com.rentelin.activity.PreviewActivity;
import com.rentelin.activity.XTApplication;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.DaoSession;
import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.dao.table.TASK_RECEIVERS;
import com.rentelin.dao.table.TASK_SCHEDULEASSIGN;
import com.rentelin.dao.table.TASK_SCHEDULE_ACCESSORY;
import com.rentelin.domain.Person;
import com.rentelin.domain.ProjectSimpleInfo;
import com.rentelin.http.HttpTaskAssign;
import com.rentelin.util.DateUtils;
import com.rentelin.util.DbOperatorUtil;
import com.rentelin.util.DeviceUtil;
import com.rentelin.util.GlideUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.TimeUtils;
import com.rentelin.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TaskAddView extends TaskView {
	private EditText etTaskContent, etTaskHash;
	private TextView tvProjectName, tvAssignAcc,tvReceiver, tvCompleteTime, tvStartTime, tvTasktype;
	private RelativeLayout rlReceiver;
	private LinearLayout llAllContent, llAssignFile, llAddImage;
	private ImageView ivExpand, ivAddImage, ivTaskTypeExpand;
	private Spinner spTaskType;
	private ArrayAdapter<String> taskTypeAdapter;
	/**
	 * Pictures added in edit mode, in the order they were picked. The list's size sets the
	 * four-picture cap and the weight of the blank filler view.
	 */
	private List<TaskAddImageView> taivList = new ArrayList<TaskAddImageView>();
	private String choseTime;
	/**
	 * These are created in initData only when a project is chosen. chooseDate writes the picked
	 * dates into startTime and endTime, and both chooseDate and submit compare them with today and
	 * with each other.
	 */
	private Calendar startTime, endTime, today;
	private View blackView;
	/**
	 * Task type code sent to the server: "1", "2" or "3", matching spinner positions 0, 1 and 2.
	 */
	private String taskType = "1";// 默认是临时任务
	private TASK_SCHEDULEASSIGN assign;
	/**
	 * Taken from ConstantsValues.CHOOSED_PROJECT in initData. The receiver picker and submit read
	 * its id and name.
	 */
	ProjectSimpleInfo project;
	private List<TASK_SCHEDULE_ACCESSORY> assignAccessorys;
	private TextView tvSender;
	private TASK_RECEIVERS receiver;

	public TaskAddView(MyBaseActivity context, int viewType) {
		super(context, viewType);
		setContentView(R.layout.task_add_view);
	}

	/**
	 * Holds the stored assignment that showView displays, so it must be set before showView runs.
	 */
	public void setAssign(TASK_SCHEDULEASSIGN assign) {
		this.assign = assign;
	}

	/**
	 * Accessories that showView turns into thumbnails. A null or empty list hides the attachment
	 * row.
	 */
	public void setAccess(List<TASK_SCHEDULE_ACCESSORY> showAccessorys) {
		this.assignAccessorys = showAccessorys;
	}

	public void setReceiver(TASK_RECEIVERS receiver) {
		this.receiver = receiver;
	}

	@Override
	protected void initView() {
		blackView = findViewById(R.id.view_black);
		llAssignFile = (LinearLayout) findViewById(R.id.ll_assign_file);
		tvProjectName = (TextView) findViewById(R.id.tv_project_name);
		etTaskHash = (EditText) findViewById(R.id.et_task_hash);
		rlReceiver = (RelativeLayout) findViewById(R.id.rl_select_receive);
		rlReceiver.setOnClickListener(this);
		tvAssignAcc = (TextView) findViewById(R.id.tv_title_assign);
		tvReceiver = (TextView) findViewById(R.id.tv_receiver);
		tvSender = (TextView) findViewById(R.id.tv_sender);
		tvCompleteTime = (TextView) findViewById(R.id.tv_complete_time);
		tvCompleteTime.setOnClickListener(this);
		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		tvStartTime.setOnClickListener(this);
		ivAddImage = (ImageView) findViewById(R.id.iv_add_image);
		ivAddImage.setOnClickListener(this);
		llAddImage = (LinearLayout) findViewById(R.id.ll_assign_file);
		etTaskContent = (EditText) findViewById(R.id.et_task_content);
		spTaskType = (Spinner) findViewById(R.id.sp_task_type);
		tvTasktype = (TextView) findViewById(R.id.tv_task_type);
		ivTaskTypeExpand = (ImageView) findViewById(R.id.iv_task_type_expand);
		// The label order must match the position-to-code mapping in onItemSelected and the
		// reverse mapping in showView.
		taskTypeAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item_tasktype, new String[] { "临时任务", "工作任务", "紧急任务" });
		spTaskType.setAdapter(taskTypeAdapter);
		llAllContent = (LinearLayout) findViewById(R.id.ll_all_content);
		spTaskType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The label is copied into tvTasktype because display mode hides the spinner and
				// shows only this text.
				tvTasktype.setText((String) spTaskType.getSelectedItem());
				if (pos == 0) {
					taskType = "1";
				} else if (pos == 1) {
					taskType = "2";
				} else if (pos == 2) {
					taskType = "3";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Position 0 matches the default taskType "1".
		spTaskType.setSelection(0);
		// 判断是否是展示界面
		if (viewType == 0) {
			// 展示界面
			ivExpand = (ImageView) findViewById(R.id.iv_expand);
			// Display mode keeps only the expand arrow active, which toggles llAllContent. Every
			// input is disabled and the spinner's arrow drawable is removed.
			ivExpand.setVisibility(View.VISIBLE);
			ivExpand.setOnClickListener(this);
			spTaskType.setVisibility(View.GONE);
			spTaskType.setEnabled(false);
			spTaskType.setClickable(false);
			ivTaskTypeExpand.setVisibility(View.GONE);

			etTaskHash.setEnabled(false);
			rlReceiver.setClickable(false);
			tvReceiver.setCompoundDrawables(null, null, null, null);
			tvCompleteTime.setClickable(false);
			tvStartTime.setClickable(false);
			ivAddImage.setVisibility(View.GONE);
			etTaskContent.setEnabled(false);
			etTaskContent.setMinHeight(0);
			etTaskContent.setBackground(null);
			spTaskType.setBackgroundResource(R.drawable.textview_bg);
		} else {
			// Both dates start as today in yyyy-MM-dd, the same format chooseDate writes and the
			// format that passes submit's startsWith("2") check.
			String todayTime = DateUtils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd");
			tvStartTime.setText(todayTime);
			tvCompleteTime.setText(todayTime);
		}

	}

	public void showView() {
		// With no assignment, only the receiver name and the attachments are refreshed.
		if (assign != null) {
			// 读取数据展示，自左到右依次展示
			tvProjectName.setText(assign.getProjectName());// 项目名称
			etTaskHash.setText(assign.getHash());// 编号
			tvSender.setText(assign.getSendname());
			tvCompleteTime.setText(assign.getCompletedate());// 任务完成时间
			tvStartTime.setText(assign.getSenddate());// 任务开始时间
			etTaskContent.setText(assign.getContent());// 工作详情
			// 任务类型
			if ("1".equals(assign.getTaskType())) {// 临时任务
				// This reverses the onItemSelected mapping. An unknown code leaves the current
				// selection, position 0, in place.
				spTaskType.setSelection(0);
			} else if ("2".equals(assign.getTaskType())) {// 工作任务
				spTaskType.setSelection(1);
			} else if ("3".equals(assign.getTaskType())) {// 紧急任务
				spTaskType.setSelection(2);
			}
			tvTasktype.setText((String) spTaskType.getSelectedItem());
		}
		if (receiver != null) {
			tvReceiver.setText(receiver.getRealname());
		}
		// 下面刷新图片
		if (assignAccessorys == null || assignAccessorys.size() <= 0) {// 没有附件信息，便不显示
			tvAssignAcc.setVisibility(View.GONE);
			llAssignFile.setVisibility(View.GONE);
		} else {
			// 有附件信息
			int weight = 4 - assignAccessorys.size();
			if (weight <= 0) {
				weight = 0;
			}
			float blackF = weight;
			blackView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, blackF));
			for (final TASK_SCHEDULE_ACCESSORY accessory : assignAccessorys) {
				ImageView mImageView = new ImageView(context);
				mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				params.leftMargin = DeviceUtil.dip2px(context, 3.0);
				params.rightMargin = DeviceUtil.dip2px(context, 3.0);
				// Index 0 puts each new thumbnail in front of the children already in the row, so
				// the accessories appear in reverse order.
				llAddImage.addView(mImageView, 0, params);
				mImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转界面展示图片
						Intent mIntent = new Intent(context, PreviewActivity.class);
						// Media type 4 goes with a download URL built by getUrl, while
						// addImagePath passes 3 with a local file path.
						mIntent.putExtra("mediaType", 4);
						mIntent.putExtra("filePath", getUrl(accessory.getAccessoryUrl()));
						context.startActivity(mIntent);
					}
				});
				// The stored accessory URL field holds the server file id, which getUrl turns into
				// the full download address.
				GlideUtil.displayImage(context, getUrl(accessory.getAccessoryUrl()), mImageView);
			}
		}
	}

	@Override
	protected void initData() {
		project = ConstantsValues.CHOOSED_PROJECT;
		// With no chosen project, the calendars and mSendInfo stay unset, and the date dialog and
		// submit depend on them.
		if (project != null) {
			tvProjectName.setText(project.projectName);
			startTime = Calendar.getInstance();
			endTime = Calendar.getInstance();
			today = Calendar.getInstance();
			// The sender is the logged-in user, read from shared preferences. A missing key gives
			// an empty uid or name.
			mSendInfo = new Person();
			mSendInfo.uid = XTApplication.sp.getString(ConstantsValues.UID, "");
			mSendInfo.realname = XTApplication.sp.getString("realname", "");
			tvSender.setText(mSendInfo.realname);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start_time://开始时间
			chooseDate(0);
			break;
		case R.id.iv_expand://展开，缩小
			// The content block slides out when it is visible and in otherwise.
			if (llAllContent.isShown()) {
				viewOutAnim(llAllContent);
			} else {
				viewInAnim(llAllContent);
			}
			break;
		case R.id.rl_select_receive://选择接收人
			Intent mIntent = new Intent(context, PersonManagerActivity.class);
			mIntent.putExtra("ChoiceAble", true);
			// The picker gets the project id, and the current receiver's uid when one is already
			// chosen. Request code 99 identifies this result to the activity.
			mIntent.putExtra("projectId", String.valueOf(project.projectId));//项目ID
			if (mReceiverInfo != null) {
				Log.e("--000--","--000--personId:"+mReceiverInfo.uid);
				mIntent.putExtra("personId", mReceiverInfo.uid);
			}  
			context.startActivityForResult(mIntent, 99);
			break;
		case R.id.tv_complete_time://结束时间
			chooseDate(1);
			break;
		case R.id.iv_add_image://添加图片
			if (taivList.size() >= 4) {
				ToastUtils.showToast("最多只能添加四张图片");
			}
			// Opens the system gallery with request code 98.
			Intent imgIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			context.startActivityForResult(imgIntent, 98);
			break;

		default:
			break;
		}

	}

	/**
	 * 选择日期
	 * 
	 * @param type
	 */
	private void chooseDate(final int type) {
		// The dialog always opens on today's date. A type of 0 edits the start date; any other
		// value edits the end date.
		DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picked date is handled only while the picker view is on screen.
				if (view.isShown()) {
					Log.e("data", year + "_" + monthOfYear + "_" + dayOfMonth);
					if (type == 0) {// 设置为开始时间
						startTime.set(Calendar.YEAR, year);
						startTime.set(Calendar.MONTH, monthOfYear);
						startTime.set(Calendar.DATE, dayOfMonth);
						// A date before today only triggers a warning. The value is still stored
						// and displayed, and submit does not check it against today.
						boolean before = startTime.before(today);// 是否早于今天
						if (before) {
							ToastUtils.showToast("任务开始时间不得早于当前日期");
						}
					} else {
						endTime.set(Calendar.YEAR, year);
						endTime.set(Calendar.MONTH, monthOfYear);
						endTime.set(Calendar.DATE, dayOfMonth);
						boolean before = endTime.before(today);
						if (before) {
							ToastUtils.showToast("任务结束时间不得早于当前日期");
						}
					}
					// The month from the picker is zero-based, so one is added, and month and day
					// are zero-padded. For example, monthOfYear 2 and day 5 give "Y-03-05".
					choseTime = year + "-";
					int i = monthOfYear + 1;
					if (i < 10) {
						choseTime += "0";
					}
					choseTime += i + "-";
					if (dayOfMonth < 10) {
						choseTime += "0";
					}
					choseTime += dayOfMonth;
					if (type == 0) {
						tvStartTime.setText(choseTime);
					} else {
						tvCompleteTime.setText(choseTime);
						// The end-before-start check runs only when the end date is picked; submit
						// repeats it.
						if (endTime.before(startTime)) {
							ToastUtils.showToast("任务结束时间不得早于开始日期");
						}
					}
				}
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
		datePickerDialog.show();
	}

	@Override
	public void setReceiver(Person mReceiverInfo) {
		super.setReceiver(mReceiverInfo);
		// A null person clears the label so no stale name stays on screen.
		if (mReceiverInfo == null) {
			tvReceiver.setText("");
		} else {
			tvReceiver.setText(mReceiverInfo.realname);
		}
	}

	@Override
	public void addImagePath(final String filePath) {
		// Pictures are de-duplicated by file path. Picking the same file again only shows a
		// notice.
		TaskAddImageView taiv = getAccessoryByFilePath(filePath);
		// 如果图片未添加
		if (taiv == null) {
			taiv = new TaskAddImageView(context);
			taiv.addImagePath(filePath);
			taiv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			taiv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(context, PreviewActivity.class);
					mIntent.putExtra("mediaType", 3);
					mIntent.putExtra("filePath", filePath);
					context.startActivity(mIntent);
				}
			});
			taivList.add(taiv);
			// New pictures go in front of the existing children, ahead of the add button and the
			// blank view.
			llAddImage.addView(taiv, 0);
			// At four pictures the add button is hidden.
			if (taivList.size() >= 4) {
				ivAddImage.setVisibility(View.GONE);
			}
			// The "+ 1" counts one more unit beside the pictures. One picture gives 4 - 2 = 2, and
			// three or more give 0.
			int black = 4 - (taivList.size() + 1);
			if (black <= 0) {
				black = 0;
			}
			float blackWei = black;
			blackView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, blackWei));
		} else {
			ToastUtils.showToast("图片已添加");
		}
	}

	/**
	 * 通过filePath获取已添加的图片
	 * 
	 * @param filePath
	 * @return
	 */
	private TaskAddImageView getAccessoryByFilePath(String filePath) {
		// Linear search by exact path equality. The list never holds more than a few entries.
		for (TaskAddImageView taiv : taivList) {
			if (filePath.equals(taiv.getFilepath())) {
				return taiv;
			}
		}
		return null;
	}

	@Override
	public void submit() {
		// Checks run in order and stop at the first failure with a toast: hash, receiver, start
		// date, end date, date order, content.
		String hash = etTaskHash.getText().toString();
		if (TextUtils.isEmpty(hash)) {
			ToastUtils.showToast("请输入任务");
			return;
		}
		if (mReceiverInfo == null) {
			ToastUtils.showToast("请选择处理人");
			return;
		}
		String sendDate = tvStartTime.getText().toString();
		// A date is accepted only if it starts with "2", so text that is not a yyyy date, such as
		// an empty or label value, is rejected.
		if (TextUtils.isEmpty(sendDate) || !sendDate.startsWith("2")) {
			ToastUtils.showToast("请选择任务开始时间");
			return;
		}
		String completeDate = tvCompleteTime.getText().toString();
		if (TextUtils.isEmpty(completeDate) || !completeDate.startsWith("2")) {
			ToastUtils.showToast("请选择任务结束时间");
			return;
		}
		
		// If neither date was picked, both calendars still hold the moments set in initData, and
		// this check passes.
		if (endTime.before(startTime)) {
			ToastUtils.showToast("任务结束时间不得早于开始日期");
			return;
		}

		String content = etTaskContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showToast("请输入任务具体说明");
			return;
		}

		// The local assign deliberately shadows the field, because the callback needs a final
		// reference to stamp the taskId on.
		final TASK_SCHEDULEASSIGN assign = new TASK_SCHEDULEASSIGN();
		assign.setCompletedate(completeDate);
		assign.setCreatetime(TimeUtils.getCurrentDate());
		assign.setHash(hash);
		assign.setContent(content);
		assign.setProjectId(project.projectId + "");
		assign.setProjectName(project.projectName);
		assign.setSenddate(sendDate);
		assign.setSendids(mSendInfo.uid);
		assign.setSendname(mSendInfo.realname);
		assign.setStatus("1");
		assign.setTaskType(taskType);

		// This overwrites the createtime set above with the local time formatted as yyyy-MM-dd
		// HH:mm:ss.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		assign.setCreatetime(df.format(new Date()));
		final TASK_RECEIVERS receiver = new TASK_RECEIVERS();
		receiver.setRealname(mReceiverInfo.realname);
		receiver.setReceiveSipId(mReceiverInfo.sip);
		receiver.setReceiveUid(mReceiverInfo.uid);

		// Only pictures that already have a server uid are sent. The uid is stored as accessoryUrl
		// and the local path as accessoryLocal, and pictures without a uid are left out.
		final List<TASK_SCHEDULE_ACCESSORY> accessorys = new ArrayList<TASK_SCHEDULE_ACCESSORY>();
		for (TaskAddImageView taiv : taivList) {
			if (!TextUtils.isEmpty(taiv.getUid())) {// 如果已上传,那么有UID
				TASK_SCHEDULE_ACCESSORY acc = new TASK_SCHEDULE_ACCESSORY();
				acc.setAccessoryLocal(taiv.getFilepath());
				acc.setAccessoryUrl(taiv.getUid());
				accessorys.add(acc);
			}
		}
		HttpTaskAssign taskAssign = new HttpTaskAssign(assign, receiver, accessorys);
		// The wait dialog is dismissed in onUpdateUi.
		context.showWaitDialog();
		OkHttpUtil.post(taskAssign, new OkHttpUtil.HttpCallback() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Log.e("onResponse", "taskAssign:" + response);
				JSONObject jsonObject = null;
				try {
					// A response that is not valid JSON is passed to onFail with a message, and
					// nothing is written locally.
					jsonObject = JSON.parseObject(response);
				} catch (Exception e1) {
					e1.printStackTrace();
					onFail("服务端返回数据结构错误");
					return;
				}
				boolean success = jsonObject.getBooleanValue("success");
				if (success) {
					// The server's taskId is stamped on the assignment, each accessory and the
					// receiver before they are inserted, so the local rows link to the same task.
					String taskId = jsonObject.getJSONObject("data").getString("taskId");
					MyLogger.logE("taskId", "taskId:" + taskId);
					assign.setTaskId(taskId);
					receiver.setTaskId(taskId);
					assign.setTaskId(taskId);
					DaoSession.getInstance(context).getTASK_SCHEDULEASSIGNDao().insert(assign);
					for (TASK_SCHEDULE_ACCESSORY acc : accessorys) {
						acc.setTaskId(taskId);
						DaoSession.getInstance(context).getTASK_SCHEDULE_ACCESSORYDao().insert(acc);
					}
					DaoSession.getInstance(context).getTASK_RECEIVERSDao().insert(receiver);
					// When this form was opened from a notification message, that message is
					// marked read both locally and on the server. A broadcast then tells listeners
					// it has been read.
					if (ConstantsValues.CURRENT_COMMON_MSG_TABLE != null) {// 如果是任务指派时弹出的通知
						CommonMsgTable currentMsgTable = ConstantsValues.CURRENT_COMMON_MSG_TABLE;
						currentMsgTable.setReadStatus(1);
						DbOperatorUtil.updateCommonMsg(context, currentMsgTable);
						httpReadMsgType(currentMsgTable);
						ConstantsValues.CURRENT_COMMON_MSG_TABLE = currentMsgTable;
						Intent intent = new Intent("action_read_alarm_msg");
						context.sendBroadcast(intent);
					}
					return;
				}
			}

			@Override
			public void onUpdateUi(boolean success, String response) {
				super.onUpdateUi(success, response);
				// On success the activity closes. Otherwise the response text is shown through
				// setNofity.
				context.dismissWaitDialog();
				if (success) {
					ToastUtils.showToast("提交成功");
					context.finish();
				} else {
					context.setNofity(response);
				}
			}

			@Override
			public void onFail(String msg) {
				super.onFail(msg);
			}
		});
	}

	/**
	 * Callback for the mark-read request. It only logs, so a failure here never affects the
	 * submitted task.
	 */
	OkHttpUtil.HttpCallback readMsgCallback = new OkHttpUtil.HttpCallback() {
		@Override
		public void onResponse(String response) {
			MyLogger.hLog().i("onResponse response:" + response);
		}

		@Override
		public void onUpdateUi(boolean isTrue, String response) {
			MyLogger.hLog().i("success:" + isTrue + "onUpdateUi response:" + response);
		}

		@Override
		public void onFail(String msg) {
			MyLogger.hLog().i("请求失败：" + msg);
		}
	};

	/**
	 * 发送消息已读
	 * 
	 * @param currentMsgTable
	 */
	private void httpReadMsgType(CommonMsgTable currentMsgTable) {
		// Sends the user id, the message id and type 2 to the change-status endpoint.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", XTApplication.sp.getString(ConstantsValues.UID, ""));
		params.put("id", String.valueOf(currentMsgTable.getMessageid()));
		params.put("type", String.valueOf(2));
		String changeMsgStatusUrl = ConstantsValues.getHttpUrl("/Message/changeMessageStatus");
		OkHttpUtil.post(changeMsgStatusUrl, params, readMsgCallback);
	}

	/** 根据保存的服务器地址组装文件下载url */
	private String getUrl(String fileId) {
		// Keeps the saved server address up to its last "/" and appends the file.htm download
		// query with the given file id.
		String fileUrl = "";
		String url = XTApplication.sp.getString(ConstantsValues.TELECOM_ADDRESS, "");
		Log.e("oos", "oosUrl:" + url);
		fileUrl = url.substring(0, url.lastIndexOf("/")) + "/file.htm?method=downloadFile&videoFileId=" + fileId;
		return fileUrl;
	}
}
