/*
 * Extends BaseAdapter with an optional header view at position 0 and an optional footer view at
 * the last position. It maps adapter positions to data indexes so subclasses bind by data index.
 * Header and footer rows get their own view types and fixed holders, and are never bound.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 可在列表开头加一个header、末尾加一个footer（加载更多）的adapter。子类实现 onCreate / onBind，onBind 收到的是数据下标。
 */
public abstract class HeaderFooterAdapter<T> extends BaseAdapter<T> {
    private static final int TYPE_FOOTER = 1001;
    private static final int TYPE_HEADER = 1002;

    private View mHeaderView;
    private View mFooterView;

    public HeaderFooterAdapter(Context context, List<T> data) {
        super(context, data);
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder holder, int position);

    /**
     * 有头部时，数据从位置1开始
     */
    public boolean hasHeader() {
        return mHeaderView != null;
    }

    public void addHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    /**
     * adapter中的位置转换成数据下标
     */
    public int getRealPosition(int position) {
        return hasHeader() ? position - 1 : position;
    }

    public void addFooterView(View footerView) {
        mFooterView = footerView;
        notifyDataSetChanged();
    }

    public void removeFooterView() {
        mFooterView = null;
        notifyDataSetChanged();
    }

    private int getDataCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemCount() {
        // Example: 3 items with a header and a footer give 5 rows. Row 0 is the header, row 4 the
        // footer, and rows 1 to 3 map to data indexes 0 to 2.
        return getDataCount() + (hasHeader() ? 1 : 0) + (mFooterView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        }
        // The header check comes first. With a header, a footer and no data, row 0 is the header
        // and row 1 the footer.
        if (mFooterView != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // ViewHolder is abstract, hence the empty anonymous subclass wrapping the stored view.
            return new RecyclerView.ViewHolder(mFooterView) {
            };
        }
        if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(mHeaderView) {
            };
        }
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_FOOTER || holder.getItemViewType() == TYPE_HEADER) {
            return;
        }
        onBind(holder, getRealPosition(position));
    }

    /**
     * 与 setDatas 相同，但 -100 时把新数据插到最前面（向上翻看更早的记录）
     */
    public void setDatas2(List<T> list, int updateType) {
        if (updateType == REFRESH) {
            mData.clear();
        }
        if (list != null) {
            // Example: the list [c, d] with LOAD_MORE and [a, b] becomes [a, b, c, d]. With any
            // value other than REFRESH or LOAD_MORE it becomes [c, d, a, b].
            mData.addAll(updateType == LOAD_MORE ? 0 : mData.size(), list);
        }
        notifyDataSetChanged();
    }
}
