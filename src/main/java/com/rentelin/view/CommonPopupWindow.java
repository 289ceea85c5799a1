/*
 * Wraps a PopupWindow shown at the bottom or as a drop-down, and can dim the host activity's
 * window while it is open. The first constructor inflates a layout with an action list, which
 * addAction fills, and a cancel button; the second wraps the caller's view and has neither. Every
 * dismissal goes through onDismiss, which restores full window opacity before calling the listener
 * set with setOnDismissListener.
 */
package com.rentelin.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.activity.BaseActivity;

public class CommonPopupWindow implements PopupWindow.OnDismissListener{
	private PopupWindow mPopupWindow;
	private BaseActivity mActivity;
	private LinearLayout mActionLayout;
	private TextView cancelBtn;
	private PopupWindow.OnDismissListener mDismissListener;
	public OnCancelBtnClickListener mOnCancelBtnClickListener;

	/*
	 * 普通Pop
	 */
	public CommonPopupWindow(Context context) {
		// The context must be a BaseActivity or the cast throws; the activity is used for dimming
		// and for the destroyed check.
		this.mActivity = (BaseActivity) context;
		View menuWindow = LayoutInflater.from(context).inflate(
				R.layout.pop_common, null);
		mPopupWindow = new PopupWindow(menuWindow, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(this);

		mActionLayout = (LinearLayout) menuWindow.findViewById(R.id.action_layout);
		cancelBtn = (TextView) menuWindow.findViewById(R.id.btn_cancel);
		// The default cancel action only dismisses; setCancelBtnClickListener replaces it.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	/*
	 * 自定义contentView
	 */
	public CommonPopupWindow(Context context, View contentView) {
		// Leaves mActionLayout and cancelBtn null and does not set outside touch. So addAction
		// throws, hideCancelBtn needs the first constructor, and setCancelBtnClickListener only
		// stores its listener.
		this.mActivity = (BaseActivity) context;
		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOnDismissListener(this);
	}

	/**
	 * Inflates one pop_item row with the given text and listener and adds it below the earlier
	 * rows; the listener does not dismiss the popup by itself.
	 */
	public void addAction(String actionStr, View.OnClickListener onClickListener) {
		if (mActionLayout == null) {
			throw new IllegalStateException("You must call CommonPopupWindow(Context context) first");
		}
		TextView action = (TextView) LayoutInflater.from(mActivity).inflate(
				R.layout.pop_item, mActionLayout, false);
		action.setOnClickListener(onClickListener);
		action.setText(actionStr);
		mActionLayout.addView(action);
	}

	public void setOutsideNoDismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.setFocusable(false);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 这里如果返回true的话，touch事件将被拦截
					// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
					return false;
				}
			});
		}
	}

	public void hideCancelBtn() {
		cancelBtn.setVisibility(View.INVISIBLE);
	}

	public void show(View view, boolean hasDark) {
		// Nothing is shown or dimmed once the activity is destroyed. Dimming sets the whole
		// window's alpha to 0.5 until onDismiss resets it to 1.
		if (mActivity != null && !mActivity.isDestroyed()) {
			mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			if (hasDark) {
				backgroundAlpha(0.5f);// 0.0-1.0
			}
		}
	}

	public void showAsDropDown(View view, boolean hasDark) {
		if (mActivity != null && !mActivity.isDestroyed()) {
			mPopupWindow.showAsDropDown(view);
			if (hasDark) {
				backgroundAlpha(0.5f);// 0.0-1.0
			}
		}
	}

	/**
	 * Same as show, but hasDark sets alpha 1, so the window is never dimmed.
	 */
	public void show2(View view, boolean hasDark) {
		if (mActivity != null && !mActivity.isDestroyed()) {
			mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			if (hasDark) {
				backgroundAlpha(1f);// 0.0-1.0
			}
		}
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		mDismissListener = onDismissListener;
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	/**
	 * Changes the alpha of the activity's whole window, not of the popup.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		mActivity.getWindow().setAttributes(lp);
	}

	@Override
	public void onDismiss() {
		backgroundAlpha(1f);
		if (mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	/**
	 * Returns the height set on the PopupWindow, which both constructors give as WRAP_CONTENT, not
	 * a measured pixel size.
	 */
	public int getHeight() {
		return mPopupWindow.getHeight();
	}

    /**
     * The new click handler runs the callback before dismissing; with no cancel button, only the
     * listener field is set.
     */
    public void setCancelBtnClickListener(OnCancelBtnClickListener onCancelBtnClickListener) {
		mOnCancelBtnClickListener = onCancelBtnClickListener;
		if(cancelBtn!=null){
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnCancelBtnClickListener.onCancelBtnClick();
					mPopupWindow.dismiss();
				}
			});
		}
    }

	public interface OnCancelBtnClickListener {
		void onCancelBtnClick();
	}
}
