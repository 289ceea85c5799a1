/*
 * Holds the fixed strings for the tags and values of SIP messages. These cover the message types,
 * the control command names and their response names, status values, and field tags for network,
 * encoding, storage, update, audio and recording data. Every member is a public static final
 * String, so callers read them directly and the class holds no state.
 */
package com.rentelin.constants;

/**
 * 定义sip消息的tag
 * 
 *
 */
public class SipMsgConstant {

	/********* 消息类型 ****************/
	public static final String CONTROL_TAG = "Control"; // 控制类
	/**
	 * Like CONTROL_TAG, these name a message type, not a command or field.
	 */
	public static final String MESSAGE_TAG = "Message";
	public static final String NOTIFY_TAG = "Notify";

	/************* 控制类 ******************/
	public static final String COMMAND_NAME_TAG = "commandname";
	/**
	 * Values that a command-name field can hold; they are case-sensitive, as in "getMediaStat"
	 * against "MediaStatResponse".
	 */
	public final static String RECORD_COMMAND = "record";
	public final static String POWER_COMMAND = "power";
	public final static String PHOTO_COMMAND = "photo";
	public final static String GET_MEDIA_STAT_COMMAND = "getMediaStat";
	public final static String VIDEO_BITRATE_COMMAND = "videobitrate";
	public final static String FRAMERATE_COMMAND = "framerate";
	public final static String RESOLUTION_RADIO_COMMAND = "resolutionratio";
	public final static String FREQUENCY_COMMAND = "frequency";
	public final static String FORMAT_COMMAND = "format";
	public final static String RESET_COMMAND = "reset";
	public final static String SET_NET_CONF_COMMAND = "netconf";
	public final static String UPADTE_COMMAND = "update";
	public final static String RESTART_COMMAND = "restart";
	public final static String GET_DEVICE_VERSION_COMMAND = "getVersion";
	public final static String GET_NET_CONF_COMMAND = "getNetconf";
	public final static String GET_OSD_CONF_COMMAND = "getOsdconf";
	public final static String SET_OSD_CONF_COMMAND = "osdconf";
	public final static String GET_VIDEO_PARAMS_COMMAND = "getVideoParams";
	public final static String SET_VIDEO_PARAMS_COMMAND = "setVideoParams";
	public final static String GET_AUDIO_PARAMS_COMMAND = "getAudioParam";
	public final static String SET_AUDIO_PARAMS_COMMAND = "audioconf";
	public final static String GET_RECORD_PARAMS_COMMAND = "getRecordParam";
	public final static String UPDATE_PARAMS_COMMAND = "UpdateParam";
	public final static String SEND_LOCAL_COMMAND = "sendLocal";

	/********** 响应类（被控返回结果） **************/
	public static final String RESPONSE_TAG = "response";
	/**
	 * Names of the results a controlled device returns; each is a separate string from the command
	 * it answers, such as "photo" and "photostatus".
	 */
	public static final String PHOTO_RESPONSE = "photostatus";
	public static final String RECORD_COMMAND_RESPONSE = "recordstatus";
	public static final String POWER_RESPONSE = "powerstatus";
	public static final String FORMAT_RESPONSE = "formatResponse";
	public static final String RESTART_RESPONSE = "restartstatus";
	public static final String UPDATE_RESPONSE = "updateResponse";
	public static final String RESET_RESPONSE = "resetstatus";
	public static final String NET_CONF_RESPONSE = "netconfResponse";
	public static final String MEDIA_STAT_RESPONSE = "MediaStatResponse";
	public static final String DEVICE_VERSION_RESPONSE = "getVersionResponse";
	public static final String GET_NET_CONF_RESPONSE = "getNetconfResponse";
	/**
	 * Despite its _COMMAND suffix, this value is grouped with the response names here.
	 */
	public static final String GET_UPADTE_STATUS_COMMAND = "getUpdateStat";
	public static final String GET_VIDEO_PARAMS_RESPONSE = "getVideoParamsRes";
	public static final String SET_VIDEO_PARAMS_RESPONSE = "setVideoParamsRes";
	public static final String GET_VOLUME_PARAMS_RESPONSE = "getVolumeParamRes";
	public static final String SET_VOLUME_PARAMS_RESPONSE = "audioResponse";
	public static final String GET_RECORD_PARAMS_RESPONSE = "getRecordParamRes";
	public static final String SET_RECORD_PARAMS_RESPONSE = "UpdateParamResponse";

	// 网络配置css
	public final static String SSID_TAG = "ssid";
	public final static String PSK_TAG = "psk";
	// 网络配置
	public final static String NET_MODE_TAG = "netmode";

	/**
	 * Network modes are the strings "0" and "1", not ints, so a comparison must use equals on the
	 * string value.
	 */
	public final static String NET_MODE_4G = "0";
	public final static String NET_MODE_WIFI = "1";

	// 响应css
	public final static String SEQ_TAG = "seq";
	/**
	 * SEQ_TAG and STAT_TAG are field names; the STAT_TAG_* constants are values that the stat
	 * field can take.
	 */
	public final static String STAT_TAG = "stat";
	public final static String STAT_TAG_OK = "ok";
	public final static String STAT_TAG_ERROR = "error";
	public final static String STAT_TAG_FULL = "full";
	/**
	 * Several status values contain spaces, so an exact string match must keep them as written.
	 */
	public final static String STAT_TAG_NOT_EXIT = "not exist";
	public final static String STAT_TAG_CANNOT_USE = "can not use";
	public final static String STAT_TAG_FORMATING = "formating";
	public final static String STAT_TAG_NOT_FORMAT = "not format";

	/**
	 * Field tags for storage figures, which go with MEDIA_STAT_RESPONSE by their grouping.
	 */
	public final static String FREE_SPACE_TAG = "free_space";
	public final static String TOTAL_SPACE_TAG = "total_space";
	// 编码参数
	public final static String BITREATE_TAG = "bitrate";
	/**
	 * Same text as FRAMERATE_COMMAND ("framerate"), so this one string serves as both a command
	 * name and a field tag.
	 */
	public final static String FRAMERATE_TAG = "framerate";
	public final static String RESOLUTION_TAG = "resolution";

	public final static String DEVICEID_TAG = "deviceid";
	// update
	public final static String UPDATE_MODE_TAG = "updatemode";
	/**
	 * Tags used with update messages, next to the update mode and start/end operation values.
	 */
	public final static String VERSION_TAG = "version";

	public final static String START_OPERATION = "start";
	public final static String END_OPERATION = "end";

	/**
	 * "focus" sits alone outside the command list above.
	 */
	public final static String SET_FOCUS = "focus";

	// 音频参数
	public static final String VOLUME_TAG = "outvolume";

	// 录像参数
	public static final String START_TIME_TAG = "starttime";
	/**
	 * Recording-parameter time fields, paired with START_TIME_TAG.
	 */
	public static final String END_TIME_TAG = "endtime";

	// 参数配置
	public static final String DEV_CONF_TAG = "dev_conf";

}
