/*
 * Shows a date picker dialog that starts on today's date and keeps a "year-month-day" string of
 * the shown date. Confirming sends that string to the given Handler and closes the dialog. The
 * constructor's int is sent as the message's what. Cancelling, touching outside or pressing the
 * cancel view only dismisses it.
 */
package com.almelix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almelix.patient.R;

import java.util.Calendar;

public class ShijianDialog extends Dialog {
	private Context context;
	private DatePicker dp_three_date;
	private int year;
	private int month;
	private int day;
	private TextView queding;
	private TextView quxiao;
	private String shijian = "";
	private PickDialogListener pickDialogListener;
	/**
	 * The date this dialog's picker shows.
	 */
	public String selectedDate;
	private Message msg;

	private int hour;
	private int minute;
	private Handler handler;
	private int num;

	/**
	 * The handler must be non-null, as the confirm click calls sendMessage on it.
	 */
	public ShijianDialog(Context context, Handler handler,int i) {
		super(context);
		this.context = context;
		this.handler = handler;
		num=i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(context);
		// 获取当前的年、月、日、小时、分钟
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0), which is the form DatePicker.init expects.
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.dialogshijian, null);
		dp_three_date = (DatePicker) view.findViewById(R.id.dp_three_date);
		queding = (TextView) view.findViewById(R.id.queding);
		quxiao = (TextView) view.findViewById(R.id.quxiao);

		// The listener runs only when the user changes the date, so the line after init sets the
		// first string.
		dp_three_date.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based and needs +1. Picking the fifth of March gives 2 and
				// 5, so the string ends "-3-5", with no zero padding.
				selectedDate = year + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth;

			}
		});
		// 初始值与日期选择器显示的日期一致
		selectedDate = year + "-" + (month + 1) + "-" + day;

		// A touch outside counts as a cancel, so it reaches the cancel listener below.
		setCanceledOnTouchOutside(true);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});
		queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shijian = selectedDate;
				// A fresh Message is built on each confirm.
				msg = new Message();
					msg.what = num;
					msg.obj = shijian;
					handler.sendMessage(msg);
				dismiss();
			}
		});

		quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);

	}

}
