/*
 * Full-width popup sized to its content that inflates the photo-choice layout; it wires no click
 * handling, and onClick is empty.
 */
package com.rentelin.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.tj.telecom.R;

public class DatePopup extends PopupWindow implements OnClickListener {

	private Context mContext;

	public DatePopup(Context mContext) {
		this.mContext = mContext;
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.choice_photo_popup, null);

		setContentView(convertView);
		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();

		// A transparent, zero-colour background is set after update(), so the popup window stays
		// see-through.
		ColorDrawable dw = new ColorDrawable(0x00);
		setBackgroundDrawable(dw);
	}

	@Override
	public void onClick(View view) {
		
	}
}
