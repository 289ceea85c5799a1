/*
 * Binds message rows for a RecyclerView on top of HeaderFooterAdapter, which supplies the onCreate
 * and onBind hooks, getDataByPosition and mContext. onCreate inflates one row layout and wraps it
 * in MsgDetailViewHolder. onBind picks an icon from the message type and grade, fills in the title
 * and content, turns the send time into display text, and shows or hides an unread marker.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.util.DateUtils;

import java.util.List;

/**
 * 实时消息列表适配器
 */
public class MsgListAdapter extends HeaderFooterAdapter<CommonMsgTable> {
    private LayoutInflater mInflater;

    public MsgListAdapter(Context context, List<CommonMsgTable> mList) {
        super(context, mList);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // The layout is inflated without a parent, so the root's layout_width and layout_height
        // attributes are not turned into layout params here.
        View view = mInflater.inflate(R.layout.item_msg_list, null);
        return new MsgDetailViewHolder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int position) {
        MsgDetailViewHolder viewHolder = (MsgDetailViewHolder) holder;
        CommonMsgTable info = getDataByPosition(position);
        // Type 2 picks an alarm icon by grade: grade 2 gives tmsg_alarm2, grade 3 gives
        // tmsg_alarm3, and any other grade gives tmsg_alarm1. Types 4, 3 and 0 each have one fixed
        // icon. Any other type sets no image in this method.
        if (info.getType() == 2) {
            if (info.getGrade() == 2) {
                viewHolder.msgLogoIv
                        .setImageResource(R.drawable.tmsg_alarm2);
            } else if (info.getGrade() == 3) {
                viewHolder.msgLogoIv
                        .setImageResource(R.drawable.tmsg_alarm3);
            } else {
                viewHolder.msgLogoIv
                        .setImageResource(R.drawable.tmsg_alarm1);
            }
        } else if (info.getType() == 4) {
            viewHolder.msgLogoIv
                    .setImageResource(R.drawable.tmsg_urgency);
        } else if (info.getType() == 3) {
            viewHolder.msgLogoIv.setImageResource(R.drawable.msg_task);
        } else if (info.getType() == 0) {
            viewHolder.msgLogoIv.setImageResource(R.drawable.tmsg_notify);
        }

        viewHolder.msgTitleTv.setText(info.getTitle());
        viewHolder.msgContentTv.setText(info.getContent());
        // The send time string is parsed with the pattern yyyy-MM-dd HH:mm:ss into a long, and
        // DateUtils.secondsToString turns that long into the text shown, using the adapter's
        // context.
        long sentTime = DateUtils.dateToLong(info.getSendtime(), "yyyy-MM-dd HH:mm:ss");
        String newTime = DateUtils.secondsToString(mContext, sentTime);
        viewHolder.msgDateTv.setText(newTime);
        // Only read status 0 shows the unread marker. Every other value hides it with GONE, so it
        // takes no space.
        if (info.getReadStatus() == 0) {
            viewHolder.unReadMsgTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.unReadMsgTv.setVisibility(View.GONE);
        }
    }

    public static class MsgDetailViewHolder extends RecyclerView.ViewHolder {
        public TextView msgDateTv;
        public TextView msgContentTv;
        public TextView msgTitleTv;
        public ImageView msgLogoIv;
        public RelativeLayout rootView;
        public TextView msgNumTv;
        public TextView unReadMsgTv;
        public TextView delete;
        public LinearLayout layout;

        /**
         * Looks up each child view once, when the holder is created, so that each bind only sets
         * values on the stored references.
         */
        public MsgDetailViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView
                    .findViewById(R.id.root_view);
            msgLogoIv = (ImageView) itemView
                    .findViewById(R.id.msg_logo_iv);
            msgTitleTv = (TextView) itemView
                    .findViewById(R.id.msg_title_tv);
            msgContentTv = (TextView) itemView
                    .findViewById(R.id.msg_content_tv);
            msgDateTv = (TextView) itemView
                    .findViewById(R.id.msg_date_tv);
            msgNumTv = (TextView) itemView.findViewById(R.id.tv_msg_num);
            unReadMsgTv = (TextView) itemView.findViewById(R.id.tv_unread_msg);
            delete = (TextView) itemView.findViewById(R.id.item_delete);
            layout = (LinearLayout) itemView.findViewById(R.id.item_layout);
        }
    }
}
