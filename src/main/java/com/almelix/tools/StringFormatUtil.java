/*
 * Builds a SpannableStringBuilder of wholeStr in which the first occurrence of highlightStr takes
 * a color resource. fillColor must run before getResult, which otherwise returns null.
 */
package com.almelix.tools;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

/**
 * 把一段文字中的指定部分显示成另一种颜色
 */
public class StringFormatUtil {

	private Context context;
	private String wholeStr;
	private String highlightStr;
	private int color;
	private SpannableStringBuilder spBuilder;

	/**
	 * @param color 颜色资源id
	 */
	public StringFormatUtil(Context context, String wholeStr, String highlightStr, int color) {
		this.context = context;
		this.wholeStr = wholeStr;
		this.highlightStr = highlightStr;
		this.color = color;
	}

	public StringFormatUtil fillColor() {
		spBuilder = new SpannableStringBuilder(wholeStr);
		// Only the first match is colored. For wholeStr "3 of 3" and highlightStr "3", start is 0
		// and the span covers [0, 1). With no match the text stays plain.
		int start = wholeStr.indexOf(highlightStr);
		if (start >= 0) {
			spBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)),
					start, start + highlightStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return this;
	}

	public SpannableStringBuilder getResult() {
		return spBuilder;
	}
}
