/*
 * A ListView that measures tall enough to show every row, for use inside a ScrollView.
 */
package com.almelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的列表:按全部内容的高度测量,所有行都显示出来
 */
public class My_ListView extends ListView {

	public My_ListView(Context context) {
		super(context);
	}

	public My_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public My_ListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// ListView's AT_MOST measuring sums the heights of its children up to the bound, and this
		// bound is never reached.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
