/*
 * Shows one project's details, loaded by id, and lets the user follow or unfollow it, expand its
 * introduction, and open playback for it. onCreate binds the views, then bindView reads
 * "projectId" from the launching intent and posts it with the stored uid to
 * /Project/getProjectById. The callback parses the reply into projectDetailInfo, which then drives
 * the text views and the follow button. A follow click flips the button and projectDetailInfo at
 * once, before the add or delete request is sent. That request's callback confirms the new state
 * and updates the project cache, or restores the old state and shows a toast.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.ProjectDetailInfo;
import com.rentelin.http.HttpAddFocusProject;
import com.rentelin.http.HttpDeleteFocusProject;
import com.rentelin.util.DateUtils;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;

import java.util.HashMap;

/*
 * 项目详情界面
 */
public class ProjectDetailActivity extends MyBaseActivity {
    /**
     * Taken from the "projectId" intent extra in bindView; null or empty means no detail request
     * is made.
     */
    private String projectId;//项目ID
    private TextView mProjectNameTv, mProjectLocalTv, mSuperUnitTv, mSuperManagerTv, mBuildStartTimeTv //开工时间
            , mBuildCompleteTimeTv//竣工时间
            , mProjectManagerTv// 项目经理
            , mLookAllTv//项目介绍显示全部按钮
            , mProjectInfoTv
            , mFocusProjectTv//关注按钮
            , mPlayTv;
    /**
     * Values of ProjectDetailInfo.isAttention: any value other than ATTENTION is shown and treated
     * as not followed.
     */
    public static final int NO_ATTENTION = 0;
    public static final int ATTENTION = 1;
    
    private RelativeLayout mLookAllRl;
    /**
     * Sent as the type argument of both follow requests, marking the followed item as a project.
     */
    public static final String PROJECT_TYPE = "0"; //类型 0:项目
	/**
	 * Null until the detail request's onResponse parses a reply; the follow button does nothing
	 * while it is null, and both follow callbacks write into it.
	 */
	private ProjectDetailInfo projectDetailInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_descr);
        initView();
        bindView();
    }

    private void initView(){
        initTop();
        mProjectNameTv = (TextView)this.findViewById(R.id.tv_project_name);
        mProjectLocalTv = (TextView)this.findViewById(R.id.tv_project_local);
        mSuperUnitTv = (TextView)this.findViewById(R.id.tv_super_unit);
        mSuperManagerTv = (TextView)this.findViewById(R.id.tv_super_manager);
        mBuildStartTimeTv = (TextView)this.findViewById(R.id.tv_build_start_time);
        mBuildCompleteTimeTv = (TextView)this.findViewById(R.id.tv_build_complete_time);
        mProjectManagerTv = (TextView)this.findViewById(R.id.tv_project_manager);
        mLookAllRl = (RelativeLayout)this.findViewById(R.id.rl_look_all);
        mLookAllTv = (TextView)this.findViewById(R.id.tv_look_all);
        mProjectInfoTv = (TextView)this.findViewById(R.id.tv_project_info);
        mFocusProjectTv = (TextView)this.findViewById(R.id.tv_focus_project) ;
        mPlayTv = (TextView)this.findViewById(R.id.tv_play);
        
        //项目简介超过2行时折叠为2行，并显示“查看全部”按钮
        ViewTreeObserver vto = mProjectInfoTv.getViewTreeObserver();
        // Runs before every draw of the tree. The isDraw flag limits the line-count check to the
        // first draw, and returning true lets every draw go ahead, since the listener is never
        // removed.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if(isDraw){
                    isDraw = false;
                    int projectInfolineCount =mProjectInfoTv.getLineCount();
                    // More than two lines: clamp to two with a trailing ellipsis and show the
                    // expand control; otherwise hide the control.
                    if (projectInfolineCount > 2) {
                        mProjectInfoTv.setMaxLines(2);
                        mProjectInfoTv.setEllipsize(TextUtils.TruncateAt.END);
                        mLookAllTv.setVisibility(View.VISIBLE);
                    } else {
                        mLookAllTv.setVisibility(View.GONE);
                    }
                    System.out.println("projectInfolineCount:"+projectInfolineCount);
                }
                return true;
            }
        });
        
    }
    
    @Override
    protected void initTop() {
        super.initTop();
        setTopTitle(R.string.project_detail);
        setLeftImage(R.drawable.back);
    }
    
    /**
     * Cleared on the first pre-draw pass so the introduction is measured only once.
     */
    boolean isDraw = true;
    
    private void bindView(){
        projectId = this.getIntent().getStringExtra("projectId");
        mFocusProjectTv.setOnClickListener(this);
        mLookAllRl.setOnClickListener(this);
        mPlayTv.setOnClickListener(this);
        
        // With no id the screen keeps its layout defaults and the follow button stays inert.
        if(projectId!=null&&!TextUtils.isEmpty(projectId)){
        	getProjectById();
        }
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.tv_focus_project://关注
            	// Ignore follow clicks until the project details have arrived.
            	if(projectDetailInfo == null){
            		break;
            	}
            	showWaitDialog();
            	int attention = projectDetailInfo.isAttention;//0表示不关注，1表示关注
                // The button, its text and isAttention change here, before the request is sent.
                // The request callback then sets them again: the same values on success, the
                // previous ones on failure.
                if(attention == ATTENTION){
                	
                	mFocusProjectTv.setSelected(false);
                    mFocusProjectTv.setText(R.string.no_attentioned);
                    projectDetailInfo.isAttention = NO_ATTENTION;
                    // The uid falls back to an empty string when none is stored in preferences.
                    deleteFocusProject(sp.getString(ConstantsValues.UID, "")
                    		,String.valueOf(projectDetailInfo.projectId));
                }else{
                    mFocusProjectTv.setSelected(true);
                    mFocusProjectTv.setText(R.string.attentioned);
                    projectDetailInfo.isAttention = ATTENTION;
                    addFocusProject(sp.getString(ConstantsValues.UID, "")
                    		,String.valueOf(projectDetailInfo.projectId));
                    
                }
                break;
            case R.id.rl_look_all:
                // tooLong starts true, so the first click expands the text to at most 100 lines
                // and shows the info_close icon with the pack_up label. The next click folds it
                // back to two lines with info_open and look_all.
                tooLong = !tooLong;
                if(tooLong){
                    mProjectInfoTv.setMaxLines(2);
                    mLookAllTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.info_open), null);
                    mLookAllTv.setText(R.string.look_all);
                }else{
                    mProjectInfoTv.setMaxLines(100);
                    mLookAllTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.info_close), null);
                    mLookAllTv.setText(R.string.pack_up);
                }
                break;
            case R.id.tv_play:
            	startPlayActivity();
            	break;
        }
    }
    
    /**
     * Sends the unfollow request, then in onUpdateUi dismisses the wait dialog opened by onClick
     * and settles the button state.
     */
    private void deleteFocusProject(String uid,String id){
        HttpDeleteFocusProject httpDeleteFocusProject = new HttpDeleteFocusProject(uid,id,PROJECT_TYPE);
        OkHttpUtil.post(httpDeleteFocusProject,new OkHttpUtil.HttpCallback() {
			
			@Override
			public void onResponse(String response) {
				Log.e("onResponse", "response:"+response);
                try {
                	// Only checks that the reply parses as JSON; a parse failure is passed to
                	// onFail with a structure-error message.
                	JSON.parseObject(response);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    onFail("服务端返回数据结构错误");
                }
			}

			@Override
			public void onUpdateUi(boolean success, String response) {
				dismissWaitDialog();
				if(success){
					mFocusProjectTv.setSelected(false);
	                mFocusProjectTv.setText(R.string.no_attentioned);
	                projectDetailInfo.isAttention = NO_ATTENTION;
	                // The cache is updated only after the server succeeds, never during the change
	                // made on click.
	                ConstantsValues.updateCacheProjectInfo(projectDetailInfo.projectId, projectDetailInfo.isAttention);
				}else{
					// Failure puts back the followed state that onClick cleared and tells the user
					// the unfollow failed.
					mFocusProjectTv.setSelected(true);
	                mFocusProjectTv.setText(R.string.attentioned);
	                projectDetailInfo.isAttention = ATTENTION;
					Toast.makeText(ProjectDetailActivity.this, "取消关注，失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
    }
    
	/**
	 * Mirror of deleteFocusProject: success keeps the followed state and updates the cache,
	 * failure reverts to not followed.
	 */
	private void addFocusProject(String uid,String id){//关注项目
        HttpAddFocusProject httpAddFocusProject = new HttpAddFocusProject(uid,id,PROJECT_TYPE);
        OkHttpUtil.post(httpAddFocusProject,new OkHttpUtil.HttpCallback() {
			
			@Override
			public void onResponse(String response) {
				Log.e("onResponse", "taskAssign:"+response);
                try {
                	JSON.parseObject(response);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    onFail("服务端返回数据结构错误");
                }
			}

			@Override
			public void onUpdateUi(boolean success, String response) {
				System.out.println("success:"+success);
				dismissWaitDialog();
				if(success){
					mFocusProjectTv.setSelected(true);
	                mFocusProjectTv.setText(R.string.attentioned);
	                projectDetailInfo.isAttention = ATTENTION;
	                ConstantsValues.updateCacheProjectInfo(projectDetailInfo.projectId, projectDetailInfo.isAttention);
				}else{
					mFocusProjectTv.setSelected(false);
	                mFocusProjectTv.setText(R.string.no_attentioned);
	                projectDetailInfo.isAttention = NO_ATTENTION;
					Toast.makeText(ProjectDetailActivity.this, "关注，失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
    
    @Override
    protected void clickBack() {
        // Reports RESULT_OK to the calling screen before closing, whether or not anything changed.
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * True while the introduction is folded to two lines; rl_look_all clicks toggle it.
     */
    private boolean tooLong = true;
    
    private void getProjectById() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("projectId", projectId);
        // Reads the uid from the application-wide preferences, defaulting to an empty string.
        params.put("uid", XTApplication.sp.getString(ConstantsValues.UID, ""));
        String getProjectLocalUrl = ConstantsValues.getHttpUrl("/Project/getProjectById");

        OkHttpUtil.post(getProjectLocalUrl, params, getProjectByIdCallback);
    }

    /**
     * onResponse only parses and stores the reply, and onUpdateUi only reads projectDetailInfo to
     * fill the views.
     */
    OkHttpUtil.HttpCallback getProjectByIdCallback = new OkHttpUtil.HttpCallback() {

        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("response:" + response);
            projectDetailInfo = JsonUtil.parseJsonToProjectDetailInfo(response);
            MyLogger.hLog().i("projectDetailInfo" + projectDetailInfo);
        }

        @Override
        public void onUpdateUi(boolean success, String response) {
            MyLogger.hLog().i("success:" + success);
            // A missing object or a null projectLocal leaves every field at its layout default,
            // including the follow button.
            if(projectDetailInfo!=null&&projectDetailInfo.projectLocal!=null){
            	mProjectNameTv.setText(projectDetailInfo.projectName);
            	mProjectLocalTv.setText(projectDetailInfo.projectLocal);
                mSuperUnitTv.setText(projectDetailInfo.supervistor);
                mSuperManagerTv.setText(projectDetailInfo.supervistorManager);
                mProjectManagerTv.setText(projectDetailInfo.projectManager);
                // Dates arrive as "yyyy-MM-dd HH:mm:ss" and are shown in the "yyyy年MM月dd日" form.
                // An empty value leaves the view unchanged.
                if(!TextUtils.isEmpty(projectDetailInfo.startTime)){
                    String startTimeDate = DateUtils.longToDate(
                            DateUtils.dateToLong(projectDetailInfo.startTime, "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日");
                    mBuildStartTimeTv.setText(startTimeDate);
                }
                if(!TextUtils.isEmpty(projectDetailInfo.endTime)){
                    String endTimeDate = DateUtils.longToDate(
                            DateUtils.dateToLong(projectDetailInfo.endTime, "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日");
                    mBuildCompleteTimeTv.setText(endTimeDate);
                }
                if(projectDetailInfo.isAttention == ATTENTION){
    				mFocusProjectTv.setSelected(true);
                    mFocusProjectTv.setText(R.string.attentioned);
                }else{
                	mFocusProjectTv.setSelected(false);
                    mFocusProjectTv.setText(R.string.no_attentioned);
                }
            }
        }

        @Override
        public void onFail(String msg) {
            // A failed load is only logged; the user sees no message and follow clicks stay
            // ignored.
            MyLogger.hLog().i("请求失败：" + msg);
        }

    };
    
    private void startPlayActivity(){
        Intent intent = new Intent(this,PlayActivity.class);
        // PlayActivity is still opened without an id; the extra is added only when one exists.
        if(!TextUtils.isEmpty(projectId)){
            intent.putExtra("projectId", projectId);
        }
        startActivity(intent);
    }
}
