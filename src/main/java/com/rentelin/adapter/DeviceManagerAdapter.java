/*
 * Renders the device management list, where rows with no sipId act as section titles and every
 * other row shows one bound device. getItemViewType picks the row kind from the SipInfo at that
 * position, onCreate inflates a title view or a device view for that kind, and onBind fills it in.
 * Section rows get a fixed title text. Device rows get a display name taken from the device name,
 * the wearer's userName, and icons and name color that depend on the online status looked up
 * through SipInfoManager. Taps on device rows go to the item click listener inherited from
 * HeaderFooterAdapter.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.MyLogger;
import com.rentelin.util.SipInfoManager;

import java.util.List;

/**
 * 设备管理页面展示已绑定的设备
 */
public class DeviceManagerAdapter extends HeaderFooterAdapter<SipInfo> {
    /**
     * View type returned for every row that has a sipId. It lies outside the 0–2 range used by
     * title rows, so onCreate and onBind send it to their default branch.
     */
    private static final int TYPE_NORMAL = 100;
    public static final int ACCEPT = 1;
    public static final int FIRST_ITEM = 0;
    public static final int ONLINE = 1;
    private LayoutInflater mInflater;

    public DeviceManagerAdapter(Context mContext, List<SipInfo> mList) {
        super(mContext, mList);
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * A row with a null sipId is a section title whose originType doubles as its view type. For
     * example, originType 1 gives the title "分享设备". Any row with a sipId gets TYPE_NORMAL.
     */
    @Override
    public int getItemViewType(int position) {
        SipInfo data = getDataByPosition(position);
        return data.sipId == null ? data.originType : TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View convertView;
        RecyclerView.ViewHolder holder = null;
        // Types 0, 1 and 2 get the single-TextView title layout, and every other value,
        // TYPE_NORMAL included, gets the device layout. onBind casts the holder along the same
        // split.
        switch (viewType) {
            case FIRST_ITEM:
            case ONLINE:
            case 2:
                convertView = mInflater.inflate(R.layout.item_text, null);
                holder = new TextHolder(convertView);
                break;
            default:
                convertView = mInflater.inflate(
                        R.layout.item_device_manager, null);
                holder = new Holder(convertView);
                break;
        }
        return holder;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int position) {
        SipInfo device = getDataByPosition(position);
        int type = getItemViewType(position);
        // The cast in each case relies on onCreate having built the holder for this same view
        // type.
        switch (type) {
            case FIRST_ITEM: {
                TextHolder textHoler = (TextHolder) holder;
                textHoler.tv_item_title.setText("我的设备");
            }
            break;
            case ONLINE: {
                TextHolder textHoler = (TextHolder) holder;
                textHoler.tv_item_title.setText("分享设备");
            }
            break;
            case 2: {
                TextHolder textHoler = (TextHolder) holder;
                textHoler.tv_item_title.setText("智能安全帽");
            }
            break;
            default: {
                Holder mHoler = (Holder) holder;
                if (!TextUtils.isEmpty(device.name)) {
                    // 从设备名的括号部分中取出含"安全帽"的名称
                    String[] s = device.name.split("\\(");
                    String hatName = "";
                    // Each "(" starts a new segment, and a later matching segment overwrites an
                    // earlier one, so the last match wins. Example: "Dev(安全帽A)" splits into "Dev"
                    // and "安全帽A)"; the second holds both marks, so its final character is dropped
                    // and hatName becomes "安全帽A".
                    for (int i = 0; i < s.length; i++) {
                        String ss = s[i];
                        if (ss.contains("安全帽") && ss.contains(")")) {
                            hatName = ss.subSequence(0, ss.length() - 1)
                                    .toString();
                        } else if (ss.contains("安全帽")) {
                            hatName = ss;
                        }
                    }
                    // When no segment names a hat, the full device name is shown. When the name is
                    // empty, tv_name is cleared.
                    if (TextUtils.isEmpty(hatName)) {
                        mHoler.tv_name.setText(device.name);
                    } else {
                        mHoler.tv_name.setText(hatName);
                    }
                } else {
                    mHoler.tv_name.setText("");
                }
                mHoler.tv_weat_hat_name.setText(device.userName);
                Time t = new Time();
                t.setToNow();
                mHoler.iv_set.setVisibility(View.GONE);
                mHoler.tv_is_config.setVisibility(View.GONE);
                // A sipId with no status entry counts as status 0, offline.
                int status = SipInfoManager.getOnlineStatus(device.sipId) == null ? 0 : SipInfoManager.getOnlineStatus(device.sipId).status;
                MyLogger.logE("DeviceAdapter", "sipId:" + device.sipId + ";status:" + status);
                // Only 0 selects the offline icons and black name text; 1 and any other value
                // select the online icons and blue name text.
                switch (status) {
                    case 0:
                        mHoler.iv_device_status
                                .setImageResource(R.drawable.status_off);
                        mHoler.iv_device_status_text
                                .setText(R.string.off_line);
                        mHoler.iv_detail
                                .setImageResource(R.drawable.more_off);
                        mHoler.iv_hat.setImageResource(R.drawable.hat_device_offline);
                        setHoldeColor(mContext.getResources().getColor(R.color.black), mHoler);
                        break;
                    case 1:
                        mHoler.iv_device_status
                                .setImageResource(R.drawable.status_online);
                        mHoler.iv_device_status_text.setText("在线");
                        mHoler.iv_detail
                                .setImageResource(R.drawable.more_on);
                        mHoler.iv_hat.setImageResource(R.drawable.hat_device);
                        setHoldeColor(mContext.getResources().getColor(R.color.blue), mHoler);
                        break;
                    default:
                        mHoler.iv_device_status
                                .setImageResource(R.drawable.status_online);
                        mHoler.iv_device_status_text.setText("在线");
                        mHoler.iv_detail
                                .setImageResource(R.drawable.more_on);
                        mHoler.iv_hat.setImageResource(R.drawable.hat_device);
                        setHoldeColor(mContext.getResources().getColor(R.color.blue), mHoler);
                }
                // These run after the status switch, so they set the final visibility of both
                // icons whatever the status.
                mHoler.iv_set.setVisibility(View.VISIBLE);
                mHoler.iv_detail.setVisibility(View.INVISIBLE);
                mHoler.rl_device.setOnClickListener(mOnItemClick);
                mHoler.iv_detail.setOnClickListener(mOnItemClick);
                mHoler.iv_set.setOnClickListener(mOnItemClick);
                mHoler.rl_device.setOnClickListener(mOnItemClick);
                // Stores the bound position on the row view as its tag, alongside the shared click
                // listener set above.
                mHoler.rl_device.setTag(position);
            }
            break;
        }

    }

    /**
     * Colors only the device name: the offline branch passes black and both online branches pass
     * blue.
     */
    private void setHoldeColor(int color, Holder mHoler) {
        mHoler.tv_name.setTextColor(color);
    }

    /**
     * Looks up the views of one item_device_manager row once per holder, so binding does no
     * repeated findViewById calls.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        TextView tv_item_title;
        View rl_device;
        TextView tv_name;
        TextView tv_weat_hat_name;
        ImageView iv_device_status;
        TextView tv_is_config;
        private ImageView iv_hat;
        ImageView iv_detail, iv_set;
        TextView iv_device_status_text;

        public Holder(View view) {
            super(view);
            rl_device = view.findViewById(R.id.rl_device);
            tv_name = (TextView) view.findViewById(R.id.tv_device_name);
            tv_weat_hat_name = (TextView) view.findViewById(R.id.tv_wear_hat_name);
            iv_device_status = (ImageView) view.findViewById(R.id.iv_device_status);
            iv_device_status_text = (TextView) view.findViewById(R.id.iv_device_status_text);
            iv_detail = (ImageView) view.findViewById(R.id.iv_detail);
            tv_is_config = (TextView) view
                    .findViewById(R.id.tv_device_is_config);
            iv_set = (ImageView) view.findViewById(R.id.iv_set);
            iv_hat = (ImageView) view.findViewById(R.id.iv_hat);
        }
    }

    /**
     * Holds the single title TextView of item_text used by section rows.
     */
    static class TextHolder extends RecyclerView.ViewHolder {
        TextView tv_item_title;

        public TextHolder(View view) {
            super(view);
            tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
        }
    }

}
