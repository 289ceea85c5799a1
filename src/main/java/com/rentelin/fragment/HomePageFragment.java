/*
 * Home screen that shows a swipeable pager of the user's followed projects and, for the selected
 * project, device totals and online counts, a person ratio and up to two recently viewed devices,
 * plus the overall unread message count. Attaching inflates the layout and loads every device of
 * the user's departments into SipInfoManager. Each resume requests the followed projects, whose
 * result reaches mHandler, which rebuilds viewList and calls setList to select the first page. The
 * shared field projectId drives all per-project refreshes: page selection updates it, and onPause
 * resets it to -1, which the refresh methods treat as no project.
 */
package com.rentelin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.activity.ChooseProjectActivity;
import com.rentelin.activity.DeviceManagerActivity;
import com.rentelin.activity.MainActivity;
import com.rentelin.activity.PersonManagerActivity;
import com.rentelin.activity.PlayActivity;
import com.rentelin.activity.XTApplication;
import com.rentelin.adapter.ProjectPagerAdapter;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.FocusProjectInfo;
import com.rentelin.domain.MsgInfoPreview;
import com.rentelin.domain.Person;
import com.rentelin.domain.ProjectDeviceInfoByDept;
import com.rentelin.domain.ProjectInfo;
import com.rentelin.domain.SipInfo;
import com.rentelin.domain.UserDevInfo;
import com.rentelin.http.HttpFocusProject;
import com.rentelin.http.HttpGetDevicesByDept;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.SharePreferenceUtils;
import com.rentelin.util.SipInfoManager;
import com.rentelin.util.ToastUtils;
import com.rentelin.view.CircleRatio;
import com.rentelin.view.ProjectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 *        首页
 * 
 */

public class HomePageFragment extends BaseFragment {

	private RelativeLayout rlProjectMsg;
	private TextView tvMsgNum;
	private View mRootView;
	private ViewPager vpProject;
	private ProgressBar pb1;
	private ProgressBar pb2;
	private CircleRatio cpPercent;
	private LinearLayout llDevice;
	private LinearLayout llPerson;
	private TextView tvHatOnline;
	private TextView tvHatAll;
	private TextView tvFixAll;
	private TextView tvFixOnline;
	private TextView tvAllNum;
	private TextView tvOnlineNum;
	private RelativeLayout rlViewHat1;
	private RelativeLayout rlViewHat2;
	private RelativeLayout rlVpContainer;
	private TextView tvOnlinePerson;
	private TextView tvViewHat1;
	private TextView tvViewHat2;
	private RelativeLayout rlLastView;
	private ProjectPagerAdapter projectAdapter;
	/**
	 * Selected project id; any value at or below 0 means none is selected, which blanks the
	 * counters and makes onClick refuse to navigate.
	 */
	private int projectId = -1;
	/**
	 * Pages handed to the adapter: ProjectView entries for followed projects, or a single
	 * placeholder ImageView when there are none; indexes match pager positions.
	 */
	List<View> viewList = new ArrayList<View>();
	ArrayList<FocusProjectInfo> focusList;
	private int allPerson = 0, onlinePerson = 40;
	private int vpPosition = 0;
	private ArrayList<MsgInfoPreview> netMsgList = new ArrayList<MsgInfoPreview>();

	@Override
	protected void initView() {
		// Runs from onAttach, before onCreateView, so all views exist by the time the fragment is
		// shown.
		setResAndTitle(R.layout.fragment_home_page);

		rlProjectMsg = (RelativeLayout) rootView
				.findViewById(R.id.rl_project_msg);
		tvMsgNum = (TextView) rootView.findViewById(R.id.tv_project_msg_num);
		vpProject = (ViewPager) rootView.findViewById(R.id.vp_project);
		pb1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		pb2 = (ProgressBar) rootView.findViewById(R.id.progressBar2);

		tvHatOnline = (TextView) rootView.findViewById(R.id.tv_hat_online);
		tvHatAll = (TextView) rootView.findViewById(R.id.tv_homehat_all);
		tvFixAll = (TextView) rootView.findViewById(R.id.tv_hard_all);
		tvFixOnline = (TextView) rootView.findViewById(R.id.tv_hard_online);
		tvAllNum = (TextView) rootView.findViewById(R.id.tv_all_num);
		tvOnlineNum = (TextView) rootView.findViewById(R.id.tv_online_num);
		cpPercent = (CircleRatio) rootView.findViewById(R.id.cp_percent);
		tvViewHat1 = (TextView) rootView.findViewById(R.id.tv_review_hat1);
		tvViewHat2 = (TextView) rootView.findViewById(R.id.tv_review_hat2);
		rlViewHat1 = (RelativeLayout) rootView.findViewById(R.id.rl_review_hat1);
		rlViewHat2 = (RelativeLayout) rootView.findViewById(R.id.rl_review_hat2);
		rlVpContainer = (RelativeLayout) rootView
				.findViewById(R.id.rl_vp_container);
		llPerson = (LinearLayout) rootView.findViewById(R.id.ll_person);
		llDevice = (LinearLayout) rootView.findViewById(R.id.ll_device);
		rlLastView = (RelativeLayout) rootView.findViewById(R.id.rl_last_review);

		llPerson.setOnClickListener(this);
		llDevice.setOnClickListener(this);
		rlViewHat1.setOnClickListener(this);
		rlViewHat2.setOnClickListener(this);
		rlProjectMsg.setOnClickListener(this);
		tvOnlinePerson = (TextView) rootView.findViewById(R.id.tv_online_person);
		initViewPager();
		SharedPreferences sp = getActivity().getSharedPreferences("XTSafeHat",
				Context.MODE_PRIVATE);
		String uid = sp.getString(ConstantsValues.UID, "");
		// Fills SipInfoManager before any project is selected; its completion refreshes counts for
		// whatever projectId holds at that moment.
		getDeviceByLocal(uid);

		if (getActivity() == null) {
		}

	}

	@Override
	public void onResume() {

		super.onResume();
		if (getActivity() != null) {
			SharedPreferences sp = getActivity().getSharedPreferences(
					"XTSafeHat", Context.MODE_PRIVATE);
			String uid = sp.getString(ConstantsValues.UID, "");
			getFocusProject(uid);
			getPreviewMsg();

			// After a pause projectId is -1 here, so these calls show the empty state until the
			// followed-project response arrives and setList selects a project.
			refreshDeviceNum(projectId);
			refreshLastViewDevices(projectId);
			getPerson(projectId);
		}
	}

	/**
	 * 登陆状态改变后调用
	 */
	public void onLoginSuccess(boolean loginSuccess) {
		// Only a lost login refreshes the online figure, using the second element of the count
		// array for the current project.
		if (!loginSuccess) {
			int[] num = SipInfoManager
					.getDevicesNumByProjectId(projectId);

			tvHatOnline.setText(num[1] + "");
		}
	}

	/**
	 * 某个设备状态改变后调用
	 * 
	 */
	public void onStatusChanged(String sipId) {
		// sipId is not used; the online count of the whole current project is recomputed instead.
		int[] num = SipInfoManager
				.getDevicesNumByProjectId(projectId);
		tvHatOnline.setText(num[1] + "");
	}

	// 发送预览信息获取请求
	public void getPreviewMsg() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", XTApplication.sp.getString(ConstantsValues.UID, ""));
		String previewMsgUrl = ConstantsValues
				.getHttpUrl("/Message/getPreviewMessage");
		OkHttpUtil.post(previewMsgUrl, params, getPreviewMsgCallback);
	}

	OkHttpUtil.HttpCallback getPreviewMsgCallback = new OkHttpUtil.HttpCallback() {

		@Override
		public void onResponse(String response) {
			MyLogger.hLog().i("response:" + response);
			// Stored here and read later by onUpdateUi, which sums it.
			netMsgList= JsonUtil.parseJsonToMsgInfoPreview(response);
		}

		@Override
		public void onUpdateUi(boolean success, String response) {
			MyLogger.hLog().i("success：" + success);

			if (getActivity() == null) {
				return;
			}
			if (success) {
				int num = 0;
				// Sums unread counts across all previews, e.g. previews with 2 and 3 unread show
				// 5; on failure the label keeps its old text.
				for (MsgInfoPreview info : netMsgList) {
					num += info.unReadCount;
				}
				tvMsgNum.setText(num + "条新的项目消息");
			}
		}

		@Override
		public void onFail(String msg) {
			MyLogger.hLog().i("请求失败：" + msg);
		}
	};

	// 当前选中的项目页索引
	public int getCurrentPageIndex() {
		// Updated only by onPageSelected.
		return vpPosition;
	}

	// ViewPager
	private void initViewPager() {
		// Unclipped pager and container let neighbouring pages show beside the current one, and
		// the 10 pixel page margin separates them.
		vpProject.setClipChildren(false);
		rlVpContainer.setClipChildren(false);
		// 存放视图的列表需要初始化，如果不需要初始化视图列表，则可传入null
		projectAdapter = new ProjectPagerAdapter(this, null);
		vpProject.setAdapter(projectAdapter);
		// Keeps up to three pages on each side alive so the visible neighbours are not destroyed.
		vpProject.setOffscreenPageLimit(3);
		vpProject.setPageMargin(10);

		// Touches on the container outside the pager's bounds are forwarded, so swipes on the
		// visible neighbour pages still change pages.
		rlVpContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return vpProject.dispatchTouchEvent(event);
			}
		});

		vpProject.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				vpPosition = position;
				// Only the page at the new position is marked chosen; every other ProjectView is
				// cleared.
				for (int i = 0; i < viewList.size(); i++) {
					if (viewList.get(i) instanceof ProjectView) {
						ProjectView mProjectView = (ProjectView) viewList
								.get(i);
						if (i == position) {
							mProjectView.setChoice(true);
						} else {
							mProjectView.setChoice(false);
						}
					}
				}
				// The placeholder page, or a project with an empty id, leaves projectId at -1, so
				// the refreshes below show zeros.
				if (viewList.get(position) instanceof ProjectView) {
					ProjectView mProjectView = (ProjectView) viewList
							.get(position);
					String id = mProjectView.getProjectInfo().projectId;
					if (!TextUtils.isEmpty(id)) {
						projectId = Integer.parseInt(id);
					} else {
						projectId = -1;
					}
				} else {
					projectId = -1;
				}
				refreshDeviceNum(projectId);
				refreshLastViewDevices(projectId);
				getPerson(projectId);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (rlVpContainer != null) {
					// Repaints the container while scrolling so the parts of pages drawn outside
					// the pager's bounds are redrawn.
					rlVpContainer.invalidate();
				}

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onPause() {

		super.onPause();
		// Cleared so onResume starts with no selection until the followed-project list arrives
		// again.
		projectId = -1;
	}

	@Override
	protected void initData() {

		super.initData();
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		// Every clickable item, including the message entry, needs a selected project; the
		// placeholder page has its own listener and is not affected.
		if (projectId <= 0) {
			ToastUtils.showToast("未选择项目");
			return;
		}
		if (getActivity() == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.rl_project_msg:// 消息中心
			Activity mactivity = getActivity();
			if (mactivity instanceof MainActivity) {
				((MainActivity) mactivity).showMsgFragment();
			}
			break;
		case R.id.ll_device:// 设备管理
			Intent deviceIntent = new Intent(getActivity(),
					DeviceManagerActivity.class);
			// Ids are passed as strings, e.g. project 5 as "5".
			deviceIntent.putExtra("projectId", projectId + "");
			getActivity().startActivity(deviceIntent);
			break;
		case R.id.rl_review_hat1:
			Intent playIntent1 = new Intent(getActivity(), PlayActivity.class);
			playIntent1.putExtra("projectId", projectId + "");
			// The tag is the second comma-separated field stored for this slot by
			// refreshLastViewDevices.
			playIntent1.putExtra("sipId", v.getTag() + "");
			getActivity().startActivity(playIntent1);
			break;
		case R.id.rl_review_hat2:
			Intent playIntent2 = new Intent(getActivity(), PlayActivity.class);
			playIntent2.putExtra("projectId", projectId + "");
			playIntent2.putExtra("sipId", v.getTag() + "");
			getActivity().startActivity(playIntent2);
			break;
		case R.id.ll_person:
			Intent personIntent = new Intent(getActivity(),
					PersonManagerActivity.class);
			personIntent.putExtra("projectId", projectId + "");
			getActivity().startActivity(personIntent);
			break;
		}

	}

	// 获取项目数据，然后获取设备列表。
	private void getDeviceByLocal(String uid) {
		System.out.println("activityMain inidata查询");

		OkHttpUtil.post(new HttpGetDevicesByDept(uid),
				new OkHttpUtil.HttpDataCallback<ProjectDeviceInfoByDept>() {

					@Override
					public void onResponseListBean(
							ArrayList<ProjectDeviceInfoByDept> list) {
						// The registry is emptied before refilling, so devices absent from the new
						// response disappear; a null list leaves it empty.
						SipInfoManager.removeAllDevice();
						if (list != null) {
							System.out.println("activitymain 查询出来结果：" + list);
							SipInfoManager.projectsbydept = list;
							for (ProjectDeviceInfoByDept project : list) {
								if (project.list != null) {
									for (ProjectInfo mProjectInfo : project.list) {
										if (mProjectInfo != null
												&& mProjectInfo.userDev != null) {
											for (UserDevInfo mUserDevInfo : mProjectInfo.userDev) {
												// Each sip id is registered once; a device listed
												// under several projects keeps the project of its
												// first occurrence.
												if (SipInfoManager
														.getSipInfoById(mUserDevInfo.sip) == null) {
													SipInfo mSipInfo = new SipInfo();
													mSipInfo.deviceId = mUserDevInfo.deviceId;
													mSipInfo.originType = 0;
													mSipInfo.devid = mUserDevInfo.devid
															+ "";
													mSipInfo.sipId = mUserDevInfo.sip;
													mSipInfo.devmac = mUserDevInfo.devmac;
													mSipInfo.devip = mUserDevInfo.devip;
													mSipInfo.isconfig = mUserDevInfo.isconfig;
													mSipInfo.rightList = new ArrayList<>();
													mSipInfo.type = 1;
													mSipInfo.name = mUserDevInfo.name;
													mSipInfo.projectId = mProjectInfo.id;
													mSipInfo.devserial = mUserDevInfo.devserial;
													mSipInfo.projectName = mProjectInfo.name;
													mSipInfo.userName = mUserDevInfo.realname;
													SipInfoManager
															.addDevice(mSipInfo);
												}
											}
										}
									}
								}
							}
						}
					}

					@Override
					public void onUpdateUi(boolean success, String response) {
						if (success) {
							System.out.println("refreshList-----");
							// Uses whichever projectId is selected when the response lands; at -1
							// the counters show zero.
							refreshDeviceNum(projectId);
						}

					}
				});
	}

	/**
	 * Fills the two recent-device slots for a project from a preference string; an empty or
	 * missing string hides both.
	 */
	private void refreshLastViewDevices(int projectId) {
		if (getActivity() == null) {
			return;
		}
		SharedPreferences mSpPreferences = getActivity().getSharedPreferences("XTSafeHat", Context.MODE_PRIVATE);
		// The key joins uid, project and a suffix, e.g. uid u1 and project 5 give
		// u1:5reviewDevices; the stored value lists entries as name,tag separated by colons.
		String dev = mSpPreferences.getString(ConstantsValues.UID, "") + ":" + projectId
				+ "reviewDevices";
		dev = SharePreferenceUtils.getString(getActivity(), dev);
		if (TextUtils.isEmpty(dev)) {
			rlViewHat1.setVisibility(View.INVISIBLE);
			rlViewHat2.setVisibility(View.INVISIBLE);
		} else {
			// Only the first two entries are used, e.g. A,100:B,200 shows A and B with tags 100
			// and 200; a single entry hides the second slot.
			String[] devs = dev.split(":");
			rlViewHat1.setVisibility(View.VISIBLE);
			if (devs.length == 1) {
				String[] text = devs[0].split(",");
				tvViewHat1.setText(text[0]);
				rlViewHat1.setTag(text[1]);
				rlViewHat2.setVisibility(View.INVISIBLE);
			} else {
				String[] text1 = devs[0].split(",");
				tvViewHat1.setText(text1[0]);
				rlViewHat1.setTag(text1[1]);
				String[] text2 = devs[1].split(",");

				tvViewHat2.setText(text2[0]);
				rlViewHat2.setTag(text2[1]);
				rlViewHat2.setVisibility(View.VISIBLE);
			}

		}
	}

	private void refreshDeviceNum(int projectId) {
		Log.e("", "refreshDeviceNum:projectId" + projectId);
		// No project: show 0 of 0 against a maximum of 10 so the bar is empty.
		if (projectId <= 0) {
			tvHatAll.setText("0");
			tvHatOnline.setText("0");
			pb1.setMax(10);
			pb1.setProgress(0);
		} else {
			// Element 0 is shown as the total and used as the bar maximum, element 1 as the online
			// count and progress.
			int[] num = SipInfoManager
					.getDevicesNumByProjectId(projectId);
			Log.e("", "refreshDeviceNum:" + num[0] + ":" + num[1]);
			tvHatAll.setText(num[0] + "");
			tvHatOnline.setText(num[1] + "");
			pb1.setMax(num[0]);
			pb1.setProgress(num[1]);
		}
	}

	/**
	 * The result list is stored in onResponseListBean and handed over through mHandler, so the
	 * pager is rebuilt when the handler dispatches message 0.
	 */
	private void getFocusProject(String uid) {
		OkHttpUtil.post(new HttpFocusProject(uid, "0"),
				new OkHttpUtil.HttpDataCallback<FocusProjectInfo>() {

					@Override
					public void onResponseListBean(
							ArrayList<FocusProjectInfo> list) {
						focusList = list;
					}

					@Override
					public void onUpdateUi(boolean success, String response) {
						// Failure substitutes an empty list so the handler still rebuilds the
						// pager and shows the placeholder.
						if (success) {
							mHandler.sendEmptyMessage(0);
						} else {
							focusList = new ArrayList<FocusProjectInfo>();
							mHandler.sendEmptyMessage(0);
						}
					}
				});
	}

	private void addView(FocusProjectInfo info) {
		// Entries with an empty projectId are never added, and a projectId already in viewList is
		// skipped, so repeated ids keep only the first.
		boolean needAdd = !TextUtils.isEmpty(info.projectId);
		for (View view : viewList) {
			if (!(view instanceof ProjectView)) {
				continue;
			}
			ProjectView projectView = (ProjectView) view;
			if (TextUtils.isEmpty(info.projectId)
					|| info.projectId.equals(projectView.getProjectInfo().projectId)) {
				needAdd = false;
				break;
			}
		}
		if (needAdd) {
			if (getActivity() == null) {
				return;
			}
			ProjectView view = new ProjectView(getActivity(), info);
			view.setChoice(false);
			viewList.add(view);
		}
	}

	public void setList() {
		if (getActivity() == null) {
			return;
		}
		// With no followed project a placeholder page opens ChooseProjectActivity with type 1, so
		// viewList is never empty before get(0) below.
		if (viewList.size() == 0) {
			ImageView iv = new ImageView(getActivity());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(params);
			iv.setImageResource(R.drawable.home_no_focus);
			iv.setBackgroundResource(R.drawable.corner_bg);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(getActivity(),
							ChooseProjectActivity.class);
					mIntent.putExtra("type", 1);
					startActivity(mIntent);
				}
			});
			viewList.add(iv);
		}

		projectAdapter.setData(viewList);
		// The first page becomes the selection; a project page has its id parsed, while the
		// placeholder path refreshes with 0, which refreshDeviceNum and getPerson treat as no
		// project.
		View mView = viewList.get(0);
		if (mView instanceof ProjectView) {
			((ProjectView) mView).setChoice(true);
			projectId = Integer
					.parseInt(((ProjectView) mView).getProjectInfo().projectId);
			refreshDeviceNum(projectId);
			refreshLastViewDevices(projectId);
			getPerson(projectId);
		} else {

			refreshDeviceNum(0);
			refreshLastViewDevices(0);
			getPerson(0);
		}
		vpProject.setCurrentItem(0);

		System.out.println("refreshList-----");
	}

	// 获取数据的并显示
	private void getPerson(int projectId) {
		// No project: the ratio and label show 0/0 without a request.
		if (projectId <= 0) {

			allPerson = 0;
			cpPercent.setProgress(0, allPerson);
			tvOnlinePerson.setText(allPerson + "/" + allPerson);
		} else {
			// The request carries only the project id; getUserByProjectIdCallback handles the
			// response and updates the shared allPerson field.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("projectId", String.valueOf(projectId));
			String getUserByProjectId = ConstantsValues
					.getHttpUrl("/UserMgr/getUserByProjectId");
			OkHttpUtil.post(getUserByProjectId, params,
					getUserByProjectIdCallback);
		}

	}

	OkHttpUtil.HttpCallback getUserByProjectIdCallback = new OkHttpUtil.HttpCallback() {

		@Override
		public void onResponse(String response) {
			MyLogger.hLog().i("response:" + response);
			ArrayList<Person> persons = JsonUtil.parseJsonToPerson(response);
			// Count is stored for onUpdateUi; onFail resets it to 0.
			allPerson = persons.size();
		}

		@Override
		public void onUpdateUi(boolean success, String response) {
			if (allPerson == 0) {
				cpPercent.setProgress(0, 0);
			} else {
				// Half the total, by integer division, is shown as online, e.g. 5 persons give
				// 2/5.
				cpPercent.setProgress(allPerson / 2, allPerson);
			}
			tvOnlinePerson.setText(allPerson / 2 + "" + "/" + allPerson);
		}

		@Override
		public void onFail(String msg) {
			MyLogger.hLog().i("请求失败：" + msg);
			allPerson = 0;
		}
	};

	/**
	 * Message 0 rebuilds viewList from focusList; a null list counts as empty, which leads setList
	 * to add the placeholder.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Cleared first so pages of projects no longer followed are dropped and addView's
				// duplicate check sees only the new list.
				viewList.clear();
				if (focusList == null) {
					focusList = new ArrayList<FocusProjectInfo>();
				}
				for (FocusProjectInfo info : focusList) {
					addView(info);
				}
				setList();
				break;
			}
		}
	};
}
