/*
 * Example: a height change from 1800 to 1000 px reports 800, and back to 1800 reports -800.
 */
package com.rentelin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 监听软键盘弹出/收起的LinearLayout：高度变化时回调变化量（旧高度-新高度），
 * 键盘弹出为正，收起为负
 */
public class LinearLayoutView extends LinearLayout {
    private KeyBordStateListener keyBordStateListener;

    public LinearLayoutView(Context context) {
        super(context);
    }

    public LinearLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBordStateListener(KeyBordStateListener keyBordStateListener) {
        this.keyBordStateListener = keyBordStateListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 第一次布局（oldh为0）不是键盘引起的
        if (oldh != 0 && keyBordStateListener != null) {
            // Every later size change is reported, including width-only changes, which report 0.
            keyBordStateListener.stateChange(oldh - h);
        }
    }

    public interface KeyBordStateListener {
        void stateChange(int state);
    }
}
