/*
 * Builds small overlay views by inflating one of several layouts and filling their image and text
 * widgets with the given resource ids and strings. Each method inflates a fresh view with no
 * parent and returns it. The fields only hold the widgets of whichever view was built last, so a
 * later call replaces them. The overlap3 layout is shared by two methods that show the name in
 * different text slots.
 */
package com.rentelin.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.telecom.R;

public class OverLapBitmap {
	private View view;
	private TextView textView;
	private TextView textView2;
	private ImageView imageView;

	// 仅图片layout
	public View getView0(Context mContext, int imgId) {
		// Inflating with a null parent gives a detached view that the caller must attach. The
		// application context is used rather than the caller's own.
		view = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.overlap1, null);
		imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(imgId);
		return view;
	}

	// layout: 图片&text
	public View getView1(Context mContext, String mName_str, int resId) {
		view = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.overlap, null);
		textView = (TextView) view.findViewById(R.id.textview);
		// Prints the layout's preset text before it is replaced by the name.
		System.out.println("textView.getText() = "+textView.getText());
		imageView = (ImageView) view.findViewById(R.id.imageview);
		textView.setText(mName_str);
		imageView.setImageResource(resId);
		return view;
	}

	// layout : 仅text
	public View getView2(Context mContext, String mName_str) {
		view = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.overlap2, null);
		textView = (TextView) view.findViewById(R.id.textview);		
		textView.setText(mName_str);
		return view;
	}

	
	// layout: 图片&text
	public View getView4(Context mContext, String mName_str, int resId) {
		view = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.overlap, null);
		textView = (TextView) view.findViewById(R.id.textview);
		System.out.println("textView.getText() = "+textView.getText());
		imageView = (ImageView) view.findViewById(R.id.imageview);
		// Unlike getView1, the text view is made visible explicitly, so the name shows even if the
		// layout hides it by default.
		textView.setVisibility(View.VISIBLE);
		textView.setText(mName_str);
		imageView.setImageResource(resId);
		return view;
	}
	
	// layout: 有text 有图片
	public View getView5(Context mContext, String mName_str, int resId) {
		view = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.overlap3, null);
		textView = (TextView) view.findViewById(R.id.textview1);
		textView2 = (TextView) view.findViewById(R.id.textview2);
		imageView = (ImageView) view.findViewById(R.id.imageview);	
		
		textView.setVisibility(View.VISIBLE);
		textView.setText(mName_str);
// INVISIBLE, not GONE, keeps the second text slot's space in the layout.
textView2.setVisibility(View.INVISIBLE);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(resId);
		return view;
	}
	
	// layout: 有text 无图片
		public View getView6(Context mContext, String mName_str) {
			view = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.overlap3, null);
			textView = (TextView) view.findViewById(R.id.textview1);
			textView2 = (TextView) view.findViewById(R.id.textview2);
			imageView = (ImageView) view.findViewById(R.id.imageview);	
			
			// Reverses getView5 on the same layout: the name moves to the second text slot, while
			// the first text slot and the image are hidden but still take up space.
			textView.setVisibility(View.INVISIBLE);
            textView2.setVisibility(View.VISIBLE);
            textView2.setText(mName_str);
            imageView.setVisibility(View.INVISIBLE);
			return view;
		}
		
	 // layout: 有text 有图片
		public View getView7(Context mContext,String mName_str, int resId){
			// Same filling as getView5, but on the overlap4 layout.
			view=LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.overlap4, null);
			textView=(TextView) view.findViewById(R.id.textview1);
			textView2 = (TextView) view.findViewById(R.id.textview2);
			imageView=(ImageView)view.findViewById(R.id.imageview);
			textView.setVisibility(View.VISIBLE);
			textView.setText(mName_str);
			textView2.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(resId);
			return view;
		}
}
