/*
 * Serializable weather record whose values are all strings; getTemper derives a display range from
 * the two temperature fields by taking the second space-separated token of each.
 */
package com.rentelin.domain;

import android.text.TextUtils;

import java.io.Serializable;

public class WeatherInfo  implements Serializable{
	private static final long serialVersionUID = -4835875949360784560L;
	/** 天气状态*/
	  public String weatherType;
	  /** 风向*/
	  public String wind;
	  /** 风力*/
	  public String wind_lever;
	  /** 湿度*/
	  public String humidity;
	  /** PM2.5*/
	  public String pm2_5;
	  /** PM1.0*/
	  public String pm1_0;
	  /** 地区id*/
	  public String regionid;
	  /** 上限温度*/
	  public String utemperature;
	  /** 下限温度*/
	  public String ltemperature;
	  /** 实际时间*/
	  public String date;
	  /**id*/
	  public String id;
	  
	   /**
	    * Joins low and high as "low/high": for example, ltemperature "a 5" and utemperature "b 12"
	    * give "5/12". When either part is empty, no slash is added, so a lower value of "a 5" with
	    * an empty upper value gives "5", and two empty parts give "".
	    */
	   public String getTemper(){
        String uTem = splitTemp(utemperature);
        String lTem = splitTemp(ltemperature);
        String rs = "";
        if(TextUtils.isEmpty(uTem)||TextUtils.isEmpty(lTem)){
        	rs = lTem+uTem;
        }else{
        	rs = lTem+"/"+uTem;
        }
        
	   		return  rs;
	  }
	   
	  /**
	   * Keeps the second token of split(" "): "a b c" gives "b", and " 5" splits to ["", "5"] and
	   * gives "5". A value with no space, an empty value or null gives "", and "a  b" gives ""
	   * because the double space yields an empty second token.
	   */
	  private String splitTemp(String temp ){
		  if(!TextUtils.isEmpty(temp)){
			  String[] temps = temp.split(" ");
			  if(temps.length>1){
				  temp = temps[1];
			  }else{
				  temp = "";
			  }
		  }else{
			  temp = "";
		  }
		  return temp;
	  }
}
