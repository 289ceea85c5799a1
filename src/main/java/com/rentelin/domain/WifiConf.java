/*
 * Serializable holder of a network name, password and ip as public strings; its serialVersionUID
 * is fixed at 1L.
 */
package com.rentelin.domain;

import java.io.Serializable;

public class WifiConf implements Serializable {
  private static final long serialVersionUID = 1L;

  public String ssid;

  public String password;

  public String ip;
  
}
