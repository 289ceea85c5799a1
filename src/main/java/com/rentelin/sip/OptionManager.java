/*
 * Polls each device's online status every 2 seconds on a separate Timer and broadcasts the
 * device's sipId once it has stayed offline longer than three DEVICE_BREAK_TIME periods. id_option
 * tracks the live Option per sipId so that a restart or stop can cancel the earlier timer.
 */
package com.rentelin.sip;

import android.app.Service;
import android.content.Intent;

import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.SipInfoManager;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class OptionManager {
	/**
	 * Keyed by sipId. put replaces an existing entry for the same sipId and cancels that
	 * entry's timer.
	 */
	private static Hashtable<String, Option> id_option = new Hashtable<String, Option>();

	/**
	 * 开始option
	 */
	public static void startOption(final SipInfo info,
			final String action, final String extraKey,
			final Service context) {
		final Option option = new Option();
		option.setInfo(info);
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// Status 0 starts or continues the offline clock. Once the threshold passes, the
				// status is set to 2, so the next tick resets the clock and the broadcast is not
				// repeated unless the status returns to 0.
				if (SipInfoManager.getOnlineStatus(info.sipId).status == 0) {
					long now = System.currentTimeMillis();
					if (option.getLastOfflineTime() == 0) {
						option.setLastOfflineTime(now);
					}
					if (now - option.getLastOfflineTime() > ConstantsValues.DEVICE_BREAK_TIME*3) {//3次没有回复，则认为真的离线
						SipInfoManager.getOnlineStatus(info.sipId).status = 2;
						Intent broadCast = new Intent(action);
						broadCast.putExtra(extraKey, info.sipId);
						context.sendBroadcast(broadCast);
					}
				} else {
					option.setLastOfflineTime(0);
				}
			}
		};
		// The first check runs immediately, then every 2000 ms on this Timer's own thread.
		timer.schedule(timerTask, 0, 2000);
		option.setTimer(timer);
		// The new timer is already running before the old one for the same sipId is cancelled.
		Option old = id_option.put(info.sipId, option);
		if (old != null) {
			old.getTimer().cancel();
		}
	}

	/**
	 * Also stops the heartbeat for the device's ids when its SipInfo is found; an unknown sipId is
	 * simply ignored.
	 */
	public void stopOption(String sipId) {
		SipInfo sif = SipInfoManager.getSipInfoById(sipId);
		if (sif != null){
			SipManager.stopHeartbeat(sif.getIds());
		}
		Option option = id_option.remove(sipId);
		if (option != null) {
			option.getTimer().cancel();
		}
	}
}
