/*
 * Hosts one task form and submits it from the top bar's right button. The "type" extra picks the
 * TaskView: "0" adds a task, "1" accepts one, "2" gives feedback and "3" reviews. The last three
 * also get the "taskId" extra. The "commonMsg" record is put in the global
 * ConstantsValues.CURRENT_COMMON_MSG_TABLE, where other code can read it. Results are passed back
 * into the form: request 98 gives an image path, and request 99 gives the receiver a new task is
 * assigned to.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.domain.Person;
import com.rentelin.view.TaskAddView;
import com.rentelin.view.TaskFeedBackView;
import com.rentelin.view.TaskReceiveView;
import com.rentelin.view.TaskReviewView;
import com.rentelin.view.TaskView;

public class TaskEditActivity extends MyBaseActivity {

    private LinearLayout llTaskContent;
    private TaskView mtTaskView;
    private String editType = "0";
    private String taskId;
    private CommonMsgTable currentMsgTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_edit);
        initTop();
        setLeftImage(R.drawable.back);
        initView();
    }

    private void initView() {
        editType = getIntent().getStringExtra("type");
        taskId = getIntent().getStringExtra("taskId");
        currentMsgTable = (CommonMsgTable) getIntent().getSerializableExtra("commonMsg");
        // Published globally instead of being passed to the view, so it stays set until something
        // else overwrites it.
        ConstantsValues.CURRENT_COMMON_MSG_TABLE = currentMsgTable;
        Log.e("type", "type:" + editType);
        llTaskContent = (LinearLayout) findViewById(R.id.ll_edit_content);
        String title = "";
        // Only the four values "0" to "3" create a view. Type "0" gets no task id because it
        // starts a new task.
        switch (editType) {
            case "0":
                mtTaskView = new TaskAddView(this, 1);
                title = "新增任务";
                break;
            case "1":
                mtTaskView = new TaskReceiveView(this, 1);
                mtTaskView.setTaskId(taskId);
                title = "接受任务";
                break;
            case "2":
                mtTaskView = new TaskFeedBackView(this, 1);
                mtTaskView.setTaskId(taskId);
                title = "任务反馈";
                break;
            case "3":
                mtTaskView = new TaskReviewView(this, 1);
                mtTaskView.setTaskId(taskId);
                title = "任务评价";
                break;
        }
        setTitle(title);
        setRightText("提交");
        // The form fills the container's width and is as tall as its own content.
        llTaskContent.addView(mtTaskView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    protected void clickRight() {
        // The chosen TaskView does the submitting; this activity only forwards the tap.
        mtTaskView.submit();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 98 is an image pick. Its content Uri is turned into a file path before it is
            // handed to the form.
            case 98:
                // A cancelled pick, or one without data, adds nothing.
                if (RESULT_OK == resultCode && null != data) {
                    // A null path, from a failed lookup, is dropped rather than added.
                    String path = getImagePath(data);
                    if (path != null) {
                        mtTaskView.addImagePath(path);
                    }
                }
                break;
            case 99:
                if (RESULT_OK == resultCode && null != data) {
                    // Request 99 returns a Person under "ReceiveInfo". It is applied only when the
                    // form is TaskAddView, so the other forms ignore a receiver.
                    Person mReceive = (Person) data.getSerializableExtra("ReceiveInfo");
                    if (mReceive != null) {
                        if (mtTaskView instanceof TaskAddView) {
                            mtTaskView.setReceiver(mReceive);
                        }
                    }
                }
                break;
        }

    }

    private String getImagePath(Intent data) {
        // Looks up the picked Uri's MediaStore DATA column and returns the value from the first
        // row.
        Uri selectedImage = data.getData();
        String[] filePath = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePath, null, null, null);
        // A null cursor, an empty cursor or a missing column all lead to null, which the caller
        // skips.
        if (cursor == null) {
            return null;
        }
        String picPath = null;
        if (cursor.moveToFirst()) {
            int culmnIndex = cursor.getColumnIndex(filePath[0]);
            if (culmnIndex >= 0) {
                picPath = cursor.getString(culmnIndex);
            }
        }
        // The cursor is closed on every path that gets one, before returning.
        cursor.close();
        return picPath;
    }
}
