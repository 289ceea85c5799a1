/*
 * Binds friend rows for a RecyclerView on top of HeaderFooterAdapter. onCreate inflates the friend
 * row layout into a FriendViewHolder. onBind shows a display name and an online or offline label,
 * then wires the row's buttons and root view to the click listeners inherited from the superclass.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.FriendInfo;

import java.util.List;

/**
 * 我的好友列表适配器
 */
public class MyFriendAdapter extends HeaderFooterAdapter<FriendInfo> {

    public static final int FIRST_ITEM = 0;
    public static final int ACCEPT = 1;
    /**
     * This is the isOnline value that onBind treats as online. Any other value shows the offline
     * label.
     */
    public static final int ONLINE = 1;
    private LayoutInflater mInflater;

    public MyFriendAdapter(Context context, List<FriendInfo> mList) {
        super(context, mList);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // The layout is inflated with no parent, so the root's layout attributes are not applied
        // from a parent here.
        View view = mInflater.inflate(R.layout.activity_my_friend_item, null);
        FriendViewHolder viewHolder = new FriendViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int position) {
        FriendViewHolder viewHolder = (FriendViewHolder) holder;
        FriendInfo info = getDataByPosition(position);
        // The remark wins when it is non-empty. A null or empty remark falls back to fname, since
        // TextUtils.isEmpty covers both cases.
        if (TextUtils.isEmpty(info.remark)) {
            viewHolder.tvName.setText(info.fname);
        } else {
            viewHolder.tvName.setText(info.remark);
        }
        if (info.isOnline == ONLINE) {
            viewHolder.tvIsOnline.setText("在线");
        } else {
            viewHolder.tvIsOnline.setText("离线");
        }
        // The accept button, the reject button and the row root share one click listener instance,
        // so the view passed to onClick is what tells them apart. The root also takes long clicks.
        viewHolder.acceptBtn.setOnClickListener(mOnItemClick);
        viewHolder.rejectBtn.setOnClickListener(mOnItemClick);
        viewHolder.rootView.setOnClickListener(mOnItemClick);
        viewHolder.rootView.setOnLongClickListener(mOnLongItemClick);

    }

    public static class FriendViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        ImageView ivIcon;
        TextView tvName;
        TextView tvIsOnline;
        Button acceptBtn;
        Button rejectBtn;


        /**
         * Finds each child once, so onBind only sets text and listeners on the stored references.
         */
        public FriendViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView
                    .findViewById(R.id.root_view);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_friend_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_friend_name);
            tvIsOnline = (TextView) itemView
                    .findViewById(R.id.tv_friend_status);
            acceptBtn = (Button) itemView.findViewById(R.id.btn_accept);
            rejectBtn = (Button) itemView.findViewById(R.id.btn_reject);
        }
    }

}
