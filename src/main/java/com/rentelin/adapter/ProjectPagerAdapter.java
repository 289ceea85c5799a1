/*
 * Serves a list of ready-made page views to a ViewPager. Each view itself is the page key, and it
 * is added to or removed from the container as pages come and go.
 */
package com.rentelin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页关注项目的ViewPager，每页是一个现成的View（ProjectView或无关注时的图片）
 */
public class ProjectPagerAdapter extends PagerAdapter {
    private List<View> views;

    /**
     * @param views 可为null，之后用 setData 设置
     */
    public ProjectPagerAdapter(Fragment fragment, List<View> views) {
        this.views = views;
    }

    public void setData(List<View> views) {
        this.views = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so a view still attached elsewhere is detached first,
        // or addView would throw.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 数据变化后重新生成全部页面
     */
    @Override
    public int getItemPosition(Object object) {
        // ViewPager would otherwise keep existing pages in place after notifyDataSetChanged.
        // Returning POSITION_NONE is what makes setData show on pages already visible.
        return POSITION_NONE;
    }
}
