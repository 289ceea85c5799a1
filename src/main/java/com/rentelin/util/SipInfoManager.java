/*
 * Keeps process-wide static lists of SIP entries: devices and users each have their own list, and
 * all of them together sit in allSipInfos. A separate list holds shared devices, and a map holds
 * online status keyed by sipId. Adding a device or a shared device copies status and IP from an
 * entry already known, so online data should be stored before the entries are added. Project
 * queries walk a snapshot of the device list and read the online map to sort or count.
 */
package com.rentelin.util;

import com.rentelin.domain.ProjectDeviceInfo;
import com.rentelin.domain.ProjectDeviceInfoByDept;
import com.rentelin.domain.SipInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 关于SipInfo的管理类
 */
public class SipInfoManager {
	/**
	 * Union of allDevices and allUsers; addDevice, addUser and the device removals keep it in
	 * step.
	 */
	private static ArrayList<SipInfo> allSipInfos = new ArrayList<SipInfo>();;
	private static ArrayList<SipInfo> allDevices = new ArrayList<SipInfo>();
	private static ArrayList<SipInfo> allUsers = new ArrayList<SipInfo>();

	// 专门用来保存分享者的分享列表
	private static ArrayList<SipInfo> allShareDevices = new ArrayList<SipInfo>();
	// 专门用来保存在线列表 key=sipId
	public static Map<String, SipInfo> online = new HashMap<String, SipInfo>();
	//项目信息
	public static ArrayList<ProjectDeviceInfo> projects = new ArrayList<ProjectDeviceInfo>();
	public static ArrayList<ProjectDeviceInfoByDept> projectsbydept = new ArrayList<ProjectDeviceInfoByDept>();
	
	/**
	 * A newer entry for the same sipId replaces the older one.
	 */
	public static void putOnlineStatus(SipInfo mSipinInfo) {
		online.remove(mSipinInfo.sipId);
		online.put(mSipinInfo.sipId, mSipinInfo);
	}

	public static SipInfo getOnlineStatus(String key) {
		return online.get(key);
	}

	public static void removeAllOnline() {
		online.clear();
	}

	public static void removeAllShareDevices() {
		allShareDevices.clear();
	}

	public static ArrayList<SipInfo> getAllShareDevices() {
		return allShareDevices;
	}

	public static void addShareDevices(SipInfo mSipInfo) {
		// Looks the id up in allSipInfos and then in the share list, not in the online map as
		// addDevice does. The IP is copied only when it is non-empty.
		SipInfo sip = SipInfoManager.getSipInfoById(mSipInfo.sipId);
		if (sip != null && SipInfoManager.online != null) {
			mSipInfo.status = sip.status;
			String ip = sip.ip;
			if (!StringUtils.isEmpty(ip)) {
				mSipInfo.ip = ip;
			}
		}
		allShareDevices.add(mSipInfo);
	}

	public static ArrayList<SipInfo> getAllSipInfos() {
		return allSipInfos;
	}

	/**
	 * Returns a new list so callers cannot change the registry's order or membership; the SipInfo
	 * objects themselves are shared.
	 */
	public static ArrayList<SipInfo> getAllDevices() {
		ArrayList<SipInfo> list= new ArrayList<SipInfo>();
		list.addAll(allDevices);
		return list;
	}
	
	/**
	 * 按条件返回对应项目的设备
	 * 
	 * @param projectid 项目ID
	 * @param isOrdByOnLine
	 *            （true：优先按照在线排序）
	 * @return
	 */
	public static ArrayList<SipInfo> getDevicesByProjectId(int projectid,boolean isOrdByOnLine) {
		ArrayList<SipInfo> list = new ArrayList<SipInfo>();
		ArrayList<SipInfo> list2 = (ArrayList<SipInfo>) allDevices.clone();

		for (SipInfo device : list2) {
			if (device.projectId == projectid) {// 筛选项目id
				if (isOrdByOnLine) {
					// A device with no online entry counts as offline. Online devices are inserted
					// at the front, so for A online, B offline and C online the result is C, A, B.
					int status=SipInfoManager.getOnlineStatus(device.sipId)==null?0:SipInfoManager.getOnlineStatus(device.sipId).status;
					if (status> 0) {// 优先按照在线排序
						list.add(0,device);// 在线的排前面
					} else {
						list.add(device);
					}
				} else {
					list.add(device);
				}
			}
		}
		return list;
	}
	
	/**
	 * 返回项目设备的总数和上线数
	 * 
	 * @param projectid
	 *            项目ID.projectid<0：返回{0,0}
	 * @return
	 */
	public static int[] getDevicesNumByProjectId(int projectid) {
		// The result is {total, online}; for example, three devices of the project with one online
		// status above zero gives {3, 1}.
		if(projectid<0){
			return new int []{0,0};
		}else{
		int num = 0;
		int onLineNum = 0;
		ArrayList<SipInfo> list = new ArrayList<SipInfo>();
		ArrayList<SipInfo> list2 = (ArrayList<SipInfo>) allDevices.clone();
		for (SipInfo device : list2) {
			if (device.projectId == projectid) {// 筛选项目id
				num++;
				int status=SipInfoManager.getOnlineStatus(device.sipId)==null?0:SipInfoManager.getOnlineStatus(device.sipId).status;
				if (status> 0) {// 统计在线数
					onLineNum++;
				}
			}
		}
		return new int []{num,onLineNum};
		}
	}

	public static ArrayList<SipInfo> getAllUsers() {
		ArrayList<SipInfo> list= new ArrayList<SipInfo>();
		list.addAll(allUsers);
		return list;
	}

	/*
	 * 添加一个设备
	 */
	public static void addDevice(SipInfo device) {

		SipInfo sip = SipInfoManager.getOnlineStatus(device.sipId);
		if (sip != null && SipInfoManager.online != null) {
			device.status = sip.status;
			String ip = sip.ip;
			if (!StringUtils.isEmpty(ip)) {
				device.ip = ip;
			}
		}
		allDevices.add(device);
		allSipInfos.add(device);
	}

	public static boolean removeDevice(SipInfo device) {
		// The result reflects only removal from allDevices.
		allSipInfos.remove(device);
		return allDevices.remove(device);
	}

	public static boolean removeDevice(String sipid) {
		SipInfo device = null;
		for (SipInfo info : allDevices) {
			if (sipid.equals(info.sipId)) {
				device = info;
				break;
			}
		}
		// When no sipId matches, device stays null and is passed on as null.
		return removeDevice(device);
	}

	public static void removeAllDevice() {
		// Each device is taken out of the union list first, leaving users in it.
		for (SipInfo sipInfo : allDevices) {
			allSipInfos.remove(sipInfo);
		}
		allDevices.clear();
	}

	public static void addUser(SipInfo user) {
		allUsers.add(user);
		allSipInfos.add(user);
	}

	public static SipInfo getSipInfoByDevId(String devid) {
		SipInfo result = null;
		if (devid == null) {
			return result;
		}
		int size = allSipInfos.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				// The loop does not stop at a match, so the last matching entry wins. The share
				// list is searched only when allSipInfos has none.
				if (devid.equals(allSipInfos.get(i).devid)) {
					result = allSipInfos.get(i);
				}
			}
		}
		if (result == null) {
			for (SipInfo mSipinfo : allShareDevices) {
				if (devid.equals(mSipinfo.devid)) {
					result = mSipinfo;
				}
			}
		}
		return result;
	}

	public static SipInfo getSipInfoById(String id) {
		SipInfo result = null;
		if (id == null) {
			return result;
		}
		int size = allSipInfos.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				if (id.equals(allSipInfos.get(i).sipId)) {
					result = allSipInfos.get(i);
				}
			}
		}
		if (result == null) {
			for (SipInfo mSipinfo : allShareDevices) {
				if (id.equals(mSipinfo.sipId)) {
					result = mSipinfo;
				}
			}
		}
		return result;
	}
}
