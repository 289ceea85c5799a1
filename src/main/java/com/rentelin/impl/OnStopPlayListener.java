/*
 * Single callback with no arguments, run when replay stops.
 */
package com.rentelin.impl;

public interface OnStopPlayListener {
	void onReplayStop ();
}
