/*
 * Base for task panels: it holds the host activity, the read or write view type, the task id, and
 * the sender and receiver persons, and it offers empty hooks that subclasses override.
 */
package com.rentelin.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.rentelin.activity.MyBaseActivity;
import com.rentelin.domain.Person;

public class TaskView extends LinearLayoutView implements View.OnClickListener {
	protected static final int READER_VIEW = 0;
	protected static final int WRITER_VIEW = 1;
	protected LinearLayoutView convertView;
	protected MyBaseActivity context;
	protected int viewType = 0;
	protected String taskId;
	protected Person mSendInfo;
	protected Person mReceiverInfo;

	public TaskView(MyBaseActivity context, int type) {
		super(context);
		this.context = context;
		viewType = type;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * Inflates the layout into this view, then runs initView before initData so data setup can
	 * rely on views already found. Subclasses call it from their constructor after super has set
	 * viewType.
	 */
	protected void setContentView(int layout) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		convertView = (LinearLayoutView) mInflater.inflate(layout, this);
		initView();
		initData();
	}

	protected void initView() {
	}

	protected void initData() {
	}

	@Override
	public void onClick(View v) {
	}

	public void submit() {
	}

	public void setSender(Person person) {
		mSendInfo = person;
	}

	public void setReceiver(Person person) {
		mReceiverInfo = person;
	}

	public void addImagePath(String path) {
	}

	/**
	 * 
	 * @param v
	 *            使某一视图消失
	 */
	public void viewOutAnim(View v) {
		// The animation is attached before the visibility change so the hide is animated.
		v.setAnimation(AnimationUtils.makeOutAnimation(context, true));
		v.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @param v
	 *            使某一视图显示
	 */
	public void viewInAnim(View v) {
		v.setAnimation(AnimationUtils.makeInAnimation(context, true));
		v.setVisibility(View.VISIBLE);
	}

}
