/*
 * Shrinks an image file and re-encodes it as JPEG. A bounds-only decode first gives the size, then
 * a power-of-two sample size is chosen so the longer side fits MAX_SIDE, and a second decode loads
 * the pixels. If decoding or writing fails, the source path is returned so callers can still use
 * the original.
 */
package com.rentelin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class PictureUtils {
    /** 压缩后长边不超过此值(px) */
    private static final int MAX_SIDE = 1280;
    /**
     * JPEG quality for Bitmap.compress, on its 0–100 scale.
     */
    private static final int QUALITY = 80;

    /**
     * 按比例缩小图片并以JPEG写入destPath(目录不存在则创建)
     *
     * @return 写好的destPath；原图无法解码或写入失败时返回srcPath
     */
    public static String ratioImage(String srcPath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // Doubling stops once side / sampleSize is no more than MAX_SIDE. For 4000 px the steps
        // are 4000, 2000, 1000, giving sampleSize 4.
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (side / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // Must be reset, or the second decode would also return only bounds and a null bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return srcPath;
        }
        File destFile = new File(destPath);
        // Creates missing parent directories; if that fails, the stream below throws an
        // IOException instead.
        destFile.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
            return destPath;
        } catch (IOException e) {
            e.printStackTrace();
            return srcPath;
        } finally {
            // Recycled on every path once the bitmap has been decoded, including the successful
            // return.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
