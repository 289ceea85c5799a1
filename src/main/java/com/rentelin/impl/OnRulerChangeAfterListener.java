/*
 * Single callback that receives an Android Time after a ruler change.
 */
package com.rentelin.impl;

import android.text.format.Time;

public interface OnRulerChangeAfterListener {

	void onChangedAfter(Time time);
}
