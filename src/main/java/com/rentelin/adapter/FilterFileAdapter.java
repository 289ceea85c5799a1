/*
 * Shows the file page's quick filter menu as a list of SipInfo names, with one row highlighted as
 * the current choice. select starts at 0, so the first entry is highlighted until setSelect
 * changes it. Each row forwards taps to the item click listener from the BaseAdapter base class.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.MyLogger;

import java.util.List;

/**
 * 文件页面快速过滤菜单
 */

public class FilterFileAdapter extends BaseAdapter<SipInfo> {
    private LayoutInflater mInflater;
    private int select = 0;

    /**
     * Does not refresh the list, so the new highlight shows only once rows are bound again.
     */
    public void setSelect(int select) {
        this.select = select;
    }

    public int getSelect() {
        return select;
    }

    /**
     * Returns the SipInfo at that position, typed as Object.
     */
    public Object getItem(int position) {
        return getDataByPosition(position);
    }

    public FilterFileAdapter(Context mContext, List<SipInfo> mList) {
        super(mContext, mList);
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
        View view = mInflater.inflate(R.layout.activity_my_device_item, null);
        return new FilterFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Runs the base class binding before this row's own setup.
        super.onBindViewHolder(holder, position);
        FilterFileViewHolder filterFileViewHolder = (FilterFileViewHolder) holder;
        SipInfo s = getDataByPosition(position);
        MyLogger.hLog().i("position:" + position);
        // The other branch clears the background, so a recycled row loses an earlier highlight.
        if (position == select) {
            filterFileViewHolder.rootView.setBackgroundResource(R.color.topbar_background);

        } else {
            filterFileViewHolder.rootView.setBackground(null);
        }
        filterFileViewHolder.nameTv.setText(s.name);
        filterFileViewHolder.itemView.setOnClickListener(mOnItemClick);
    }

    public static class FilterFileViewHolder extends RecyclerView.ViewHolder {
        ImageView iconIv;
        TextView nameTv;
        View rootView;

        public FilterFileViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            iconIv = (ImageView) itemView.findViewById(R.id.iv_device_icon);
            nameTv = (TextView) itemView.findViewById(R.id.tv_device_name);
        }
    }
}
