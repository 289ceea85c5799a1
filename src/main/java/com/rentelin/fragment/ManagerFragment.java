/*
 * Management tab fragment that shows the chosen project's name in the host activity's right title
 * text and routes taps on its rows to the person, task, device, drawing and project-choice
 * screens. The chosen project is shared through ConstantsValues.CHOOSED_PROJECT and copied into a
 * field when the view is set up. Screens that need a project receive its id as a string extra.
 * Picking a new project goes through startActivityForResult with request code 1, and the result
 * handler then updates the field, the shared value, the label and the stored preference together.
 */
package com.rentelin.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.activity.ChooseProjectActivity;
import com.rentelin.activity.DeviceManagerActivity;
import com.rentelin.activity.DrawActivity;
import com.rentelin.activity.MainActivity;
import com.rentelin.activity.PersonManagerActivity;
import com.rentelin.activity.TaskListActivity;
import com.rentelin.activity.XTApplication;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.ProjectSimpleInfo;
import com.rentelin.util.ToastUtils;

/**
 * 管理
 */
public class ManagerFragment extends BaseFragment {

	private View mRootView;
	private RelativeLayout rlPerson, rlTask, rlDevice, rlProject, rlCheck;
	private ProjectSimpleInfo choosedProject;
	private TextView tvRight;

	@Override
	protected void initView() {

		setResAndTitle(R.layout.fragment_manager);
		mRootView = rootView.findViewById(R.id.root_view);
		rlPerson = (RelativeLayout) rootView.findViewById(R.id.rl_person);
		rlTask = (RelativeLayout) rootView.findViewById(R.id.rl_task);
		rlDevice = (RelativeLayout) rootView.findViewById(R.id.rl_device);
		rlProject = (RelativeLayout) rootView.findViewById(R.id.rl_draw);
		rlCheck = (RelativeLayout) rootView.findViewById(R.id.rl_check);
		// The title text view belongs to the host, which is cast to MainActivity, so the label and
		// all click wiring happen only while attached; when detached, no listener is set on any
		// row.
		if (getActivity() != null){
			MainActivity mainActivity = (MainActivity) getActivity();
			tvRight = mainActivity.tvRight;
			//显示选择的项目
			choosedProject = ConstantsValues.CHOOSED_PROJECT;
			if (choosedProject != null) {
				tvRight.setText(choosedProject.projectName);
				Drawable drawable = getResources().getDrawable(R.drawable.icon_arrow_right_press);
				tvRight.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			}

			initClick();
		}
	}

	private void initClick() {
		rlPerson.setOnClickListener(this);
		rlTask.setOnClickListener(this);
		rlDevice.setOnClickListener(this);
		rlProject.setOnClickListener(this);
		rlCheck.setOnClickListener(this);
		// tvRight is a view of the host activity but reports its clicks to this fragment, which is
		// why onClick matches R.id.tv_right.
		tvRight.setOnClickListener(this);
	}


	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Returning early keeps every Intent below from being built with a null context after the
		// fragment detaches.
		if (getActivity() == null){
			return;
		}
		switch (v.getId()) {
			case R.id.rl_draw:
				startDraw();
				break;
			case R.id.rl_person:
				startPerson();
				break;
			case R.id.rl_task:
				startTask();
				break;
			case R.id.rl_device:
				startDevice();
				break;
			case R.id.rl_check:
				ToastUtils.showToast("开发人员正在加班加点的开发中...");
				break;
			case R.id.tv_right:
				startChooseProject();
				break;
		}
	}

	private void startTask() {
		Intent intent = new Intent(getActivity(), TaskListActivity.class);
		startActivity(intent);
	}

	private void startDraw() {
		Intent mIntent = new Intent(getActivity(), DrawActivity.class);
		// The id travels as a string, so projectId 42 is sent as "42"; with no chosen project a
		// fixed id string is sent instead.
		if (choosedProject != null){
			mIntent.putExtra("projectId", String.valueOf(choosedProject.projectId));
		}else {
			//假数据
			mIntent.putExtra("projectId", "117");
		}
		startActivity(mIntent);
	}

	private void startChooseProject() {
		Intent mIntent = new Intent(getActivity(), ChooseProjectActivity.class);
		// Request code 1 is the value matched in onActivityResult.
		startActivityForResult(mIntent, 1);
	}

	private void startDevice() {
		Intent mIntent = new Intent(getActivity(), DeviceManagerActivity.class);
		if (choosedProject != null){
			mIntent.putExtra("projectId", String.valueOf(choosedProject.projectId));
		}else {
			//假数据
			mIntent.putExtra("projectId", "117");
		}
		startActivity(mIntent);
	}

	private void startPerson() {
		Intent mIntent = new Intent(getActivity(), PersonManagerActivity.class);
		if (choosedProject != null){
			mIntent.putExtra("projectId", String.valueOf(choosedProject.projectId));
		}else {
			//假数据
			mIntent.putExtra("projectId", "117");
		}
		startActivity(mIntent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is handled, so cancelling the chooser leaves the current project
		// unchanged.
		if (resultCode == getActivity().RESULT_OK){
			switch (requestCode) {
				case 1:
					// The chooser returns the whole ProjectSimpleInfo under the extra key
					// "projectName", not just the name.
					choosedProject = (ProjectSimpleInfo) data.getSerializableExtra("projectName");
					tvRight.setText(choosedProject.projectName);
					ConstantsValues.CHOOSED_PROJECT = choosedProject;

					// The choice is stored with the user's uid string as the preference key and
					// the project id as the int value, so each user keeps a separate last project;
					// commit writes it synchronously.
					String uid = XTApplication.sp.getString(ConstantsValues.UID, "");
					SharedPreferences.Editor edit = XTApplication.sp.edit();
					edit.putInt(uid, choosedProject.projectId);
					edit.commit();

					break;

				default:
					break;
			}
		}
	}
}
