package com.rentelin.interf;

import android.view.View;

/**
 * 滑动布局监听
 *
 */
public interface OnSlideItemClickListener {
	/**
	 * 删除 
	 * @param position
	 */
	void onDeleteClick(int position);

	/**
	 * 点击删除布局外item
	 * @param view
	 * @param position
	 */
	void onItemClick(View view, int position);
}
