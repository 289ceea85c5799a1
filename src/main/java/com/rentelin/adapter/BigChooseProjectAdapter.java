/*
 * Shows one row per ProjectSimpleInfoPage, which is a project category, and places a nested
 * RecyclerView in each row that lists that page's projects through a SmallChooseProjectAdapter.
 * Focus type, focus list and click listener are kept in static fields. ProjectBigViewHolder reads
 * them when it is created, so they must be set before the list first lays out its rows. onBind
 * sizes each nested list to its project count and passes it the page's projects and the current
 * focus list.
 */
package com.rentelin.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.adapter.decoration.DividerDecoration;
import com.rentelin.domain.FocusProjectInfo;
import com.rentelin.domain.ProjectSimpleInfoPage;
import com.rentelin.util.DeviceUtil;
import com.rentelin.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 大的RecyclerView的adapter，适配大的View布局
 */
public class BigChooseProjectAdapter extends HeaderFooterAdapter<ProjectSimpleInfoPage> {

    private LayoutInflater mInflater;

    /**
     * This is static and reassigned in every ProjectBigViewHolder constructor, so it holds the
     * small adapter of the most recently created holder. onBind uses each holder's own adapter.
     */
    private static SmallChooseProjectAdapter mSmallChooseProjectAdapter;
    private static BaseAdapter.OnProjectItemClickListener mOnProjectItemClickListener;
    private static int focusType = 0;
    /**
     * The constructor resets this to 0, so call it after creating the adapter and before any
     * holder is created.
     */
    public static void setFocusType(int type){
        focusType = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout params on the XML root are not applied to
        // the row.
        View itemView = mInflater.inflate(R.layout.activity_choose_project_item_b, null);
        return new ProjectBigViewHolder(itemView);
    }

    public BigChooseProjectAdapter(Context mContext, List<ProjectSimpleInfoPage> mList) {
        super(mContext, mList);

        focusType = 0;
        mInflater = LayoutInflater.from(mContext);

    }

    /**
     * Static, so it is shared by all instances and read by holder constructors that have no
     * adapter reference.
     */
    static List<FocusProjectInfo> focusList;

    public void setFocus(List<FocusProjectInfo> list) {
        focusList = list;
        // Each row's small adapter takes the new list when it is bound again.
        notifyDataSetChanged();
    }

    /**
     * Linear scan of the focus list. It returns false when the list is null or projectId is empty,
     * and true on the first focus entry whose projectId equals it.
     */
    public boolean isFocus(String projectId) {
        if (focusList != null) {
            for (FocusProjectInfo focus : focusList) {
                if (!TextUtils.isEmpty(projectId) && projectId.equals(focus.projectId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setOnProjectItemClickListener(BaseAdapter.OnProjectItemClickListener listener) {
        // Stored statically and read only when a holder is built, so holders made before this call
        // keep the old listener.
        mOnProjectItemClickListener = listener;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int realPosition) {
        ProjectBigViewHolder bigProjectViewHolder = (ProjectBigViewHolder) holder;
        ProjectSimpleInfoPage projectSimpleInfoPage = getDataByPosition(realPosition);
        MyLogger.hLog().i("position:" + realPosition);
        // Type 0 shows the construction-project label and icon; any other value shows the
        // municipal-project one.
        if (projectSimpleInfoPage.type == 0) {
            bigProjectViewHolder.mProjectTypeNameTv.setText("建设项目");
            bigProjectViewHolder.mProjectTypeNameTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.build_project), null, null, null);
        } else {
            bigProjectViewHolder.mProjectTypeNameTv.setText("市政项目");
            bigProjectViewHolder.mProjectTypeNameTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.city_project), null, null, null);
        }
        // 得到小的recyclerview所在的布局设置
        ViewGroup.LayoutParams mSmallRecyclerViewLayoutParams = bigProjectViewHolder.mSmallRecyclerView.getLayoutParams();
        // 每个小的recyclerview的高度为50dp
        int coverHeight = projectSimpleInfoPage.project.size() * 50;
        // 设置小的view的高度
        mSmallRecyclerViewLayoutParams.height = DeviceUtil.dip2px(mContext, coverHeight);
        bigProjectViewHolder.mSmallRecyclerView.setLayoutParams(mSmallRecyclerViewLayoutParams);
        // 设置小的项目列表adapter数据
        SmallChooseProjectAdapter smallAdapter = (SmallChooseProjectAdapter) bigProjectViewHolder.mSmallRecyclerView.getAdapter();
        // The focus list is set before the data so the items are bound with the current focus
        // state.
        smallAdapter.setFocusList(focusList);
        smallAdapter.setDatas(projectSimpleInfoPage.project, -101);
    }


    public static class ProjectBigViewHolder extends RecyclerView.ViewHolder {

        TextView mProjectTypeNameTv;
        // 每一种项目类型的项目列表
        RecyclerView mSmallRecyclerView;

        /**
         * Runs once per recycled holder, so the decoration, animator, adapter and layout manager
         * are not added again on each bind.
         */
        public ProjectBigViewHolder(View itemView) {
            super(itemView);
            mProjectTypeNameTv = (TextView) itemView.findViewById(R.id.project_type_name_tv);
            mSmallRecyclerView = (RecyclerView) itemView.findViewById(R.id.small_recycler_view);
            // 设置每个item的分割线
            DividerDecoration decoration = new DividerDecoration();
            decoration.setSpacing(DeviceUtil.dip2px(itemView.getContext(), 2.0));
            decoration.setColor(itemView.getContext().getResources().getColor(R.color.line_color));

            mSmallRecyclerView.addItemDecoration(decoration);
            mSmallRecyclerView.setItemAnimator(new DefaultItemAnimator());

            // 小的recyclerview的数据
            mSmallChooseProjectAdapter = new SmallChooseProjectAdapter(itemView.getContext(), new ArrayList<>());
            // focusType is read once here; changing it later does not affect holders that already
            // exist.
            mSmallChooseProjectAdapter.setType(focusType);
            if(focusType ==1){
                mSmallChooseProjectAdapter.setFocusList(focusList);
            }
            mSmallRecyclerView.setAdapter(mSmallChooseProjectAdapter);

            LinearLayoutManager linearLayoutManager =
                    new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            mSmallRecyclerView.setLayoutManager(linearLayoutManager);

            // 设置项目点击监听
            mSmallChooseProjectAdapter.setOnProjectItemClickListener(mOnProjectItemClickListener);
        }
    }


}
