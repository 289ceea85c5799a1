/*
 * Binds notification message rows from CommonMsgTable records in a RecyclerView through the
 * HeaderFooterAdapter base. onCreate inflates one item layout into a MsgDetailViewHolder. onBind
 * fetches the record with getDataByPosition, fills its title and content, and attaches the base
 * class's click and long-click listeners to the row root.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.dao.table.CommonMsgTable;

import java.util.List;

public class NotifyMsgDetailAdapter extends HeaderFooterAdapter<CommonMsgTable> {


    /**
     * Caches the row's views once at creation, so onBind does no view lookups.
     */
    public static class MsgDetailViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootView;
        TextView msgTitleTv;
        TextView msgContentTv;
        ImageView msgIv;

        public MsgDetailViewHolder(View itemView) {
            super(itemView);
            rootView = (LinearLayout) itemView.findViewById(R.id.root_view);
            msgTitleTv = (TextView) itemView.findViewById(R.id.msg_title_tv);
            msgTitleTv = (TextView) itemView.findViewById(R.id.msg_title_tv);
            msgContentTv = (TextView) itemView.findViewById(R.id.msg_content_tv);
            msgIv = (ImageView) itemView.findViewById(R.id.msg_iv);
        }
    }

    private LayoutInflater mInflater;

    /**
     * The data list goes to the base class; the inflater is kept for onCreate.
     */
    public NotifyMsgDetailAdapter(Context context, List<CommonMsgTable> mData) {
        super(context, mData);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params while
        // leaving attachment to the RecyclerView.
        View itemView = mInflater.inflate(R.layout.activity_notify_msg_item,parent,false);
        return new MsgDetailViewHolder(itemView);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, final int position) {
        MsgDetailViewHolder msgDetailViewHolder = (MsgDetailViewHolder) holder;
        // Goes through getDataByPosition rather than indexing the list directly, using the
        // position it was given.
        CommonMsgTable msgDetailInfo = getDataByPosition(position);
        msgDetailViewHolder.msgTitleTv.setText(msgDetailInfo.getTitle());
        msgDetailViewHolder.msgContentTv.setText(msgDetailInfo.getContent());
        // The same base-class listener objects are set on every row, and no position is handed to
        // them here.
        msgDetailViewHolder.rootView.setOnClickListener(this.mOnItemClick);
        msgDetailViewHolder.rootView.setOnLongClickListener(mOnLongItemClick);
    }


}
