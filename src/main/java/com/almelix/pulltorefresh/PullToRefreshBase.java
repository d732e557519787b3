/*
 * A vertical LinearLayout that stacks a header, the refreshable view and a footer. Negative
 * padding hides the header and footer, and the whole layout is scrolled to reveal them: negative
 * scrollY shows the header, positive shows the footer. Touch handling moves scrollY and updates
 * each end's state (RESET → PULL_TO_REFRESH → RELEASE_TO_REFRESH → REFRESHING). Releasing in the
 * ready state starts refreshing or loading and calls the listener. The caller must then call
 * onPullDownRefreshComplete or onPullUpRefreshComplete to scroll back.
 */
package com.almelix.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almelix.patient.R;

/**
 * 下拉刷新、上拉加载更多。头部(pull_to_refresh_header)、可刷新的视图、底部(pull_to_load_footer)
 * 竖排,头部和底部用负的内边距藏在外面,拉动时滚动整个控件把它们露出来;松手时拉过头部(底部)的
 * 高度就开始刷新(加载),直到调用onPullDownRefreshComplete(onPullUpRefreshComplete)
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		/** 下拉刷新 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉加载更多 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	// 头部、底部的状态
	private static final int RESET = 0;
	/**
	 * The end is revealed but not past its own height; releasing now snaps back.
	 */
	private static final int PULL_TO_REFRESH = 1;
	/**
	 * Pulled past the end's height; releasing now starts the refresh or load.
	 */
	private static final int RELEASE_TO_REFRESH = 2;
	/**
	 * Busy. Touch moves no longer change the state, and resetScroll holds the end in view until
	 * the complete call.
	 */
	private static final int REFRESHING = 3;
	// 手指移动的距离除以它是拉动的距离
	private static final float OFFSET_RADIO = 2.5f;

	/**
	 * Package-visible so subclasses can query their own view in the isReady checks.
	 */
	T mRefreshableView;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderProgress;
	private TextView mFooterHint;
	private View mFooterProgress;
	/**
	 * Also the threshold for RELEASE_TO_REFRESH and the scroll distance that keeps the header in
	 * view while refreshing.
	 */
	private int mHeaderHeight;
	private int mFooterHeight;
	private int mHeaderState = RESET;
	private int mFooterState = RESET;
	/**
	 * Governs pulling up by touch. Automatic loading at the bottom is governed separately by
	 * mScrollLoadEnabled.
	 */
	private boolean mPullLoadEnabled;
	private boolean mScrollLoadEnabled;
	private boolean mIsBeingDragged;
	private float mLastMotionY;
	private int mTouchSlop;
	/**
	 * The single running scroll animation, replaced by each smoothScrollTo; it is null until the
	 * first one.
	 */
	private ValueAnimator mScroller;
	private OnRefreshListener<T> mRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		View footer = inflater.inflate(R.layout.pull_to_load_footer, this, false);
		mHeaderHint = (TextView) header.findViewById(R.id.pull_to_refresh_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.pull_to_refresh_header_time);
		mHeaderProgress = header.findViewById(R.id.pull_to_refresh_header_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.pull_to_load_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.pull_to_load_footer_progressbar);
		// The subclass factory runs inside the base constructor, so it must not rely on fields the
		// subclass initialises itself.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(header);
		// A zero height with weight 1 makes the refreshable view fill whatever space the header
		// and footer leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer);
		// The heights are read from the layout params, so both layouts need an exact height for
		// the hiding padding and the thresholds to match them.
		mHeaderHeight = header.getLayoutParams().height;
		mFooterHeight = footer.getLayoutParams().height;
		setPadding(0, -mHeaderHeight, 0, -mFooterHeight);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的视图已在顶部,可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新的视图已在底部,可以上拉 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/** 上拉加载更多 */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/** 滚动到底部时自动加载更多 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	/** 头部显示的最后更新时间,空时不显示 */
	public void setLastUpdatedLabel(CharSequence label) {
		// The label is appended to the resource prefix; a null or empty label hides the line
		// instead.
		mHeaderTime.setText(getResources().getString(R.string.pull_to_refresh_header_last_time) + label);
		mHeaderTime.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
	}

	/** 下拉刷新结束;没在刷新时什么也不做 */
	public void onPullDownRefreshComplete() {
		if (mHeaderState == REFRESHING) {
			setHeaderState(RESET);
			resetScroll();
		}
	}

	/** 上拉加载结束;没在加载时什么也不做 */
	public void onPullUpRefreshComplete() {
		if (mFooterState == REFRESHING) {
			setFooterState(RESET);
			resetScroll();
		}
	}

	/** delayMillis后显示头部并开始下拉刷新 */
	public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh that is already running is not restarted; when several calls are
				// queued, only the first one starts it.
				if (mHeaderState != REFRESHING) {
					startRefreshing();
					if (!smoothScroll) {
						// end() jumps the animation started by startRefreshing straight to its
						// final value, so the header appears at once.
						mScroller.end();
					}
				}
			}
		}, delayMillis);
	}

	/** 滚动到底部时调用:允许滚动加载且没在刷新、加载时开始加载更多 */
	void onScrolledToBottom() {
		// Does nothing while the footer is in any non-RESET state or the header is refreshing, so
		// repeated bottom scroll events start just one load.
		if (mScrollLoadEnabled && mFooterState == RESET && mHeaderState != REFRESHING) {
			startLoading();
		}
	}

	private void startRefreshing() {
		setHeaderState(REFRESHING);
		smoothScrollTo(-mHeaderHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void startLoading() {
		setFooterState(REFRESHING);
		smoothScrollTo(mFooterHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionY = ev.getY();
			mIsBeingDragged = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
			float deltaY = ev.getY() - mLastMotionY;
			if (Math.abs(deltaY) > mTouchSlop) {
				mLastMotionY = ev.getY();
				// Once the move passes the touch slop, the gesture is taken over if an end is
				// already partly shown, or if it pulls away from an edge the content has reached.
				// Pulling up also needs mPullLoadEnabled.
				mIsBeingDragged = getScrollY() != 0 || (deltaY > 0 && isReadyForPullDown())
						|| (deltaY < 0 && mPullLoadEnabled && isReadyForPullUp());
			}
		}
		// Returning true steals the rest of the gesture from the child and routes it to
		// onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The finger distance is divided by 2.5. For example, 150 px of movement scrolls 60
			// px, so with a 60 px header the finger must travel more than 150 px before release
			// refreshes.
			float deltaY = (ev.getY() - mLastMotionY) / OFFSET_RADIO;
			mLastMotionY = ev.getY();
			if (getScrollY() < 0 || (getScrollY() == 0 && deltaY > 0 && isReadyForPullDown())) {
				// Clamped at 0, so dragging back up past the start stops there and cannot reveal
				// the footer in the same step.
				scrollTo(0, Math.min(0, getScrollY() - (int) deltaY));
				if (mHeaderState != REFRESHING) {
					// The header reaches RELEASE_TO_REFRESH only when more than its full height is
					// showing.
					setHeaderState(-getScrollY() > mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				}
			} else if (mPullLoadEnabled && (getScrollY() > 0 || (deltaY < 0 && isReadyForPullUp()))) {
				scrollTo(0, Math.max(0, getScrollY() - (int) deltaY));
				if (mFooterState != REFRESHING) {
					setFooterState(getScrollY() > mFooterHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// The header is checked first; if it is ready, the footer's state is left as it is.
			if (mHeaderState == RELEASE_TO_REFRESH) {
				startRefreshing();
			} else if (mFooterState == RELEASE_TO_REFRESH) {
				startLoading();
			} else {
				if (mHeaderState == PULL_TO_REFRESH) {
					setHeaderState(RESET);
				}
				if (mFooterState == PULL_TO_REFRESH) {
					setFooterState(RESET);
				}
				// Nothing was ready, so any partly pulled end goes back to RESET and the scroll
				// returns to the nearest busy position, or to 0.
				resetScroll();
			}
			return true;
		}
		return false;
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		showState(mHeaderHint, mHeaderProgress, state, R.string.pull_to_refresh_header_hint_normal,
				R.string.pull_to_refresh_header_hint_ready);
	}

	private void setFooterState(int state) {
		mFooterState = state;
		showState(mFooterHint, mFooterProgress, state, R.string.pull_to_refresh_header_hint_normal2,
				R.string.pull_to_refresh_footer_hint_ready);
	}

	private static void showState(TextView hint, View progress, int state, int normal, int ready) {
		progress.setVisibility(state == REFRESHING ? VISIBLE : INVISIBLE);
		// The loading text is the same for both ends; only the normal and ready texts are passed
		// in per end.
		hint.setText(state == REFRESHING ? R.string.pull_to_refresh_header_hint_loading
				: state == RELEASE_TO_REFRESH ? ready : normal);
	}

	// 回到正在刷新(加载)时露出头部(底部)的位置,都没在进行时回到原位
	private void resetScroll() {
		// The header takes priority when both ends are busy.
		smoothScrollTo(mHeaderState == REFRESHING ? -mHeaderHeight
				: mFooterState == REFRESHING ? mFooterHeight : 0);
	}

	private void smoothScrollTo(int y) {
		if (mScroller != null) {
			// Cancelling first stops an earlier animation from fighting the new one over scrollY.
			mScroller.cancel();
		}
		mScroller = ValueAnimator.ofInt(getScrollY(), y).setDuration(150);
		mScroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScroller.start();
	}
}
