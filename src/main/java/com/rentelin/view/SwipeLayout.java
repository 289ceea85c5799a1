/*
 * Places the front view at its current left offset with the back view directly to its right, and
 * lets ViewDragHelper drag either child horizontally over a range equal to the back view's width.
 * When one child is dragged, the other is offset by the same dx, so they always move as one strip.
 * Each move derives a status from the front view's left edge and reports it to the optional
 * listener. On release the front view settles at −mRange (open) or 0 (closed), and computeScroll
 * keeps that animation going frame by frame.
 */
package com.rentelin.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑条目：第一个子view为后面的按钮区（layout_back），第二个为前面的内容（layout_front）。
 * 向左拖动前面部分露出按钮区，松手后根据位置打开或关闭。
 */
public class SwipeLayout extends FrameLayout {
    /**
     * The status is derived from the front view's left edge only: 0 is CLOSE, −mRange is OPEN, and
     * anything between is SWIPING.
     */
    private static final int CLOSE = 0;
    private static final int OPEN = 1;
    private static final int SWIPING = 2;

    private View mBackView;
    private View mFrontView;
    /**
     * Width of the back view, refreshed on every layout; it is 0 before the first layout.
     */
    private int mRange;
    /**
     * Holds the last reported status so that dispatchSwipeEvent can tell when a transition
     * happens.
     */
    private int mStatus = CLOSE;
    private ViewDragHelper mDragHelper;
    private OnSwipeChangeListener mOnSwipeChangeListener;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mCallback is an instance field initializer, which runs before the constructor body, so
        // it is already set when passed here.
        mDragHelper = ViewDragHelper.create(this, mCallback);
    }

    public void setOnSwipeChangeListener(OnSwipeChangeListener listener) {
        mOnSwipeChangeListener = listener;
    }

    public void close() {
        // smoothSlideViewTo returns true while movement remains, and the posted invalidation
        // starts the frame loop that computeScroll continues.
        if (mDragHelper.smoothSlideViewTo(mFrontView, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Opening is triggered only by releasing a drag; callers outside the class can only close.
     */
    private void open() {
        if (mDragHelper.smoothSlideViewTo(mFrontView, -mRange, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The roles follow the child order in the layout XML: index 0 is the back and index 1 is
        // the front.
        mBackView = getChildAt(0);
        mFrontView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mRange = mBackView.getMeasuredWidth();
        // Reusing the front view's current left keeps an open item open across relayouts. With
        // mRange 200 and width 1080 while open, the front spans −200..880 and the back spans
        // 880..1080.
        int frontLeft = mFrontView.getLeft();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The front view is always as wide as this layout, and the back view sits just past its
        // right edge, off screen while closed.
        mFrontView.layout(frontLeft, 0, frontLeft + width, height);
        mBackView.layout(frontLeft + width, 0, frontLeft + width + mRange, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children keep receiving taps until the helper decides a drag has begun and takes over
        // the gesture.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the later events of the gesture arriving here, so the helper sees
        // the whole drag.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call moves the settling view one step, and the loop repeats until it reaches its
        // target.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void dispatchSwipeEvent() {
        int left = mFrontView.getLeft();
        // With mRange 200: left 0 gives CLOSE, −200 gives OPEN, and −120 gives SWIPING.
        int status = left == 0 ? CLOSE : (left == -mRange ? OPEN : SWIPING);
        int preStatus = mStatus;
        // The status is updated even without a listener, so transitions stay correct once a
        // listener is attached.
        mStatus = status;
        if (mOnSwipeChangeListener == null) {
            return;
        }
        // onSwiping fires on every position change, including the ones that land exactly open or
        // closed.
        mOnSwipeChangeListener.onSwiping(this);
        if (preStatus == status) {
            return;
        }
        if (status == CLOSE) {
            mOnSwipeChangeListener.onClose(this);
        } else if (status == OPEN) {
            mOnSwipeChangeListener.onOpen(this);
        } else if (preStatus == CLOSE) {
            mOnSwipeChangeListener.onStartOpen(this);
        } else {
            mOnSwipeChangeListener.onStartClose(this);
        }
    }

    private ViewDragHelper.Callback mCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Either child can be captured; dragging the back view moves the front view through
            // onViewPositionChanged.
            return true;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return mRange;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int width = getMeasuredWidth();
            if (child == mFrontView) {
                // Keeps the front view's left within [−mRange, 0].
                return Math.max(-mRange, Math.min(left, 0));
            }
            // The back view's left is kept within [width − mRange, width]. With width 1080 and
            // mRange 200 that is 880..1080, which matches the front view's range.
            return Math.max(width - mRange, Math.min(left, width));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // 两部分一起移动
            if (changedView == mFrontView) {
                // Moving the other child by the same dx keeps the two views adjacent without a
                // relayout.
                mBackView.offsetLeftAndRight(dx);
            } else {
                mFrontView.offsetLeftAndRight(dx);
            }
            dispatchSwipeEvent();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any leftward fling opens and any rightward fling closes. With no velocity, the item
            // opens only past half the range: with mRange 200, a left of −101 opens and −100
            // closes; −mRange/2 uses integer division.
            if (xvel < 0 || (xvel == 0 && mFrontView.getLeft() < -mRange / 2)) {
                open();
            } else {
                close();
            }
        }
    };

    public interface OnSwipeChangeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onSwiping(SwipeLayout layout);

        void onStartOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);
    }
}
