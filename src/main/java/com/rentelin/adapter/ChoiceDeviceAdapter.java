/*
 * A single-choice list of SipInfo devices with section rows mixed in. An entry with a null sipId
 * is a header whose view type is its originType: 0 and 1 show fixed titles, 2 shows the entry's
 * name. Any other entry is a selectable device row with a tick or an empty circle. Clicking a
 * device row calls setChoicePosition, which stores the position and rebinds all rows so only the
 * chosen row shows the tick; getChoiceDevice returns that entry.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.SipInfo;

import java.util.ArrayList;

public class ChoiceDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<com.rentelin.domain.SipInfo> devices;
    /**
     * Used for every entry that has a sipId, whatever its originType.
     */
    private static final int TYPE_NORMAL = 100;

    /**
     * -1 means nothing is chosen.
     */
    private int choicePosition = -1;

    public ChoiceDeviceAdapter(Context context, ArrayList<com.rentelin.domain.SipInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setChoicePosition(int position) {
        // A position inside the list whose row has view type 2 is ignored; any other position is
        // stored and the whole list is rebound.
        if (devices != null && devices.size() > position && getItemViewType(position) == 2) {
            return;
        } else {
            choicePosition = position;
            notifyDataSetChanged();
        }
    }

    public int getChoicePosition() {
        return choicePosition;
    }

    public com.rentelin.domain.SipInfo getChoiceDevice() {
        // Returns null when nothing is chosen or there is no list.
        return choicePosition >= 0 && null != devices ? devices.get(choicePosition) : null;
    }

    /**
     * This does not notify, so the caller must trigger a rebind. choicePosition follows the chosen
     * device into the new list, or becomes -1 if that device is not in it.
     */
    public void setDevices(ArrayList<SipInfo> devices) {
        // Example: the chosen device is at index 3 of the old list and at index 1 of the new list,
        // so choicePosition becomes 1. If it is missing from the new list, choicePosition becomes
        // -1.
        SipInfo chosen = choicePosition >= 0 && null != this.devices && choicePosition < this.devices.size()
                ? this.devices.get(choicePosition) : null;
        this.devices = devices;
        // indexOf compares with SipInfo.equals; unless that method is overridden, only the very
        // same object matches.
        choicePosition = null != chosen && null != devices ? devices.indexOf(chosen) : -1;
    }

    @Override
    public int getItemCount() {
        // devices must be non-null, because size is called without a check.
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        com.rentelin.domain.SipInfo device = devices.get(position);
        // A null sipId marks a header row, whose type comes from the data; originType values other
        // than 0, 1 and 2 go to the device-row branches.
        return null == device.sipId ? device.originType : TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        com.rentelin.domain.SipInfo device = devices.get(position);
        int type = getItemViewType(position);
        switch (type) {
            case 0: {
                TextHolder textHolderOwn = (TextHolder) holder;
                textHolderOwn.tv_item_title.setText("我的设备");
                break;
            }
            case 1: {
                TextHolder textHolderShare = (TextHolder) holder;
                textHolderShare.tv_item_title.setText("分享设备");
                break;
            }
            case 2: {
                TextHolder textHolderTitle = (TextHolder) holder;
                textHolderTitle.tv_item_title.setText(device.name);
                break;
            }
            default: {
                final Holder finalHolder = (Holder) holder;
                finalHolder.tv_name.setText(device.name);

                // The date line shows the time at which the row is bound, not data from the
                // device, formatted as a two-digit year, month and day, a dash, then hour, minute
                // and second.
                Time time = new Time();
                time.setToNow();

                // The position is captured at bind time. Because setChoicePosition rebinds every
                // row, the listeners are refreshed after each change.
                finalHolder.rl_device.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setChoicePosition(position);
                    }
                });
                finalHolder.tv_date.setText("日期:" + time.format("%y%m%d-%H%M%S"));
                finalHolder.iv_set.setVisibility(View.GONE);
                finalHolder.tv_is_config.setVisibility(View.GONE);

                finalHolder.iv_set.setVisibility(View.VISIBLE);
                // Only the row at choicePosition shows the tick; all other rows show the empty
                // circle.
                if (choicePosition == position) {
                    finalHolder.iv_set.setImageResource(R.drawable.checkmark);
                } else {
                    finalHolder.iv_set.setImageResource(R.drawable.circle_outline);
                }
                finalHolder.iv_detail.setVisibility(View.INVISIBLE);

                finalHolder.rl_device.setTag(position);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            // Cases 0 and 1 have no break and fall through to case 2, so all three header types
            // get a TextHolder built from item_text.
            case 0: {

            }
            case 1: {

            }
            case 2: {
                holder = new TextHolder(View.inflate(context, R.layout.item_text, null));
                break;
            }

            // Any other view type, including TYPE_NORMAL, gets the device row layout.
            default: {
                holder = new Holder(View.inflate(context, R.layout.item_choice_device, null));
                break;
            }
        }
        return holder;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        TextView tv_item_title;
        View rl_device;
        TextView tv_name;
        TextView tv_date;
        ImageView iv_device_status;
        TextView iv_device_status_text;
        ImageView iv_detail;
        TextView tv_is_config;
        ImageView iv_set;

        /**
         * Looks up the device row's child views once, so binding does not search the view tree
         * again.
         */
        public Holder(View view) {
            super(view);

            rl_device = view.findViewById(R.id.rl_device);
            tv_name = (TextView) view.findViewById(R.id.tv_device_name);
            tv_date = (TextView) view.findViewById(R.id.tv_device_date);
            iv_device_status = (ImageView) view.findViewById(R.id.iv_device_status);
            iv_device_status_text = (TextView) view.findViewById(R.id.iv_device_status_text);
            iv_detail = (ImageView) view.findViewById(R.id.iv_detail);
            tv_is_config = (TextView) view.findViewById(R.id.tv_device_is_config);
            iv_set = (ImageView) view.findViewById(R.id.iv_set);
        }

    }

    /**
     * Header row holder; only the title text is set, in onBindViewHolder.
     */
    static class TextHolder extends RecyclerView.ViewHolder {
        TextView tv_item_title;

        public TextHolder(View view) {
            super(view);

            tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
        }
    }
}
