/*
 * Shows files grouped under string keys, one row per key. Each row holds a label with the key and
 * a nested four-column grid RecyclerView of that key's files, driven by a CoverAdapter. The
 * constructor and setData copy the keys out of the map and sort them in descending order, and
 * onBindViewHolder uses the position in that sorted list to pick the group. onBindViewHolder also
 * sets the nested grid's height to hold every row of cells. Click listeners must be set before row
 * holders are created.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.adapter.decoration.DividerDecoration;
import com.rentelin.dao.table.FileTable;
import com.rentelin.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MyFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Static and set to the application context, so every instance shares it. It is used to read
     * the screen width.
     */
    static Context mContext;
    private Map<String, List<FileTable>> mTimeFileMap;
    private List<String> keyList;
    private BaseAdapter.OnBeanItemClickListener mOnBeanItemClickListener;
    private BaseAdapter.OnBeanItemLongClickListener mOnBeanItemLongClickListener;
    private CoverAdapter mCoverAdapter;

    public MyFileAdapter(Context context, Map<String, List<FileTable>> timeFileMap) {
        mContext = context.getApplicationContext();
        mTimeFileMap = timeFileMap;
        mInflater = LayoutInflater.from(context);
        keyList = new ArrayList<String>(timeFileMap.keySet());
        // rhs.compareTo(lhs) reverses natural String order, so key "b" comes before "a".
        Collections.sort(keyList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return rhs.compareTo(lhs);
            }
        });
    }

    public void setData(Map<String, List<FileTable>> timeFileMap) {
        mTimeFileMap = timeFileMap;
        keyList = new ArrayList<String>(timeFileMap.keySet());
        Collections.sort(keyList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return rhs.compareTo(lhs);
            }
        });
        // keyList is rebuilt before the notify, so the item count and positions match the new map.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return keyList == null ? 0 : keyList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        String key = keyList.get(position);
        List<FileTable> timeList = mTimeFileMap.get(key);
        fileViewHolder.mTimeTv.setText(key);
        ViewGroup.LayoutParams params = fileViewHolder.mSmallRecyclerView.getLayoutParams();

        int width = DeviceUtil.getWidth(mContext);
        // Cells are square, four per row. For example, a width of 1080 gives 270 cells, and 9
        // files need 9/4 + 1 = 3 rows, so the grid is 810 tall.
        int cellWidth = width / 4;
        int height = cellWidth;
        int dataSize = timeList.size();
        params.height = height * (dataSize % 4 == 0 ? (dataSize / 4) : (dataSize / 4 + 1));
        fileViewHolder.mSmallRecyclerView.setLayoutParams(params);

        // Each nested RecyclerView got its CoverAdapter in FileViewHolder's constructor. This
        // field is reassigned on every bind, so it refers to the adapter of the last bound row.
        mCoverAdapter = (CoverAdapter) fileViewHolder.mSmallRecyclerView.getAdapter();
        // An empty group gets zero height, and nothing is passed to the nested adapter.
        if (timeList == null || timeList.isEmpty()) {
            return;
        }
        mCoverAdapter.setDatas(timeList, -101);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_file_time_big, null);
        return new FileViewHolder(view);
    }

    public void setOnBeanItemClickListener(BaseAdapter.OnBeanItemClickListener onBeanItemClickListener) {
        this.mOnBeanItemClickListener = onBeanItemClickListener;
    }

    public void setOnBeanItemLongClickListener(BaseAdapter.OnBeanItemLongClickListener onBeanItemLongClickListener) {
        this.mOnBeanItemLongClickListener = onBeanItemLongClickListener;
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        TextView mTimeTv;
        RecyclerView mSmallRecyclerView;

        public FileViewHolder(View itemView) {
            super(itemView);
            mTimeTv = (TextView) itemView.findViewById(R.id.time_tv);
            mSmallRecyclerView = (RecyclerView) itemView.findViewById(R.id.small_recycler_view);

            // The span count of 4 matches the width / 4 cell arithmetic in onBindViewHolder.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), 4, GridLayoutManager.VERTICAL, false);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

            // Items are spaced 2 dp apart, converted to pixels for the current display, with the
            // divider colour set to 0.
            DividerDecoration decoration = new DividerDecoration(3);
            decoration.setColor(0);
            decoration.setSpacing(DeviceUtil.dip2px(itemView.getContext(), 2));
            mSmallRecyclerView.addItemDecoration(decoration);
            mSmallRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mSmallRecyclerView.setLayoutManager(gridLayoutManager);
            CoverAdapter coverAdapter = new CoverAdapter(itemView.getContext(), new ArrayList<FileTable>());
            mSmallRecyclerView.setAdapter(coverAdapter);
            // The listeners are read when the holder is constructed, so they must be set on
            // MyFileAdapter before its holders are created. Later calls do not reach nested
            // adapters that already exist.
            coverAdapter.setOnBeanItemClickListener(mOnBeanItemClickListener);
            coverAdapter.setOnBeanItemLongClickListener(mOnBeanItemLongClickListener);

        }
    }
}
