/*
 * A single image slot that shows a chosen picture, uploads it in two network steps, and offers a
 * retry label when a step fails. addImagePath stores a resized copy of the picture, shows the
 * original, and calls submitImage, which requests a file id from the server. When that id arrives,
 * updateFile uploads the file under it and reports progress. The outcome is exposed through uid,
 * isUpload and getFilepath. Callbacks that change views go through mHandler, and tapping the
 * failure label restarts the process from the id request.
 */
package com.rentelin.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tj.telecom.R;
import com.rentelin.activity.MyBaseActivity;
import com.rentelin.activity.XTApplication;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.PictureUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TaskAddImageView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Bound to the looper of the thread that constructs the view; network callbacks post their
	 * view updates through it.
	 */
	private Handler mHandler = new Handler();
    private RelativeLayout convertView;
    private ProgressBar pb;
    private ImageView ivImage;
	private TextView tvText;
	/**
	 * Set to the server's file id only after the upload response reports result 0; it stays null
	 * until then.
	 */
	private String uid;
	private String filePath;
	/**
	 * Set by the progress listener when it reports done, independently of the result code the
	 * upload response later returns.
	 */
	private boolean isUpload = false;
    public TaskAddImageView(MyBaseActivity context) {
        super(context);
        convertView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.update_image_view, this);
        pb = (ProgressBar) convertView.findViewById(R.id.pb_update_image);
        ivImage = (ImageView) convertView.findViewById(R.id.iv_add_img);
        tvText = (TextView) convertView.findViewById(R.id.tv_upload_fail);
        tvText.setOnClickListener(this);
    }
    
	public void addImagePath(String path) {
		String workDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "temp/pic" + File.separator;
		String destPath = workDir + getFileName(path);
		Log.e("tj_log", "tempPath:" + destPath);
		// The resized copy's path is kept for later retries, while the original path is what gets
		// decoded and submitted below.
		filePath = PictureUtils.ratioImage(path, destPath);
		pb.setVisibility(View.VISIBLE);
		Bitmap bm = BitmapFactory.decodeFile(path);
		ivImage.setImageBitmap(bm);
		submitImage(path);
	}
	
	private String getFileName(String path) {
		// The split is by regular expression on the separator; a path without a separator returns
		// the whole string as the name.
		String[] mirks = path.split(File.separator);
		return mirks[mirks.length - 1];
	}
	
	public String getFilepath() {
		return filePath;
	}
	
	public String getUid() {
		return uid;
	}
	
	public boolean isUpload() {
		return isUpload;
	}

	public void submitImage(final String filePath){
		String url = XTApplication.sp.getString(ConstantsValues.TELECOM_ADDRESS, "");
		Log.e("oos", "oosUrl:" + url);

		int index = url.lastIndexOf("/");
		// The text after the last slash of the stored address is swapped for the id request:
		// a/b/c.htm becomes a/b/file.htm?method=generateVideoId&fileType=3. An empty address makes
		// lastIndexOf return -1, and substring then throws.
		url = url.substring(0, index) + "/file.htm?method=generateVideoId&fileType=3";
		OkHttpUtil.get(url,new OkHttpUtil.HttpCallback() {
			
			@Override
			public void onUpdateUi(boolean updateSuccess, String json) {
				
			}
			
			@Override
			public void onFail(String string) {
				super.onFail(string);
				setFail();
			}
			
			@Override
			public void onResponse(String json) {
				// An empty body is reported as a failure.
				if(!TextUtils.isEmpty(json)){
					JSONObject jsonObject = JSON.parseObject(json);
					String result = jsonObject.getString("result");
					android.util.Log.e("Tag","myresult:"+result);
					// Only a result of "0" together with a non-empty videoFileId moves on to the
					// upload; any other reply shows the retry label.
					if("0".equals(result)){
						final String fileId = jsonObject.getString("videoFileId");
						if(!TextUtils.isEmpty(fileId)){
							updateFile(filePath, fileId);
						}else{
							setFail();
						}
					}else{
						setFail();
					}
				}else{
					setFail();
				}
			}
		});
	}
	
	/**
	 * Posts the change because callers run on network callback threads; it hides the progress bar
	 * and shows the retry label.
	 */
	private void setFail(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				pb.setVisibility(View.GONE);
				tvText.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void updateFile(String filePath, final String fileId) {
		String url = XTApplication.sp.getString(ConstantsValues.TELECOM_ADDRESS, "");
		Log.e("oos", "oosUrl:" + url);
		
		String uploadUrl = XTApplication.sp.getString(ConstantsValues.OOS_UPLOAD_ADDRESS, "");
		// The upload goes to the separately stored upload address; the telecom address read above
		// is only logged.
		OkHttpUtil.upload(uploadUrl, filePath, fileId, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("upload", "uploadFailureMsg:" + e);
				setFail();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// OkHttp runs this callback on a background thread, and the body string can be
				// read only once.
				final String result = response.body().string();
				System.out.println("result:" + result);
				try {
					JSONObject json = JSON.parseObject(result);
					// getInteger returns a boxed value, so a missing "result" key fails while
					// unboxing and is handled by the catch below as a failure.
					int code = json.getInteger("result");
					if(code == 0){
						// uid is assigned on the callback thread before the posted view update
						// runs.
						uid = fileId;
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								pb.setVisibility(View.GONE);
								tvText.setVisibility(View.GONE);
							}
						});
					}else{
						setFail();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(call, null);
				}
				
			}
		}, new OkHttpUtil.ProgressListener() {
			
			@Override
			public void onProgress(final long totalBytes, final long remainingBytes, final boolean done) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(!done){
							// Converts bytes already sent into a whole percentage: 2000 total with
							// 500 remaining gives 1500 * 100 / 2000 = 75.
							int percentage = (int)((totalBytes - remainingBytes) * 100 / totalBytes);
							pb.setProgress(percentage);
						}else{
							isUpload = true;
							pb.setVisibility(View.GONE);
						}
					}
				});
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// A retry hides the label and restarts from the id request, this time with the stored
		// resized copy's path.
		case R.id.tv_upload_fail:
				tvText.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
				submitImage(filePath);
			break;

		default:
			break;
		}
	}
}
