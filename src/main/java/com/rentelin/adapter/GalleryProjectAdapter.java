/*
 * Feeds a Gallery with project cards that show each FocusProjectInfo's project name and highlight
 * one position. Callers pass the list through setData and the highlighted index through setSelect.
 * getView then inflates a card, binds the name through a ViewHolder, and styles the card as
 * selected or unselected by comparing its position with that index. Neither setter refreshes the
 * Gallery by itself.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.FocusProjectInfo;

import java.util.ArrayList;
import java.util.List;

public class GalleryProjectAdapter extends android.widget.BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Starts empty and is never null, because setData swaps in an empty list for null, so getCount
	 * returns 0 instead of failing.
	 */
	private List<FocusProjectInfo> data = new ArrayList<FocusProjectInfo>();
	
	//选中item
	private int selectItem = 0;
	
	public GalleryProjectAdapter(Context context){
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setSelect(int position){
		selectItem = position;
	}
	
	public void setData(List<FocusProjectInfo> data){
		if(data == null){
			this.data = new ArrayList<FocusProjectInfo>();
			return;
		}
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is overwritten with a freshly inflated card, so the holder below is built
		// for that new view.
		convertView = mInflater.inflate(R.layout.gallery_project_item, null);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		viewHolder.setText(data.get(position));
		if(position == selectItem){
			viewHolder.selectView();
		}else{
			viewHolder.unSelectView();
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tvToDesc;
		public TextView tvProjectName;
		public View parent;
		
		public ViewHolder(View view) {
			this.parent = view;
			tvProjectName = (TextView) view.findViewById(R.id.tv_project_name);
			tvToDesc = (TextView) view.findViewById(R.id.tv_see_desc);
		}
		
		public void setText(FocusProjectInfo pif){
			if(pif != null){
				tvProjectName.setText(pif.projectName);
			}
		}
		
		public void selectView(){
			parent.setBackgroundResource(R.drawable.project_corner_bg);
			// Selected and unselected styles set the same name colour and size properties, so
			// whichever branch runs last fully decides those for the card.
			tvProjectName.setTextColor(mContext.getResources().getColor(R.color.white));
			tvProjectName.setTextSize(24);
			tvToDesc.setTextColor(mContext.getResources().getColor(R.color.white));
			tvToDesc.setTextSize(20);
			// Gallery.LayoutParams takes pixels, so a selected card is 640x480, twice the 320x240
			// of an unselected one. setTextSize values are in sp.
			parent.setLayoutParams(new Gallery.LayoutParams(640, 480));
		}
		
		public void unSelectView(){
			parent.setBackgroundResource(R.drawable.corner_bg);
			tvProjectName.setTextColor(mContext.getResources().getColor(R.color.black));
			tvToDesc.setTextColor(mContext.getResources().getColor(R.color.black));
			tvToDesc.setVisibility(View.GONE);
			tvProjectName.setTextSize(22);
			parent.setLayoutParams(new Gallery.LayoutParams(320, 240));
		}
	}
}
