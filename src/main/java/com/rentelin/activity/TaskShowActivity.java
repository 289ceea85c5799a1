/*
 * Shows one task's details as a vertical stack of views built from local database rows, and adds
 * an action button whose label depends on the task's status and on whether the current user sent
 * the task. The task id comes from the "taskId" extra, or from "notiftyTaskId" on resume when the
 * first is empty. getData loads only the tables that the status stage calls for, and viewInitData
 * turns the same fields into views. A push message with id 10003 for the shown task, or a resume
 * with no local id, fetches the task from the server and saves it to the database first.
 * clickRight passes the status on to TaskEditActivity.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.DaoSession;
import com.rentelin.dao.table.TASK_COMPLETE_ACCESSORY;
import com.rentelin.dao.table.TASK_FEEDBACK;
import com.rentelin.dao.table.TASK_RECEIVE;
import com.rentelin.dao.table.TASK_RECEIVERS;
import com.rentelin.dao.table.TASK_RESULT;
import com.rentelin.dao.table.TASK_SCHEDULEASSIGN;
import com.rentelin.dao.table.TASK_SCHEDULE_ACCESSORY;
import com.rentelin.domain.TaskInfo;
import com.rentelin.http.HttpGetTaskByTaskId;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.TaskSaveUtils;
import com.rentelin.view.TaskAddView;
import com.rentelin.view.TaskFeedBackView;
import com.rentelin.view.TaskReceiveView;
import com.rentelin.view.TaskReviewView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskShowActivity extends MyBaseActivity implements View.OnClickListener {
	private LinearLayout llTaskContent;
	private String taskId;
	private TASK_SCHEDULEASSIGN taskAssign;
	private List<TASK_RECEIVERS> receiversList;
	private List<TASK_RECEIVE> taskReceiveList;
	private List<TASK_FEEDBACK> feedbackList;
	private List<TASK_RESULT> resultList;
	private List<TASK_SCHEDULE_ACCESSORY> taskAssignAccessoryList;
	private List<TASK_COMPLETE_ACCESSORY> feedbackAccessList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_edit);
		initTop();
		setLeftImage(R.drawable.back);
		initView();
		initData();

		initMsg();
	}

	private void initMsg() {
		mMsgCallBack = new MsgCallBack() {
			@Override
			public void onReceiveMsg(int msgId, Object object) {
				switch (msgId) {
				
				// The payload is a map whose "taskId" entry is compared with the shown task, so
				// updates to other tasks are ignored. This depends on taskId having been set from
				// the intent first.
				case 10003: // 当前任务有更新时重新拉取
					Map<String, String> map = (Map<String, String>)object;
					String receiveTaskId = map.get("taskId");
					if (taskId.equals(receiveTaskId)) {
						getAllTaskByTaskId(sp.getString(ConstantsValues.UID, ""), taskId);
					}
					break;

				default:
					break;
				}
			}
		};
	}
	/**
	 * Builds the by-id request with a page size of 10 and hands it to the shared posting method.
	 */
	private void getAllTaskByTaskId(String uid, String taskId) {
		HttpGetTaskByTaskId<TaskInfo> getTaskHttp = new HttpGetTaskByTaskId<TaskInfo>(uid,taskId);
		getTaskHttp.pageSize = 10;
		getAllTaskById(getTaskHttp);
	}
	private void getAllTaskById(HttpGetTaskByTaskId<TaskInfo> getTaskHttp) {

		// The response list is written to the local tables through TaskSaveUtils. On success the
		// screen is rebuilt by rereading those tables, not from the response list. A failure
		// leaves the current views as they are.
		OkHttpUtil.post(getTaskHttp, new OkHttpUtil.HttpDataCallback<TaskInfo>() {
			@Override
			public void onUpdateUi(boolean requestOk, String msg) {
				if (requestOk) {
					getData();
					viewInitData();
				}
			}

			@Override
			public void onFail(String msg) {

			}

			@Override
			public void onResponseListBean(ArrayList<TaskInfo> list) {
				if (null != list) {
					TaskSaveUtils.saveTask(list, TaskShowActivity.this);
				}
			}
		});

	}
	private void initView() {
		setTitle("任务详情");
		llTaskContent = (LinearLayout) findViewById(R.id.ll_edit_content);
	}

	private void initData() {
		taskId = getIntent().getStringExtra("taskId");

	}

	/**
	 * Loads rows in stages keyed on the status string. Status "1" loads only the assignment, its
	 * accessories and the receivers. "2" adds receive rows. "3" also adds feedback rows and their
	 * accessories. Any other status also loads results. For example, status "3" fills
	 * taskReceiveList, feedbackList and feedbackAccessList but not resultList. With no assignment
	 * row it returns and keeps whatever the fields held before.
	 */
	private void getData() {
		List<TASK_SCHEDULEASSIGN> assignList = DaoSession.getInstance(this).getTASK_SCHEDULEASSIGNDao().getAssignTaskById(taskId);
		if (assignList == null || assignList.size() == 0) {
			return;
		}
		taskAssign = assignList.get(0);
		taskAssignAccessoryList = DaoSession.getInstance(this).getTASK_SCHEDULE_ACCESSORYDao().getAccessoryByTaskId(taskId);

		receiversList = DaoSession.getInstance(this).getTASK_RECEIVERSDao().getTaskReciverById(taskId);

		if (!taskAssign.getStatus().equals("1")) {
			taskReceiveList = DaoSession.getInstance(this).getTASK_RECEIVEDao().getReceiveById(taskId);
			if (!taskAssign.getStatus().equals("2")) {
				feedbackList = DaoSession.getInstance(this).getTASK_FEEDBACKDao().getFeedbackTaskById(taskId);
				feedbackAccessList = DaoSession.getInstance(this).getTASK_COMPLETE_ACCESSORYDao().getFeedbackAssecById(taskId);
				if (!taskAssign.getStatus().equals("3")) {
					resultList = DaoSession.getInstance(this).getTASK_RESULTDao().getResultTaskById(taskId);
				}
			}

		}

	}

	/**
	 * Clears the container and rebuilds it from the fields that getData filled, so the two must
	 * run in that order. It takes the first receiver, so receiversList must be non-empty. The
	 * right button reads "接收" for a non-sender at status "1", "反馈" for a non-sender at "2" and
	 * "评价" for the sender at "3". In every other case it is cleared.
	 */
	private void viewInitData() {
		if (taskAssign == null) {
			return;
		}
		llTaskContent.removeAllViews();
		String taskStatus = taskAssign.getStatus();
		TaskAddView assign = new TaskAddView(this, 0);
		assign.setAssign(taskAssign);
		assign.setAccess(taskAssignAccessoryList);
		assign.setReceiver(receiversList.get(0));
		assign.showView();
		llTaskContent.addView(assign);

		if (!taskStatus.equals("1")) {
			for (TASK_RECEIVE taskReceive : taskReceiveList) {
				TaskReceiveView receiveView = new TaskReceiveView(this, 0);
				receiveView.setReceive(taskReceive);
				receiveView.showView();
				llTaskContent.addView(receiveView);
			}

			if (taskStatus.equals("2")) {
				if (!isSender()) {
					setRightText("反馈");
				} else {
					setRightText(null);
				}
				return;
			}

			for (TASK_FEEDBACK feedback : feedbackList) {
				TaskFeedBackView feedbackView = new TaskFeedBackView(this, 0);
				feedbackView.setAccess(feedbackAccessList);
				feedbackView.setFeedback(feedback);
				feedbackView.showView();
				llTaskContent.addView(feedbackView);
			}

			if (taskStatus.equals("3")) {
				if (isSender()) {
					setRightText("评价");
				} else {
					setRightText(null);
				}
				return;
			}
			setRightText(null);
			for (TASK_RESULT result : resultList) {
				TaskReviewView review = new TaskReviewView(this, 0);
				review.setReview(result);
				review.showView();
				llTaskContent.addView(review);
			}
			return;
		}

		if (!isSender()) {
			setRightText("接收");
		} else {
			setRightText(null);

		}
	}

	/**
	 * The sender check compares the task's sendids with the stored UID, which falls back to ""
	 * when no UID is saved.
	 */
	private boolean isSender() {
		return taskAssign.getSendids().equals(sp.getString(ConstantsValues.UID, ""));
	}

	/**
	 * The status is passed as "type" so the edit screen can tell which of the receive, feedback or
	 * review actions to perform.
	 */
	@Override
	protected void clickRight() {
		Intent mIntent = new Intent(TaskShowActivity.this, TaskEditActivity.class);
		mIntent.putExtra("type", taskAssign.getStatus());
		mIntent.putExtra("taskId", taskAssign.getTaskId());
		startActivity(mIntent);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// An empty id means the screen was opened from a notification carrying "notiftyTaskId".
		// The data may not be stored locally yet, so it is fetched from the server. Otherwise the
		// local tables are reread on every resume, so edits made in TaskEditActivity show up on
		// return.
		if (TextUtils.isEmpty(taskId)) {
			taskId = getIntent().getStringExtra("notiftyTaskId");
			if (!TextUtils.isEmpty(taskId)) {
				getAllTaskByTaskId(sp.getString(ConstantsValues.UID, ""), taskId);
			}
		} else {
			getData();
			viewInitData();
		}
		
	}

}
