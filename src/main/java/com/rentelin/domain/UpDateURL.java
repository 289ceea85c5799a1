/*
 * Holds a single upgradeURL string as a public field and has no behaviour.
 */
package com.rentelin.domain;

public class UpDateURL {
	  public String upgradeURL;//下载地址
}
