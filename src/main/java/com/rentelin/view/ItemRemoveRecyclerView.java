/*
 * Handles the swipe itself in onTouchEvent. DOWN records the touched row and its delete width.
 * MOVE scrolls that row's item_layout sideways once movement passes the touch slop and is more
 * horizontal than vertical. UP snaps the row open or closed, or treats a still tap as a click. At
 * most one row is tracked as open; a DOWN anywhere other than that row closes it and swallows the
 * rest of the gesture. Events not consumed here go on to RecyclerView so normal scrolling keeps
 * working.
 */
package com.rentelin.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tj.telecom.R;
import com.rentelin.interf.OnSlideItemClickListener;

/**
 * 条目左滑显示删除按钮的RecyclerView。条目布局中 item_layout 为横向容器，
 * 内容在前、item_delete 在后（宽度超出屏幕部分），左滑时滚动 item_layout 露出删除按钮。
 * 点击露出的删除按钮回调 onDeleteClick，点击条目回调 onItemClick。
 */
public class ItemRemoveRecyclerView extends RecyclerView {
    private OnSlideItemClickListener mListener;
    /**
     * Minimum travel in pixels before a move counts as a swipe.
     */
    private int mTouchSlop;

    private View mItemView;        // 按下的条目
    private View mItemLayout;      // 按下条目的 item_layout
    private View mOpenLayout;      // 当前已露出删除按钮的 item_layout
    /**
     * Width of the touched row's item_delete; the row's scroll range is 0 to this value.
     */
    private int mDeleteWidth;
    /**
     * Adapter position of the touched row, taken at DOWN; may be NO_POSITION.
     */
    private int mPosition;
    private int mDownX, mDownY, mLastX;
    private boolean isDragging;
    private boolean isIgnore;      // 按下时关闭了其他已打开的条目，本次手势不再处理

    public ItemRemoveRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemClickListener(OnSlideItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = y;
                isDragging = false;
                isIgnore = false;
                mItemView = findChildViewUnder(x, y);
                mItemLayout = mItemView == null ? null : mItemView.findViewById(R.id.item_layout);
                // Returning true skips super, and isIgnore makes the following MOVE and UP return
                // early too, so this gesture does nothing else.
                if (mOpenLayout != null && mOpenLayout != mItemLayout) {
                    mOpenLayout.scrollTo(0, 0);
                    mOpenLayout = null;
                    isIgnore = true;
                    return true;
                }
                if (mItemLayout != null) {
                    // Read from the touched row on each DOWN.
                    mDeleteWidth = mItemView.findViewById(R.id.item_delete).getWidth();
                    mPosition = getChildAdapterPosition(mItemView);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isIgnore) {
                    return true;
                }
                // Drag starts only when horizontal travel exceeds the slop and outweighs vertical
                // travel. Example: slop 16, dx -30, dy 10 starts a drag.
                if (!isDragging && mItemLayout != null && Math.abs(x - mDownX) > mTouchSlop
                        && Math.abs(x - mDownX) > Math.abs(y - mDownY)) {
                    isDragging = true;
                }
                if (isDragging) {
                    // Moving the finger left lowers x, so mLastX - x is positive and the scroll
                    // grows to reveal the delete button. The clamp keeps it between 0 and
                    // mDeleteWidth. Example: scroll 50, mLastX 300, x 280, width 120 gives 70.
                    int scrollX = mItemLayout.getScrollX() + mLastX - x;
                    mItemLayout.scrollTo(Math.max(0, Math.min(scrollX, mDeleteWidth)), 0);
                    mLastX = x;
                    // Consumed so the list does not scroll vertically during a sideways drag.
                    return true;
                }
                // Updated even before a drag starts, so the distance used to pass the slop is not
                // added to the first scroll step.
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
                if (isIgnore) {
                    return true;
                }
                // Example of the half rule: with width 120 (half is 60), releasing at 60 opens the
                // row and at 59 closes it.
                if (isDragging) {
                    // 滑过删除按钮一半则打开，否则收回
                    if (mItemLayout.getScrollX() >= mDeleteWidth / 2) {
                        mItemLayout.scrollTo(mDeleteWidth, 0);
                        mOpenLayout = mItemLayout;
                    } else {
                        mItemLayout.scrollTo(0, 0);
                        mOpenLayout = null;
                    }
                    return true;
                }
                // A tap is a release within the slop of the DOWN point on both axes.
                if (mItemView != null && Math.abs(x - mDownX) <= mTouchSlop && Math.abs(y - mDownY) <= mTouchSlop
                        && mPosition != NO_POSITION && mListener != null) {
                    // An open row here is always the tapped row, because a DOWN on any other row
                    // sets isIgnore and returns before this point.
                    if (mOpenLayout != null) {
                        mOpenLayout.scrollTo(0, 0);
                        mOpenLayout = null;
                        // The row is closed either way. Delete fires only if the tap lands in the
                        // rightmost mDeleteWidth pixels of the row, where the button was showing.
                        if (x >= mItemView.getRight() - mDeleteWidth) {
                            mListener.onDeleteClick(mPosition);
                        }
                    } else {
                        mListener.onItemClick(mItemView, mPosition);
                    }
                }
                break;
            default:
                break;
        }
        // Events not consumed above reach RecyclerView for its usual scrolling and flinging.
        return super.onTouchEvent(e);
    }
}
