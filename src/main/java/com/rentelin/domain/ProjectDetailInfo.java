/*
 * Serializable public-field record of one project: id, name, start and end times as unparsed
 * strings, a status code in type, a location, the people in charge and a follow flag. toString
 * concatenates every field, and local is rendered through its own toString.
 */
package com.rentelin.domain;

import java.io.Serializable;

public class ProjectDetailInfo implements  Serializable{
 
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2937646579870974914L;
	public int projectId;
	public String projectName;
	public String startTime;
	public String endTime;
	/**项目类型（1是进行中，2是未开始，3是已结束）*/
	public  int type;
	
	/**
	 * Not transient, so default serialization also writes this object; if its class is not
	 * Serializable and the field is non-null, writeObject throws NotSerializableException.
	 */
	public Location local;
	
	/**
	 * Kept as a ready-made string; nothing here computes it from startTime or endTime.
	 */
	public String surplusTime;
    public String builder;
    public String supervistor;
    public String supervistorManager;
    public String projectManager;
    public String projectLocal;
	
    /** 0 关注  1不关注*/
    public int isAttention;

	@Override
	public String toString() {
		return "ProjectDetailInfo [projectId=" + projectId + ", projectName="
				+ projectName + ", startTime=" + startTime + ", endTime="
				+ endTime + ", type=" + type + ", local=" + local
				+ ", surplusTime=" + surplusTime + ", builder=" + builder
				+ ", supervistor=" + supervistor + ", supervistorManager="
				+ supervistorManager + ", projectManager=" + projectManager
				+ ", projectLocal=" + projectLocal + ", isAttention="
				+ isAttention + "]";
	}

	
    

}
