/*
 * Loads an image from a URL or a local path into an ImageView through Glide, fading it in.
 */
package com.rentelin.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tj.telecom.R;

/**
 * Glide 3.7 图片加载：url 或本地路径
 */
public class GlideUtil {

    /**
     * 加载中和加载失败都显示默认图 photo_picbg
     */
    public static void displayImage(Context context, String path, ImageView imageView) {
        // The same drawable serves as placeholder and error image, so a failed load looks the same
        // as one still loading.
        Glide.with(context).load(path).crossFade().placeholder(R.drawable.photo_picbg)
                .error(R.drawable.photo_picbg).into(imageView);
    }

    /**
     * 不显示占位图，加载期间保留ImageView原有内容
     */
    public static void displayImageNoPlaceHolder(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).crossFade().into(imageView);
    }
}
