/*
 * Serializable summary of one project, with times as strings, a status code, a location, a follow
 * flag and weather data; toString prints every field, including the nested location and weather
 * objects.
 */
package com.rentelin.domain;

import java.io.Serializable;

public class ProjectSimpleInfo implements  Serializable{
 
	private static final long serialVersionUID = 8814345976852496994L;
	public String startTime;
	public String endTime;
	/**项目类型（1是进行中，2是未开始，3是已结束）*/
	public  int type;
	public String projectName;
	public String projectLocal;
	public int projectId;
	
	public Location local;
	
    /** 0 关注  1不关注*/
    public int isAttention;
    
    /**
     * WeatherInfo is Serializable, so this field is written along with the project; local is also
     * non-transient and must be Serializable when non-null, or serialization fails.
     */
    public WeatherInfo weather;

	@Override
	public String toString() {
		return "ProjectSimpleInfo [startTime=" + startTime + ", endTime="
				+ endTime + ", type=" + type + ", projectName=" + projectName
				+ ", projectLocal=" + projectLocal + ", projectId=" + projectId
				+ ", local=" + local + ", isAttention=" + isAttention
				+ ", weather=" + weather + "]";
	}

	
}
