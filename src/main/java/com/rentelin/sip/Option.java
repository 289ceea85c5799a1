/*
 * Per-device record for status polling: the device's SipInfo, the Timer that polls it, and when it
 * was first seen offline, with 0 meaning not currently offline.
 */
package com.rentelin.sip;

import com.rentelin.domain.SipInfo;

import java.util.Timer;

public class Option {
	private SipInfo info;
	private Timer timer;
	private long lastOfflineTime;
	public SipInfo getInfo() {
		return info;
	}
	public void setInfo(SipInfo info) {
		this.info = info;
	}
	public Timer getTimer() {
		return timer;
	}
	public void setTimer(Timer timer) {
		this.timer = timer;
	}
	public long getLastOfflineTime() {
		return lastOfflineTime;
	}
	public void setLastOfflineTime(long lastOfflineTime) {
		this.lastOfflineTime = lastOfflineTime;
	}
}
