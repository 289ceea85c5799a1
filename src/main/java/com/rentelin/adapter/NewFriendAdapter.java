/*
 * Drives a ListView-style list of friends and friend requests from a list of FriendInfo. setList
 * swaps in the backing list and refreshes. getView always builds rows through getNormalView, which
 * reuses recycled rows via a ViewHolder tag. Each row shows the remark or the name, and shows or
 * hides the accept/reject buttons and a status line according to isreceive. Clicks on a row or its
 * buttons go through OnItemClick to the optional OnFriendItemClickListener, together with the row
 * position.
 */
package com.rentelin.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class NewFriendAdapter extends android.widget.BaseAdapter {

    public static final int ONLINE = 1;
    /**
     * Values compared against FriendInfo.isreceive in getNormalView; ACCEPT shares the value 1
     * with ONLINE.
     */
    public static final int ACTIVE_INVITE = 0;
    public static final int ACCEPT = 1;

    public static final int INVITED_NOT_CARE = 2;

    public static final int ACTIVE_REJECT = 3;

    public static final int REJECTED = 4;

    /**
     * Starts empty so getCount returns 0 before setList is called; it must stay non-null because
     * getCount and getItem dereference it.
     */
    private List<FriendInfo> mList = new ArrayList<FriendInfo>();
    private Context mContext;
    private LayoutInflater mInflater;

    public NewFriendAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list reference, so later edits to that list appear only after another
     * notifyDataSetChanged.
     */
    public void setList(List<FriendInfo> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so ids shift whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the BaseAdapter default with a single view type, so any recycled convertView is the
        // normal item layout that getNormalView expects.
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getNormalView(convertView, position);
    }

    public View getNormalView(View convertView, int position) {
        // A fresh listener per bind, so a recycled row reports its current position rather than
        // the one it was first built for.
        OnItemClick mOnItemClick = new OnItemClick(position);
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            // Inflating with a null root drops the layout params declared on the item's root
            // element.
            convertView = mInflater.inflate(R.layout.activity_my_friend_item, null);
            mViewHolder.rootView = (RelativeLayout) convertView.findViewById(R.id.root_view);
            mViewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_friend_icon);
            mViewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_friend_name);
            mViewHolder.tvFriendStatus = (TextView) convertView.findViewById(R.id.tv_friend_status);
            mViewHolder.acceptBtn = (Button) convertView.findViewById(R.id.btn_accept);
            mViewHolder.rejectBtn = (Button) convertView.findViewById(R.id.btn_reject);
            // The tag carries the holder so recycled rows skip the findViewById lookups in the
            // else branch.
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        FriendInfo mInfo = mList.get(position);
        // The remark wins over fname; a null or empty remark falls back to fname.
        if (TextUtils.isEmpty(mInfo.remark)) {
            mViewHolder.tvName.setText(mInfo.fname);
        } else {
            mViewHolder.tvName.setText(mInfo.remark);
        }
        // All three views share one listener, so a callback that must tell accept, reject and row
        // apart has to check v.
        mViewHolder.acceptBtn.setOnClickListener(mOnItemClick);
        mViewHolder.rejectBtn.setOnClickListener(mOnItemClick);
        mViewHolder.rootView.setOnClickListener(mOnItemClick);

        // Each branch sets all three views explicitly because a recycled row keeps the previous
        // row's state; an isreceive outside 0–4 matches no branch and keeps that old state.
        if (mInfo.isreceive == ACTIVE_INVITE) {
            mViewHolder.acceptBtn.setVisibility(View.GONE);
            mViewHolder.rejectBtn.setVisibility(View.GONE);
            mViewHolder.tvFriendStatus.setVisibility(View.VISIBLE);
            mViewHolder.tvFriendStatus.setText(mContext.getString(R.string.wait_friends_accept));
        } else if (mInfo.isreceive == INVITED_NOT_CARE) {
            mViewHolder.acceptBtn.setVisibility(View.VISIBLE);
            mViewHolder.rejectBtn.setVisibility(View.VISIBLE);
            mViewHolder.tvFriendStatus.setVisibility(View.GONE);
        } else if (mInfo.isreceive == ACTIVE_REJECT) {
            mViewHolder.acceptBtn.setVisibility(View.GONE);
            mViewHolder.rejectBtn.setVisibility(View.GONE);
            mViewHolder.tvFriendStatus.setVisibility(View.VISIBLE);
            mViewHolder.tvFriendStatus.setText(mContext.getString(R.string.active_reject));
        } else if (mInfo.isreceive == REJECTED) {
            mViewHolder.acceptBtn.setVisibility(View.GONE);
            mViewHolder.rejectBtn.setVisibility(View.GONE);
            mViewHolder.tvFriendStatus.setVisibility(View.VISIBLE);
            mViewHolder.tvFriendStatus.setText(mContext.getString(R.string.rejected));
        } else if (mInfo.isreceive == ACCEPT) {
            // Accepted rows show neither buttons nor status text.
            mViewHolder.acceptBtn.setVisibility(View.GONE);
            mViewHolder.rejectBtn.setVisibility(View.GONE);
            mViewHolder.tvFriendStatus.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Inflates a different layout and fills only rootView in its holder, so a view recycled here
     * must not be passed to getNormalView, which would find null text views and buttons.
     */
    public View getFristView(View convertView, int position) {
        OnItemClick mOnItemClick = new OnItemClick(position);
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_friend_frist_item, null);
            mViewHolder.rootView = (RelativeLayout) convertView.findViewById(R.id.root_view);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.rootView.setOnClickListener(mOnItemClick);
        return convertView;
    }

    /**
     * The outer listener field is read at click time, so a listener set after binding still
     * receives clicks.
     */
    private class OnItemClick implements View.OnClickListener {
        int position;

        public OnItemClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position);
            }
        }

    }

    class ViewHolder {
        RelativeLayout rootView;
        ImageView ivIcon;
        TextView tvName;
        TextView tvFriendStatus;
        Button acceptBtn;
        Button rejectBtn;
    }

    /**
     * With no listener set, or with null passed, clicks are ignored.
     */
    public void setOnItemClickListener(OnFriendItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private OnFriendItemClickListener mOnItemClickListener;

    public interface OnFriendItemClickListener {
        void onItemClick(View v, int position);
    }
}
