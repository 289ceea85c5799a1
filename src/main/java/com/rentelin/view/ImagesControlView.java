/*
 * Inflates the image_control_view layout into this LinearLayout at construction. It implements a
 * click handler that switches on the clicked view's id, and it declares a callback interface that
 * reports an event type together with an image path.
 */
package com.rentelin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tj.telecom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制图片的显示
 *
 */
public class ImagesControlView extends LinearLayout implements View.OnClickListener {
	
	private List<String> files = new ArrayList<String>();
	
	public ImagesControlView(Context context, int type) {
		super(context);
		initView(context);
	}
	
	private void addImage(String imagePath) {
		
	}
	
	private void removeImage(String imagePath) {
		
	}
	
	private void initView(Context context){
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Passing this as the root attaches the inflated layout as children of this view.
		mInflater.inflate(R.layout.image_control_view, this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	
	/**
	 * Package-private, so only types in com.rentelin.view can implement it.
	 */
	interface OnViewChangeCallBack {
		/**
		 * @param type: 事件类型
		 * @param imagePath: 图片对应的路径
		 */
		void onViewChangeCallBack(int type, String imagePath);
	}
	
}
