/*
 * Binds downloadable files to rows that show a display name, a played-or-not text color, a
 * horizontal progress bar and a download button label. The display name comes from filename, else
 * starttime, else the timestamp in the file URL, and it is written back into the FileEntity so
 * later binds reuse it. The bar width and the labels follow from synType, progress and status, and
 * a progress of 1 or more marks the entity finished by setting synType to 3. onCreate measures the
 * screen and the button, and onBind uses those widths to size the bar.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.FileEntity;
import com.rentelin.util.DateUtils;
import com.rentelin.util.DeviceUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.view.CircleProgress;

import java.util.ArrayList;

/**
 * 文件列表适配器
 */

public class FileEntityAdapter extends HeaderFooterAdapter<FileEntity> {

    /**
     * Holds the entity bound most recently, since onBind overwrites it for every row.
     */
    FileEntity fileEntity;
    /**
     * Pixel width of the 51dp download button, set in onCreate. onBind subtracts it from
     * phoneWidth to get the bar's full length.
     */
    private int downloadBtnWidth;
    private LayoutInflater mInflater;
    private int phoneWidth;

    public FileEntityAdapter(Context mContext, ArrayList<FileEntity> files) {
        super(mContext, files);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        phoneWidth = DeviceUtil.getWidth(mContext);
        downloadBtnWidth = DeviceUtil.dip2px(mContext, 51.0);
        View convertView = mInflater.inflate(R.layout.item_file,
                null);
        RecyclerView.ViewHolder holder = new FileEntityHolder(convertView);
        return holder;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int position) {

        FileEntityHolder fileViewHolder = (FileEntityHolder) holder;

        fileEntity = getDataByPosition(position);

        fileViewHolder.thumbnailIv.setImageResource(R.drawable.aqm);
        if (!TextUtils.isEmpty(fileEntity.filename)) {
            fileViewHolder.fileNameTv.setText(fileEntity.filename);
        } else {
            if (!TextUtils.isEmpty(fileEntity.starttime)) {
                fileEntity.filename = fileEntity.starttime;
                fileViewHolder.fileNameTv.setText(fileEntity.filename);
            } else if (!TextUtils.isEmpty(fileEntity.fileUrl)) {
                // 文件名是秒级时间戳，转换成日期作为显示名
                String[] s = fileEntity.fileUrl.split("\\/");
                // Takes the last path segment up to its first dot and multiplies it by 1000 to get
                // milliseconds. For example, ".../1500000000.mp4" gives "1500000000". A
                // non-numeric name makes Long.parseLong throw NumberFormatException.
                String name = s[s.length - 1].split("[.]")[0];
                String dateString = DateUtils.longToDate(
                        Long.parseLong(name) * 1000, "yyyy-MM-dd HH:mm:ss");
                fileEntity.filename = dateString;
                fileViewHolder.fileNameTv.setText(fileEntity.filename);
            }
        }

        //文件是否播放被点击过
        if (fileEntity.isPlayRecord) {
            fileViewHolder.fileNameTv.setTextColor(mContext.getResources().getColor(
                    R.color.topbar_background));
        } else {
            fileViewHolder.fileNameTv.setTextColor(mContext.getResources().getColor(
                    R.color.black));
        }
        // synType 3 and 1 both collapse the bar to zero width, so only other values draw progress.
        if (fileEntity.synType == 3) {
            fileViewHolder.downloadStatusTv.setText("完成");
            fileViewHolder.progress
                    .setLayoutParams(new RelativeLayout.LayoutParams(0,
                            fileViewHolder.itemFileRl.getHeight()));
        } else if (fileEntity.synType == 1) {
            fileViewHolder.downloadIv.setVisibility(View.GONE);
            fileViewHolder.progress
                    .setLayoutParams(new RelativeLayout.LayoutParams(0,
                            fileViewHolder.itemFileRl.getHeight()));
        } else {
            /**
             * 如果这个fileEntity没有相关的下载操作，progress为0，不显示进度条
             */
            if (fileEntity.progress == 0) {
                fileViewHolder.progress.setLayoutParams(new RelativeLayout.LayoutParams(0, fileViewHolder.itemFileRl.getHeight()));
                fileViewHolder.downloadIv.setVisibility(View.GONE);
            } else if (fileEntity.progress < 1) {
                fileViewHolder.downloadStatusTv.setText("暂停");
                MyLogger.hLog().i("fileEntity.progress:" + fileEntity.progress);
                ViewGroup.LayoutParams layoutParams = fileViewHolder.progress.getLayoutParams();
                layoutParams.width = (int) ((phoneWidth - downloadBtnWidth) * fileEntity.progress);
                layoutParams.height = fileViewHolder.itemFileRl.getHeight();
                fileViewHolder.progress.setLayoutParams(layoutParams);
                fileViewHolder.downloadIv.setVisibility(View.GONE);
            } else {
                fileViewHolder.progress
                        .setLayoutParams(new RelativeLayout.LayoutParams(0, fileViewHolder.itemFileRl.getHeight()));

                fileViewHolder.downloadIv.setVisibility(View.GONE);
                // Writing 3 back makes later binds take the synType 3 branch, and makes the label
                // below show the downloaded text.
                fileEntity.synType = 3;
            }
        }
        // This label overwrites any text set in the branches above, and status 1 wins even when
        // synType is 3.
        if (fileEntity.status == 1) {//1：正在下载，此时按钮文字为暂停
            fileViewHolder.downloadStatusTv.setText(mContext.getString(R.string.pause));
        } else if (fileEntity.status == 3 || fileEntity.synType == 3) {//3：下载完成
            fileViewHolder.downloadStatusTv.setText(mContext.getString(R.string.downloaded));
        } else {//未下载
            fileViewHolder.downloadStatusTv.setText(mContext.getString(R.string.download));
        }
        // The whole row forwards taps to the inherited item click listener.
        fileViewHolder.itemFileRl.setOnClickListener(mOnItemClick);
    }

    /**
     * Looks up the views of one item_file row once per holder.
     */
    static class FileEntityHolder extends RecyclerView.ViewHolder {
        View itemFileRl;
        View progress;
        ImageView thumbnailIv;
        TextView fileNameTv;
        TextView fileDateTv;
        ImageView downloadIv;
        TextView downloadStatusTv;
        CircleProgress pb;

        public FileEntityHolder(View view) {
            super(view);
            itemFileRl = view.findViewById(R.id.rl_item_file);
            progress = view.findViewById(R.id.progress);
            thumbnailIv = (ImageView) view.findViewById(R.id.iv_thumbnail);
            fileNameTv = (TextView) view.findViewById(R.id.tv_file_name);
            fileDateTv = (TextView) view.findViewById(R.id.tv_file_date);
            downloadIv = (ImageView) view.findViewById(R.id.iv_download);
            pb = (CircleProgress) view.findViewById(R.id.pb);
            downloadStatusTv = (TextView) view.findViewById(R.id.tv_download_status);
        }

    }
}
