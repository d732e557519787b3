/*
 * Month grid drawn on a 7×7 layout: row 0 holds the weekday names starting on Sunday, and rows 1–6
 * hold the days. The single calendar field is both the month shown and the source of every cell's
 * Date. The month buttons, onDraw and onTouchEvent all read it, and taps map back through the same
 * offset arithmetic used for drawing.
 */
package com.almelix.view;

import java.util.Calendar;
import java.util.Date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 日历:按月画出日期格子(第一行是星期),点一天通知OnItemClickListener。
 * 单选时起止日期都是点的那天;selectMore时第二次点的是终止日期
 */
public class CalendarView extends View {

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	// 显示的月份,日为今天的日,时间为零点
	private Calendar calendar = Calendar.getInstance();
	private Date today;
	// 起始日期:不能翻到它之前的月份
	private Calendar minMonth;
	private boolean selectMore;
	private Date selectedStartDate;
	private Date selectedEndDate;
	private Date downDate;
	private OnItemClickListener onItemClickListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Zeroing the time makes the Dates of cells comparable with equals, so today matches
		// exactly one cell.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		today = calendar.getTime();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	/**
	 * 设置起始日期
	 */
	public void setCalendarData(Date date) {
		minMonth = Calendar.getInstance();
		minMonth.setTime(date);
	}

	/**
	 * 显示的年-月-日,如"2015-7-18"
	 */
	public String getYearAndmonth() {
		return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	public String clickLeftMonth() {
		// monthIndex folds year and month into one number (2015-07 gives 2015*12+6), so the check
		// also works across year ends. With no start date set, the view pages back freely.
		if (minMonth == null || monthIndex(calendar) > monthIndex(minMonth)) {
			calendar.add(Calendar.MONTH, -1);
			invalidate();
		}
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		// Calendar.add clamps the day: from January 31 the view shows February 28 or 29 and keeps
		// that day from then on.
		calendar.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private static int monthIndex(Calendar c) {
		return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
	}

	// 本月1号前面空着的格子数
	private int offset() {
		Calendar first = (Calendar) calendar.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK is 1 for Sunday, which matches the first WEEK column; a month that starts on
		// a Wednesday gets offset 3.
		return first.get(Calendar.DAY_OF_WEEK) - 1;
	}

	private Date dayOfMonth(int day) {
		Calendar c = (Calendar) calendar.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		return c.getTime();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() / 7f;
		float h = getHeight() / 7f;
		paint.setTextSize(h / 3);
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], w * i + w / 2, h / 2 + h / 9, paint);
		}
		int offset = offset();
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; d++) {
			Date date = dayOfMonth(d);
			float x = w * ((offset + d - 1) % 7);
			// The cell index offset+d-1 gives the column by modulo and the row by division. With
			// offset 3, day 1 sits at column 3, row 1, and day 5 at column 0, row 2.
			float y = h * (1 + (offset + d - 1) / 7);
			// Both ends are inclusive. onTouchEvent always sets selectedEndDate together with
			// selectedStartDate, so it is non-null here.
			if (selectedStartDate != null && !date.before(selectedStartDate)
					&& !date.after(selectedEndDate)) {
				paint.setColor(0xFF6FB7E9);
				canvas.drawRect(x, y, x + w, y + h, paint);
			}
			paint.setColor(date.equals(today) ? Color.RED : Color.BLACK);
			canvas.drawText(String.valueOf(d), x + w / 2, y + h / 2 + h / 9, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int col = (int) (event.getX() * 7 / getWidth());
			int row = (int) (event.getY() * 7 / getHeight()) - 1;
			// This inverts the drawing formula: with offset 3, a tap in day row 0, column 3 is day
			// 1. Cells before the 1st or after the last day give out-of-range values and are
			// ignored.
			int day = row * 7 + col - offset() + 1;
			if (row >= 0 && day >= 1 && day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				downDate = dayOfMonth(day);
				// In multi-select mode, a second, different tap extends a single-day selection:
				// after 5, tapping 10 gives 5–10 and tapping 3 gives 3–5. Once a range exists, the
				// next tap starts over with one day.
				if (selectMore && selectedStartDate != null && selectedStartDate.equals(selectedEndDate)
						&& !downDate.equals(selectedStartDate)) {
					if (downDate.before(selectedStartDate)) {
						selectedStartDate = downDate;
					} else {
						selectedEndDate = downDate;
					}
				} else {
					selectedStartDate = downDate;
					selectedEndDate = downDate;
				}
				invalidate();
				if (onItemClickListener != null) {
					onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
				}
			}
		}
		return true;
	}
}
