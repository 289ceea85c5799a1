/*
 * Holds app-wide state and settings as public static fields: key names, default credentials,
 * server addresses and ports, HTTP endpoint paths, time spans in milliseconds, storage paths, and
 * caches of projects, downloads, file records and messages that any class can read or replace.
 * Request URLs are built by joining a base address, a port, a context name and one of the paths:
 * getHttpUrl uses the module port and name, and getUpdateUrl uses the server port and name or an
 * override. Several base strings are computed once at class load from HTTP_SERVER_IP, so assigning
 * that field later does not change them.
 */
package com.rentelin.constants;

import android.app.NotificationManager;
import android.net.wifi.ScanResult;
import android.os.Environment;
import android.text.TextUtils;

import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.dao.table.FileTable;
import com.rentelin.domain.FileEntity;
import com.rentelin.domain.ProjectSimpleInfo;
import com.rentelin.domain.ProjectSimpleInfoPage;
import com.rentelin.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConstantsValues {

	/**
	 * Broadcast action strings; the first is marked deprecated, while the second stays in use for
	 * the username update.
	 */
	@Deprecated
	public static final String ACTION_NET_CHANGE = "net.change.action";
	public static final String ACTION_UPDATE_USERNAME_SUCCEEDED = "update.username.succeeded.action";

	@Deprecated
	public static boolean isSipLogout = false;
	@Deprecated
	public static boolean isSipUnregister = true;
	@Deprecated
	public static boolean isQuit = false;
	@Deprecated
	public static boolean isLoginSuccess = false;
	@Deprecated
	public static boolean isLogined = false;

	/** 登陆状态值：是1  否:非1 */
	public static String LOGINFLAG = "loginstatus";
	/** ip地址 */
	public static String IP = "ip";
	/** 服务器登录密码 */
	public static String UNLOCKPWD = "unlockpwd";
	/** 服务器telephone */
	public static String TELEPHONE = "telephone";
	/** 服务器uid */
	public static String UID = "uid";
	/** 服务器userId */
	public static String USER_ID = "userid";
	/** 服务器devsId */
	public static String DEVSID = "devsid";
	/** 中心centerId */
	public static String CENTERID = "centerid";
	/** 登录的用户名*/
	public static String USER_CNAME = "usercname";

	/**
	 * Mutable static defaults; nothing in this class reassigns them.
	 */
	public static String username = "VISTOR";
	public static String password = "123456";

	/** 登陆用户id */
	public static  String userId = "XTUSER000001";
	
	/** 核心服务器ip地址 */
	public static String CORE_IP = "core_ip";
	/** 核心服务器port端口号 */
	public static String CORE_PORT = "core_port";
	/** DSU服务器ip地址 */
	public static String DSU_IP = "dsu_ip";
	/** DUS服务器port端口号 */
	public static String DSU_PORT = "dsu_port";
	/** 编码服务器ip */
	public static String ENCODE_IP = "encode_ip";
	
	/** 判断是否是第一次进入程序 现在该参数没有用 */
	public static boolean IS_FIRST_ENTER = true;
	/** 判断是否是已经登录成功。现在该参数没有用 */
	@Deprecated
	public static boolean LOGIN_SUCC = true;
	/** 登录断开的时间 */
	public static int DEVICE_BREAK_TIME = 1000 * 3;
	/**
	 * User-facing text meaning the connection to the server was lost.
	 */
	public static String LOGIN_ERROR_REASON = "与服务器断开连接";

	/**
	 * 用户Email地址
	 */
	public static String EMAIL = "email";
	/**
	 * 用户头像
	 */
	public static String USER_PIC_URL = "user_pic_url";
	/**
	 * WIFI的SSID
	 */
	public static String SSID = "ssid";
	/**
	 * 上次连接网络的ID
	 */
	public static int NET_WORK_ID = 0;
	public static int NET_TYPE = 0;
	/** 已经选择的工程 */
	public static String CHOOSED_PROJECT_KEY = "choosed_project_key";
	/**
	 * Null until some caller assigns it; CHOOSED_PROJECT_KEY above names the key for the same
	 * choice.
	 */
	public static ProjectSimpleInfo CHOOSED_PROJECT;
	
	public static String TELECOM_ADDRESS = "telecom_address";
	public static String OOS_UPLOAD_ADDRESS = "oosupload_address";
	
	/**
	 * Display labels for system default, cloud platform, external-network test and
	 * internal-network test; the three IP fields below share their names with the last three
	 * labels.
	 */
	public static String SYSYTEM_DEFAULT = "系统默认";
	public static String CLOUD_PLATFORM = "云平台";
	public static String W_TEST = "外网测试";
	public static String N_TEST = "内网测试";
	
	/**
	 * Same value as the default HTTP_SERVER_IP further down.
	 */
	public static String CLOUD_PLATFORM_IP = "203.0.113.10";
	public static String W_TEST_IP = "203.0.113.20";
	public static String N_TEST_IP = "172.16.8.111";
	//wifi搜索结果
	public static List<ScanResult> WIFI_SCAN_RESULT = new ArrayList<ScanResult>();
	//保存工程信息
	public static ArrayList<ProjectSimpleInfoPage> PROJECT_INFO_PAGE;
	// activity和service的数据传递使用----
	public static HashMap<String, FileEntity> progress = new HashMap<String, FileEntity>();
	public static Map<String, DownloadTask> mDownloadTasks = new HashMap<String, DownloadTask>();
	/**
	 * Null until a caller stores an entity, so readers must check for null.
	 */
	public static FileEntity mFileEntity = null;
	public static List<FileTable> FILE_TABLE_LIST = new ArrayList<FileTable>();
	// 消息推送
	public static NotificationManager msgNotify;
	
	/**
	 * Key strings for the incoming-call sound and vibration settings.
	 */
	public static String SP_KEY_CallIn_Voice	  = "sp_CallinVoice";
	public static String SP_KEY_CallIn_Vibrate	  = "sp_CallinVibrate";
	
	/**
	 * Computed once at class load as the external storage root plus "/XTHAT/Devices", so a storage
	 * root that changes later is not picked up.
	 */
	public static String fileRootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/XTHAT/" + "Devices";	

	/**
	 * Same root as fileRootPath, ending in "/XTHAT/Update" instead.
	 */
	public static String DownloadAppPath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/XTHAT/" + "Update";
	public static boolean ScreenMode = true;

	public static String WB_URL = "http://%s/adminnologin.html";



	/**
	 * The AtomicBoolean wrappers let threads test and set these flags without extra locking, but
	 * both are deprecated.
	 */
	@Deprecated
	public static AtomicBoolean registerRetry = new AtomicBoolean(false);

	@Deprecated
	public static AtomicBoolean connectNet = new AtomicBoolean(true);

	@Deprecated
	public static boolean sipPortUsed = false;

	@Deprecated
	public static boolean isUserOnline = true;

	// 未读消息数目
	public static int gUnReadMsgNum = 0;
	// 获取到最新的一条YW消息的实体
	public static CommonMsgTable gNewMsgTable = new CommonMsgTable();
	// 记录消息页面是否在前台
	public static boolean MSG_FRAGMENT_VISIBLE = false;
	
	/**
	 * A preferences file name separate from the "safeHatConfig" file used by Config.
	 */
	public static final String DEFAULT_SP = "XTSafeHat";	//默认配置文件
	
	/**
	 * 一般请走{@linkplain ConstantsValues#getHttpUrl}（）方法
	 */
	public static String HTTP_SERVER_IP = "203.0.113.10";
	/**
	 * Empty means getUpdateUrl builds the address from HTTP_SERVER_IP; a non-empty value must
	 * already carry scheme, host and any port.
	 */
	public static String updateUrl = "";
	public static final String HTTP_SERVER_NAME = "safehat";
	public static String getUpdateUrl(){
		return TextUtils.isEmpty(updateUrl) ? "http://"+HTTP_SERVER_IP+":"+HTTP_SERVER_PORT+"/"+HTTP_SERVER_NAME : 
							updateUrl+"/"+HTTP_SERVER_NAME;
	}
	
	/**
	 * Key strings; CNETER_ID holds the same text "centerid" as CENTERID, so both name the same
	 * key.
	 */
	public static final String USERNAME = "username";
	public static final String REALNAME = "realname";
	public static final String SIPID = "sipid";
	public static final String NICKNAME = "nickname";
	public static final String CNETER_ID = "centerid";
	
	public static final String SIP_PASSWORD = "sippassword";
	public static final String BIND_DEVICE_NAME = "bind_device_id";
	
	public static final String CENTER_NAME = "centername";
	public static final String CENTER_IP = "centerip";
	
	/**
	 * Used only by getUpdateUrl here; getHttpUrl uses HTTP_MODULE_PORT instead.
	 */
	public static final int HTTP_SERVER_PORT = 8010;
	/**
	 * Paths meant to follow the base URL and module name; HTTP_SERVER_UPDATEUSER equals
	 * URL_UPDATE_USERINFO and HTTP_SERVER_GETDEVICEINFO equals URL_GET_DEVICE_INFO, so either name
	 * reaches the same endpoint.
	 */
	public static final String HTTP_SERVER_REGISTER = "/UserMgr/register";
	public static final String HTTP_SERVER_LOGIN= "/UserMgr/login";
	public static final String HTTP_SERVER_ADDDEVICE = "/UserDevice/addDevice";
	public static final String HTTP_SERVER_DELETEDEVICE = "/UserDevice/deleteDevice";
	public static final String HTTP_SERVER_ADD_FOCUS = "/Attention/addAttention";
	public static final String HTTP_SERVER_DELETE_FOCUS = "/Attention/deleteAttention";
	public static final String HTTP_SERVER_GET_FOCUS = "/Attention/getAttention";
	public static final String HTTP_SERVER_GETDEVICES = "/UserDevice/getUserDeviceList";
	public static final String HTTP_SERVER_GETDEVICEINFO = "/UserDevice/getDeviceInfo";
	public static final String HTTP_SERVER_UNBOUNDDEVICE = "/UserDevice/unBoundDevice";
	public static final String HTTP_SERVER_UPDATEUSER = "/UserMgr/updateUser";
	public static final String HTTP_SERVER_REFRESH_STATUS = "/UserDevice/refreshDeviceStatus";//刷新状态
	public static final String HTTP_SERVER_SHOWRESULTBYDEPT = "/UserDevice/showResultByDept";
	public static final String HTTP_SERVER_DVEICE_RIGHT = "/Right/getDeviceRight";
	public static final String HTTP_SERVER_FRIEND = "/Friend/getFriends";
	public static final String HTTP_SERVER_GETTASK = "/Task/query";
	//指派任务
	public static final String HTTP_SERVER_TASK_ASSIGN = "/Task/assign";
	//反馈任务
	public static final String HTTP_SERVER_TASK_FEEDBACK = "/Task/feedback";
	//案件评价接口
	public static final String HTTP_SERVER_TASK_REVIEW = "/Task/appraise";
	//接收任务
	public static final String HTTP_SERVER_TASK_RECEIVE = "/Task/taskReceive";
	
	public static final String URL_UPDATE_PWD			= "/UserMgr/editPassword";
	public static final String URL_FORGET_PWD			= "/UserMgr/findUserPassword";
	public static final String URL_GET_CHECK_CODE		= "/UserMgr/getCheckCode";//获取短信验证码
	/**
	 * Ends in "?cid=", so the caller appends the value, e.g. getHttpUrl(URL_REGISTER + id), unlike
	 * the bare HTTP_SERVER_REGISTER path.
	 */
	public static final String URL_REGISTER			= "/UserMgr/register?cid=";
	public static final String URL_SEARCH_MSG			= "/Message/getCommonMessage";//获取常规消息
	public static final String URL_CREATE_ALARM_MSG 	= "/Message/createAlarmMessage";//报警推送
	public static final String URL_SEND_MSG				= "/Message/sendMessage";//自由派单	
	public static final String URL_PREVIEW_MSG			= "/Message/getPreviewMessage";//报警预览
	public static final String URL_GET_USER_BY_TEL		= "/UserMgr/getUserByTel";//根据电话获取用户
	public static final String URL_GET_OOS_UPLOAD_PATH  = "/File/getOOSUploadPath";//获取OOS上传路径
	public static final String URL_CHANGE_MSG_STATUS	= "/Message/changeMessageStatus";//修改案件状态
	public static final String URL_UPLOAD_IMAG			= "/UserMgr/uploadImg";//上传头像
	public static final String URL_UPDATE_USERINFO		= "/UserMgr/updateUser";
	public static final String URL_GET_PROJECT_BY_ID	= "/Project/getProjectById";//获取单个工程信息，请求参数值： 项目id
	public static final String URL_GET_USER_BY_PROJECT_ID = "/UserMgr/getUserByProjectId";
	public static final String URL_GET_DEVICE_INFO		= "/UserDevice/getDeviceInfo";//获取设备信息
	public static final String URL_GET_RECORD_FILE		= "/File/getRecordFileInfoByUidAndDid";//获取案件还原图片
	public static final String URL_GET_USER				= "/File/getUser";//获取用户详细信息
	public static final String URL_GET_UPGRADE_URL		= "/APK/getUpgradeUrl";//获取升级包地址
	public static final String URL_GET_NODES			= "/Node/getNodes";//根据网络拓扑用户从节点树的子节点（getCurNode）接口，获取子节点信息，返回值保存
	public static final String URL_GET_APK_CONFIGS		= "/APK/getAPKConfigs";//获取APK_CONFIGS
	public static final String URL_GET_PROJECT_MSG		= "/Project/getProjectMsg";//获取工程详情页面
	public static final String URL_SET_PROJECT_LOCAL	= "/Position/setProjectLocal";//设置工程坐标
	public static final String URL_GET_PROJECT_LOCAL	= "/Position/getProjectLocal";//查询工程坐标
	public static final String URL_DELETE_PROJECT_LOCAL	= "/Position/deleteProjectLocal";//删除工程坐标
	public static final String URL_SET_FRIEND_REMARK	= "/Friend/setFriendRemark";//设置好友备注
	public static final String URL_CONFIRM_FRIEND	= "/Friend/confirmFriend";//确认好友
	public static final String URL_DELETE_FRIEND	= "/Friend/deleteFriend";//删除好友
	public static final String URL_ADD_FRIEND	= "/Friend/addFriend";//添加好友
	public static final String URL_ADD_SHARE_GROUP	= "/Group/addGroup";//新增分享组
	public static final String HTTP_SERVER_DELETE_SHARE	= "/Group/deleteGroup";//删除分享组
	public static final String URL_UPDATE_SHARE_GROUP	= "/Group/updateShare";//更改分享组
	
	public static String HTTP_SAFEHAT_PLATFORM_URL = "http://" + HTTP_SERVER_IP;
	public static final int optionTime = 10000;
	public static final int MILLISECOND= 1000;
	public static final int ONE_MINUTE= 1000*60;
	/**
	 * ONE_DAY is 86,400,000 and ONE_WEEK is 604,800,000, both within int range.
	 */
	public static final int ONE_HOUR= 1000*3600;
	public static final int ONE_DAY= 1000*3600*24;
	public static final int ONE_WEEK= ONE_DAY*7;
	/**
	 * The 1000L literal forces long arithmetic, because 30 days is 2,592,000,000 ms and would
	 * overflow an int; ONE_YEAR counts 360 days, 31,104,000,000 ms.
	 */
	public static final long ONE_MONTH= 1000L*24*3600*30;//以30天为单位
	public static final long ONE_YEAR= 1000L*24*3600*360;
	
	/**
	 * Mutable and read by getHttpUrl on every call, so changing it affects later URLs but not
	 * HTTP_USER.
	 */
	public static int HTTP_MODULE_PORT = 8380;
	public static String HTTP_MODULE_NAME = "/xt-aqm-sm";
	public static String getHttpUrl(String detailAddr){
		StringBuilder sb = new StringBuilder();
		sb.append(HTTP_SAFEHAT_PLATFORM_URL).append(":").append(HTTP_MODULE_PORT).append(HTTP_MODULE_NAME).append(detailAddr);
		return sb.toString();
	}
	/**
	 * Equals getHttpUrl("") as of class load, since the IP, port and module name above are already
	 * set; it is not recomputed later.
	 */
	public static String HTTP_USER = "http://" + HTTP_SERVER_IP + ":" + HTTP_MODULE_PORT + HTTP_MODULE_NAME;
	
	public static final String PHOTO_NAME_EXTENSION = ".jpg";
	public static final String PHOTO_TMP_BMP = ".bmp";
	public static final String VIDEO_NAME_EXTENSION_MKV = ".mkv";
	public static final String VIDEO_NAME_EXTENSION_TS = ".ts";
	/**
	 * Null until a caller assigns the message currently in view.
	 */
	public static CommonMsgTable CURRENT_COMMON_MSG_TABLE;
	
	/**
	 * Ends with a separator, so CACHE_PATH and LOG_PATH just append folder names, e.g. root +
	 * "/XTHAT/Cache/".
	 */
	public static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"XTHAT"+File.separator;
	public static final String CACHE_PATH = SAVE_PATH+"Cache/";
	public static final String LOG_PATH = SAVE_PATH+"Log/";
	
	// 检测wifi网络连接
	@Deprecated
	protected boolean isNetWork = true;

	//更新缓存中工程关注状态
	public static void updateCacheProjectInfo(int pId,int status){
		// Copies the reference so a concurrent reassignment of PROJECT_INFO_PAGE does not change
		// the list mid-loop; a null cache makes the call do nothing, and each page's project list
		// must be non-null.
		ArrayList<ProjectSimpleInfoPage> lst = PROJECT_INFO_PAGE;
		if(lst != null){
			for(int i=0;i<lst.size();i++){
				ProjectSimpleInfoPage page = lst.get(i);
				for(int j=0;j<page.project.size();j++){
					ProjectSimpleInfo info = page.project.get(j);
					// No early exit, so every entry with this id in every page gets the new
					// status, duplicates included.
					if(info.projectId == pId){
						// Changes the cached objects in place, so anyone holding the same
						// ProjectSimpleInfo sees the new value.
						info.isAttention = status;
					}
				}
			}
		}
	} 
	
}
