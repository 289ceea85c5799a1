/*
 * Adds a view the height of the status bar at the top of the activity's DecorView and shows or
 * hides it. The translucent-status flag is read once in the constructor, so later toggling only
 * has an effect if the flag was already set then. The view starts GONE, so nothing shows until
 * tinting is enabled.
 */
package com.rentelin.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 透明状态栏着色：在DecorView顶部放一块状态栏高度的着色View。
 * 须在窗口设置FLAG_TRANSLUCENT_STATUS之后创建。
 */
public class SystemBarTintManager {
    /** 默认着色：半透明黑 */
    public static final int DEFAULT_TINT_COLOR = 0x99000000;

    private final View mStatusBarTintView;
    private final boolean mStatusBarAvailable;

    public SystemBarTintManager(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorView = (ViewGroup) win.getDecorView();
        // Read only here; setting the flag after construction does not make
        // setStatusBarTintEnabled take effect.
        mStatusBarAvailable = (win.getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        mStatusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
        // TOP gravity together with the system status_bar_height places the view over the status
        // bar area.
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        mStatusBarTintView.setBackgroundColor(DEFAULT_TINT_COLOR);
        mStatusBarTintView.setVisibility(View.GONE);
        // The view is added even when the flag is absent; it then simply stays GONE.
        decorView.addView(mStatusBarTintView);
    }

    /**
     * 窗口未设置透明状态栏时无效
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    private static int getStatusBarHeight(Resources res) {
        // If the platform dimension is not found, the identifier is 0 and the height is 0, so the
        // view would show nothing even when visible.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }
}
