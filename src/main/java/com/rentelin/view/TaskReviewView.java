/*
 * Shows a task's review. In read mode it displays a stored result's appraisal date and review text
 * behind a collapsible panel. In write mode it lets the user type a review, pick a date and
 * submit. The base class inflates the layout from the constructor and then calls initView and
 * initData, so viewType is already set when initView chooses the mode. submit posts the review
 * together with the first feedback row's uid; on success it writes the schedule-assign status and
 * the result row to the local database, and then the host activity closes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tj.telecom.R;
import com.rentelin.activity.MyBaseActivity;
import com.rentelin.activity.XTApplication;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.DaoSession;
import com.rentelin.dao.table.TASK_FEEDBACK;
import com.rentelin.dao.table.TASK_RECEIVE;
import com.rentelin.dao.table.TASK_RESULT;
import com.rentelin.dao.table.TASK_SCHEDULEASSIGN;
import com.rentelin.http.HttpTaskReview;
import com.rentelin.util.DateUtils;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.ToastUtils;

import java.util.Calendar;
import java.util.List;

public class TaskReviewView extends TaskView {
	private ImageView ivExpand;
	private EditText etReview;
	private LinearLayout llAllContent;
	private Calendar pickDate;
	private String planDate;
	private Calendar today;
	private TextView tvTime;
	private TASK_RESULT result;
	private RelativeLayout rlReviewTime;

	private  TASK_RECEIVE taskReceive;
	/**
	 * type is READER_VIEW (0) for read-only display; any other value leaves the date and text
	 * fields editable.
	 */
	public TaskReviewView(MyBaseActivity context, int type) {
		super(context, type);
		setContentView(R.layout.task_review_view);
	}

	@Override
	protected void initView() {
		llAllContent = ((LinearLayout) findViewById(R.id.ll_all_content));
		tvTime = (TextView) findViewById(R.id.tv_review_time);
		rlReviewTime=(RelativeLayout) findViewById(R.id.rl_plan_time);
		etReview = (EditText) findViewById(R.id.et_task_receive_content);
		tvTime.setOnClickListener(this);
		// Read mode shows the expand icon and locks the date and text fields. It also removes the
		// edit box's minimum height and background so the box reads as plain text.
		if (viewType == READER_VIEW) {
			ivExpand = (ImageView) findViewById(R.id.iv_expand);
			ivExpand.setVisibility(View.VISIBLE);
			ivExpand.setOnClickListener(this);
			tvTime.setClickable(false);
			etReview.setEnabled(false);
			rlReviewTime.setVisibility(View.VISIBLE);
			etReview.setMinHeight(0);
			etReview.setBackground(null);
		}
	}

	public void setReview(TASK_RESULT result) {
		this.result = result;
	}

	/**
	 * Reads the stored result, so setReview must be called first; with no result set this throws
	 * NullPointerException.
	 */
	public void showView() {
		tvTime.setText(result.getAppraisaldate());
		etReview.setText(result.getReview());

	}

	@Override
	protected void initData() {
		pickDate = Calendar.getInstance();
		today = Calendar.getInstance();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_review_time:
			chooseDate();
			break;
		case R.id.iv_expand:
			// The panel is toggled by whether it is currently visible on screen, so one icon both
			// hides and shows it.
			if (llAllContent.isShown()) {
				viewOutAnim(llAllContent);
			} else {
				viewInAnim(llAllContent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选择日期
	 */
	private void chooseDate() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picked date is handled only while the picker's view is shown.
				if (view.isShown()) {
					pickDate.set(Calendar.YEAR, year);
					pickDate.set(Calendar.MONTH, monthOfYear);
					pickDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					Log.e("data", year + "_" + monthOfYear + "_" + dayOfMonth);
					// A date before the instant stored in today by initData is rejected with a
					// toast, and planDate and the label stay unchanged.
					boolean before = pickDate.before(today);
					if (before) {
						ToastUtils.showToast("任务完成时间不得早于当前日期");
					} else {
						planDate = year + "-";
						// monthOfYear is zero-based, so it is shifted before padding; for example
						// monthOfYear 2 and dayOfMonth 7 give a label ending in -03-07.
						monthOfYear += 1;
						if (monthOfYear < 10) {
							planDate += "0";
						}
						planDate = planDate + monthOfYear + "-";
						if (dayOfMonth < 10) {
							planDate += "0";
						}
						planDate = planDate + dayOfMonth;
						tvTime.setText(planDate);
					}
				}
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}
	@Override
	public void submit() {
		final String review = etReview.getText().toString();
		// The date is taken from the current clock in yyyy-MM-dd HH:mm:ss form. The check below
		// rejects only an empty value or one that does not start with 2.
		final String appraiseDate = DateUtils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		final String uid = XTApplication.sp.getString(ConstantsValues.UID, "");
		if (TextUtils.isEmpty(appraiseDate) || !appraiseDate.startsWith("2")) {
			ToastUtils.showToast("请选择完成日期");
			return;
		}
		if (TextUtils.isEmpty(review)) {
			ToastUtils.showToast("请填写接收意见");
			return;
		}

		final TASK_RESULT result=new TASK_RESULT();

		result.setTaskId(taskId);
		result.setAppraisaldate(appraiseDate);
		result.setReview(review);
		result.setUid(uid);


		// Assumes at least one feedback row exists for taskId; its uid goes into the request, and
		// an empty list makes get(0) throw.
		List<TASK_FEEDBACK> feedbacklist= DaoSession.getInstance(context).getTASK_FEEDBACKDao().getFeedbackTaskById(taskId);

		String feedBackId=feedbacklist.get(0).getUid();
		HttpTaskReview taskReview = new HttpTaskReview(result,feedBackId);
		// The wait dialog shown here is dismissed in onUpdateUi.
		context.showWaitDialog();
		OkHttpUtil.post(taskReview, new OkHttpUtil.HttpCallback() {

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Log.e("onResponse", "taskAssign:" + response);
				JSONObject object = null;
				try {
					// A parse exception is passed to onFail with a message, and handling stops
					// there.
					object = JSON.parseObject(response);
				} catch (Exception e) {
					e.printStackTrace();
					onFail("服务端返回数据结构错误");
					return;
				}
				boolean success = object.getBooleanValue("success");

				if(success) {
					// Local writes happen only when the response has success set to true. The
					// first schedule-assign row for the task gets status 4, and the submitted
					// result is inserted or replaced.
					List<TASK_SCHEDULEASSIGN> taskSchduleAssignList= DaoSession.getInstance(context).getTASK_SCHEDULEASSIGNDao().getAssignTaskById(taskId);
					TASK_SCHEDULEASSIGN taskSchduleAssign=taskSchduleAssignList.get(0);
					taskSchduleAssign.setStatus("4");
					DaoSession.getInstance(context)
							.getTASK_SCHEDULEASSIGNDao().insertOrReplace(taskSchduleAssign);
					DaoSession.getInstance(context).getTASK_RESULTDao().insertOrReplace(result);
				}
			}

			@Override
			public void onFail(String msg) {
				super.onFail(msg);
			}
			
			@Override
			public void onUpdateUi(boolean success, String response) {
				context.dismissWaitDialog();
				if (!success) {
					context.setNofity(response);
				} else {
					ToastUtils.showToast("提交成功");
					context.finish();
				}
			}
		});
	}

}
