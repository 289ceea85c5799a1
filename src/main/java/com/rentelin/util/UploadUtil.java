/*
 * Posts one file as a multipart form field with OkHttp, synchronously. Returns the response body
 * text, or null on a non-success status or an IOException. A new OkHttpClient is created for every
 * call.
 */
package com.rentelin.util;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件上传(阻塞，须在子线程调用)
 */
public class UploadUtil {

    /**
     * 以multipart/form-data把图片作为字段fieldName上传到url
     *
     * @return 服务端返回内容，失败返回null
     */
    public static String uploadImage(String fieldName, File file, String url) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(fieldName, file.getName(),
                        RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        try {
            Response response = new OkHttpClient().newCall(request).execute();
            // Non-success responses are logged with their status code and closed before null is
            // returned.
            if (!response.isSuccessful()) {
                MyLogger.hLog().i("uploadImage failed:" + response.code());
                response.close();
                return null;
            }
            // string() reads the whole body into memory and closes it.
            String result = response.body().string();
            MyLogger.hLog().i("uploadImage result:" + result);
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
