/*
 * Adds to ViewPager's touch handling without consuming anything itself. Every event still reaches
 * super.onTouchEvent, so paging works. The position recorded on ACTION_DOWN decides whether a
 * horizontal move stops parents from intercepting and whether the release counts as a tap.
 */
package com.almelix.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 轮播图用的ViewPager:点一下(按下到抬起没有拖动)通知OnSingleTouchListener;
 * 横向拖动时不让外层的滚动视图拦截
 */
public class My_ViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private OnSingleTouchListener onSingleTouchListener;
	private float downX;
	private float downY;
	private int touchSlop;

	public My_ViewPager(Context context) {
		this(context, null);
	}

	public My_ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// These are computed before the switch, so on ACTION_DOWN they hold the previous gesture's
		// offsets and are not read.
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (dx > dy) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Both offsets must stay under the scaled touch slop, so a swipe never counts as a
			// tap.
			if (dx < touchSlop && dy < touchSlop && onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
