/*
 * Base fragment whose subclasses inflate their root layout while being attached and hand that same
 * view back from onCreateView. onAttach runs initData, initView and initTop in that order, so
 * rootView is set before onCreateView reads it.
 */
package com.rentelin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentelin.util.MyLogger;

/**
 * 
 *        底层
 * 
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	/** Fragment的子布局View资源 */
	protected View rootView;

	/**
	 * 初始化布局视图对象
	 * 
	 * @return
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 根布局可能仍挂在旧的父布局上，先移除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// Returning a view that still has a parent would make the fragment's container fail when
		// it adds the view.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onAttach(Context mContext) {
		super.onAttach(mContext);
		initData();
		initView();
		initTop();
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
	}

	/**
	 * 初始化顶部条
	 */
	protected void initTop() {
	}

	/**
	 * 初始化View
	 */
	protected void initView() {
		// Subclasses must override this: the base version passes 0, which setResAndTitle rejects
		// with a RuntimeException.
		setResAndTitle(0);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 根据布局资源加载根布局
	 * 
	 * @param res
	 *            布局资源id，不能为0
	 */
	public void setResAndTitle(int res) {
		if (res != 0) {
			rootView = View.inflate(getActivity(), res, null);
		} else {
			throw new RuntimeException("指定的根布局不能为空");
		}
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return
	 */
	public int getScreenHeight() {
		int screenHeight = 0;
		// Returns 0 while the fragment has no activity.
		if (getActivity() == null) {
			return screenHeight;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		return screenHeight;
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLogger.hLog().i("BaseFragment onResume");
	}

}
