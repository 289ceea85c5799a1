/*
 * Extends the support-library divider so the line can be turned off and a fixed gap added after
 * each item. With the line off, onDraw draws nothing and offsets start from zero. In both modes
 * the gap goes below items in a vertical list and to the right in a horizontal one.
 */
package com.rentelin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 支持库的分割线，另外可以关掉画线（setDrawLine(false)）并在条目之间留出间距（setSpace）
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    private int mOrientation;
    private boolean drawLine = true;
    private int space;

    /**
     * @param orientation 1 竖直列表，0 水平列表
     */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        // Stored so getItemOffsets can pick the side that gets the extra space.
        mOrientation = orientation;
    }

    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (drawLine) {
            super.onDraw(c, parent, state);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (drawLine) {
            super.getItemOffsets(outRect, view, parent, state);
        } else {
            // Clears the rect so only the gap below is applied.
            outRect.set(0, 0, 0, 0);
        }
        // Example: with the line on, a 1 px divider and space 10, each item in a vertical list
        // gets a bottom offset of 11.
        if (mOrientation == VERTICAL) {
            outRect.bottom += space;
        } else {
            outRect.right += space;
        }
    }
}
