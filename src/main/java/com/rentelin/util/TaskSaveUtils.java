/*
 * Saves task records received as TaskInfo objects into the local task tables through DaoSession. A
 * task already stored only gets its status updated. A new task gets its schedule row plus its
 * attachment and receiver rows. The status string then decides which later stages are written: any
 * status other than "1" adds receive rows, one other than "1" or "2" adds feedback rows with their
 * attachments, and one other than "1", "2" or "3" adds a result row. Each stage is written only
 * when its table holds no rows for the task yet.
 */
package com.rentelin.util;

import android.content.Context;

import com.rentelin.dao.DaoSession;
import com.rentelin.dao.table.TASK_COMPLETE_ACCESSORY;
import com.rentelin.dao.table.TASK_FEEDBACK;
import com.rentelin.dao.table.TASK_RECEIVE;
import com.rentelin.dao.table.TASK_RECEIVERS;
import com.rentelin.dao.table.TASK_RESULT;
import com.rentelin.dao.table.TASK_SCHEDULEASSIGN;
import com.rentelin.dao.table.TASK_SCHEDULE_ACCESSORY;
import com.rentelin.domain.TaskFeedbackInfo;
import com.rentelin.domain.TaskInfo;
import com.rentelin.domain.TaskReceiveInfo;
import com.rentelin.domain.TaskReceiver;

import java.util.ArrayList;
import java.util.List;

public class TaskSaveUtils {
	/**
	 * 当taskId一致，直接修改status,其他不修改
	 * 
	 * @param list
	 * @param mContext
	 */
	public static void saveTask(ArrayList<TaskInfo> list, Context mContext) {
		for (TaskInfo mTaskInfo : list) {
			List<TASK_SCHEDULEASSIGN> tempSchedule = DaoSession.getInstance(
					mContext).getTASK_SCHEDULEASSIGNDao()
					.getAssignTaskById(mTaskInfo.taskId);

			// Only the first stored row for the task is updated; insertOrReplace writes the whole
			// row back with the new status.
			if (tempSchedule != null && tempSchedule.size() != 0) {
				tempSchedule.get(0).setStatus(mTaskInfo.statu);

				DaoSession.getInstance(mContext)
						.getTASK_SCHEDULEASSIGNDao()
						.insertOrReplace(tempSchedule.get(0));
			} else {
				// New task: every field is copied into a fresh schedule row.
				TASK_SCHEDULEASSIGN mTask = new TASK_SCHEDULEASSIGN();

				mTask.setCompletedate(mTaskInfo.completeDate);
				mTask.setContent(mTaskInfo.content);
				mTask.setHash(mTaskInfo.hash);
				mTask.setSenddate(mTaskInfo.sendDate);
				mTask.setSendids(mTaskInfo.sendUid);
				mTask.setSendname(mTaskInfo.sendname);
				mTask.setStatus(mTaskInfo.statu);
				mTask.setTaskId(mTaskInfo.taskId);
				mTask.setProjectId(mTaskInfo.projectId);
				mTask.setProjectName(mTaskInfo.projectName);
				mTask.setTaskType(mTaskInfo.type);
				mTask.setCreatetime(mTaskInfo.createtime);

				DaoSession.getInstance(mContext).getTASK_SCHEDULEASSIGNDao()
						.insertOrReplace(mTask);

				// Each attachment URL is checked against the task id separately, so only URLs not
				// yet stored are inserted.
				if (mTaskInfo.accessory != null) {
					for (String accessory : mTaskInfo.accessory) {

						List<TASK_SCHEDULE_ACCESSORY> tempAccessory = DaoSession
								.getInstance(mContext)
								.getTASK_SCHEDULE_ACCESSORYDao()
								.getAccessoryByTaskId(mTaskInfo.taskId,
										accessory);
						TASK_SCHEDULE_ACCESSORY mTemp = null;
						if (tempAccessory != null && tempAccessory.size() > 0) {
							mTemp = tempAccessory.get(0);
						}
						if (mTemp == null) {
							TASK_SCHEDULE_ACCESSORY mAccessory = new TASK_SCHEDULE_ACCESSORY();
							mAccessory.setAccessoryUrl(accessory);
							mAccessory.setTaskId(mTaskInfo.taskId);
							DaoSession
									.getInstance(mContext)
									.getTASK_SCHEDULE_ACCESSORYDao()
									.insertOrReplace(mAccessory);
						}
					}
				}
				if (mTaskInfo.receivers != null) {
					List<TASK_RECEIVERS> templist = DaoSession.getInstance(
							mContext).getTASK_RECEIVERSDao()
							.getTaskReciverById(mTaskInfo.taskId);
					// Receivers are written all at once, and only when the task has none stored.
					if (templist == null || templist.size() == 0) {
						for (TaskReceiver mReceiver : mTaskInfo.receivers) {
							TASK_RECEIVERS mTaskReceive = new TASK_RECEIVERS();
							mTaskReceive.setRealname(mReceiver.realname);
							mTaskReceive.setReceiveSipId(mReceiver.receiveSipId);
							mTaskReceive.setReceiveUid(mReceiver.receiveUid);
							mTaskReceive.setTaskId(mTaskInfo.taskId);
							DaoSession.getInstance(mContext)
                            .getTASK_RECEIVERSDao()
                            .insertOrReplace(mTaskReceive);

						}
					}
				}
			}

			// This stage check runs for existing and new tasks alike, so a stored task whose
			// status moves on gains the missing stage rows. statu must not be null.
			if (!mTaskInfo.statu.equals("1")) {
				List<TASK_RECEIVE> templist = DaoSession.getInstance(mContext)
						.getTASK_RECEIVEDao().getReceiveById(mTaskInfo.taskId);
				if (templist == null || templist.size() == 0) {
					// receive must be non-null here, because it is iterated without a check.
					for (TaskReceiveInfo mreceive : mTaskInfo.receive) {
						TASK_RECEIVE mTaskReceive = new TASK_RECEIVE();
						mTaskReceive.setPlanDate(mreceive.planDate);
						mTaskReceive.setRcomment(mreceive.rcomment);
						mTaskReceive.setRealname(mreceive.realname);
						mTaskReceive.setReceiveSipId(mreceive.receiveSipId);
						mTaskReceive.setReceiveUid(mreceive.receiveUid);
						mTaskReceive.setRecvDate(mreceive.recvDate);
						mTaskReceive.setTaskId(mTaskInfo.taskId);

						DaoSession.getInstance(mContext)
                        .getTASK_RECEIVEDao()
                        .insertOrReplace(mTaskReceive);

					}
				}

				if (!mTaskInfo.statu.equals("2")) {
					List<TASK_FEEDBACK> tempFeedback = DaoSession.getInstance(
							mContext).getTASK_FEEDBACKDao()
							.getFeedbackTaskById(mTaskInfo.taskId);
					if (tempFeedback == null || tempFeedback.size() == 0) {
						// feedback and each feedback's accessory list must be non-null. Feedback
						// rows take the task id from the feedback itself, while their attachment
						// rows use the outer task id.
						for (TaskFeedbackInfo feeback : mTaskInfo.feedback) {
							TASK_FEEDBACK mFeedback = new TASK_FEEDBACK();
							mFeedback.setCompletedate(feeback.completeDate);
							mFeedback.setContent(feeback.content);
							mFeedback.setFeedbackdate(feeback.feedbackDate);
							mFeedback.setFeedBackId(feeback.feedBackId);
							mFeedback.setHash(feeback.hash);
							mFeedback.setRealname(feeback.realname);
							mFeedback.setTaskId(feeback.taskId);
							mFeedback.setUid(feeback.uid);
							DaoSession.getInstance(mContext)
							.getTASK_FEEDBACKDao()
							.insertOrReplace(mFeedback);

							List<String> list2 = feeback.accessory;
							for (String accessory : list2) {
								TASK_COMPLETE_ACCESSORY mAccessory = new TASK_COMPLETE_ACCESSORY();
								mAccessory.setFeedBackId(feeback.feedBackId);
								mAccessory.setAccessoryUrl(accessory);
								mAccessory.setTaskId(mTaskInfo.taskId);
								DaoSession
										.getInstance(mContext)
										.getTASK_COMPLETE_ACCESSORYDao()
										.insertOrReplace(mAccessory);
							}
						}
					}
					if (!mTaskInfo.statu.equals("3")) {
						List<TASK_RESULT> tempResult = DaoSession
								.getInstance(mContext).getTASK_RESULTDao()
								.getResultTaskById(mTaskInfo.taskId);
						if (tempResult == null || tempResult.size() == 0) {
							// appraisal must be non-null; the result row's task id comes from the
							// appraisal.
							TASK_RESULT mRes = new TASK_RESULT();
							mRes.setAppraisaldate(mTaskInfo.appraisal.appraiseDate);
							mRes.setRealname(mTaskInfo.appraisal.realname);
							mRes.setReview(mTaskInfo.appraisal.review);
							mRes.setTaskId(mTaskInfo.appraisal.taskId);
							mRes.setUid(mTaskInfo.appraisal.uid);

							DaoSession.getInstance(mContext)
									.getTASK_RESULTDao()
									.insertOrReplace(mRes);
						}
					}
				}
			}
		}
	}
}
