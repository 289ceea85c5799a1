/*
 * Builds XML control messages for devices and sends them over SIP. Each public send method puts
 * its arguments in a map and passes a command name to formatXmlCommon. That method adds a fresh
 * random UUID as seq and the shared ConstantsValues.userId, writes everything into a Control
 * document, and returns the string. The caller hands that string to SipManager.sendMessage
 * together with the device's ids. sendPersonLocation differs: it builds a Notify document and
 * addresses it to the SIP server rather than to a device. If serialization throws, the empty
 * string is still sent.
 */
package com.rentelin.util;

import android.util.Log;

import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.OSDInfo;
import com.rentelin.domain.SipInfo;
import com.rentelin.sip.SipManager;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 拼接控制指令，这些方法用于发送控制指令
 * 
 */
public class EncodeControl {

	/**
	 * Sends getVersion with no argument tags; dev must be non-null because getIds is called on it
	 * directly.
	 */
	public static void sendGetDeviceVersion(SipInfo dev) {
		String ctrlMsg = formatXmlCommon("getVersion", ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 获取网络摄像机视频流参数
	 * 
	 * @param dev
	 */
	public static void sendGetVideoParams(SipInfo dev) {
		// A null device is skipped silently, so no message is built or sent.
		if (dev != null) {
			// The empty map is handled like null by formatXmlCommon, so the XML carries only
			// commandname, seq and userid.
			Map<String, String> argsMap = new HashMap<String, String>();
			String ctrlMsg = formatXmlCommon("getVideoParams", argsMap, ConstantsValues.userId);
			SipManager.sendMessage(dev.getIds(), ctrlMsg);
		}
	}

	/**
	 * 获取拾音器参数
	 */
	public static void sendGetHatSound(SipInfo dev) {
		Map<String, String> argsMap = new HashMap<String, String>();
		String ctrlMsg = formatXmlCommon("getAudioParam", argsMap, ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 开始录像
	 * @param dev
	 */
	public static void sendStartRecord(SipInfo dev) {
		Map<String, String> argsMap = new HashMap<String, String>();
		// Start and stop share the command name "record" and differ only in this operation tag.
		argsMap.put("operation", "start");
		String ctrlMsg = formatXmlCommon("record", argsMap, ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}
	
	/**
	 * 停止录像
	 * @param dev
	 */
	public static void sendEndRecord(SipInfo dev) {
		Map<String, String> argsMap = new HashMap<String, String>();
		argsMap.put("operation", "end");
		String ctrlMsg = formatXmlCommon("record", argsMap, ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}
	
	/**
	 * 发送拍照指令
	 * @param dev
	 */
	public static void sendPhoto(SipInfo dev) {
		String ctrlMsg = formatXmlCommon("photo", ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 发送复位指令
	 * @param dev
	 */
	public static void sendReset(SipInfo dev) {
		String ctrlMsg = formatXmlCommon("reset", ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 发送重启命令
	 * @param dev
	 */
	public static void sendReStart(SipInfo dev) {
		String ctrlMsg = formatXmlCommon("restart", ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 发送关机指令
	 * @param dev
	 */
	public static void sendPower(SipInfo dev) {
		String ctrlMsg = formatXmlCommon("power", ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 获取网络配置信息
	 * @param dev
	 */
	public static void sendGetNetConf(SipInfo dev) {
		String ctrlMsg = formatXmlCommon("getNetconf", ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 设置网络配置信息
	 * 
	 * @param dev
	 * @param netmode
	 * @param ssid
	 * @param psk
	 */
	public static void sendSetNetConf(SipInfo dev, int netmode, String ssid, String psk) {
		Map<String, String> argsMap = new HashMap<String, String>();
		// Converts the int to its decimal text, e.g. netmode 2 becomes "2".
		argsMap.put("netmode", netmode + "");
		argsMap.put("ssid", ssid);
		// A psk key makes formatXmlCommon log only the command name instead of the full XML.
		argsMap.put("psk", psk);

		String ctrlMsg = formatXmlCommon("netconf", argsMap, ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 发送位置信息
	 * @param longitude
	 * @param latitude
	 * @param type
	 */
	public static void sendPersonLocation(String latitude, String longitude, String type) {
		Map<String, String> argsMap = new HashMap<String, String>();
		argsMap.put("latitude", latitude);
		argsMap.put("longitude", longitude);
		argsMap.put("type", type);

		// Uses a Notify root rather than Control; the payload layout is otherwise the same.
		String ctrlMsg = formatXmlNotify("sendLocal", argsMap,ConstantsValues.userId);
		String id = "sip:"+SipManager.server.sipId+"@"+SipManager.server.ip;
		SipManager.sendMessage(id,ctrlMsg);
	}

	/**
	 * Adds a random UUID as seq so each notification carries a distinct sequence value.
	 */
	private static String formatXmlNotify(String commandName, Map<String, String> argsMap,String userID) {
		return formatXmlNotify(commandName, argsMap, UUID.randomUUID().toString(),userID);
	}

	/**
	 * 调节焦距
	 * 
	 * @param dev
	 * @param mode
	 */
	public static void sendFocus(SipInfo dev, int mode) {
		Map<String, String> argsMap = new HashMap<String, String>();
		argsMap.put("mode", mode + "");

		String ctrlMsg = formatXmlCommon("focus", argsMap, ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 设置拾音器配置（音量）
	 * 
	 * @param dev
	 * @param outvolume
	 *            输出音量
	 */
	public static void sendSetHatSound(SipInfo dev, int outvolume) {
		Map<String, String> argsMap = new HashMap<String, String>();
		argsMap.put("outvolume", outvolume + "");
		String ctrlMsg = formatXmlCommon("audioconf", argsMap, ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 获取OSD配置信息
	 * @param dev
	 */
	public static void sendGetOSDConf(SipInfo dev) {
		String ctrlMsg = formatXmlCommon("getOsdconf", ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 设置OSD配置信息
	 * 
	 * @param dev
	 * @param osd
	 */
	public static void sendSetOSDConf(SipInfo dev, OSDInfo osd) {
		Map<String, String> argsMap = new HashMap<String, String>();
		// With a null osd only an error is logged and no message is sent.
		if (osd == null) {
			Log.e("HatControl", "osd is null");
		} else {
			argsMap.put("time_show", osd.time_show + "");
			argsMap.put("time_date", osd.time_date + "");
			argsMap.put("time_week", osd.time_week + "");
			argsMap.put("time_hour", osd.time_hour + "");
			argsMap.put("time_x0", osd.time_x0 + "");
			argsMap.put("time_y0", osd.time_y0 + "");
			argsMap.put("osd1_show", osd.osd1_show + "");
			argsMap.put("osd1_x1", osd.osd1_x1 + "");
			argsMap.put("osd1_y1", osd.osd1_y1 + "");
			// osd1_str goes in as is; a null string becomes an empty element when serialized.
			argsMap.put("osd1_str", osd.osd1_str);
			String ctrlMsg = formatXmlCommon("osdconf", argsMap, ConstantsValues.userId);
			SipManager.sendMessage(dev.getIds(), ctrlMsg);
		}
	}

	/**
	 * 升级设备
	 * @param dev
	 * @param url
	 *            升级文件路径
	 */
	public static void sendUpdate(SipInfo dev, String url) {
		Map<String, String> argsMap = new HashMap<String, String>();
		argsMap.put("url", url);
		String ctrlMsg = formatXmlCommon("update", argsMap, ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 获取升级状态
	 * @param dev
	 */
	public static void sendGetUpdateStatus(SipInfo dev) {
		String ctrlMsg = formatXmlCommon("getUpdateStat", ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 格式化设备
	 * @param dev
	 * @param mediaStr
	 *            存储器名称
	 */
	public static void sendFormat(SipInfo dev, String mediaStr) {
		Map<String, String> argsMap = new HashMap<String, String>();
		argsMap.put("media", mediaStr);

		String ctrlMsg = formatXmlCommon("format", argsMap, ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 获取存储介质的信息
	 * @param dev
	 */
	public static void sendGetMediaStatus(SipInfo dev) {
		String ctrlMsg = formatXmlCommon("getMediaStat", ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 设置后台更新参数
	 * 
	 * @param starttime
	 * @param endtime
	 * @param updatemode
	 *            升级方式
	 */
	public static void sendUpdateParams(SipInfo dev, String starttime, String endtime, String updatemode) {

		Map<String, String> argsMap = new HashMap<String, String>();
		argsMap.put("starttime", starttime);
		argsMap.put("endtime", endtime);
		argsMap.put("updatemode", updatemode);
		// enable is always sent as "1"; callers cannot turn it off through this method.
		argsMap.put("enable", "1");

		String ctrlMsg = formatXmlCommon("UpdateParam", argsMap, ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 获取升级参数
	 * @param dev
	 */
	public static void sendGetRecordUpdate(SipInfo dev) {
		String ctrlMsg = formatXmlCommon("getRecordParam", ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}
	
	/**
	 * 发送分辨率参数
	 * @param dev
	 * @param xRadio
	 * @param yRadio
	 */
	public static void sendResulationRadioParams(SipInfo dev, int xRadio, int yRadio) {
		Map<String, String> argsMap = new HashMap<String, String>();
		// Joins width and height with "x", e.g. 1280 and 720 give "1280x720".
		argsMap.put("resolutionratio", xRadio + "x" + yRadio);

		String ctrlMsg = formatXmlCommon("resolutionratio", argsMap, ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 发送帧率参数
	 * @param dev
	 * @param framerate
	 */
	public static void sendFramerate(SipInfo dev,int framerate){
		Map<String, String> argsMap = new HashMap<String, String>();
		argsMap.put("framerate", framerate + "");

		String ctrlMsg = formatXmlCommon("framerate", argsMap, ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}
	
	/**
	 * 发送视频码率参数
	 * @param dev
	 * @param videobitrate
	 */
	public static void sendVideoBitrate(SipInfo dev,int videobitrate){
		Map<String, String> argsMap = new HashMap<String, String>();
		argsMap.put("videobitrate", videobitrate + "");

		String ctrlMsg = formatXmlCommon("videobitrate", argsMap, ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}
	
	/**
	 * 发送采样频率参数
	 * @param dev
	 * @param frequency
	 */
	public static void sendFrequency(SipInfo dev,int frequency){
		Map<String, String> argsMap = new HashMap<String, String>();
		argsMap.put("frequency", frequency + "");

		String ctrlMsg = formatXmlCommon("frequency", argsMap, ConstantsValues.userId);
		SipManager.sendMessage(dev.getIds(), ctrlMsg);
	}

	/**
	 * 设置网络摄像机视频流参数
	 * 
	 * @param lresolution
	 * @param lframerate
	 * @param lbitrate
	 *            当不想修改任何参数时应都设置为0
	 */
	public static void sendSetVideoParams(SipInfo dev, String lresolution, String lframerate, String lbitrate) {
		Map<String, String> argsMap = new HashMap<String, String>();
		boolean isValid = false;
		// "0" means leave this setting unchanged. A null value is not equal to "0", so it is added
		// and serialized as an empty tag.
		if (!"0".equals(lresolution)) {
			isValid = true;
			argsMap.put("resolution", lresolution);
		}
		if (!"0".equals(lframerate)) {
			isValid = true;
			argsMap.put("framerate", lframerate + "");
		}
		if (!"0".equals(lbitrate)) {
			isValid = true;
			argsMap.put("bitrate", lbitrate + "");
		}
		// When all three are "0", nothing is sent at all.
		if (isValid) {
			String ctrlMsg = formatXmlCommon("setVideoParams", argsMap, ConstantsValues.userId);
			SipManager.sendMessage(dev.getIds(), ctrlMsg);
		}
	}

	/**
	 * 设置网络摄像机视频流参数
	 * @param dev
	 * @param lresolution
	 * @param lframerate
	 * @param lbitrate
	 *            当不想修改任何参数时应都设置为0
	 */
	public static void sendSetVideoParams(SipInfo dev, String lresolution, int lframerate, int lbitrate) {
		// The ints become text, so an int 0 becomes "0" and is skipped in the same way.
		sendSetVideoParams(dev, lresolution, lframerate + "", lbitrate + "");
	}

	/**
	 * 格式化消息
	 * 
	 * @param commandname
	 * @return
	 */
	private static String formatXmlCommon(String commandname, String userid) {
		// A null map yields only commandname, seq and userid.
		return formatXmlCommon(commandname, null, userid);
	}

	/**
	 * 格式化消息
	 * 
	 * @param commandname
	 * @param argsMap
	 * @return
	 */
	private static String formatXmlCommon(String commandname, Map<String, String> argsMap,String userID) {
		// Each call draws a new random UUID, so two otherwise identical commands still differ in
		// seq.
		String seq = UUID.randomUUID().toString();
		return formatXmlCommon(commandname, argsMap, seq, userID);
	}

	
	/**
	 * 格式化消息
	 * 
	 * @param commandname
	 * @param argsMap
	 * @param seq
	 * @return
	 */
	private static String formatXmlCommon(String commandname, Map<String, String> argsMap, String seq,String userID) {
		// Stays empty if any serializer step throws; the exception is only printed, and the empty
		// string is returned and then sent by the caller.
		String xml = "";
		// 用android自带的
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer se = factory.newSerializer();

			StringWriter sw = new StringWriter();
			se.setOutput(sw);
			// Writes the XML declaration with utf-8 encoding and standalone set to true.
			se.startDocument("utf-8", true);
			se.startTag(null, "Control");
			{
				se.startTag(null, "commandname");
				se.text(commandname);
				se.endTag(null, "commandname");

				// HashMap iteration order is unspecified, so argument tags may appear in any
				// order. Keys are used directly as element names.
				if (null != argsMap && !argsMap.isEmpty()) {
					Iterator<Map.Entry<String, String>> iter = argsMap.entrySet().iterator();
					String key,value;
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						key = entry.getKey();
						value = entry.getValue();
						// A null value is written as an empty element instead of being passed to
						// text().
						if(value == null){
							value = "";
						}
						se.startTag(null, key);
						se.text(value);
						se.endTag(null, key);
					}
				}

				// seq and userid always come after the argument tags, so an argument named "seq"
				// or "userid" would produce a duplicate element.
				se.startTag(null, "seq");
				se.text(seq);
				se.endTag(null, "seq");

				se.startTag(null, "userid");
				se.text(userID);
				se.endTag(null, "userid");
			}
			se.endTag(null, "Control");
			se.endDocument();
			sw.flush();
			// The serializer wrote into sw, so its buffer holds the whole document once
			// endDocument has run.
			StringBuffer tempxml = sw.getBuffer();
			xml = tempxml.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 含有Wi-Fi密码的消息只记录指令名
		boolean hasSecret = null != argsMap && argsMap.containsKey("psk");
		Log.e("ControlXML","xml:"+(hasSecret ? commandname : xml));
		return xml;
	}


/**
 * Same element layout as formatXmlCommon, but with a Notify root. It always logs the complete XML,
 * since no psk check is made here.
 */
private static String formatXmlNotify(String commandname, Map<String, String> argsMap, String seq,String userID) {
	String xml = "";
	// 用android自带的
	try {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlSerializer se = factory.newSerializer();

		StringWriter sw = new StringWriter();
		se.setOutput(sw);
		se.startDocument("utf-8", true);
		se.startTag(null, "Notify");
		{
			se.startTag(null, "commandname");
			se.text(commandname);
			se.endTag(null, "commandname");

			if (null != argsMap && !argsMap.isEmpty()) {
				Iterator<Map.Entry<String, String>> iter = argsMap.entrySet().iterator();
				String key,value;
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					key = entry.getKey();
					value = entry.getValue();
					if(value == null){
						value = "";
					}
					se.startTag(null, key);
					se.text(value);
					se.endTag(null, key);
				}
			}
			se.startTag(null, "seq");
			se.text(seq);
			se.endTag(null, "seq");

			se.startTag(null, "userid");
			se.text(userID);
			se.endTag(null, "userid");
		}
		se.endTag(null, "Notify");
		se.endDocument();
		sw.flush();
		StringBuffer tempxml = sw.getBuffer();
		xml = tempxml.toString();
	} catch (Exception e) {
		e.printStackTrace();
	}

	Log.e("ControlXML","xml:"+xml);
	return xml;
}

}
