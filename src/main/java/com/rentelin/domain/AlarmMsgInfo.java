/*
 * Holds one alarm message as plain public fields, with the codes for alert type, grade and content
 * type noted beside each field, and prints all thirteen fields through toString.
 */
package com.rentelin.domain;

public class AlarmMsgInfo {
	 public int messageid;
	public int type;//消息类型
	public int alerttype;//告警类型101人员告警|102接警告警
	public int grade;//告警级别:1一般告警|2重要告警|3危急告警
	public String title;//告警标题
	public String content;//告警内容
	public int contenttype;//告警内容:1、普通文本|2、XML文本
	public String senduserid;//发送人ID
	public String sendusername;//发送人用户名
	public String sendtime;//发送时间
	public int projectid;//项目ID
	public String projectname;//项目名
	public String fileurl;//对应的告警过程信息文件地址，可直接点击访问


	@Override
	public String toString() {
		// Fields appear in declaration order, so a new field is left out of this text until it is
		// appended here.
		return "AlarmMsgInfo [messageid=" + messageid + ", type=" + type
				+ ", alerttype=" + alerttype + ", grade=" + grade + ", title="
				+ title + ", content=" + content + ", contenttype="
				+ contenttype + ", senduserid=" + senduserid
				+ ", sendusername=" + sendusername + ", sendtime=" + sendtime
				+ ", projectid=" + projectid + ", projectname=" + projectname
				+ ", fileurl=" + fileurl + "]";
	}
}
