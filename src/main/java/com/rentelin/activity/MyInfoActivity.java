/*
 * Shows the signed-in user's profile and lets the user edit the nickname and email, change the
 * password, replace the avatar, or log out. The profile text comes from the shared preferences
 * `sp`. Row clicks go through onClick to helpers that start other screens for a result.
 * onActivityResult then uses the request code to save the returned value to `sp` and the views.
 * Avatar changes go through ChoicePhotoPopup to the camera or the gallery, and the chosen picture
 * is shown in ivPhoto and uploaded on a background thread. Logout changes static flags in
 * ConstantsValues, unregisters SIP, clears cached lists and calls exit().
 */
package com.rentelin.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.popup.ChoicePhotoPopup;
import com.rentelin.sip.SipManager;
import com.rentelin.util.DataStore;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.SipInfoManager;
import com.rentelin.util.SystemBarTintManager;
import com.rentelin.util.UploadUtil;
import com.rentelin.view.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyInfoActivity extends MyBaseActivity implements ChoicePhotoPopup.PopupClickCallBack {
	private RelativeLayout rlMyPhoto, rlMyUserName, rlMyEmail, rlVerifyPsw;
	private TextView tvMyName, tvMyPhone, tvEmail, tvMyRealName, tvLogout;
	private ImageView ivPhoto;
	private ChoicePhotoPopup mChoicePhotoPopup;
	private LinearLayout llParent;

	/**
	 * HTTP callbacks may arrive off the main thread, so each branch hops onto the UI thread before
	 * it touches the wait dialog or shows a Toast. On success it clears the cached lists and
	 * exits. On failure it only reports the message and leaves the session in place.
	 */
	OkHttpUtil.HttpCallback logoutCallback = new OkHttpUtil.HttpCallback() {

		@Override
		public void onResponse(final String response) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissWaitDialog();
					System.out.println("response:" + response);
					MyLogger.hLog().i("请求成功：" + response);
					clear();
					exit();
				}
			});
		}

		@Override
		public void onFail(final String msg) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissWaitDialog();
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					MyLogger.hLog().i("请求失败：" + msg);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		// Translucent status bars exist only from KitKat, so older versions skip the tinting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
		}
		// The order matters: initView must find the text views before initData writes into them,
		// or those writes would hit null fields.
		initTop();
		initView();
		initData();
	}

	private void initView() {
		ivPhoto = (ImageView) findViewById(R.id.iv_head_photo);

		tvMyRealName = (TextView) findViewById(R.id.tv_my_real_name);
		tvMyName = (TextView) findViewById(R.id.tv_my_name);
		tvMyPhone = (TextView) findViewById(R.id.tv_my_phone_no);
		tvEmail = (TextView) findViewById(R.id.tv_my_email);

		tvLogout = (TextView) findViewById(R.id.tv_logout);
		// Every clickable row uses this activity as its listener, and onClick tells them apart by
		// view id.
		tvLogout.setOnClickListener(this);
		rlVerifyPsw = (RelativeLayout) findViewById(R.id.rl_verify_psw);
		rlVerifyPsw.setOnClickListener(this);
		rlMyPhoto = (RelativeLayout) findViewById(R.id.rl_my_photo);
		rlMyPhoto.setOnClickListener(this);
		rlMyUserName = (RelativeLayout) findViewById(R.id.rl_my_name);
		rlMyUserName.setOnClickListener(this);
		rlMyEmail = (RelativeLayout) findViewById(R.id.rl_my_email);
		rlMyEmail.setOnClickListener(this);
		llParent = (LinearLayout) findViewById(R.id.ll_parent);
	}

	@Override
	protected void initTop() {
		super.initTop();
		setLeftImage(R.drawable.top_back);
	}

	private void initData() {
		setTopTitle(R.string.my_info);
		// A missing key yields an empty string, so the row shows blank text instead of failing.
		tvMyName.setText(sp.getString("nickname", ""));
		tvMyPhone.setText(sp.getString(ConstantsValues.TELEPHONE, ""));
		tvEmail.setText(sp.getString(ConstantsValues.EMAIL, ""));
		tvMyRealName.setText(sp.getString("realname", ""));
		String picBase64Url = sp.getString(ConstantsValues.USER_PIC_URL, "");
		MyLogger.hLog().i("picBase64Url:" + picBase64Url);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_verify_psw:
			verifyPsw();
			break;
		case R.id.tv_logout:
			logout();
			break;
		case R.id.rl_my_photo:
			choicePhoto();
			break;
		case R.id.rl_my_name:
			alterNickName();
			break;
		case R.id.rl_my_email:
			alterEmail();
			break;
		default:
			break;
		}
	}

	private void logout() {
		// Confirming sets the login flags first, then unregisters SIP, drops the cached data and
		// exits. No server request is made on this path.
		new MyDialog(MyInfoActivity.this).setMessage("确认退出").setNegativeButton("否", null)
				.setPositiveButton("是", new MyDialog.ButtonClickListener() {

					@Override
					public void onClick(MyDialog dialog, int which) {
						// 改变登录成功状态
						ConstantsValues.isLoginSuccess = false;
						dismissWaitDialog();
						ConstantsValues.isSipLogout = true;
						ConstantsValues.isQuit = true;
						SipManager.unregister();
						clear();
						exit();
					}
				}).show();
	}

	private void clear() {
		// 清理数据
		SipInfoManager.removeAllDevice();
		SipInfoManager.removeAllShareDevices();
		DataStore.rightList = null;
		SipInfoManager.removeAllOnline();
	}

	private void choicePhoto() {
		// The popup is built once, on first use, with this activity as its callback, and is reused
		// afterwards.
		if (mChoicePhotoPopup == null) {
			mChoicePhotoPopup = new ChoicePhotoPopup(this);
			mChoicePhotoPopup.setClickCallBack(this);
		}
		if (!mChoicePhotoPopup.isShowing()) {
			int[] Location = new int[2];
			// The y offset is the negative of llParent's top edge on screen. For example, if the
			// layout starts 75 px down, the popup is shown with y = -75.
			llParent.getLocationOnScreen(Location);
			mChoicePhotoPopup.showAtLocation(llParent, Gravity.BOTTOM
					| Gravity.LEFT, 0, -Location[1]);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int result, Intent mIntent) {
		// Cancelled results, and results with no Intent, are ignored, so nothing is saved when the
		// user backs out.
		if (result == RESULT_OK && mIntent != null) {
			switch (requestCode) {
			// Request codes 0 and 1 match alterNickName and alterEmail, 4 matches
			// startChoicPhoto and 5 startTakePhoto.
			case 0:// 修改用户昵称返回值
				String nickName = mIntent.getStringExtra("result");
				tvMyName.setText(nickName);
				// commit() writes synchronously, so the nickname is stored before the broadcast
				// goes out.
				sp.edit().putString("nickname", nickName)
						.commit();
				// A local broadcast tells other components in the app about the new nickname under
				// the "nickName" extra.
				Intent updateUsernameIntent = new Intent("update.username.succeeded.action");
				updateUsernameIntent.putExtra("nickName", nickName);
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(updateUsernameIntent);
				break;
			case 1:// 修改邮箱的返回值
				String email = mIntent.getStringExtra("result");
				sp.edit().putString(ConstantsValues.EMAIL, email).commit();
				tvEmail.setText(email);
				break;

			case 4:
				choicePhotoResult(mIntent);
				break;
			case 5:
				commandTakePhoto(mIntent);
				break;
			default:
				break;
			}
		}
	}

	private void commandTakePhoto(Intent data) {
		// Without an output URI the camera returns the picture as a Bitmap in "data"; it is kept
		// in the cache for the upload.
		Bitmap bitmap = data.getParcelableExtra("data");
		// If no Bitmap is returned, nothing is shown or uploaded.
		if (bitmap == null) {
			return;
		}
		ivPhoto.setImageBitmap(bitmap);
		// The same cache file is overwritten on each capture. JPEG quality 100 is the highest
		// setting. If the write fails, the upload is skipped.
		File filePic = new File(getCacheDir(), "avatar.jpg");
		try (FileOutputStream out = new FileOutputStream(filePic)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		uploadPhoto(filePic.getAbsolutePath());
	}

	private void choicePhotoResult(Intent data) {
		// The gallery returns a content URI, which is resolved to a file path through the DATA
		// column so the file can be decoded and uploaded.
		Uri selectedImage = data.getData();
		String[] filePath = { MediaStore.Images.Media.DATA };
		Cursor mCursor = getContentResolver().query(selectedImage, filePath,
				null, null, null);
		if (mCursor == null) {
			return;
		}
		final String picPath;
		try {
			// An empty cursor ends here, and the finally block still closes the cursor.
			if (!mCursor.moveToFirst()) {
				return;
			}
			int columnIndex = mCursor.getColumnIndex(filePath[0]);
			picPath = mCursor.getString(columnIndex);
		} finally {
			mCursor.close();
		}
		// If the row has no file path, nothing is decoded or uploaded.
		if (picPath == null) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(picPath);
		ivPhoto.setImageBitmap(bitmap);
		uploadPhoto(picPath);
	}

	private void uploadPhoto(final String picPath) {
		// 上传照片
		new Thread() {
			@Override
			public void run() {
				final File filePic = new File(picPath);
				MyLogger.hLog().i("picPath:" + picPath);
				String uploadImagUrl = ConstantsValues
						.getHttpUrl("/UserMgr/uploadImg");
				UploadUtil.uploadImage("avatar", filePic, uploadImagUrl);
			}
		}.start();
	}

	/**
	 * 进入修改昵称界面
	 */
	private void alterNickName() {
		Intent mIntent = new Intent(this, AlterActivity.class);
		// Type 0 marks the nickname edit and 1 the email edit. defaultValue pre-fills the current
		// text, and the request code picks the matching branch in onActivityResult.
		mIntent.putExtra("type", 0);
		mIntent.putExtra("defaultValue", tvMyName.getText());
		startActivityForResult(mIntent, 0);
	}

	/**
	 * 进入修改邮箱界面
	 */
	private void alterEmail() {
		Intent mIntent = new Intent(this, AlterActivity.class);
		mIntent.putExtra("type", 1);
		mIntent.putExtra("defaultValue", tvEmail.getText());
		startActivityForResult(mIntent, 1);
	}

	/**
	 * 进入修改密码界面
	 */
	private void verifyPsw() {
		Intent mIntent = new Intent(this, AlterPswActivity.class);
		// This is a plain start, so no result comes back to this screen.
		startActivity(mIntent);
	}

	@Override
	public void popupClick(int viewId) {
		// Each choice dismisses the popup first, so it is gone before the camera or gallery screen
		// opens.
		switch (viewId) {
		case R.id.tv_take_photo:
			mChoicePhotoPopup.dismiss();
			startTakePhoto();

			break;
		case R.id.tv_choice_photo:
			mChoicePhotoPopup.dismiss();
			startChoicPhoto();

			break;
		case R.id.tv_cancel:
			mChoicePhotoPopup.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 从相册选取图片
	 */
	private void startChoicPhoto() {
		Intent minIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 4 sends the picked image to choicePhotoResult.
		startActivityForResult(minIntent, 4);
	}

	private void startTakePhoto() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 5);
	}

}
