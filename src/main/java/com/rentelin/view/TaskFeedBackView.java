/*
 * Builds the task feedback screen, which either shows saved feedback read-only (viewType 0) or
 * lets the user write a completion note, pick a finish date and attach up to four images. The
 * hosting activity supplies saved data through setFeedback and setAccess before calling showView,
 * and passes newly picked images in through addImagePath. submit validates the input, posts the
 * feedback with the uploaded images, and only on a reported success updates the local task status
 * and stores the feedback and its attachments. A spacer view's layout weight keeps thumbnails at a
 * quarter of the row width.
 */
package com.rentelin.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tj.telecom.R;
import com.rentelin.activity.MyBaseActivity;
import com.rentelin.activity.PreviewActivity;
import com.rentelin.activity.XTApplication;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.DaoSession;
import com.rentelin.dao.table.TASK_COMPLETE_ACCESSORY;
import com.rentelin.dao.table.TASK_FEEDBACK;
import com.rentelin.dao.table.TASK_SCHEDULEASSIGN;
import com.rentelin.http.HttpTaskFeedback;
import com.rentelin.util.DateUtils;
import com.rentelin.util.DeviceUtil;
import com.rentelin.util.GlideUtil;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskFeedBackView extends TaskView {
	/**
	 * Attachments of already saved feedback, displayed by showView; setAccess replaces the list
	 * wholesale and may set it to null, which showView treats like an empty list.
	 */
	private List<TASK_COMPLETE_ACCESSORY> feedbackAccessList=new ArrayList<TASK_COMPLETE_ACCESSORY>();
	/**
	 * Images added in this session, one per distinct file path, in the order added; submit turns
	 * those with a uid into the upload list.
	 */
	private List<TaskAddImageView> taivList=new ArrayList<TaskAddImageView>();
	private TextView tvFinishDate;
	private RelativeLayout llFinishDate;
	private EditText etCommont;
	private LinearLayout llAddImg,llAllContent,llFile;
	private ImageView ivAddImg,ivExpand;
	private View blackView;
	private TASK_FEEDBACK feedback;
	
	/**
	 * pickDate holds the last date picked and today the moment initData ran; only the date fields
	 * of pickDate are overwritten, so both keep that moment's time of day.
	 */
	private Calendar pickDate;
	private Calendar today;
	/**
	 * Null until a date that is not before today is picked; after that it holds yyyy-MM-dd and
	 * submit uses it instead of the current date.
	 */
	private String completeTime;

	public TaskFeedBackView(MyBaseActivity context,int viewType) {
		super(context,viewType);
		setContentView(R.layout.task_feedback_view);
	}

	@Override
	protected void initView() {
		blackView=findViewById(R.id.view_black);
		llFinishDate=(RelativeLayout) findViewById(R.id.rl_finish_time);
		llAllContent=(LinearLayout) findViewById(R.id.ll_all_content);
		llFile=(LinearLayout) findViewById(R.id.ll_file);
		ivAddImg=(ImageView) findViewById(R.id.iv_add_image);
		ivAddImg.setOnClickListener(this);
		llAddImg=(LinearLayout) findViewById(R.id.ll_feedback_file);
		etCommont=(EditText) findViewById(R.id.et_task_content);
		tvFinishDate=(TextView) findViewById(R.id.tv_finish_time);
		tvFinishDate.setOnClickListener(this);
		// viewType 0 is the read-only display: the finish date row and expand toggle appear, the
		// add-image button hides and the text and date cannot be edited. setClickable(false) has
		// to come after setOnClickListener, because setting a listener makes the view clickable
		// again.
		if(viewType==0){
			llFinishDate.setVisibility(View.VISIBLE);
			ivExpand=(ImageView) findViewById(R.id.iv_expand);
			ivExpand.setVisibility(View.VISIBLE);
			ivExpand.setOnClickListener(this);
			ivAddImg.setVisibility(View.GONE);
			etCommont.setEnabled(false);
			tvFinishDate.setClickable(false);
			etCommont.setMinHeight(0);
			etCommont.setBackground(null);
		}
	}
	public void setFeedback(TASK_FEEDBACK feedback){
		this.feedback=feedback;
	}
	public void setAccess(List<TASK_COMPLETE_ACCESSORY> feedbackAccessList){
		this.feedbackAccessList=feedbackAccessList;
	}

	public void showView() {
		if(feedback!=null){
			etCommont.setText(feedback.getContent());
			tvFinishDate.setText(feedback.getFeedbackdate());
		}
		
		if(feedbackAccessList!=null&&feedbackAccessList.size()>0){
			// The spacer fills the slots not taken by thumbnails out of four equal ones: one
			// attachment gives weight 3, and four or more give 0.
			int weight=4-feedbackAccessList.size();
			if(weight<=0){
				weight=0;
			}
			blackView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight));
			for(final  TASK_COMPLETE_ACCESSORY accessory:feedbackAccessList){
				ImageView mImageView=new ImageView(context);			
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				params.leftMargin=DeviceUtil.dip2px(context, 3);
				params.rightMargin=DeviceUtil.dip2px(context, 3);
				// Inserting at index 0 places each thumbnail ahead of those added before it, so
				// attachments show in reverse list order.
				llAddImg.addView(mImageView,0,params);
				mImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent mIntent=new Intent(context,PreviewActivity.class);
						// mediaType 4 previews a remote file through its download URL, while
						// addImagePath previews local files with mediaType 3.
						mIntent.putExtra("mediaType", 4);
						mIntent.putExtra("filePath", getUrl(accessory.getAccessoryUrl()));
						context.startActivity(mIntent);
					}
				});
				GlideUtil.displayImage(context,  getUrl(accessory.getAccessoryUrl()), mImageView);
			}
		}else{
			// With nothing attached, the whole attachment section is hidden.
			llFile.setVisibility(View.GONE);
		} 
	}
	@Override
	protected void initData() {
		pickDate=Calendar.getInstance();
		today=Calendar.getInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_expand:
			// The content panel is toggled by its current visibility, animating it out when shown
			// and in otherwise.
			if(llAllContent.isShown()){
				viewOutAnim(llAllContent);
			}else{
				viewInAnim(llAllContent);
			}
			break;
		case R.id.iv_add_image:
			Intent imgIntent = new Intent(Intent.ACTION_PICK,  MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The picked image comes back to the activity's result handling under request code 98,
			// not to this view.
			context.startActivityForResult(imgIntent, 98);
			break;
		case R.id.tv_finish_time:
			chooseDate();
			break;
		default:
			break;
		}
	}
	private void chooseDate(){
		DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The date is handled only while the picker view is still shown.
				if (view.isShown()){
					pickDate.set(Calendar.YEAR, year);
					pickDate.set(Calendar.MONTH, monthOfYear);
					pickDate.set(Calendar.DATE, dayOfMonth);
					Log.e("data", year+"_"+monthOfYear+"_"+dayOfMonth);
					// A rejected date only shows a toast: completeTime and the label keep their
					// previous value, though pickDate already holds the rejected date.
					boolean isbefore=pickDate.before(today);
					if(isbefore){	
						ToastUtils.showToast("任务完成时间不得早于当前日期");
					}else{
						// monthOfYear is zero-based, so one is added, and month and day are
						// zero-padded: monthOfYear 2 with dayOfMonth 5 gives year-03-05.
						completeTime=year+"-";
						if(monthOfYear+1<10){
							completeTime+="0";
						}
						completeTime+=monthOfYear+1;
						completeTime+="-";
						if(dayOfMonth<10){
							completeTime+="0";
						}
						completeTime+=dayOfMonth; 
						// submit reads completeTime as the completion date, with the current
						// time of day.
						tvFinishDate.setText(completeTime);
					}
				}
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
		datePickerDialog.show();
	}
	@Override
	public void submit() {
		// Both dates are "yyyy-MM-dd HH:mm:ss"; the completion date takes the picked day when one
		// was chosen. The startsWith("2") test below only rejects an empty or malformed result.
		String finishDate=completeTime!=null?completeTime+DateUtils.longToDate(System.currentTimeMillis(), " HH:mm:ss"):DateUtils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		String common=etCommont.getText().toString();
		String feedbackDate=DateUtils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		
		if(!TextUtils.isEmpty(finishDate) && finishDate.startsWith("2")){
			// An empty description stops submission with a toast, and nothing is sent.
			if(!TextUtils.isEmpty(common)){
				String uid=XTApplication.sp.getString(ConstantsValues.UID, "");
				final		TASK_FEEDBACK feedBack=new TASK_FEEDBACK();
				feedBack.setCompletedate(finishDate);
				// The next setFeedbackdate overwrites this value, so the stored feedback date is
				// the submission time while the completion date keeps the picked day.
				feedBack.setFeedbackdate(finishDate);
				feedBack.setContent(common);
				feedBack.setFeedbackdate(feedbackDate);
				feedBack.setTaskId(taskId);
				feedBack.setRealname(XTApplication.sp.getString("realname", ""));
				feedBack.setUid(uid);
				
				final List<TASK_COMPLETE_ACCESSORY> feedbackAccessUploadList=new ArrayList<TASK_COMPLETE_ACCESSORY>();
				// Only images whose getUid() is non-empty are sent, with the uid as the accessory
				// URL and the file path as the local copy.
				for(TaskAddImageView taiv:taivList){
					if(!TextUtils.isEmpty(taiv.getUid())){
						TASK_COMPLETE_ACCESSORY acc=new TASK_COMPLETE_ACCESSORY();
						acc.setAccessoryLocal(taiv.getFilepath());
						acc.setAccessoryUrl(taiv.getUid());
						feedbackAccessUploadList.add(acc);
					}
				}
				HttpTaskFeedback taskFeedback=new HttpTaskFeedback(feedBack, feedbackAccessUploadList);
				// The wait dialog is closed in onUpdateUi.
				context.showWaitDialog();
				OkHttpUtil.post(taskFeedback, new OkHttpUtil.HttpCallback(){

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Log.e("onResponse", "taskAssign:"+response);
						JSONObject object=null;
						try{
							object = JSON.parseObject(response);
						}catch(Exception e){
							e.printStackTrace();
							onFail("服务端返回数据结构错误");
							return;
						}
						boolean success=object.getBooleanValue("success");
						
						if(success){
							// Local records change only on a reported success: the task's first
							// assignment row is marked status 3 and saved, then the feedback and
							// each attachment stamped with taskId are inserted. getAssignTaskById
							// must return at least one row here.
							List<TASK_SCHEDULEASSIGN>assigns=DaoSession.getInstance(context).getTASK_SCHEDULEASSIGNDao().getAssignTaskById(taskId);
							assigns.get(0).setStatus("3");
							DaoSession.getInstance(context).getTASK_SCHEDULEASSIGNDao().insertOrReplace(assigns.get(0));
							DaoSession.getInstance(context).getTASK_FEEDBACKDao().insert(feedBack);
							for(TASK_COMPLETE_ACCESSORY acc:feedbackAccessUploadList){
								acc.setTaskId(taskId);
								DaoSession.getInstance(context).getTASK_COMPLETE_ACCESSORYDao().insert(acc);
							}
						}
					}
					@Override
					public void onFail(String response) {
						super.onFail(response);
					}

					@Override
					public void onUpdateUi(boolean success, String response) {
						// On success the screen shows a toast and closes the activity; otherwise
						// the response text is shown through setNofity.
						context.dismissWaitDialog();
						if(success){
							ToastUtils.showToast("反馈成功");
							context.finish();
						}else{
							context.setNofity(response);
						}
					}
					
				});
			}else{
				ToastUtils.showToast("完成情况说明不能为空");
			}
		}else{
			ToastUtils.showToast("请选择完成日期");
		}
	}
	/**
	 * Linear search for an exact path match, returning null when none matches; filePath must not
	 * be null because equals is called on it.
	 */
	private TaskAddImageView getAccessoryByFilePath(String filePath){
		for(TaskAddImageView taiv:taivList){
			if(filePath.equals(taiv.getFilepath())){
				return taiv;
			}
		}
		return null;
	}
	@Override
	public void addImagePath(final String filePath) {
		TaskAddImageView Ca=getAccessoryByFilePath(filePath);
		// Adding a path that is already present does nothing.
		if(Ca==null){
			TaskAddImageView taiv = new TaskAddImageView(context);
			taiv.addImagePath(filePath);
			taiv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT ,1));
			taivList.add(taiv);
			llAddImg.addView(taiv,0);
			// The fourth image hides the add button, which caps a session at four images.
			if(taivList.size()>=4){
				ivAddImg.setVisibility(View.GONE);
			}
			taiv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent=new Intent(context,PreviewActivity.class);
					mIntent.putExtra("mediaType", 3);
					mIntent.putExtra("filePath", filePath);
					context.startActivity(mIntent);
				}
			});
			// The +1 keeps a slot for the add button: one image gives weight 2, three give 0, and
			// four give -1, which is clamped to 0 once the button is hidden.
			int black=4-(taivList.size()+1);
			if(black<=0){
				black=0;
			}
			blackView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,black));
		}
	}
	private String getUrl(String fileId){
		String url=XTApplication.sp.getString(ConstantsValues.TELECOM_ADDRESS, "");
		Log.e("oos", "oosUrl:"+url);
		// Keeps the configured address up to, but not including, its last '/' and appends the
		// download query with the file id, so base a/b/c becomes
		// a/b/file.htm?method=downloadFile&videoFileId= plus the id. An address without '/' makes
		// substring throw.
		String uploadUrl=url.substring(0,url.lastIndexOf("/"))+"/file.htm?method=downloadFile&videoFileId="+fileId;
		return uploadUrl;
	}
}
