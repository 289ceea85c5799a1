/*
 * Feeds a fixed list of three quality labels to a list widget. Each row shows one label, and an
 * item's id is its index.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tj.telecom.R;

/**
 * 播放页面的画质选择列表：0 流畅(256kbps)、1 高清(512kbps)、2 超清(1024kbps)
 */
public class FramePopAdapter extends android.widget.BaseAdapter {
    /**
     * The order fixes each label's index, which getItemId also returns.
     */
    private static final String[] FRAMES = {"流畅", "高清", "超清"};
    private LayoutInflater mInflater;

    public FramePopAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return FRAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return FRAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. A recycled row just gets its
        // text replaced.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.frame_pop_list_item, parent, false);
        }
        TextView tvFrameName = (TextView) convertView.findViewById(R.id.tv_frame_name);
        tvFrameName.setText(FRAMES[position]);
        return convertView;
    }
}
