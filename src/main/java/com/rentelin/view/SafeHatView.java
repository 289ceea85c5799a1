/*
 * Shows a name beside a checkbox by inflating hat_layout into itself and setting the name once at
 * construction. Callers can show or hide the checkbox and read its state.
 */
package com.rentelin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tj.telecom.R;

public class SafeHatView extends LinearLayout{
	
	private TextView tvHatName;
	private CheckBox cbCheck;
	String name;

	public SafeHatView(Context context , String name) {
		super(context);
		this.name = name;
		initView(context);
	}
	private void initView(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.hat_layout, this);
		tvHatName = (TextView) findViewById(R.id.tv_hat_name);
		cbCheck = (CheckBox) findViewById(R.id.cb_device_check);
		tvHatName.setText(name);
	}
	public void setCheckedVisible( int visible){
		// Expects View.VISIBLE, INVISIBLE or GONE.
		cbCheck.setVisibility( visible);
	}
	public boolean isChecked(){
		return cbCheck.isChecked();
	}
	
}
