/*
 * Full-screen popup that shows the image file at filePath in a PinchImageView over an opaque black
 * background.
 */
package com.rentelin.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.tj.telecom.R;
import com.rentelin.view.PinchImageView;

public class ImageShowPopup extends PopupWindow{

	private String filePath;
	
	private PinchImageView ivImage;
	
	@SuppressWarnings("deprecation")
	public ImageShowPopup(Activity mContext,String filePath) {
		this.filePath = filePath;
		View view = LayoutInflater.from(mContext).inflate(R.layout.image_show_popup, null);
		setContentView(view);
		ivImage = (PinchImageView) view.findViewById(R.id.iv_image_popup);
		setHeight(LayoutParams.MATCH_PARENT);
		setWidth(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(0xff000000);
		setBackgroundDrawable(dw);
		// Decodes the whole file at full size on the calling thread; when decoding fails and
		// returns null, the view stays empty.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if(bitmap != null)
			ivImage.setImageBitmap(bitmap);
	}
}
