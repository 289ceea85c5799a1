/*
 * Builds a titled device list with a select-all checkbox by inflating share_list_view into itself
 * and passing the list and the checkbox to a DeviceListViewAdapter, which owns the rows and the
 * checked set. The other methods forward to that adapter. setData keeps the checks whose devid is
 * still present, and setCheckList adds matching rows to the current checks before refreshing.
 */
package com.rentelin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.SipInfo;

import java.util.List;

public class DeviceListView extends LinearLayout{

	 private TextView tvTitle ;
	 private ListView lv ;
	 private DeviceListViewAdapter mAdapter;
	 private CheckBox cbAllChecked;
	 private String title;
	 private View convertView;

	 public DeviceListView(Context context , String title) {
		 super(context);
		 this.title = title;
		 initView();
	}
	 
	 private void initView(){
		 convertView = LayoutInflater.from(getContext()).inflate(R.layout.share_list_view, this);
		 tvTitle = (TextView) convertView.findViewById(R.id.tv_share_title);
		 lv = (ListView) convertView.findViewById(R.id.lv_share_list);
		 cbAllChecked = (CheckBox) convertView.findViewById(R.id.cb_all_check);
		 
		 tvTitle.setText(title);
		 mAdapter = new DeviceListViewAdapter(getContext());
		 lv.setAdapter(mAdapter);
		 // This must run before any row is toggled, because the row listeners call setChecked on
		 // this box.
		 mAdapter.setAllChecked(cbAllChecked);
		 
	 }
	 
	 public void setData(List<SipInfo> mList){
		 mAdapter.setList(mList);
	 }
	 public void notifyDataSetChange(){
		 mAdapter.notifyDataSetChanged();
		 
	 }
	 public List<SipInfo> getCheckList(){
		 // Returns the adapter's own checked list, so later changes show through it.
		 return mAdapter.getCheckList();
	 }

	 public void setCheckList(List<SipInfo> mCheckList){
		 mAdapter.setCheckList(mCheckList);
		 mAdapter.notifyDataSetChanged();
	 }
}
