/*
 * Popup with cancel, take-photo and choose-photo items that passes the tapped view's id to a
 * PopupClickCallBack. It never dismisses itself on click, so the callback decides what happens
 * next, including closing the popup.
 */
package com.rentelin.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tj.telecom.R;

public class ChoicePhotoPopup extends PopupWindow implements OnClickListener {

	private Context mContext;

	private TextView tvCancel;
	private TextView tvTakePhoto;
	private TextView tvChoicePhoto;
	
	private PopupClickCallBack callBack;
	
	public ChoicePhotoPopup(Context mContext) {
		this.mContext = mContext;
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.choice_photo_popup, null);

		tvCancel = (TextView) convertView.findViewById(R.id.tv_cancel);
		tvTakePhoto = (TextView) convertView.findViewById(R.id.tv_take_photo);
		tvChoicePhoto = (TextView) convertView.findViewById(R.id.tv_choice_photo);
		tvCancel.setOnClickListener(this);
		tvTakePhoto.setOnClickListener(this);
		tvChoicePhoto.setOnClickListener(this);
		
		setContentView(convertView);
		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();

		// Fully transparent background; on older Android versions PopupWindow needs a background
		// drawable before outside taps will dismiss it.
		ColorDrawable dw = new ColorDrawable(0x00);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.PopupAnim);
	}

	@Override
	public void onClick(View view) {
		// Clicks before setClickCallBack is called are ignored.
		if(callBack != null){
			callBack.popupClick(view.getId());
		}
	}
	
	public void setClickCallBack(PopupClickCallBack callBack){
		this.callBack = callBack;
	}
	
	public interface PopupClickCallBack{
		public void popupClick (int clickId);
	}
}
