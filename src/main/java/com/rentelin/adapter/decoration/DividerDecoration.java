/*
 * Reserves spacing below and/or to the right of each child according to the mode bits, and paints
 * those strips in onDraw. Spacing and color are set after construction.
 */
package com.rentelin.adapter.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 条目间隔线。mode：1 每个条目下方留间隔（列表），2 右侧留间隔，3 下方和右侧都留（网格）。
 * 间隔宽度 setSpacing，颜色 setColor，颜色为0时只留空不画。
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * These are bit flags, so mode 3 sets both.
     */
    private static final int BOTTOM = 1;
    private static final int RIGHT = 2;

    private int mode;
    private int spacing;
    private Paint mPaint = new Paint();

    public DividerDecoration() {
        this(BOTTOM);
    }

    public DividerDecoration(int mode) {
        this.mode = mode;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: mode 3 with spacing 8 gives offsets of right 8 and bottom 8. Mode 1 gives only
        // bottom 8.
        outRect.set(0, 0, (mode & RIGHT) != 0 ? spacing : 0, (mode & BOTTOM) != 0 ? spacing : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mPaint.getColor() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if ((mode & BOTTOM) != 0) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + spacing, mPaint);
            }
            if ((mode & RIGHT) != 0) {
                // The right strip extends spacing past the bottom, so in mode 3 it also fills the
                // corner square under the right edge.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + spacing, child.getBottom() + spacing, mPaint);
            }
        }
    }
}
