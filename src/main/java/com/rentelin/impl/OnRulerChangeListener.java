/*
 * Single callback that receives the Android Time each time the ruler changes.
 */
package com.rentelin.impl;

import android.text.format.Time;

public interface OnRulerChangeListener {

	void onChanged(Time time);
}
