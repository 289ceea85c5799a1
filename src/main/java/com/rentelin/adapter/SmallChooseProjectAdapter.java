/*
 * Lists ProjectSimpleInfo names in a RecyclerView on top of HeaderFooterAdapter. When type is 1,
 * each row also shows a focus icon: selected if the project's id is found in focusList by isFocus,
 * otherwise the add icon. Each bind creates a BaseAdapter.OnProjectClick for that holder, position
 * and item and attaches it to the project name.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.FocusProjectInfo;
import com.rentelin.domain.ProjectSimpleInfo;
import com.rentelin.util.MyLogger;

import java.util.List;

public class SmallChooseProjectAdapter extends HeaderFooterAdapter<ProjectSimpleInfo> {
    public static final int ONLINE = 1;
    public static final int FIRST_ITEM = 0;
    public static final int ACCEPT = 1;

    private LayoutInflater mInflater;
    /**
     * May stay null, in which case isFocus returns false for every project; setFocusList does not
     * refresh rows.
     */
    private List<FocusProjectInfo> focusList;
    /**
     * 0 by default; only 1 shows the focus icon, and setType does not refresh either.
     */
    private int type = 0;

    public void setFocusList(List<FocusProjectInfo> focusList) {
        this.focusList = focusList;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Linear scan of focusList; a null or empty pid never matches. Example: pid "12" returns true
     * at the first entry whose projectId equals "12".
     */
    public boolean isFocus(String pid) {
        if (focusList != null) {

            for (FocusProjectInfo info : focusList) {
                if (!TextUtils.isEmpty(pid) && pid.equals(info.projectId)) {
                    return true;
                }
            }
        }

        return false;
    }

    public SmallChooseProjectAdapter(Context context, List<ProjectSimpleInfo> data) {
        super(context, data);
        mInflater = LayoutInflater.from(context);
    }

    public static class SmallProjectViewHolder extends RecyclerView.ViewHolder {
        TextView projectNameTv;
        ImageView ivFocus;

        public SmallProjectViewHolder(View itemView) {
            super(itemView);
            projectNameTv = (TextView) itemView.findViewById(R.id.project_name_tv);
            ivFocus = (ImageView) itemView.findViewById(R.id.iv_foucs_icon);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the item root's declared layout params.
        View itemView = mInflater.inflate(R.layout.activity_choose_project_item_s, null);
        return new SmallProjectViewHolder(itemView);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, final int position) {
        SmallProjectViewHolder personViewHolder = (SmallProjectViewHolder) holder;
        ProjectSimpleInfo fInfo = getDataByPosition(position);
        MyLogger.hLog().i("position:" + position);
        // Overwrites the inherited field on every bind, but each name view keeps the instance
        // created for its own bind.
        mOnProjectClick = new BaseAdapter.OnProjectClick(this, personViewHolder, position, fInfo);
        personViewHolder.projectNameTv.setText(fInfo.projectName);
        if (type == 1) {
            personViewHolder.ivFocus.setVisibility(View.VISIBLE);
            // Concatenating with "" turns projectId into the String that isFocus compares.
            if (isFocus(fInfo.projectId + "")) {
                personViewHolder.ivFocus.setImageResource(R.drawable.icon_foucs_select);
            } else {
                personViewHolder.ivFocus.setImageResource(R.drawable.icon_foucs_add);
            }

        } else {
            // Hidden explicitly because a recycled holder may still show the icon from a type-1
            // bind.
            personViewHolder.ivFocus.setVisibility(View.GONE);
        }

        personViewHolder.projectNameTv.setOnClickListener(mOnProjectClick);
    }


}
