/*
 * Lists devices in a RecyclerView, mixing section headings and device rows from one ArrayList of
 * SipInfo. A record with no sipId is a heading whose originType gives the view type, and every
 * other record is a device row of type TYPE_NORMAL. onCreateViewHolder and onBindViewHolder switch
 * on the same types to pick the layout and holder. Device rows show the name, the current time,
 * online or offline styling from SipInfoManager, a mark for the device chosen with setSelect, and
 * a settings icon controlled by showConfig. Taps reach the click listener through a weakly held
 * OnItemClick, and long taps reach the long-click listener through the adapter itself.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.MyLogger;
import com.rentelin.util.SipInfoManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnLongClickListener {


    private ArrayList<SipInfo> devices;
    private Context context;
    /**
     * Read on each bind of a device row; setShowConfig changes it without a redraw, so the new
     * value appears on the next bind.
     */
    public boolean showConfig = true;
    private final static int TYPE_NORMAL = 100;
    private OnItemClick mOnItemClick;
    /**
     * Device whose row shows the play-select mark, matched by sipId rather than by position.
     */
    private SipInfo seleceDevice;
    public DeviceAdapter(Context context, ArrayList<SipInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setShowConfig(boolean showConfig) {
        this.showConfig = showConfig;
    }

    /**
     * Swaps the list without notifying the view, so a refresh must follow; a null list becomes an
     * empty one, so getItemCount can still call size().
     */
    public void setDevices(ArrayList<SipInfo> devices) {
        this.devices = devices;
        if (devices == null) {
            this.devices = new ArrayList<>();
        }
    }

    public void setSelect(SipInfo mSipInfo){
        seleceDevice=mSipInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        SipInfo entity = devices.get(position);
        // onCreateViewHolder maps only originType 0, 1 and 2 to the text layout; any other value,
        // and every record with a sipId, gets the device layout.
        return entity.sipId == null ? entity.originType : TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Each bind makes a listener tied to this position and stores it in the field before
        // attaching it below, so the field only holds the latest one.
        mOnItemClick = new OnItemClick(this, viewHolder, position);
        SipInfo item = devices.get(position);
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            // Types 0 and 1 show fixed heading texts, while type 2 shows the record's own name.
            case 0:
                TextHolder textHolderOwn = (TextHolder) viewHolder;
                textHolderOwn.tv_item_title.setText("我的设备");
                break;
            case 1:
                TextHolder textHolderShare = (TextHolder) viewHolder;
                textHolderShare.tv_item_title.setText("分享设备");
                break;
            case 2:
                TextHolder textHolderTitle = (TextHolder) viewHolder;
                textHolderTitle.tv_item_title.setText(item.name);
                break;
            default:
                Holder holder = (Holder) viewHolder;
                holder.tv_name.setText(item.name);
                Time time=new Time();
                time.setToNow();
                // Shows the time of binding, not a value from the record, as two-digit year, month
                // and day, a dash, then two-digit hours, minutes and seconds.
                holder.tv_date.setText("日期:"+time.format("%y%m%d-%H%M%S"));
                // iv_set is hidden here but set again from showConfig further down, which decides
                // its final state.
                holder.iv_set.setVisibility(View.GONE);
                holder.tv_is_config.setVisibility(View.GONE);
                // A missing status from SipInfoManager counts as 0, the offline case.
                int status=SipInfoManager.getOnlineStatus(item.sipId)==null?0:SipInfoManager.getOnlineStatus(item.sipId).status;
                MyLogger.logE("DeviceAdapter","sipId:"+item.sipId+";status:"+status);
                // Comparing sipIds keeps the mark on the same device even if its position changes;
                // a selected device with an empty sipId marks no row.
                if (seleceDevice!=null&&!TextUtils.isEmpty(seleceDevice.sipId)&&seleceDevice.sipId.equals(item.sipId)){
                    holder.iv_play_select.setVisibility(View.VISIBLE);
                }else{
                    holder.iv_play_select.setVisibility(View.GONE);
                }
                // Only 0 gets the offline icons and black text; 1 and every other value get the
                // same online look with blue text.
                switch (status) {
                    case 0:
                        holder.iv_device_status.setImageResource(R.drawable.status_off);
                        holder.iv_device_status_text.setText(R.string.off_line);
                        holder.iv_detail.setImageResource(R.drawable.more_off);
                        holder.iv_hat.setImageResource(R.drawable.hat_device_offline);
                        setHoldeColor(context.getResources().getColor(R.color.black),holder);
                        break;
                    case 1:
                        holder.iv_device_status.setImageResource(R.drawable.status_online);
                        holder.iv_device_status_text.setText("在线");
                        holder.iv_detail.setImageResource(R.drawable.more_on);
                        holder.iv_hat.setImageResource(R.drawable.hat_device);
                        setHoldeColor(context.getResources().getColor(R.color.blue),holder);
                        break;
                    default:
                        holder.iv_device_status.setImageResource(R.drawable.status_online);
                        holder.iv_device_status_text.setText("在线");
                        holder.iv_detail.setImageResource(R.drawable.more_on);
                        holder.iv_hat.setImageResource(R.drawable.hat_device);
                        setHoldeColor(context.getResources().getColor(R.color.blue),holder);
                }
                if (showConfig) {
                    holder.iv_set.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_set.setVisibility(View.GONE);
                }
                // The detail icon keeps its space but is not shown, though it still gets the click
                // listener below.
                holder.iv_detail.setVisibility(View.INVISIBLE);
                holder.rl_device.setOnClickListener(mOnItemClick);
                holder.iv_detail.setOnClickListener(mOnItemClick);
                holder.iv_set.setOnClickListener(mOnItemClick);
                // The position goes in the tag because the long-click listener is the adapter
                // itself, shared by all rows, and onLongClick reads the position back from it.
                holder.rl_device.setTag(Integer.valueOf(position));
                holder.rl_device.setOnLongClickListener(this);
                break;
        }
    }

    /**
     * Gives the name, date and status texts one colour so the row reads as offline or online.
     */
    private void setHoldeColor(int color,Holder mHoler){
        mHoler.tv_name .setTextColor(color);
        mHoler.tv_date.setTextColor(color);
        mHoler.iv_device_status_text.setTextColor(color);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 0:
            case 1:
            case 2:
                view = View.inflate(context, R.layout.item_text, null);
                viewHolder = new TextHolder(view);
                break;
            default:
                view = View.inflate(context, R.layout.item_device, null);
                viewHolder = new Holder(view);
        }
        return viewHolder;
    }


    public static class Holder extends RecyclerView.ViewHolder {

        TextView tv_item_title;
        View rl_device;
        TextView tv_name;
        TextView tv_date;
        ImageView iv_hat;
        ImageView iv_device_status;
        TextView iv_device_status_text;
        ImageView iv_detail;
        TextView tv_is_config;
        ImageView iv_set;
        ImageView iv_play_select;

        public Holder(View view) {
            super(view);
            rl_device = view.findViewById(R.id.rl_device);
            tv_name = (TextView) view.findViewById(R.id.tv_device_name);
            tv_date = (TextView) view.findViewById(R.id.tv_device_date);
            iv_hat = (ImageView) view.findViewById(R.id.iv_hat);
            iv_device_status = (ImageView) view.findViewById(R.id.iv_device_status);
            iv_device_status_text = (TextView) view.findViewById(R.id.iv_device_status_text);
            iv_detail = (ImageView) view.findViewById(R.id.iv_detail);
            tv_is_config = (TextView) view.findViewById(R.id.tv_device_is_config);
            iv_set = (ImageView) view.findViewById(R.id.iv_set);
            iv_play_select= (ImageView) view.findViewById(R.id.iv_play_select);
        }
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        TextView tv_item_title;

        public TextHolder(View view) {
            super(view);
            tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
        }
    }


    private OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    private OnItemLongClickListener mOnItemLongClickListener = null;

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }

    /**
     * Holds the adapter only weakly, so a listener left on a view does not keep the adapter alive;
     * a click after the adapter is collected, or with no listener registered, does nothing.
     */
    private static class OnItemClick implements View.OnClickListener {
        WeakReference<DeviceAdapter> wr;
        int position;

        public OnItemClick(DeviceAdapter deviceAdapter, RecyclerView.ViewHolder holder, int position) {
            wr = new WeakReference<DeviceAdapter>(deviceAdapter);
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            if (wr != null) {
                DeviceAdapter deviceAdapter = wr.get();
                if (deviceAdapter != null && deviceAdapter.mOnItemClickListener != null) {
                    deviceAdapter.mOnItemClickListener.onItemClick(v, position);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick(v, (Integer) v.getTag());
        }
        return true;
    }
}
