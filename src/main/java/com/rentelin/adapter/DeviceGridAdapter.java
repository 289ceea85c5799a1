/*
 * Adapts a list of SipInfo devices to a grid or list widget, one cell per device showing its name,
 * with at most one cell highlighted by index. setList and setSelect only store their values and do
 * not refresh the widget, so a redraw is needed before changes appear.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class DeviceGridAdapter extends android.widget.BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<SipInfo> mDevice = new ArrayList<SipInfo>();
    /**
     * Index of the highlighted cell; -1 matches no position, so no cell is highlighted until
     * setSelect is called.
     */
    private int select = -1;

    public DeviceGridAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setList(List<SipInfo> list) {
        mDevice = list;
    }

    public List<SipInfo> getList() {
        return mDevice;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public int getSelect() {
        return select;
    }

    @Override
    public int getCount() {
        return mDevice.size();
    }

    @Override
    public Object getItem(int i) {
        return mDevice.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder ;
        // The first use of a cell inflates its layout and caches its views in a ViewHolder kept as
        // the tag; recycled cells read them back from the tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_my_device_item, null);
            mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
            mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_device_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // The else clears the background so a recycled cell that was grey for another position
        // does not keep the highlight.
        if (position == select) {
            convertView.setBackgroundResource(R.color.gray);
        }else{
            convertView.setBackground(null);
        }
        mHolder.tvName.setText(mDevice.get(position).name);
        MyLogger.hLog().i("position:"+position+"--"+mDevice.get(position).name);
        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
    }
}
