/*
 * Tracks the last visible adapter position while scrolling and calls onLoadMore when scrolling
 * stops with that position on the final item. onScrolled updates the position and reports
 * direction, and onScrollStateChanged reads it. Subclasses override the three empty hooks.
 */
package com.rentelin.interf;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.rentelin.adapter.HeaderFooterAdapter;

/**
 * 滚动监听，加载更多
 *
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

	public static final int UP = 0;
	public static final int DOWN = 1;

	/**
	 * Set by the latest onScrolled and starts at 0, so a one-item list counts as already at its
	 * end (0 + 1 == 1).
	 */
	private int mLastVisibleItem;

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();

		// With an adapter that has a header, only the load-more check runs, and the method returns
		// before onScrollIdle.
		if (adapter instanceof HeaderFooterAdapter) {
			HeaderFooterAdapter headerFooterAdapter = (HeaderFooterAdapter) adapter;
			if (headerFooterAdapter.hasHeader()) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					if (mLastVisibleItem + 1 == adapter.getItemCount()) {
						onLoadMore();
					}
				}
				return;
			}
		}

		if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			// Example: with 20 items and position 19 visible, 19 + 1 == 20, so onLoadMore fires.
			if (mLastVisibleItem + 1 == adapter.getItemCount()) {
				onLoadMore();
			}
		}
		if (newState == android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE) {
			onScrollIdle(mLastVisibleItem);
		}
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// Moves within ±2 pixels report no direction.
		if (dy < -2) {
			scrollDirection(UP);
		} else if (dy > 2) {
			scrollDirection(DOWN);
		}
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager _layoutManager = (LinearLayoutManager) layoutManager;
			mLastVisibleItem = _layoutManager.findLastVisibleItemPosition();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager staaggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
			// Takes the last entry of the completely visible positions for each span; an empty
			// array keeps the old value.
			int[] out = staaggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(null);
			if (out != null && out.length > 0)
				mLastVisibleItem = out[out.length - 1];
		}
	}

	public void onLoadMore() {}

	public void scrollDirection(int direction) { }

	public void onScrollIdle(int lastIndex) { }
}
