/*
 * Binds a list of friends to swipeable rows, each with a front part showing the friend's name and
 * a back part holding a delete action. Every row uses the item_swipe layout whatever its view
 * type. onBind wires the row's SwipeLayout, delete button and front part to an optional
 * OnSlideItemClickListener, and forwards each event only when a listener has been set. The adapter
 * keeps the last layout that reported opening in preLayout and closes it when a different row
 * starts to open, so swiping one row shuts the one opened before.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.FriendInfo;
import com.rentelin.util.MyLogger;
import com.rentelin.view.SwipeLayout;

import java.util.List;

public class DragHelperAdapter extends HeaderFooterAdapter<FriendInfo> {
    public static final int ACCEPT = 1;
    public static final int FIRST_ITEM = 0;
    public static final int ONLINE = 1;
    private LayoutInflater mInflater;
    /**
     * Optional: every forward checks it for null, so the adapter also works without one.
     */
    private OnSlideItemClickListener onSlideItemClickListener;
    /**
     * Shared by all rows, and null until the first row reports opening.
     */
    private SwipeLayout preLayout;

    public DragHelperAdapter(Context mContext, List<FriendInfo> mList) {
        super(mContext, mList);
        this.mInflater = LayoutInflater.from(mContext);

    }

    /**
     * Can be called at any time: rows bound earlier also see the new listener, because their
     * callbacks read this field when they fire.
     */
    public void setOnSlideItemClickListener(
            OnSlideItemClickListener onSlideItemClickListener) {
        this.onSlideItemClickListener = onSlideItemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View convertView = mInflater.inflate(R.layout.item_swipe, null);
        RecyclerView.ViewHolder holder = new FriendViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, final int position) {

        FriendViewHolder friendViewHolder = (FriendViewHolder) holder;
        FriendInfo friendInfo = getDataByPosition(position);
        MyLogger.hLog().i("position:" + position);

        // An empty or null remark falls back to fname.
        if (TextUtils.isEmpty(friendInfo.remark)) {
            friendViewHolder.tvName.setText(friendInfo.fname);
        } else {
            friendViewHolder.tvName.setText(friendInfo.remark);
        }

        // 打开，关闭事件监听
        friendViewHolder.swipelayout
                .setOnSwipeChangeListener(new SwipeLayout.OnSwipeChangeListener() {
                    // preLayout is held by the adapter, so it tracks the last layout opened in any
                    // row.

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        preLayout = layout;
                        if (onSlideItemClickListener != null) {
                            onSlideItemClickListener.onOpen(layout);
                        }
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                        if (onSlideItemClickListener != null) {
                            onSlideItemClickListener.onClose(layout);
                        }
                    }

                    @Override
                    public void onSwiping(SwipeLayout layout) {
                        if (onSlideItemClickListener != null) {
                            onSlideItemClickListener.onSwiping(layout);
                        }
                    }

                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        // The reference comparison keeps a row that starts reopening from closing
                        // itself.
                        if (preLayout != null && preLayout != layout) {
                            preLayout.close();
                        }
                        if (onSlideItemClickListener != null) {
                            onSlideItemClickListener.onStartOpen(layout);
                        }
                    }

                    @Override
                    public void onStartClose(SwipeLayout layout) {
                        if (onSlideItemClickListener != null) {
                            onSlideItemClickListener.onStartClose(layout);
                        }
                    }
                });

        // 前面部分触摸监听，把触摸事件消费掉
        friendViewHolder.layoutFront.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // 删除监听
        friendViewHolder.delete.setOnClickListener(new View.OnClickListener() {

            // position is the value captured at bind time, so onDelete receives the index this row
            // had when it was last bound.
            @Override
            public void onClick(View v) {
                if (onSlideItemClickListener != null) {
                    onSlideItemClickListener.onDelete(position);
                }
            }
        });

        // 消息item监听
        friendViewHolder.layoutFront.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onSlideItemClickListener != null) {
                    onSlideItemClickListener.onItemClick(position);
                }
            }
        });

    }


    /**
     * Looks up the front, back and swipe container views of item_swipe once per holder.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        private ImageView icon;
        private TextView placedTop;// 置顶
        private TextView noRead;// 未读
        private TextView delete;// 删除
        private LinearLayout layoutBack;
        private RelativeLayout layoutFront;
        private SwipeLayout swipelayout;

        public FriendViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.textview);
            placedTop = (TextView) itemView.findViewById(R.id.placed_top);
            noRead = (TextView) itemView.findViewById(R.id.no_read);
            delete = (TextView) itemView.findViewById(R.id.delete);
            layoutBack = (LinearLayout) itemView.findViewById(R.id.layout_back);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            layoutFront = (RelativeLayout) itemView
                    .findViewById(R.id.layout_front);
            swipelayout = (SwipeLayout) itemView.findViewById(R.id.swipelayout);
        }

    }


    /**
     * Callbacks for row taps, row actions and the stages of a swipe. The swipe stages arrive in
     * the order the SwipeLayout reports them, and onStartOpen runs only after any other previously
     * open row has been closed.
     */
    public interface OnSlideItemClickListener {
        // 每次打开的上面部分的点击事件
        public void onItemClick(int position);

        // 未读
        public void onNoRead(int position);

        // 置顶
        public void onpLacedTop(int position);

        // 删除
        public void onDelete(int position);

        public void onOpen(SwipeLayout layout);

        public void onClose(SwipeLayout layout);

        public void onSwiping(SwipeLayout layout);

        public void onStartOpen(SwipeLayout layout);

        public void onStartClose(SwipeLayout layout);

    }


}
