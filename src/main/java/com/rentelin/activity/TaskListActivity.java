/*
 * Lists the user's assigned tasks in four status tabs, with a count badge on each tab. On create
 * it pulls every page of tasks from the server through HttpGetTask, and TaskSaveUtils stores them
 * in the local database. The list and the badges are always read back from the local
 * TASK_SCHEDULEASSIGN table, never straight from the response. Local reads are filtered by the
 * chosen project, or by no project when the "forType" extra is 1. A swipe refresh re-fetches from
 * the server. A 10003 message with a task id fetches just that task, then refreshes the list and
 * the badges.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.adapter.TaskAdapter;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.DaoSession;
import com.rentelin.dao.table.TASK_SCHEDULEASSIGN;
import com.rentelin.domain.TaskInfo;
import com.rentelin.http.HttpGetTask;
import com.rentelin.http.HttpGetTaskByTaskId;
import com.rentelin.util.DeviceUtil;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.TaskSaveUtils;
import com.rentelin.util.ToastUtils;
import com.rentelin.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskListActivity extends MyBaseActivity implements View.OnClickListener {


    /**
     * The selected tab, 1 to 4. It is also the status string "1" to "4" that getTaskList filters
     * on, and it survives resumes so initData reopens the same tab.
     */
    private int shoType = 1;
    private TextView tvTaskSend;
    private TextView tvTaskReceive;
    private TextView tvTaskFeedback;
    private TextView tvTaskFinish;
    private int forType = 0;//0代表只显示本项目的；1显示所有项目的
    private TextView tvSendNum;
    private TextView tvReceiveNum;
    private TextView tvFeedbackNum;
    private TextView tvReviewNum;
    private SwipeRefreshLayout mTaskSwipeRefreshLayout;
    private RecyclerView mTaskRv;
    private TaskAdapter mTaskAdapter;
    /**
     * Holds the list currently shown. The item click handler indexes it by adapter position, so it
     * must always be the same list the adapter holds.
     */
    List<TASK_SCHEDULEASSIGN> taskList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        initTop();
        initView();
        initData();
        initMsg();
    }

    @Override
    protected void initTop() {
        super.initTop();
        setRightImage(R.drawable.extra);
        setLeftImage(R.drawable.back);
    }

    private void initMsg() {
        // Message 10003 carries a Map whose "taskId" entry names one task to re-fetch and store.
        mMsgCallBack = new MsgCallBack() {
            @Override
            public void onReceiveMsg(int what, Object value) {
                switch (what) {
                    case 10003:
                        Map<String, String> map = (Map<String, String>) value;
                        String taskId = map.get("taskId");
                        getAllTaskByTaskId(sp.getString(ConstantsValues.UID, ""), taskId);
                        break;
                }
            }
        };
    }

    private void initView() {
        setTitle("任务管理");
        tvSendNum = (TextView) findViewById(R.id.tv_send_num);
        tvReceiveNum = (TextView) findViewById(R.id.tv_receive_num);
        tvFeedbackNum = (TextView) findViewById(R.id.tv_feedback_num);
        tvReviewNum = (TextView) findViewById(R.id.tv_review_num);
        mTaskSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.task_swipe_refresh_layout);
        mTaskSwipeRefreshLayout.setColorSchemeResources(R.color.topbar_background);
        mTaskSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);

        mTaskRv = (RecyclerView) findViewById(R.id.rv_task);
        //设置布局管理器
        mTaskRv.setLayoutManager(new LinearLayoutManager(this));

        //设置item间距
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 1);
        itemDecoration.setDrawLine(false);
        itemDecoration.setSpace(DeviceUtil.dip2px(this, 10.0));
        //给RecyclerView添加ItemDecoration
        mTaskRv.addItemDecoration(itemDecoration);
        mTaskSwipeRefreshLayout.setVisibility(View.VISIBLE);
        // taskList is still null at this point. The first getTaskList call fills it through
        // setTasks.
        mTaskAdapter = new TaskAdapter(this, taskList);
        mTaskRv.setAdapter(mTaskAdapter);
        String projectId = "";
        // The first server fetch uses the chosen project's id, or an empty id when none is chosen
        // or when forType is 1, as a refresh does. initData, which also sets forType, runs later.
        forType = getIntent().getIntExtra("forType", 0);
        if (ConstantsValues.CHOOSED_PROJECT != null && forType == 0)
            projectId = ConstantsValues.CHOOSED_PROJECT.projectId + "";
        getAllTask(sp.getString(ConstantsValues.UID, ""), projectId);

        tvTaskSend = (TextView) findViewById(R.id.tv_task_send_ck);
        tvTaskReceive = (TextView) findViewById(R.id.tv_task_receive_ck);
        tvTaskFeedback = (TextView) findViewById(R.id.tv_task_feedback_ck);
        tvTaskFinish = (TextView) findViewById(R.id.tv_task_finish_ck);
        tvTaskSend.setOnClickListener(this);
        tvTaskReceive.setOnClickListener(this);
        tvTaskFeedback.setOnClickListener(this);
        tvTaskFinish.setOnClickListener(this);

        mTaskAdapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("TAG", "taskId:" + taskList.get(position).getTaskId());
                // Opens the detail screen for the task at that position in the current tab's list.
                startTaskActivity(taskList.get(position).getTaskId());
            }
        });


    }

    /**
     * 设置提示数目
     *
     * @param tvNum
     * @param num
     */
    private void setNum(TextView tvNum, int num) {
        // The badge is hidden for zero or less, and values of 100 or more read "99+": 42 shows
        // "42", 150 shows "99+".
        String text = num + "";
        if (num <= 0) {
            tvNum.setVisibility(View.GONE);
        } else {
            tvNum.setVisibility(View.VISIBLE);
            if (num >= 100) {
                text = "99+";
            }
            tvNum.setText(text);
        }
    }

    /**
     * 启动任务详情activity
     *
     * @param taskId
     */
    private void startTaskActivity(String taskId) {
        // Starts the detail screen without waiting for a result. Changes are picked up through
        // onResumeFragments and message 10003.
        Intent mIntent = new Intent(this, TaskShowActivity.class);
        mIntent.putExtra("taskId", taskId);
        startActivity(mIntent);
    }

    /**
     * Runs on every resume, so coming back from the edit or detail screens reloads the current tab
     * and the badges from the local table.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        initData();
    }

    /**
     * 点击新建任务跳转新建任务页面
     */

    @Override
    protected void clickRight() {
        // A new task needs a chosen project. Type "0" opens TaskEditActivity's add form.
        if (ConstantsValues.CHOOSED_PROJECT == null) {
            ToastUtils.showToast("还没有关联项目，请先关联项目");
        } else {
            Intent mIntent = new Intent(TaskListActivity.this, TaskEditActivity.class);
            mIntent.putExtra("type","0");
            startActivity(mIntent);
        }
    }

    /**
     * forType 1 passes 0 to setRightImage in place of the icon set in initTop. The tab in shoType
     * is then reloaded, before the badges are recounted.
     */
    private void initData() {
        forType = getIntent().getIntExtra("forType", 0);
        if (forType == 1) {
            setRightImage(0);
        }
        if (shoType == 1) {
            showSend();
        } else if (shoType == 2) {
            showReceive();
        } else if (shoType == 3) {
            showFeedback();
        } else if (shoType == 4) {
            showTaskFinish();
        }
        setAlert();
    }

    /**
     * 设置提示数目
     */
    private void setAlert() {
        // The badges count the tasks in the local table for the same project filter as the list,
        // one counter per status string.
        String projectId = "";
        if (ConstantsValues.CHOOSED_PROJECT != null)
            projectId = ConstantsValues.CHOOSED_PROJECT.projectId + "";
        if (forType == 1) {
            projectId = "";
        }
        List<TASK_SCHEDULEASSIGN> list = DaoSession.getInstance(this).getTASK_SCHEDULEASSIGNDao().getAssignTaskByStatus(projectId);
        int sendNum = 0;
        int receiveNum = 0;
        int feedbackNum = 0;
        int reviewNum = 0;
        // Statuses other than "1" to "4" are counted nowhere. A null or empty list leaves every
        // badge hidden.
        if (list != null && list.size() > 0) {
            for (TASK_SCHEDULEASSIGN exTask : list) {
                switch (exTask.getStatus()) {
                    case "1":
                        sendNum++;
                        break;
                    case "2":
                        receiveNum++;
                        break;
                    case "3":
                        feedbackNum++;
                        break;
                    case "4":
                        reviewNum++;
                        break;
                }
            }
        }
        setNum(tvFeedbackNum, feedbackNum);
        setNum(tvReceiveNum, receiveNum);
        setNum(tvReviewNum, reviewNum);
        setNum(tvSendNum, sendNum);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_task_send_ck:
                showSend();
                break;
            case R.id.tv_task_receive_ck:
                showReceive();
                break;
            case R.id.tv_task_feedback_ck:
                showFeedback();
                break;
            case R.id.tv_task_finish_ck:
                showTaskFinish();
                break;
        }
    }

    /**
     * Each of the four show methods sets shoType, resets all four tab icons to their unselected
     * image, marks its own tab and reloads the list.
     */
    private void showSend() {
        shoType = 1;
        refreshTvBack();
        tvTaskSend.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.task_icon_assign, 0, 0);
        getTaskList();
    }

    private void showReceive() {
        shoType = 2;
        refreshTvBack();
        tvTaskReceive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.task_icon_receive, 0, 0);
        getTaskList();
    }

    private void showFeedback() {
        shoType = 3;
        refreshTvBack();
        tvTaskFeedback.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.task_icon_feedback, 0, 0);
        getTaskList();
    }

    private void showTaskFinish() {
        shoType = 4;
        refreshTvBack();
        tvTaskFinish.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.task_icon_review, 0, 0);
        getTaskList();
    }


    /**
     * 获取任务列表
     */
    private void getTaskList() {
        // The project filter is the chosen project's id, or an empty id when there is none or
        // forType is 1. The query then matches the status string for shoType.
        String projectId = "";
        if (ConstantsValues.CHOOSED_PROJECT != null)
            projectId = ConstantsValues.CHOOSED_PROJECT.projectId + "";
        if (forType == 1) {
            projectId = "";
        }
        taskList = DaoSession.getInstance(this).getTASK_SCHEDULEASSIGNDao().getAssignTaskByStatus(shoType + "", projectId);
        // The adapter and the field get the same list, so item clicks look up the rows that are on
        // screen.
        mTaskAdapter.setTasks(taskList);
        mTaskAdapter.notifyDataSetChanged();
    }

    private void refreshTvBack() {
        tvTaskSend.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.task_icon_assign_un, 0, 0);
        tvTaskReceive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.task_icon_receive_un, 0, 0);
        tvTaskFeedback.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.task_icon_feedback_un, 0, 0);
        tvTaskFinish.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.task_icon_review_un, 0, 0);

    }

    /**
     * Uses the same project rule as the first fetch in initView, then pulls every page again.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            String projectId = "";
            if (ConstantsValues.CHOOSED_PROJECT != null && forType == 0)
                projectId = ConstantsValues.CHOOSED_PROJECT.projectId + "";
            getAllTask(sp.getString(ConstantsValues.UID, ""), projectId);
        }
    };

    /**
     * 获取所有的任务
     *
     * @param getTaskHttp
     */

    private void getAllTask(final HttpGetTask<TaskInfo> getTaskHttp) {
        // Fetches pages one after another with the same request object. The page counters in
        // getTaskHttp decide whether another page is requested.
        showWaitDialog();
        OkHttpUtil.post(getTaskHttp, new OkHttpUtil.HttpDataCallback<TaskInfo>() {
            // Each page gets its own callback, so this flag belongs to that one page. It turns
            // false only when this page led to a request for the next one.
            private boolean lastPage = true;

            @Override
            public void onResponseListBean(ArrayList<TaskInfo> list) {
                if (list != null) {
                    Log.e("page", "getTaskHttp.currentPage:" + getTaskHttp.currentPage + ";getTaskHttp.totalPage:" + getTaskHttp.totalPage);
                    // With a totalPage of 3, pages 1 and 2 each ask for the next page, and only
                    // page 3's callback keeps lastPage true.
                    if (getTaskHttp.currentPage < getTaskHttp.totalPage) {
                        //递归获取下一页的任务
                        lastPage = false;
                        // Moves the shared request to the next page before posting it again.
                        getTaskHttp.setCurrentPage(++getTaskHttp.currentPage);
                        getAllTask(getTaskHttp);
                    }
                    // Each page is saved as it arrives, after the next page has already been
                    // requested.
                    TaskSaveUtils.saveTask(list, TaskListActivity.this);
                }
            }

            @Override
            public void onFail(String errorMsg) {

            }

            @Override
            public void onUpdateUi(boolean dataConvertSuccess, String errorMsg) {
                if (dataConvertSuccess) {
                    // Only the last page closes the dialog, reloads the list and ends the refresh
                    // spinner, so the list is read once every page is in.
                    if (lastPage) {
                        dismissWaitDialog();
                        getTaskList();
                        mTaskSwipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // Any page that fails to convert ends the whole load and shows the error.
                    // Pages already saved are kept.
                    dismissWaitDialog();
                    ToastUtils.showToast(errorMsg);
                    mTaskSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Starts a full fetch at 10 tasks per page for this user and project. An empty project id asks
     * for tasks across all projects.
     */
    private void getAllTask(String uid, String projectId) {
        showWaitDialog();
        HttpGetTask<TaskInfo> getTaskHttp = new HttpGetTask<>(uid, projectId);
        //设置每页10条数据
        getTaskHttp.pageSize = 10;
        getAllTask(getTaskHttp);
    }

    /**
     * Fetches a single task by its id, also asking for 10 per page.
     */
    private void getAllTaskByTaskId(String uid, String taskId) {
        HttpGetTaskByTaskId<TaskInfo> getTaskHttp = new HttpGetTaskByTaskId<>(uid, taskId);
        //设置每页10条数据
        getTaskHttp.pageSize = 10;

        getAllTaskById(getTaskHttp);
    }

    /**
     * 按任务id获取任务
     *
     * @param getTaskHttp
     */

    private void getAllTaskById(final HttpGetTaskByTaskId<TaskInfo> getTaskHttp) {

        // Unlike getAllTask, this shows no wait dialog and never asks for further pages. A failure
        // is not reported to the user.
        OkHttpUtil.post(getTaskHttp, new OkHttpUtil.HttpDataCallback<TaskInfo>() {
            @Override
            public void onResponseListBean(ArrayList<TaskInfo> list) {
                if (list != null) {
                    TaskSaveUtils.saveTask(list, TaskListActivity.this);
                }
            }

            @Override
            public void onFail(String errorMsg) {

            }

            @Override
            public void onUpdateUi(boolean dataConvertSuccess, String errorMsg) {
                if (dataConvertSuccess) {
                    // The list and the badges are reloaded from the local table, which now holds
                    // the saved task.
                    getTaskList();
                    setAlert();
                }
            }
        });
    }

}
