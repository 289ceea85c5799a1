/*
 * Base for RecyclerView adapters. It holds the caller's data list, reports its size, replaces or
 * appends data on request, and routes clicks to listeners set by the screen. The two shared
 * listeners, mOnItemClick and mOnLongItemClick, can be attached to any view inside any row. At
 * click time they walk up to the row, look up its ViewHolder and pass the current adapter
 * position. The nested OnProjectClick, OnFileItemClick and OnFileItemLongClick instead capture the
 * holder and a bound object per row, and reach the screen's listener through a weak reference to
 * the adapter.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

import com.rentelin.dao.table.FileTable;
import com.rentelin.domain.ProjectSimpleInfo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * RecyclerView 通用adapter：保存数据列表，提供条目点击、长按监听。
 * mOnItemClick / mOnLongItemClick 所有条目共用一个实例，点击时自己找出所在的条目和位置。
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 刷新，替换原有数据
     */
    protected static final int REFRESH = -101;
    /**
     * 加载更多
     */
    protected static final int LOAD_MORE = -100;

    protected Context mContext;
    protected List<T> mData;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnProjectItemClickListener mOnProjectItemClickListener;
    private OnBeanItemClickListener mOnBeanItemClickListener;
    private OnBeanItemLongClickListener mOnBeanItemLongClickListener;

    /**
     * 子类在绑定时为每个条目新建，分别指向 OnProjectClick / OnFileItemClick / OnFileItemLongClick
     */
    protected View.OnClickListener mOnProjectClick;
    protected View.OnClickListener mOnBeanItemClick;
    protected View.OnLongClickListener mOnBeanItemLongClick;

    /**
     * One instance serves every row. The position is read at click time, so it reflects removals
     * made since binding. Clicks on a detached view, or with no listener set, are dropped.
     */
    protected View.OnClickListener mOnItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = findViewHolder(v);
            if (holder != null && mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(holder, v, holder.getAdapterPosition());
            }
        }
    };

    protected View.OnLongClickListener mOnLongItemClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            RecyclerView.ViewHolder holder = findViewHolder(v);
            if (holder != null && mOnItemLongClickListener != null) {
                // Returns the listener's answer, so the listener decides whether the long press is
                // consumed. With no holder or no listener it returns false and the press falls
                // through.
                return mOnItemLongClickListener.onItemLongClick(holder, v, holder.getAdapterPosition());
            }
            return false;
        }
    };

    public BaseAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mData = data;
    }

    /**
     * 向上找到直接挂在RecyclerView下的条目view，取它的ViewHolder（按钮等子view也能用）
     */
    private static RecyclerView.ViewHolder findViewHolder(View v) {
        // Example: for a button inside a LinearLayout row, the loop moves child to the
        // LinearLayout, finds the RecyclerView as its parent and stops, so the row's holder is
        // returned. A view not inside a RecyclerView reaches a null parent and yields null.
        View child = v;
        ViewParent parent = v.getParent();
        while (parent != null && !(parent instanceof RecyclerView)) {
            child = (View) parent;
            parent = parent.getParent();
        }
        return parent == null ? null : ((RecyclerView) parent).getChildViewHolder(child);
    }

    /**
     * Left empty so that subclasses do not have to implement it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * @param updateType -101 刷新（替换），-100 加载更多（追加到末尾）
     */
    public void setDatas(List<T> list, int updateType) {
        // REFRESH clears first, and any other value, including LOAD_MORE, appends. mData must be a
        // non-null mutable list here, unlike in getItemCount, which tolerates null. A null list
        // only clears (on REFRESH) and still notifies.
        if (updateType == REFRESH) {
            mData.clear();
        }
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return mData;
    }

    public T getDataByPosition(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return mData.get(position);
    }

    public void remove(int position) {
        // Notifies only the removed slot so RecyclerView can animate it. Later rows shift down by
        // one, which listeners that read getAdapterPosition at click time pick up.
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnProjectItemClickListener(OnProjectItemClickListener listener) {
        mOnProjectItemClickListener = listener;
    }

    public void setOnBeanItemClickListener(OnBeanItemClickListener listener) {
        mOnBeanItemClickListener = listener;
    }

    public void setOnBeanItemLongClickListener(OnBeanItemLongClickListener listener) {
        mOnBeanItemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position);
    }

    public interface OnProjectItemClickListener {
        void onProjectItemClick(RecyclerView.ViewHolder holder, View view, int position, ProjectSimpleInfo projectSimpleInfo);
    }

    public interface OnBeanItemClickListener {
        void onBeanItemClick(RecyclerView.ViewHolder holder, View view, int position, FileTable fileTable);
    }

    public interface OnBeanItemLongClickListener {
        boolean onBeanItemLongClick(RecyclerView.ViewHolder holder, View view, int position, FileTable fileTable);
    }

    /**
     * 项目点击，绑定时记住条目、位置和项目；弱引用adapter，不让view上的监听拖住adapter
     */
    public static class OnProjectClick implements View.OnClickListener {
        WeakReference<BaseAdapter<?>> wr;
        RecyclerView.ViewHolder holder;
        int position;
        ProjectSimpleInfo info;

        public OnProjectClick(BaseAdapter<?> adapter, RecyclerView.ViewHolder holder, int position, ProjectSimpleInfo info) {
            wr = new WeakReference<BaseAdapter<?>>(adapter);
            this.holder = holder;
            this.position = position;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // The click is ignored if the adapter has been collected or no project listener is
            // set. Unlike the file listeners, this passes the position captured at bind time.
            BaseAdapter<?> adapter = wr.get();
            if (adapter != null && adapter.mOnProjectItemClickListener != null) {
                adapter.mOnProjectItemClickListener.onProjectItemClick(holder, v, position, info);
            }
        }
    }

    /**
     * 文件点击
     */
    public static class OnFileItemClick implements View.OnClickListener {
        WeakReference<BaseAdapter<?>> wr;
        RecyclerView.ViewHolder holder;
        int position;
        FileTable bean;

        public OnFileItemClick(BaseAdapter<?> adapter, RecyclerView.ViewHolder holder, int position, FileTable bean) {
            wr = new WeakReference<BaseAdapter<?>>(adapter);
            this.holder = holder;
            this.position = position;
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            BaseAdapter<?> adapter = wr.get();
            if (adapter != null && adapter.mOnBeanItemClickListener != null) {
                // Passes the holder's current adapter position rather than the bound one, so
                // removals since binding are reflected.
                adapter.mOnBeanItemClickListener.onBeanItemClick(holder, v, holder.getAdapterPosition(), bean);
            }
        }
    }

    /**
     * 文件长按
     */
    public static class OnFileItemLongClick implements View.OnLongClickListener {
        WeakReference<BaseAdapter<?>> wr;
        RecyclerView.ViewHolder holder;
        int position;
        FileTable bean;

        public OnFileItemLongClick(BaseAdapter<?> adapter, RecyclerView.ViewHolder holder, int position, FileTable bean) {
            wr = new WeakReference<BaseAdapter<?>>(adapter);
            this.holder = holder;
            this.position = position;
            this.bean = bean;
        }

        @Override
        public boolean onLongClick(View v) {
            BaseAdapter<?> adapter = wr.get();
            if (adapter != null && adapter.mOnBeanItemLongClickListener != null) {
                // Returns the listener's answer as the long-click result, or false when the
                // adapter is gone or no listener is set.
                return adapter.mOnBeanItemLongClickListener.onBeanItemLongClick(holder, v, holder.getAdapterPosition(), bean);
            }
            return false;
        }
    }
}
