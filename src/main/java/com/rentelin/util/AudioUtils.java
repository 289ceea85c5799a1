/*
 * Turns the speakerphone on or off through the system AudioManager, sets the audio mode back to
 * normal each time, and saves the music-stream volume seen at the first switch-on. Any exception
 * is caught and ignored.
 */
package com.rentelin.util;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtils {

	/**
	 * A value of -1 means no volume is saved; closeSpeaker resets it only when the speaker was
	 * actually on.
	 */
	public static int currVolume = -1;

	public static void openSpeaker(final Context mContext) {
		try {
			AudioManager audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			if (currVolume == -1) {
				currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
			audioManager.setSpeakerphoneOn(true);
			int h = audioManager.getMode();
			if (h != audioManager.MODE_NORMAL) {
				audioManager.setMode(audioManager.MODE_NORMAL);
			}
		} catch (Exception e) {
		}
	}

	public static void closeSpeaker(Context mContext) {
		try {
			AudioManager audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
					int h = audioManager.getMode();
					if (h != audioManager.MODE_NORMAL) {
						audioManager.setMode(audioManager.MODE_NORMAL);
					}
					currVolume = -1;
				}
			}
		} catch (Exception e) {
		}
	}

}
