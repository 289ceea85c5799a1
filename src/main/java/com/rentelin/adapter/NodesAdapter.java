/*
 * Adapts a list of Node objects for a spinner dropdown, showing each node's centername and
 * returning the Node itself from getItem.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.Node;

import java.util.ArrayList;

/**
 * 注册页面选择中心（节点）的下拉列表，显示中心名称，getItem 返回 Node
 */
public class NodesAdapter extends android.widget.BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<Node> nodes;

    public NodesAdapter(Context context, ArrayList<Node> nodes) {
        mInflater = LayoutInflater.from(context);
        this.nodes = nodes;
    }

    public void setData(ArrayList<Node> nodes) {
        // Replaces the list reference rather than copying it. A null list shows no rows.
        this.nodes = nodes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nodes == null ? 0 : nodes.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this assumes a non-null list and a valid position.
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spinner_item, parent, false);
        }
        ((TextView) convertView).setText(nodes.get(position).centername);
        return convertView;
    }
}
