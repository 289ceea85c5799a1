/*
 * Feeds an AdapterView list of media devices. An entry whose deviceId is "-100" stands for all
 * files, and every other entry is one device. The two kinds use different layouts and view types,
 * so a recycled view is reused only for the same kind, and a ViewHolder kept in the view's tag
 * avoids repeated lookups. One row at a time can be highlighted through setSelect, which also
 * refreshes the list.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.MediaDevice;
import com.rentelin.util.MyLogger;

import java.util.List;

public class FileDeviceAdapter extends android.widget.BaseAdapter {
    List<MediaDevice> mDevice;
    Context mContext;
    /**
     * Index of the highlighted row. The starting value -1 matches no position, so nothing is
     * highlighted at first.
     */
    private int select = -1;

    public FileDeviceAdapter(Context mContext, List<MediaDevice> mDevice) {
        super();
        this.mDevice = mDevice;
        this.mContext = mContext;

    }

    public void setData(List<MediaDevice> mDevice) {
        this.mDevice = mDevice;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return mDevice.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevice.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must match the two values getItemViewType returns, 0 for the all-files entry and 1 for a
     * device, so convertView always comes from a row of the same kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // deviceId must be non-null, since equals is called on it.
        return mDevice.get(position).deviceId.equals("-100") ? 0 : 1;
    }

    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }

    public int getSelect() {
        return this.select;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        MediaDevice mediaDevice = mDevice.get(position);
        if (mediaDevice.deviceId.equals("-100")) {
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.activity_all_file,
                        null);
                // The all-files layout has only a name view, so ivIcon stays null in this holder.
                mHolder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_device_name);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
        } else {
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = View.inflate(mContext,
                        R.layout.activity_my_device_item, null);
                mHolder.ivIcon = (ImageView) convertView
                        .findViewById(R.id.iv_device_icon);
                mHolder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_device_name);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

        }
        // Both branches set the background, the text color and, past position 0, the left
        // drawable, so a recycled view never keeps another row's highlight. Position 0 never gets
        // the file_open or file_close drawable.
        if (position == select) {
            convertView.setBackgroundResource(R.color.topbar_background);
            if (position != 0) {
                mHolder.tvName.setCompoundDrawablesWithIntrinsicBounds(mContext
                        .getResources().getDrawable(R.drawable.file_open), null,
                        null, null);

            }
            mHolder.tvName.setTextColor(mContext.getResources().getColor(
                    R.color.white));
        } else {
            convertView.setBackgroundResource(R.color.white);
            mHolder.tvName.setTextColor(mContext.getResources().getColor(
                    R.color.text_color1));
            if (position != 0) {
                mHolder.tvName.setCompoundDrawablesWithIntrinsicBounds(mContext
                        .getResources().getDrawable(R.drawable.file_close),
                        null, null, null);
            }

        }

        // The all-files entry always shows the fixed label instead of its deviceName.
        if (mediaDevice.deviceId.equals("-100")) {
            mHolder.tvName.setText("全部文件");

        } else {
            mHolder.tvName.setText(mDevice.get(position).deviceName);
        }
        MyLogger.hLog().i("position:" + position + "--" + mDevice.get(position));
        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView tvName;

    }
}
