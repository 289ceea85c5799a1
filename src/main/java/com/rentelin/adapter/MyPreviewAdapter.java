package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.MsgInfoPreview;

import java.util.List;

/**
 * Binds one preview row per message type. Row clicks go to the click and long-click listeners held
 * by HeaderFooterAdapter.
 */
public class MyPreviewAdapter extends HeaderFooterAdapter<MsgInfoPreview> {
    private LayoutInflater mInflater;

    public static class MsgInfoPreviewViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        ImageView msgLogoIv;
        TextView msgTitleTv;
        TextView msgContentTv;
        TextView msgDateTv;
        TextView msgNumTv;

        public MsgInfoPreviewViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
            msgLogoIv = (ImageView) itemView.findViewById(R.id.msg_logo_iv);
            msgTitleTv = (TextView) itemView.findViewById(R.id.msg_title_tv);
            msgContentTv = (TextView) itemView.findViewById(R.id.msg_content_tv);
            msgDateTv = (TextView) itemView.findViewById(R.id.msg_date_tv);
            msgNumTv = (TextView) itemView.findViewById(R.id.tv_msg_num);
        }
    }

    public MyPreviewAdapter(Context context, List<MsgInfoPreview> data) {
        super(context, data);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // A null root means the LayoutInflater does not apply the layout_* attributes on the item
        // layout's root element.
        View itemView = mInflater.inflate(R.layout.item_msg_type, null);
        return new MsgInfoPreviewViewHolder(itemView);
    }

    @Override
    public void onBind(final RecyclerView.ViewHolder holder, final int position) {
        MsgInfoPreviewViewHolder msgInfoPreviewViewHolder = (MsgInfoPreviewViewHolder) holder;
        MsgInfoPreview msgInfoPreview = getDataByPosition(position);
        // Types 0, 2, 3 and 4 each set their own icon. No other type sets one here.
        if (msgInfoPreview.type == 0) {
            msgInfoPreviewViewHolder.msgLogoIv.setImageResource(R.drawable.msg_notify);
        } else if (msgInfoPreview.type == 2) {
            msgInfoPreviewViewHolder.msgLogoIv.setImageResource(R.drawable.msg_alarm);
        } else if (msgInfoPreview.type == 3) {
            msgInfoPreviewViewHolder.msgLogoIv.setImageResource(R.drawable.msg_task);
        } else if (msgInfoPreview.type == 4) {
            msgInfoPreviewViewHolder.msgLogoIv.setImageResource(R.drawable.msg_urgency);
        }
        // The badge is hidden for a count of 0. It is also made visible again in the other branch,
        // because a reused holder may still have it hidden. For example, a count of 5 shows "5".
        if (msgInfoPreview.unReadCount == 0) {
            msgInfoPreviewViewHolder.msgNumTv.setVisibility(View.GONE);
        } else {
            msgInfoPreviewViewHolder.msgNumTv.setVisibility(View.VISIBLE);
            msgInfoPreviewViewHolder.msgNumTv.setText(String.valueOf(msgInfoPreview.unReadCount));
        }
        if (msgInfoPreview.type == 0) {
            msgInfoPreviewViewHolder.msgTitleTv.setText(mContext.getString(R.string.notify_msg));
        } else if (msgInfoPreview.type == 1) {
            msgInfoPreviewViewHolder.msgTitleTv.setText(mContext.getString(R.string.user_msg));
        } else if (msgInfoPreview.type == 2) {
            msgInfoPreviewViewHolder.msgTitleTv.setText(mContext.getString(R.string.alarm_msg));
        } else if (msgInfoPreview.type == 3) {
            msgInfoPreviewViewHolder.msgTitleTv.setText(mContext.getString(R.string.task_msg));
        } else if (msgInfoPreview.type == 4) {
            msgInfoPreviewViewHolder.msgTitleTv.setText(mContext.getString(R.string.urgency_msg));
        } else {
            msgInfoPreviewViewHolder.msgTitleTv.setText(mContext.getString(R.string.task_msg));
        }
        msgInfoPreviewViewHolder.msgContentTv.setText(msgInfoPreview.firstMessage);
        // The listeners come from the base class and are the same objects for every row. They do
        // not capture this position.
        msgInfoPreviewViewHolder.rootView.setOnClickListener(mOnItemClick);
        msgInfoPreviewViewHolder.rootView.setOnLongClickListener(mOnLongItemClick);
    }
}
