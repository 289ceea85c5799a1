/*
 * Shows task assignments (TASK_SCHEDULEASSIGN) in a RecyclerView using one view type and the
 * Holder class. Each bind reads the task's receivers from the DAO obtained through DaoSession and
 * the application instance. It shows content, hash, completion date, the first receiver's name,
 * and an icon and label chosen by taskType "1", "2" or "3". Row clicks go to the optional
 * OnItemClickListener with the bound position.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.activity.XTApplication;
import com.rentelin.dao.DaoSession;
import com.rentelin.dao.table.TASK_RECEIVERS;
import com.rentelin.dao.table.TASK_SCHEDULEASSIGN;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<TASK_SCHEDULEASSIGN> tasks;

    public TaskAdapter(Context context, List<TASK_SCHEDULEASSIGN> data) {
        this.context = context;
        // A null list becomes an empty one so getItemCount and onBindViewHolder always have a
        // list.
        tasks = data == null ? new ArrayList<TASK_SCHEDULEASSIGN>() : data;
    }

    /**
     * Same null handling as the constructor, but it does not notify, so the caller must refresh
     * the RecyclerView.
     */
    public void setTasks(List<TASK_SCHEDULEASSIGN> tasks) {
        this.tasks = tasks == null ? new ArrayList<TASK_SCHEDULEASSIGN>() : tasks;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is a Holder, which keeps the cast in onBindViewHolder valid.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        TASK_SCHEDULEASSIGN task = tasks.get(position);
        Holder mHolder = (Holder) viewHolder;
        // Captures the position at bind time and reads mOnItemClickListener only when clicked, so
        // a listener set later still receives clicks.
        mHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        // Runs a DAO query on every bind, looked up by the task's id.
        List<TASK_RECEIVERS> receivers = DaoSession.getInstance(XTApplication.getInstance())
                .getTASK_RECEIVERSDao().getTaskReciverById(task.getTaskId());
        mHolder.tvContent.setText(task.getContent());
        mHolder.tvHash.setText(task.getHash());
        mHolder.tvTime.setText(task.getCompletedate());
        // Only the first receiver's name is shown. With no receivers the name view is cleared.
        if (receivers.size() > 0) {
            mHolder.tvUserName.setText(receivers.get(0).getRealname());
        } else {
            mHolder.tvUserName.setText("");
        }
        String taskType = task.getTaskType();
        // Literal-first equals tolerates a null taskType; any value other than "1", "2" or "3"
        // matches no branch and keeps the icon and label of the task this holder showed before.
        if ("1".equals(taskType)) {
            mHolder.ivTaskType.setImageResource(R.drawable.task_type1);
            mHolder.tvType.setText("临时任务");
        } else if ("2".equals(taskType)) {
            mHolder.ivTaskType.setImageResource(R.drawable.task_type2);
            mHolder.tvType.setText("工作任务");
        } else if ("3".equals(taskType)) {
            mHolder.ivTaskType.setImageResource(R.drawable.task_type3);
            mHolder.tvType.setText("紧急任务");
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        View rootView;
        TextView tvHash;
        TextView tvUserName;
        TextView tvTime;
        TextView tvContent;
        TextView tvType;
        ImageView ivTaskType;

        public Holder(View view) {
            super(view);
            rootView = view;
            tvHash = (TextView) view.findViewById(R.id.tv_task_hash);
            tvUserName = (TextView) view.findViewById(R.id.tv_sender);
            tvTime = (TextView) view.findViewById(R.id.tv_task_time);
            tvContent = (TextView) view.findViewById(R.id.task_assign_content);
            tvType = (TextView) view.findViewById(R.id.tv_task_type);
            ivTaskType = (ImageView) view.findViewById(R.id.iv_time_icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the item root's declared layout params.
        View view = View.inflate(context, R.layout.item_task_detail, null);
        Holder holder = new Holder(view);
        return holder;
    }

    /**
     * Holds the adapter through a WeakReference so this listener alone cannot keep it reachable;
     * the viewHolder argument is not stored.
     */
    private static class OnItemClick implements View.OnClickListener {
        WeakReference<TaskAdapter> wr;
        int position;

        public OnItemClick(TaskAdapter adapter, RecyclerView.ViewHolder viewHolder, int position) {
            wr = new WeakReference<TaskAdapter>(adapter);
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (wr != null) {
                TaskAdapter mAdapter = wr.get();
                // Does nothing once the adapter has been collected or when no listener is set.
                if (mAdapter != null && mAdapter.mOnItemClickListener != null) {
                    mAdapter.mOnItemClickListener.onItemClick(v, position);
                }
            }
        }
    }

    /**
     * position is the index into tasks at the time the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Null until setOnItemClickListener is called, so clicks are ignored until then.
     */
    private OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * 长按监听
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View v, int position);
    }
}
