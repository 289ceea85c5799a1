/*
 * Public-field region record; children is held as a single string rather than a list.
 */
package com.rentelin.domain;

public class Region {
  public String children;
  public String createtime;
  public int deptid;
  public int id;
  public String name;
}
