/*
 * Shows one project card. The constructor inflates gallery_project_item into itself and fills in
 * the name, location, start day, end day and, when weather is present, the temperature from the
 * given FocusProjectInfo. It also wires the detail link, which starts ProjectDetailActivity with
 * the project id passed as a string extra named projectId. setChoice switches the card's inner
 * root between edge-to-edge and a 20-pixel inset.
 */
package com.rentelin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.activity.ProjectDetailActivity;
import com.rentelin.domain.FocusProjectInfo;

public class ProjectView extends RelativeLayout {

	private RelativeLayout convertView;
	private Context context;
	private TextView tvProjectName;
	private TextView tvLocal;
	private TextView tvStart;
	private TextView tvEnd;
	private TextView tvTemp;
	private TextView tvToProject;
	private RelativeLayout rootView;
	private FocusProjectInfo projectInfo; 
	
	/**
	 * Taking an Activity lets the startActivity call below run without FLAG_ACTIVITY_NEW_TASK.
	 */
	public ProjectView(Activity context,FocusProjectInfo projectInfo) {
		super(context);
		this.context = context;
		this.projectInfo = projectInfo;
		// inflate with an attached root returns that root, so this cast yields this view itself.
		convertView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.gallery_project_item, this);
		initView();
	}
	public FocusProjectInfo getProjectInfo(){
		return projectInfo;
	}
	protected void initView() {
		rootView = (RelativeLayout) convertView.findViewById(R.id.root_view);
		tvStart = (TextView)convertView.findViewById(R.id.tv_project_start_time);
		tvEnd = (TextView)convertView.findViewById(R.id.tv_project_start_end);
		tvProjectName = (TextView)convertView.findViewById(R.id.tv_project_name);
		tvToProject = (TextView)convertView.findViewById(R.id.tv_see_desc);
		tvLocal = (TextView)convertView.findViewById(R.id.tv_project_local);
		tvTemp = (TextView)convertView.findViewById(R.id.tv_project_weather);
		
		tvToProject.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context,ProjectDetailActivity.class);
				// The id is sent as a String, so the receiver must read it with getStringExtra.
				mIntent.putExtra("projectId", String.valueOf(projectInfo.projectId));
				context.startActivity(mIntent);
			}
		});
		tvProjectName.setText(projectInfo.projectName);
		tvLocal.setText(projectInfo.projectLocal);

		tvStart.setText(projectInfo.getStartDay());
		tvEnd.setText(projectInfo.getEndDay());

		// Without weather data, the temperature view keeps its layout text.
		if(projectInfo.weather != null){
			tvTemp.setText(projectInfo.weather.getTemper());
		}
	}

	public void setChoice(boolean isChoice){
		// LayoutParams here resolves to RelativeLayout.LayoutParams, so the cast holds only while
		// rootView's parent is a RelativeLayout.
		LayoutParams params = (LayoutParams) rootView.getLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		if(isChoice){
			params.leftMargin = 0;
			params.rightMargin = 0;
			params.topMargin = 0;
			params.bottomMargin = 0;
			rootView.setLayoutParams(params);

		}else{
			
			// Margins are in pixels, not density-independent units.
			params.leftMargin = 20;
			params.rightMargin = 20;
			params.topMargin = 20;
			params.bottomMargin = 20;
			rootView.setLayoutParams(params);
		}
	}

}
