/*
 * Backs a device list in which each row is a checkbox labelled with the device name. The shown
 * rows are kept in mList and the checked ones in mCheckList, whose entries are taken from mList
 * and matched to rows by devid. The row listeners and the select-all click listener both edit
 * mCheckList and keep the select-all box in step. setAllChecked must be called before rows are
 * toggled, since the row listeners use that box.
 */
package com.rentelin.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.tj.telecom.R;
import com.rentelin.domain.SipInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceListViewAdapter extends BaseAdapter{
		
	 	private List<SipInfo> mList = new ArrayList<SipInfo>();
	 	private List<SipInfo> mCheckList = new ArrayList<SipInfo>();
	 	private CheckBox cbAllCheck;
	    private LayoutInflater mInflater;
	    
	    public DeviceListViewAdapter(Context mContext){
	    	this.mInflater = LayoutInflater.from(mContext);
	    }
	    public void setList(List<SipInfo> mList){
	    	if(mList == null){
	    		this.mList = new ArrayList<SipInfo>();
	    	}else{
	    		this.mList = mList;
	    	}
	    	// Keep only the checks whose devid is still shown, as the new row objects.
	    	List<SipInfo> mOldCheckList = new ArrayList<SipInfo>(mCheckList);
	    	mCheckList.clear();
	    	// For example, old checks with devids A and C against a new list A, B leave one check:
	    	// the new A row.
	    	setCheckList(mOldCheckList);
	    }
	    
	    /**
	     * 设置全选按钮的点击事件
	     * @param cbAllCheck
	     */
	    public void setAllChecked(CheckBox cbAllCheck){
	    	
	    	this.cbAllCheck = cbAllCheck;
	    	// setChecked does not fire an OnClickListener, so the row listeners can move this box
	    	// without running this handler again.
	    	cbAllCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					mCheckList.clear();
					// The box has already toggled when onClick runs, so checked selects every row
					// and unchecked leaves none.
					if(cb.isChecked()){
						
						mCheckList.addAll(mList);
					}
					notifyDataSetChanged();
				}
			});
	    }
	    public List<SipInfo> getCheckList(){
	    	// Returns the live list, so callers see later changes and can alter the adapter's
	    	// state.
	    	return mCheckList;
	    }
	    /**
	     * Adds rather than replaces: each row whose devid equals a given entry's devid is
	     * appended, so a repeated devid in either list yields more than one entry.
	     */
	    public void setCheckList(List<SipInfo> mCheckedList){
	    	if(mCheckedList == null){
	    		mCheckedList = new ArrayList<SipInfo>();
	    	}
	    	for(SipInfo mCheckSipInfo : mCheckedList){
	    		for(SipInfo mListSipInfo : mList){
	    			if(mListSipInfo.devid.equals(mCheckSipInfo.devid)){
	    				mCheckList.add(mListSipInfo);
	    			}
	    		}
	    	}
	    }
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public SipInfo getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private boolean isContain(String sipId){
			for(SipInfo mSipinfo : mCheckList){
				// Matches by devid, not by object, so a check survives when the row object is
				// replaced.
				if(sipId.equals(mSipinfo.devid)){
					Log.e("checked", "List中的ID："+ mSipinfo.devid+";要判断的id:"+ sipId);
					return true;
				}
			}
			return false;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SipInfo mSipinfo =  mList.get(position);
			final ViewHolder mHolder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.device_list_view_item, null);
				mHolder = new ViewHolder();
				mHolder.cb =(CheckBox) convertView.findViewById(R.id.cb_device);
				mHolder.iv  = (ImageView) convertView.findViewById(R.id.iv_photo);
				convertView.setTag(mHolder);
			}else{
				mHolder=(ViewHolder) convertView.getTag();
			}
			mHolder.cb.setText(mSipinfo.name);
			
			// The listener is attached before the check state is restored below, so that
			// setChecked runs it for this row. The final position keeps a recycled view acting on
			// its current row.
			mHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					Log.e("onCheckedChanged:","isChecked:" + isChecked);
					if(!isChecked){
						// Equal counts mean every row was checked, so select-all is cleared before
						// this row leaves.
						if(mCheckList.size() == mList.size()){
							Log.e("List","isRemoveHave set all"+ isChecked);
							cbAllCheck.setChecked(isChecked);
						}
						for(SipInfo info : mCheckList){
							Log.e("List","isRemoveHave"+ info.devid);
						}
						Log.e("List",position +"isRemoveRemove" + mList.get(position).devid);
						boolean isRomve = mCheckList.remove(mList.get(position));
						Log.e("isRemove","删除成功：" + isRomve);
					}else{
						// Removing first keeps one entry per row when the restore below re-checks
						// a row that is already checked.
						mCheckList.remove(mList.get(position));
						mCheckList.add(mList.get(position));
						if(mCheckList.size() == mList.size()){
							cbAllCheck.setChecked(isChecked);
						}
					}
								
				}
			});
			if(isContain(mSipinfo.devid))
			{
				mHolder.cb.setChecked(true);
			}else{
				mHolder.cb.setChecked(false);
			}

			return convertView;
		}
	    class ViewHolder{
	    	CheckBox cb;
	    	ImageView iv;
	    }

}
