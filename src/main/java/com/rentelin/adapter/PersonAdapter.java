/*
 * Shows a RecyclerView list of Person records (name, role, phone) on top of HeaderFooterAdapter,
 * with an optional single-choice mode. When choiceAble is set, each row shows a check icon, and
 * selectItem marks the chosen index. setReceive stores a uid that onBind turns into the selection
 * the first time a row with that uid is bound. getChoice then returns the selected Person. Clicks
 * and long clicks go to listener objects held by the base class.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.Person;
import com.rentelin.util.MyLogger;

import java.util.List;

public class PersonAdapter extends HeaderFooterAdapter<Person> {
    public static final int ONLINE = 1;
    public static final int FIRST_ITEM = 0;
    public static final int ACCEPT = 1;

    private LayoutInflater mInflater;


    /**
     * Off by default; setChoiceAble does not refresh, so a change shows only on the next bind.
     */
    private boolean choiceAble = false;
    /**
     * -1 means nothing is selected, and getChoice then returns null.
     */
    private int selectItem = -1;


    public PersonAdapter(Context context, List<Person> data) {
        super(context, data);
        mInflater = LayoutInflater.from(context);

    }

    /**
     * Rebinds every row so the previously selected row switches back to the outline icon.
     */
    public void setSelectItem(int position) {
        selectItem = position;
        notifyDataSetChanged();
    }

    public int getSelectItem() {
        return selectItem;
    }

    public void setChoiceAble(boolean choiceAble) {
        this.choiceAble = choiceAble;
    }

    /**
     * Applied lazily in onBind, so the preselection happens only when the matching row is actually
     * bound.
     */
    public void setReceive(String receiver) {
        Log.e("------", "--000----set:" + receiver);
        this.receiverId = receiver;
    }

    public Person getChoice() {
        // Indexes mData directly with the stored position.
        return selectItem < 0 ? null : mData.get(selectItem);
    }

    private String receiverId;


    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        ImageView personIv;
        TextView personNameTv;
        TextView personPositionTv;
        TextView personPhoneTv;
        Button acceptBtn;
        Button rejectBtn;
        ImageView ivCheck;

        public PersonViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
            personIv = (ImageView) itemView.findViewById(R.id.iv_person);
            personNameTv = (TextView) itemView.findViewById(R.id.tv_person_name);
            personPositionTv = (TextView) itemView.findViewById(R.id.tv_person_position);
            personPhoneTv = (TextView) itemView.findViewById(R.id.tv_person_phone);
            acceptBtn = (Button) itemView.findViewById(R.id.btn_accept);
            rejectBtn = (Button) itemView.findViewById(R.id.btn_reject);
            ivCheck = (ImageView) itemView.findViewById(R.id.iv_person_check);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the item root's declared layout params.
        View itemView = mInflater.inflate(R.layout.activity_my_person_item, null);
        return new PersonViewHolder(itemView);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, final int position) {
        PersonViewHolder personViewHolder = (PersonViewHolder) holder;
        Person fInfo = getDataByPosition(position);
        MyLogger.hLog().i("position:" + position);
        personViewHolder.personNameTv.setText(fInfo.realname);
        personViewHolder.personPositionTv.setText(fInfo.rolename);
        personViewHolder.personPhoneTv.setText(fInfo.telephone);
        // With choice mode off, ivCheck's visibility is left as the layout or a previous bind set
        // it.
        if (choiceAble) {
            personViewHolder.ivCheck.setVisibility(View.VISIBLE);
            Log.e("------", "--000----set:" + receiverId + ";--00--" + mData.get(position).uid);
            // preselect the item matching the receiver passed to setReceive, once
            if (!TextUtils.isEmpty(receiverId) && receiverId.equals(mData.get(position).uid)) {
                // Example: receiverId "7" and the row at position 3 with uid "7" sets selectItem
                // to 3. Clearing receiverId keeps a later setSelectItem from being overridden when
                // row 3 binds again.
                selectItem = position;
                receiverId = null;
            }
            // Both branches set an image because holders are recycled and would otherwise keep the
            // last row's icon.
            if (position == selectItem) {
                personViewHolder.ivCheck.setImageResource(R.drawable.checkmark);
            } else {
                personViewHolder.ivCheck.setImageResource(R.drawable.circle_outline);
            }
        }
        // Five views share the base listeners, so a handler must use the clicked view to tell the
        // buttons, phone and row apart.
        personViewHolder.acceptBtn.setOnClickListener(mOnItemClick);
        personViewHolder.rejectBtn.setOnClickListener(mOnItemClick);
        personViewHolder.personPhoneTv.setOnClickListener(mOnItemClick);
        personViewHolder.rootView.setOnClickListener(mOnItemClick);
        personViewHolder.rootView.setOnLongClickListener(mOnLongItemClick);
    }
}
