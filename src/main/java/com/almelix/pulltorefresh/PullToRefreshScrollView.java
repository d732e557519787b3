/*
 * A ScrollView version of the pull-to-refresh layout, whose content the caller adds to the inner
 * ScrollView. It is at the top when its scrollY is 0 and at the bottom when it has scrolled
 * through its first child's full height. Scrolling down into the bottom also reports to the base
 * class, so automatic loading can start without a pull.
 */
package com.almelix.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新、上拉加载更多的ScrollView(里面的内容由调用者addView)
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				// Only downward scrolls that end at the bottom report, so bouncing up from the
				// bottom does not request another load.
				if (t > oldt && isReadyForPullUp()) {
					onScrolledToBottom();
				}
			}
		};
	}

	@Override
	protected boolean isReadyForPullDown() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		View child = mRefreshableView.getChildAt(0);
		// With no child there is nothing to scroll, so the view counts as at the bottom. For
		// example, a 1500 px child in a 600 px view is at the bottom once scrollY reaches 900.
		return child == null
				|| mRefreshableView.getScrollY() >= child.getHeight() - mRefreshableView.getHeight();
	}
}
