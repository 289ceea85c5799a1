/*
 * Builds the task receipt screen, which either shows a saved receipt read-only (viewType 0) or
 * lets the user accept a task with a comment and a planned completion date that defaults to today.
 * The caller sets the saved record with setReceive before showView. A date picker checks the
 * chosen date against today. submit validates the date and comment, posts the receipt, and on a
 * reported success marks the local assignment as received and stores the record.
 */
package com.rentelin.view;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tj.telecom.R;
import com.rentelin.activity.MyBaseActivity;
import com.rentelin.activity.XTApplication;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.DaoSession;
import com.rentelin.dao.table.TASK_RECEIVE;
import com.rentelin.dao.table.TASK_SCHEDULEASSIGN;
import com.rentelin.http.HttpTaskReceive;
import com.rentelin.util.DateUtils;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.TimeUtils;
import com.rentelin.util.ToastUtils;

import java.util.Calendar;
import java.util.List;

public class TaskReceiveView extends TaskView {
	private EditText etReceiveContent;
	private TextView tvCompleteTime;
	private LinearLayout llAllContent;
	/**
	 * Written by the picker, but submit reads the date from the label through a local variable of
	 * the same name.
	 */
	private String planDate;
	private ImageView ivExpand;
	private TASK_RECEIVE receive;
	/**
	 * initData creates today before pickDate, so pickDate is not before today until a pick is
	 * made. A rejected pick stays in pickDate and blocks submit until a valid date replaces it.
	 */
	private Calendar pickDate,today;
	public TaskReceiveView(MyBaseActivity context,int viewType) {
		super(context,viewType);
		setContentView(R.layout.task_receive_view);
	}

	@Override
	protected void initView() {
		llAllContent=(LinearLayout) findViewById(R.id.ll_all_content);
		tvCompleteTime=(TextView) findViewById(R.id.tv_plan_time);
		etReceiveContent=(EditText) findViewById(R.id.et_task_receive_content);
		tvCompleteTime.setOnClickListener(this);
		// Clicks on the comment field fall through to the default case and do nothing.
		etReceiveContent.setOnClickListener(this);
		// viewType 0 shows the saved receipt read-only with an expand toggle; any other type
		// starts the planned date at today.
		if(viewType==0){
			ivExpand=(ImageView) findViewById(R.id.iv_expand);
			ivExpand.setVisibility(View.VISIBLE);
			ivExpand.setOnClickListener(this);
			tvCompleteTime.setClickable(false);
			etReceiveContent.setEnabled(false);
			etReceiveContent.setMinHeight(0);
			etReceiveContent.setBackground(null);
		}else{
			String todayTime=DateUtils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd");
			tvCompleteTime.setText(todayTime);
		}
	}
	public void setReceive(TASK_RECEIVE receive){
		this.receive=receive;
	}

	public void showView() {	
		// receive must be set before this call, since both fields are read from it without a null
		// check.
		tvCompleteTime.setText(receive.getPlanDate());
		etReceiveContent.setText(receive.getRcomment());
	}

	@Override
	protected void initData() {
		today=Calendar.getInstance();
		pickDate=Calendar.getInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_expand:
			if(llAllContent.isShown()){
				viewOutAnim(llAllContent);
			}else{
				viewInAnim(llAllContent);
			}
			break;
		case R.id.tv_plan_time:
			chooseDate();
			break;
		default:
			break;
		}
	}
	private void chooseDate(){
		DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (view.isShown()){
					pickDate.set(Calendar.YEAR, year);
					pickDate.set(Calendar.MONTH, monthOfYear);
					pickDate.set(Calendar.DATE, dayOfMonth);
					Log.e("data", year+"_"+monthOfYear+"_"+dayOfMonth);
					boolean isbefore=pickDate.before(today);
					if(isbefore){	
						// A rejected date only shows a toast and leaves the label unchanged.
						ToastUtils.showToast("任务完成时间不得早于当前日期");
					}else{
						planDate=year+"-";
						if(monthOfYear+1<10){
							planDate+="0";
						}
						planDate+=monthOfYear+1;
						planDate+="-";
						if(dayOfMonth<10){
							planDate+="0";
						}
						planDate+=dayOfMonth; 
						tvCompleteTime.setText(planDate);
					}
				}
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
		datePickerDialog.show();
	}
	@Override
	public void submit() {
		String rCommont=etReceiveContent.getText().toString();
		String planDate=tvCompleteTime.getText().toString();
		String uid=XTApplication.sp.getString(ConstantsValues.UID, "");
		// The date must be non-empty and start with '2'; both the initial default and every
		// accepted pick use yyyy-MM-dd.
		if(!TextUtils.isEmpty(planDate)&&planDate.startsWith("2")){
			// This check uses the last picked date, not the label text.
			if(pickDate.before(today)){
				ToastUtils.showToast("选择完成日期不得早于当前日期");
			}else{
				if(!TextUtils.isEmpty(rCommont)){
					String recvDate = DateUtils.getTime(today);
					final TASK_RECEIVE rec=new TASK_RECEIVE();
					rec.setPlanDate(planDate);
					rec.setRcomment(rCommont);
					rec.setRealname(XTApplication.sp.getString("realname", ""));
					rec.setReceiveUid(uid);
					rec.setRecvDate(recvDate);
					rec.setTaskId(taskId);
					// This overwrites the receive date set from today two lines earlier.
					rec.setRecvDate(TimeUtils.getCurrentDate());
					HttpTaskReceive taskReceive=new HttpTaskReceive(rec);
					context.showWaitDialog();
					OkHttpUtil.post(taskReceive, new OkHttpUtil.HttpCallback(){

						@Override
						public void onResponse(String response) {
							super.onResponse(response);
							Log.e("onResponse", "taskAssign:"+response);
							JSONObject object=null;
							try{
								object = JSON.parseObject(response);
							}catch(Exception e){
								e.printStackTrace();
								onFail("服务端返回数据结构错误");
								return;
							}
							boolean success=object.getBooleanValue("success");
							
							if(success){
								// On a reported success the task's first assignment row is marked
								// status 2, and the receipt is saved with insertOrReplace, so a
								// new receipt replaces an existing one with the same key.
								List<TASK_SCHEDULEASSIGN>assigns=DaoSession.getInstance(context).getTASK_SCHEDULEASSIGNDao().getAssignTaskById(taskId);
								assigns.get(0).setStatus("2");
								DaoSession.getInstance(context).getTASK_SCHEDULEASSIGNDao().insertOrReplace(assigns.get(0));
								DaoSession.getInstance(context).getTASK_RECEIVEDao().insertOrReplace(rec);
							}
						}
						@Override
						public void onFail(String response) {
							super.onFail(response);
						}

						@Override
						public void onUpdateUi(boolean success, String response) {
							// On success the screen shows a toast and closes the activity;
							// otherwise the response text is shown through setNofity.
							context.dismissWaitDialog();
							if(!success){
								context.setNofity(response);
							}else{
								ToastUtils.showToast("提交成功");
								context.finish();
							}
						}
						
					});
				}else{
					ToastUtils.showToast("接收意见不能为空");
				}
			}
		}else{
			ToastUtils.showToast("请选择计划完成日期");
		}
	}
}
