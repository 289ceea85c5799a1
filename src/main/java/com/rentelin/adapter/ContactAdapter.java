/*
 * Fills a list widget with contact rows, one per ContactInfo in the held list. getView shows each
 * contact's name, or its phone number when the name is empty. It wires three views of the row to a
 * listener that carries the row position, and clicks go to the single OnItemClickListener given
 * through setOnItemClickListener.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.ContactInfo;

import java.util.List;

public class ContactAdapter extends android.widget.BaseAdapter {
    Context mContext;
    private List<ContactInfo> list;
    private OnItemClickListener onItemClickListener;

    public ContactAdapter(Context context, List<ContactInfo> list) {
        mContext = context;
        this.list = list;
    }

    /**
     * Replaces the backing list and tells the widget to rebuild; getCount calls size() on this
     * list, so it must not be null.
     */
    public void setDatas(List<ContactInfo> list) {
        this.list=list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so the layout is inflated once and
        // its views are cached in a ViewHolder kept as the tag; later calls read them back from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact, null);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.addBtn = (TextView) convertView.findViewById(R.id.add_btn);
            holder.rootView= (RelativeLayout) convertView.findViewById(R.id.root_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String phoneNumName = list.get(position).getName();
        // Contacts without a name fall back to showing their phone number in the same text view.
        if (TextUtils.isEmpty(phoneNumName)) {
            holder.nameTv.setText(list.get(position).getPhone());
        } else {
            holder.nameTv.setText(phoneNumName);
        }
        // New listeners are made on every call so a recycled row reports its current position, not
        // the one it was first built for.
        holder.addBtn.setOnClickListener(new MyOnClickListener(position));
        holder.nameTv.setOnClickListener(new MyOnClickListener(position));
        holder.rootView.setOnClickListener(new MyOnClickListener(position));

        return convertView;
    }


    class ViewHolder {
        TextView nameTv;
        TextView addBtn;
        RelativeLayout rootView;
    }


    class MyOnClickListener implements View.OnClickListener {
        int position;

        public MyOnClickListener() {
        }

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Called without a null check, so a listener must be set through
            // setOnItemClickListener before any row can be clicked.
            onItemClickListener.onClick(view, position);

        }
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

    public interface OnItemClickListener{
        public void onClick(View view, int position);
    }

}
