/*
 * Shows one media item full screen and, for stored items, offers rename, delete and detail actions
 * through a bottom popup opened by tapping the image. The item arrives as intent extras, and
 * mediaType picks how the image is loaded: 2 shows a video's cover with a play button, 3 decodes a
 * local file path, 4 loads a path through GlideUtil, and any other value loads the item's own
 * path. Stored items are tied to the shared ConstantsValues.FILE_TABLE_LIST: delete removes an
 * entry from the database and the list and moves on to a neighbour, and leaving writes the list
 * back and sets RESULT_OK. Types 3 and 4 replace the top bar with a back image and get no popup.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.DaoSession;
import com.rentelin.dao.table.FileTable;
import com.rentelin.util.DbOperatorUtil;
import com.rentelin.util.GlideUtil;
import com.rentelin.util.KeyBoardUtils;
import com.rentelin.util.MyLogger;
import com.rentelin.view.MyDialog;
import com.rentelin.view.PinchImageView;
import com.rentelin.xtview.HatDialog;

import java.util.List;

public class PreviewActivity extends MyBaseActivity implements View.OnClickListener {
	private PinchImageView mPreviewIv;
	private RelativeLayout mRenameRl;
	private RelativeLayout mDeleteRl;
	private RelativeLayout mDetailRl;
	private ImageView mPlayIv;
	private PopupWindow mEditPop;
	/**
	 * Index of the shown item in fileTableList; deleteItem uses it to pick which entry to remove
	 * and which to show next.
	 */
	private int currentVideoPosition;
	/**
	 * Kept in a field so the dialog's own button handlers can dismiss it.
	 */
	HatDialog dialog;
	private FileTable fileTable;
	private List<FileTable> fileTableList;
	/**
	 * Selects the loading path and titles: 2 is a video, 3 and 4 are pictures given only by
	 * filePath, and any other value is a picture given by fileTable.
	 */
	private int mediaType;
	private String filePath;
	
	/**
	 * 只有图片才有
	 */
	private ImageView ivImgBack ;
	private View viewTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_cover);
		initView();
		initData();

	}

	private void initView() {
		initTop();
		mPreviewIv = (PinchImageView) findViewById(R.id.iv_preview);
		mPlayIv = (ImageView) findViewById(R.id.iv_play);

		mPreviewIv.setOnClickListener(this);
		mPlayIv.setOnClickListener(this);
	}

	private void initData() {

		Intent mIntent = getIntent();
		fileTable = (FileTable) mIntent.getSerializableExtra("fileTable");
		mediaType = mIntent.getIntExtra("mediaType", 0);
		filePath = mIntent.getStringExtra("filePath");
		
		// These two types have no top bar, so the back image is the on-screen way to close.
		if(mediaType == 3 || mediaType == 4){
			viewTop = findViewById(R.id.top);
			viewTop.setVisibility(View.GONE);
			ivImgBack = (ImageView) findViewById(R.id.iv_img_back);
			ivImgBack.setVisibility(View.VISIBLE);
			ivImgBack.setOnClickListener(this);
			
		}
		if (mediaType == 2) {
			setTopTitle("视频编辑");
			mPlayIv.setVisibility(View.VISIBLE);
			GlideUtil.displayImage(this, fileTable.getRecordCover(), mPreviewIv);
		} else if(mediaType == 3){
			setTopTitle("图片编辑");
			mPlayIv.setVisibility(View.GONE);
			// Type 3 is decoded synchronously from the file path during onCreate, while the other
			// types go through GlideUtil.
			Drawable drawable = Drawable.createFromPath(filePath);
			mPreviewIv.setImageDrawable(drawable);
		}else if(mediaType == 4){
			setTopTitle("图片编辑");
			mPlayIv.setVisibility(View.GONE);
			GlideUtil.displayImage(this, filePath, mPreviewIv);
		} else {
			setTopTitle("图片编辑");
			mPlayIv.setVisibility(View.GONE);
			GlideUtil.displayImage(this, fileTable.getPath(), mPreviewIv);
		}

		MyLogger.hLog().i("mediaType:" + mediaType);
		System.out.println("fileTable:" + fileTable);
		// Find the passed item in the shared list by uuid and keep working on the list's own
		// instance, so renames also reach the list entry. If nothing matches, the position stays
		// 0. A task picture (types 3 and 4) comes without the "fileTable" extra and matches nothing.
		fileTableList = ConstantsValues.FILE_TABLE_LIST;
		for (int i = 0; fileTable != null && i < fileTableList.size(); i++) {
			FileTable table = fileTableList.get(i);
			if (table.getUuid().equals(fileTable.getUuid())) {
				currentVideoPosition = i;
				fileTable = table;
				fileTableList.set(i, fileTable);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_rename:
			showRenameDeviceDialog();
			break;

		case R.id.rl_draw:
			String title = "";
			// Only the wording differs by type; both messages lead to the same deleteItem.
			if (mediaType == 2) {
				title = "是否删除视频";
			} else {
				title = "是否删除图片";
			}
			new MyDialog(this).setMessage(title)
					.setNegativeButton("否", new MyDialog.ButtonClickListener() {
						@Override
						public void onClick(MyDialog pDialog, int pWhich) {
							// Declining only closes the edit popup.
							mEditPop.dismiss();
						}
					}).setPositiveButton("是", new MyDialog.ButtonClickListener() {
						@Override
						public void onClick(MyDialog pDialog, int pWhich) {
							deleteItem();
						}
					}).show();
			break;

		case R.id.rl_detail:
			Intent mIntent = new Intent(this, MediaInfoActivity.class);
			mIntent.putExtra("mediaType", mediaType);
			mIntent.putExtra("mediaInfo", fileTable);
			// Request code 1 is matched in onActivityResult, which takes back the possibly edited
			// item.
			startActivityForResult(mIntent, 1);
			mEditPop.dismiss();
			break;

		case R.id.iv_play:
			String path = fileTable.getPath();
			playVideo(path);
			break;

		case R.id.iv_preview:
			// Picture types 3 and 4 have no edit actions, so taps on them are ignored; for other
			// types the popup is created on the first tap and toggled afterwards.
			if(mediaType != 3 && mediaType != 4){
			if (mEditPop == null) {
				showEditPop(v);

			} else if (mEditPop.isShowing()) {
				mEditPop.dismiss();
			} else {
				mEditPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			}

			break;

		case R.id.iv_img_back:
			finish();
			break;
		default:
			break;
		}

	}

	private void deleteItem() {
		// When the index is out of range, for example position 0 on an empty list, nothing
		// happens.
		if (currentVideoPosition < fileTableList.size()
				&& currentVideoPosition >= 0) {
			FileTable currentFileTable = fileTableList
					.get(currentVideoPosition);
			DbOperatorUtil.deleteFileTable(this, currentFileTable);

			fileTableList.remove(currentVideoPosition);
			// Removal shifts the later entries down, so the same index now holds the next item;
			// only when the last entry was removed does the index step back. Example: with 3
			// items, deleting index 2 leaves size 2 and moves to index 1; deleting index 1 keeps
			// index 1, which now holds the former third item.
			if (currentVideoPosition == fileTableList.size()) {
				currentVideoPosition--;
				// An index of -1 means the list is now empty, so the screen closes instead of
				// showing anything.
				if (currentVideoPosition < 0) {
					mEditPop.dismiss();
					goToMyMediaActivity();
					return;
				}
			}

			FileTable newFileTable = fileTableList.get(currentVideoPosition);
			fileTable = newFileTable;

			// Clears the view's current state before the next image is loaded into it.
			mPreviewIv.reset();
			if (mediaType == 2) {
				GlideUtil.displayImage(this, fileTable.getRecordCover(),
						mPreviewIv);
			} else {
				GlideUtil.displayImage(this, fileTable.getPath(), mPreviewIv);
			}

			mEditPop.dismiss();
		}
	}

	private void goToMyMediaActivity() {
		// Hands the possibly shortened list back through the shared static field to the screen
		// that started this one.
		ConstantsValues.FILE_TABLE_LIST = fileTableList;
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void clickBack() {
		goToMyMediaActivity();
	}

	private void playVideo(String filePath) {

		Intent mIntent = new Intent(this, VideoActivity.class);
		mIntent.putExtra("videoFilePath", filePath);
		startActivity(mIntent);

	}

	/**
	 * Measuring with UNSPECIFIED specs computes the content's natural size before the popup is
	 * built; the popup spans the full width, wraps its height and is shown at the bottom edge.
	 */
	private void showEditPop(View view) {

		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(R.layout.edit_pop,
				null);
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// 计算contentView的高、宽
		contentView.measure(widthSpec, heightSpec);
		mEditPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mEditPop.setAnimationStyle(R.style.AnimBottom);
		mEditPop.setTouchable(true);

		mRenameRl = (RelativeLayout) contentView.findViewById(R.id.rl_rename);
		mDeleteRl = (RelativeLayout) contentView.findViewById(R.id.rl_draw);
		mDetailRl = (RelativeLayout) contentView.findViewById(R.id.rl_detail);

		mRenameRl.setOnClickListener(this);
		mDetailRl.setOnClickListener(this);
		mDeleteRl.setOnClickListener(this);

		// Returning false lets every touch go through the popup's normal handling.
		mEditPop.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		mEditPop.setBackgroundDrawable(new BitmapDrawable());

		// 设置好参数之后再show

		mEditPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}

	private void showRenameDeviceDialog() {
		String title = "";
		if (mediaType == 2) {
			title = "请输入视频新名称";
		} else {
			title = "请输入图片新名称";
		}

		dialog = new HatDialog.Builder(this)
				.setTitle(title)
				.setMessage(fileTable.getFileName())

				.setPositiveButton(getString(R.string.sure),
						new HatDialog.Builder.DialogClick() {

							// An empty name keeps the dialog open and shows a toast; otherwise the
							// name is set on fileTable and saved through the DAO, and the
							// keyboard, dialog and popup are closed.
							@Override
							public void dialogClick(View v, String msg) {
								MyLogger.hLog().i(msg);
								if (TextUtils.isEmpty(msg)) {
									Toast.makeText(PreviewActivity.this,
											"文件名不能为空", Toast.LENGTH_LONG)
											.show();
								} else {
									fileTable.setFileName(msg);
									DaoSession
											.getInstance(
													getApplicationContext())
											.getFileTableDao()
											.update(fileTable);
									KeyBoardUtils.hideInputKeyBoard(
											PreviewActivity.this, v);
									dialog.dismiss();
									mEditPop.dismiss();

								}
							}

						})
				.setNegativeButton(getString(R.string.cancel),
						new HatDialog.Builder.DialogClick() {

							@Override
							public void dialogClick(View v, String msg) {
								MyLogger.hLog().i(msg);
								KeyBoardUtils.hideInputKeyBoard(
										PreviewActivity.this, v);
								dialog.dismiss();
								mEditPop.dismiss();
							}
						}).create();
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is not shown once the activity has been destroyed.
		if(!isDestroyed()){
			
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int result, Intent mIntent) {
		// Only a successful result that carries data is handled; the returned item replaces
		// fileTable and the list entry with the same uuid.
		if (result == RESULT_OK && mIntent != null) {
			switch (requestCode) {
			case 1:
				fileTable = (FileTable) mIntent
						.getSerializableExtra("mediaInfo");
				fileTableList = ConstantsValues.FILE_TABLE_LIST;
				for (int i = 0; i < fileTableList.size(); i++) {
					FileTable table = fileTableList.get(i);
					// The list slot is overwritten with the returned object, so the list and
					// fileTable share the new instance.
					if (table.getUuid().equals(fileTable.getUuid())) {
						currentVideoPosition = i;
						fileTableList.set(i, fileTable);
						break;
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through goToMyMediaActivity, so the list and result
		// are set the same way as with the top-bar back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goToMyMediaActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
