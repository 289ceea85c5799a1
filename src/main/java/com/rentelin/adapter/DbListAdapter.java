/*
 * Shows FileTable records as rows in a RecyclerView through HeaderFooterAdapter, which supplies
 * the record lookup by position and the click listeners. onCreate inflates one row layout for each
 * item, and onBind fills it. The record's start time goes in the name text, and the row's position
 * goes in the status text. The accept and reject buttons and the row itself all get the same click
 * listener, and the row also gets the long-click listener.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.dao.table.FileTable;
import com.rentelin.util.MyLogger;

import java.util.List;

public class DbListAdapter extends HeaderFooterAdapter<FileTable> {
    public final static int FIRST_ITEM = 0;
    public final static int ONLINE = 1;
    public final static int ACCEPT = 1;
    private LayoutInflater mInflater;


    public DbListAdapter(Context mContext, List<FileTable> mData) {
        super(mContext, mData);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.activity_my_friend_item, null);
        DbListViewHolder viewHolder = new DbListViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int position) {
        DbListViewHolder viewHolder = (DbListViewHolder) holder;
        // The record is fetched through the base class's position lookup rather than by indexing a
        // list here.
        FileTable mFriendInfo = getDataByPosition(position);
        MyLogger.hLog().i("position:" + position);
        String fileNameDate = mFriendInfo.getStartTime();
        viewHolder.tvName.setText(fileNameDate);
        // The position is turned into a string so setText treats it as text and not as a resource
        // id.
        viewHolder.tvIsOnline.setText(position + "");

        // The same listener objects from the base class go on all these views in every row;
        // nothing here attaches a position or tells the buttons apart.
        viewHolder.acceptBtn.setOnClickListener(mOnItemClick);
        viewHolder.rejectBtn.setOnClickListener(mOnItemClick);
        viewHolder.rootView.setOnClickListener(mOnItemClick);
        viewHolder.rootView.setOnLongClickListener(mOnLongItemClick);
    }

    public static class DbListViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        ImageView ivIcon;
        TextView tvName;
        TextView tvIsOnline;
        Button acceptBtn;
        Button rejectBtn;

        public DbListViewHolder(View view) {
            super(view);
            rootView = (RelativeLayout) view.findViewById(R.id.root_view);
            ivIcon = (ImageView) view.findViewById(R.id.iv_friend_icon);
            tvName = (TextView) view.findViewById(R.id.tv_friend_name);
            tvIsOnline = (TextView) view.findViewById(R.id.tv_friend_status);
            acceptBtn = (Button) view.findViewById(R.id.btn_accept);
            rejectBtn = (Button) view.findViewById(R.id.btn_reject);
        }
    }
}
