/*
 * Carries one warning notice with its type code, title, content and file URL, printed by toString.
 */
package com.rentelin.domain;

public class NotifyMsgInfo {
	public int type;//预警的标题类型:1 云眼预警2 NVR预警
	public String title;
	public String content;
	public String fileurl;
	@Override
	public String toString() {
		return "NotifyMsgInfo [type=" + type + ", title=" + title
				+ ", content=" + content + ", fileurl=" + fileurl + "]";
	}
	
}
