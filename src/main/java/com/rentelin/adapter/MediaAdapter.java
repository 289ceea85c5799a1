/*
 * Lists media files (FileTable rows) in a ListView-style adapter. Each row shows a Glide-loaded
 * thumbnail, the start time, the file name and, for mediaType 0, a duration worked out from the
 * start and end times. getView reuses rows through a ViewHolder stored as the view tag, and
 * attaches a fresh OnItemClick to the info icon that captures that row's holder and position.
 * Clicks are forwarded to the OnItemClickListener set through setOnItemClickListener, if there is
 * one.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tj.telecom.R;
import com.rentelin.dao.table.FileTable;
import com.rentelin.util.DateUtils;
import com.rentelin.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends android.widget.BaseAdapter {
	private Context mContext;
	private List<FileTable> mList = new ArrayList<FileTable>();
	private LayoutInflater mInflater;
	/**
	 * The value 0 shows the duration column in getView. Any other value hides it with INVISIBLE,
	 * which keeps its space in the row.
	 */
	private int mediaType;
	private OnItemClick mOnItemClick;
	/**
	 * Per instance, so each MediaAdapter keeps its own listener.
	 */
	private OnItemClickListener mOnItemClickListener;

	public MediaAdapter(Context context, int mediaType) {
		this.mContext = context;
		this.mediaType = mediaType;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the backing list without notifying. The list must not be null, because getCount
	 * calls size() on it.
	 */
	public void setList(List<FileTable> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its views are looked up only when convertView is null. Recycled
		// rows bring their holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_my_media_item,
					null);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_video_icon);
			holder.ivVideoInfo = (ImageView) convertView
					.findViewById(R.id.iv_video_intro);
			holder.tvRecordTime = (TextView) convertView
					.findViewById(R.id.tv_video_time);
			holder.tvVideoLocal = (TextView) convertView
					.findViewById(R.id.tv_video_local);
			holder.tvVideoName = (TextView) convertView
					.findViewById(R.id.tv_video_name);
			holder.tvVideoTimeLong = (TextView) convertView
					.findViewById(R.id.tv_video_long);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each call builds its own listener, so this field ends up holding only the one for the
		// most recently bound row. Each row's icon keeps its own instance.
		mOnItemClick = new OnItemClick(holder, position);
		FileTable mInfo = mList.get(position);
		// A path containing ".jpg" anywhere is treated as a photo and gets the photo_picbg frame,
		// and anything else gets photo_picbg2. The same frame is also Glide's placeholder and
		// error image.
		if (mInfo.getPath().contains(".jpg")) {
			holder.ivIcon.setImageResource(R.drawable.photo_picbg);
		} else {
			holder.ivIcon.setImageResource(R.drawable.photo_picbg2);
		}
		if (mInfo.getPath().contains(".jpg")) {
			Glide.with(mContext).load(mInfo.getPath()).crossFade()
					.placeholder(R.drawable.photo_picbg)
					.error(R.drawable.photo_picbg).into(holder.ivIcon);
		} else {
			Glide.with(mContext).load(mInfo.getPath()).crossFade()
					.placeholder(R.drawable.photo_picbg2)
					.error(R.drawable.photo_picbg2).into(holder.ivIcon);
		}

		holder.tvRecordTime.setText(mInfo.getStartTime());
		holder.tvVideoLocal.setText("武汉");
		holder.tvVideoName.setText(mInfo.getFileName());
		if (mediaType == 0) {
			holder.tvVideoTimeLong.setVisibility(View.VISIBLE);
			// Both times are parsed with the same pattern and subtracted. For example, 10:00:00 to
			// 10:01:30 on the same day gives 90000 ms for millsToTime.
			long endtimeLong = DateUtils.dateToLong(mInfo.getEndTime(),
					"yyyy-MM-dd HH:mm:ss");
			long starttimeLong = DateUtils.dateToLong(mInfo.getStartTime(),
					"yyyy-MM-dd HH:mm:ss");
			holder.tvVideoTimeLong.setText(TimeUtils.millsToTime(endtimeLong
					- starttimeLong));
		} else {
			holder.tvVideoTimeLong.setVisibility(View.INVISIBLE);
		}
		holder.ivVideoInfo.setOnClickListener(mOnItemClick);
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	private class OnItemClick implements View.OnClickListener {
		ViewHolder holder;
		int position;

		public OnItemClick(ViewHolder holder, int position) {
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(holder, v, position);
			}
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(ViewHolder holder, View v, int position);
	}

	public class ViewHolder {
		ImageView ivIcon;
		ImageView ivVideoInfo;
		TextView tvRecordTime;
		TextView tvVideoLocal;
		TextView tvVideoName;
		TextView tvVideoTimeLong;
	}

}
