/*
 * Binds a grid of media thumbnails from FileTable records into a RecyclerView, through the
 * project's BaseAdapter. Each bind sizes the image square to a share of the screen width and loads
 * it with Glide from the file path or a stored cover. It shows a selection mark when the record's
 * isSelct flag is set. Click and long-click listeners made for the current position are stored in
 * base-class fields and attached to the image. setDatas replaces the list and redraws.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tj.telecom.R;
import com.rentelin.dao.table.FileTable;
import com.rentelin.util.DeviceUtil;

import java.util.List;

public class CoverAdapter extends BaseAdapter<FileTable> {
    /**
     * Number of thumbnails across the screen; each bind divides the device width by it.
     */
    public final static int COLUMN = 4;
    Context mContext;
    List<FileTable> mList;
    private LayoutInflater mInflater;

    public CoverAdapter(Context context, List<FileTable> list) {
        super(context, list);
        this.mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CoverViewHolder coverViewHolder = (CoverViewHolder)holder;
        FileTable abstractFile= mList.get(position);
        // Fresh listeners carry this holder, position and record, so a recycled holder reports the
        // item it now shows.
        mOnBeanItemClick=new OnFileItemClick(this,holder,position,abstractFile);
        mOnBeanItemLongClick=new OnFileItemLongClick(this,holder,position,abstractFile);
        ViewGroup.LayoutParams mCoverIvLayoutParams = coverViewHolder.mCoverIv.getLayoutParams();
        int phoneWidth = DeviceUtil.getWidth(mContext);
        // Width and height both get this value so each cell is square, e.g. a 1080-pixel-wide
        // screen gives 1080 / 4 = 270 pixels.
        int coverHeight = phoneWidth / COLUMN;
        mCoverIvLayoutParams.width = coverHeight;
        mCoverIvLayoutParams.height = coverHeight;
        coverViewHolder.mCoverIv.setLayoutParams(mCoverIvLayoutParams);
        // Paths containing ".jpg" load as photos with the first placeholder; any other file uses
        // the second placeholder and loads recordCover when it is non-empty, otherwise the path
        // itself.
        if(abstractFile.getPath().contains(".jpg")){
            Glide.with(mContext).load(abstractFile.getPath()).crossFade().placeholder(R.drawable.photo_picbg).error(R.drawable.photo_picbg).into(coverViewHolder.mCoverIv);
        }else{
            if (TextUtils.isEmpty(abstractFile.getRecordCover())){
                Glide.with(mContext).load(abstractFile.getPath()).crossFade().placeholder(R.drawable.photo_picbg2).error(R.drawable.photo_picbg2).into(coverViewHolder.mCoverIv);
            }else{
                Glide.with(mContext).load(abstractFile.getRecordCover()).crossFade().placeholder(R.drawable.photo_picbg2).error(R.drawable.photo_picbg2).into(coverViewHolder.mCoverIv);
            }
        }

        // Visibility is set in both branches because holders are recycled and may still show a
        // previous item's mark; INVISIBLE keeps the mark's space in the layout.
        if (abstractFile.isSelct){
            coverViewHolder.mSelectIv.setVisibility(View.VISIBLE);
        }else{
            coverViewHolder.mSelectIv.setVisibility(View.INVISIBLE);
        }
        coverViewHolder.mCoverIv.setOnClickListener(mOnBeanItemClick);
        coverViewHolder.mCoverIv.setOnLongClickListener(mOnBeanItemLongClick);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_file_time_small, null);
        return new CoverAdapter.CoverViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows nothing rather than failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void setDatas(List<FileTable> list, int page) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public class CoverViewHolder extends RecyclerView.ViewHolder {
        ImageView mCoverIv;
        ImageView mSelectIv;

        public CoverViewHolder(View itemView) {
            super(itemView);
            mCoverIv = (ImageView) itemView.findViewById(R.id.cover_iv);
            mSelectIv = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }
}
