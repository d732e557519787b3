/*
 * Lets the user pick a visit date on a calendar and one of three time slots (morning, afternoon,
 * evening) for the doctor named in the intent extras. When the screen opens, and again on each
 * calendar tap of today or later, getTime asks the server for that date's slots, fills the three
 * slot labels and marks full ones. nextTime holds the last picked date as year, month and day
 * strings and is shared by onCreate, the calendar listener and setTime. A slot tap goes through
 * doclick and setTime, which rejects dates before the stored current date. It then either hands
 * the date-and-slot string back to the caller or opens the booking screen.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.CalendarView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择就诊时间
 * 
 */
public class ActivityTimeSelect extends BaseActivity {
	/**
	 * noresultText replaces selectLayout whenever the server has no slots for the date or the
	 * request fails.
	 */
	private TextView mText_time, noresultText;
	private CalendarView calendar;
	private SimpleDateFormat format;
	private String DoctorId = "";
	private String Price = "";
	private String ReturnFlag = "";
	private TasckActivity tasckActivity;
	private Intent mIntent;

	private TextView mText_mon, mText_aft, mText_eve;
	private TextView mText_mon_count, mText_aft_count, mText_eve_count;
	private LinearLayout selectLayout;

	/**
	 * Today's date as the calendar reports it once at startup; setTime compares the picked date
	 * against it.
	 */
	private int currentYear = 0;
	private int currentMonth = 0;
	private int currentDay = 0;
	/**
	 * Last picked date split into year, month and day; it is null until findView fills it, so
	 * findView must run before the padding in onCreate.
	 */
	private String[] nextTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyue_time);
		showDialog(this, "");
		format = new SimpleDateFormat("yyyy-MM-dd");
		// The doctor id and price are forwarded to the booking screen, and the doctor id is sent
		// with each slot query.
		DoctorId = getIntent().getStringExtra("doctorId").toString();
		Price = getIntent().getStringExtra("price").toString();
		// "true" makes setTime return the picked time to the caller instead of opening the booking
		// screen.
		ReturnFlag = getIntent().getStringExtra("flag").toString();
		findView();
		register();

		// Pads one-digit parts so the date sent to the server is in yyyy-MM-dd form; for example,
		// a month of "3" becomes "03".
		if (nextTime[1].length() == 1) {
			nextTime[1] = "0" + nextTime[1];
		}
		if (nextTime[2].length() == 1) {
			nextTime[2] = "0" + nextTime[2];
		}

		getTime(nextTime[0] + "-" + nextTime[1] + "-" + nextTime[2]);
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
	}

	private void findView() {
		mText_time = (TextView) findViewById(R.id.time_year);
		calendar = (CalendarView) findViewById(R.id.calendar);
		// 设置只能选择单个日期
		calendar.setSelectMore(false);
		// 设置起始日期
		try {
			Date date = format.parse("2015-01-01");
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Index 2 is read below, so the calendar string must split into at least three "-" parts;
		// ya keeps the unpadded values for the title and the current-date fields.
		String[] ya = calendar.getYearAndmonth().split("-");
		nextTime = calendar.getYearAndmonth().split("-");
		mText_time.setText(ya[0] + "年" + ya[1] + "月");
		currentYear = Integer.parseInt(ya[0]);
		currentMonth = Integer.parseInt(ya[1]);
		currentDay = Integer.parseInt(ya[2]);
		mText_mon = (TextView) findViewById(R.id.mon_time);
		mText_aft = (TextView) findViewById(R.id.aft_time);
		mText_eve = (TextView) findViewById(R.id.eve_time);

		mText_mon_count = (TextView) findViewById(R.id.mon_count);
		mText_aft_count = (TextView) findViewById(R.id.aft_count);
		mText_eve_count = (TextView) findViewById(R.id.eve_count);

		noresultText = (TextView) findViewById(R.id.time_noresult);
		selectLayout = (LinearLayout) findViewById(R.id.time_select_layout);
	}

	/**
	 * Each slot case refuses the tap when its count label reads "已满" or its time label is empty;
	 * otherwise it passes the Chinese slot name and the label text to setTime.
	 */
	public void doclick(View view) {
		switch (view.getId()) {
		case R.id.yuyue_time_back:
			this.finish();
			break;
		case R.id.menzheng_xuzhi:
			AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityTimeSelect.this);
			dialog.setTitle("预约加诊--用户须知");
			dialog.setMessage(MyTools.getFromAssets("menzhengxuzhi.txt",
					ActivityTimeSelect.this));
			dialog.setPositiveButton("确定", null);
			dialog.create().show();
			break;
		// Paging months only changes the title; nextTime and the slot labels keep the last tapped
		// date.
		case R.id.time_before:
			String[] ya = calendar.clickLeftMonth().split("-");
			mText_time.setText(ya[0] + "年" + ya[1] + "月");
			break;
		case R.id.time_after:
			String[] ya1 = calendar.clickRightMonth().split("-");
			mText_time.setText(ya1[0] + "年" + ya1[1] + "月");
			break;
		case R.id.time_select_mon:
			String mon = mText_mon.getText().toString();
			if (mText_mon_count.getText().toString().equals("已满")) {
				Toast.makeText(this, "对不起,请选择合适时间", 500).show();
			} else {
				if (!mon.equals("") && mon != null) {
					setTime("上午", mon);
				} else {
					Toast.makeText(this, "对不起,请选择合适时间", 500).show();
				}
			}

			break;
		case R.id.time_select_aft:
			String aft = mText_aft.getText().toString();
			if (mText_aft_count.getText().toString().equals("已满")) {
				Toast.makeText(this, "对不起,请选择合适时间", 500).show();
			} else {
				if (!aft.equals("") && aft != null) {
					setTime("下午", aft);
				} else {
					Toast.makeText(this, "对不起,请选择合适时间", 500).show();
				}
			}
			break;
		case R.id.time_select_eve:
			String eve = mText_eve.getText().toString();
			if (mText_eve_count.getText().toString().equals("已满")) {
				Toast.makeText(this, "对不起,请选择合适时间", 500).show();
			} else {
				if (!eve.equals("") && eve != null) {
					setTime("晚上", eve);
				} else {
					Toast.makeText(this, "对不起,请选择合适时间", 500).show();
				}
			}
			break;
		}
	}

	/**
	 * Three nested checks reject an earlier year, then an earlier month in the same year, then an
	 * earlier day in the same year and month. For example, if the current day is 10 and the picked
	 * day is 7 in the same month, 10 - 7 = 3 > 0, so a toast is shown and nothing is returned.
	 */
	private void setTime(String flag, String time) {
		if (nextTime != null) {
			if ((currentYear - Integer.parseInt(nextTime[0])) > 0) {
				Toast.makeText(this, "对不起,请选择合适的日期", 500).show();
			} else {
				if (currentYear == Integer.parseInt(nextTime[0])
						&& (currentMonth - Integer.parseInt(nextTime[1])) > 0) {
					Toast.makeText(this, "对不起,请选择合适的日期", 500).show();
				} else {
					if (currentYear == Integer.parseInt(nextTime[0])
							&& currentMonth == Integer.parseInt(nextTime[1])
							&& (currentDay - Integer.parseInt(nextTime[2])) > 0) {
						Toast.makeText(this, "对不起,请选择合适的日期", 500).show();
					} else {
						if (ReturnFlag.equals("true")) {
							mIntent = new Intent();
							Bundle bundle = new Bundle();
							// The result is the date, then the slot name, then the slot label text
							// joined with no separator, for example the date followed by "上午" and
							// the morning label.
							bundle.putString("time",
									nextTime[0] + "-" + nextTime[1] + "-"
											+ nextTime[2] + flag + time);
							mIntent.putExtras(bundle);
							setResult(RESULT_OK, mIntent);
							this.finish();
						} else {
							mIntent = new Intent(this,
									YuYue_JiuZhengActivity.class);
							mIntent.putExtra("doctorId", DoctorId);
							mIntent.putExtra("price", Price);
							// Keeps the time extra in yyyy-MM-dd form before the slot text is
							// added.
							if (nextTime[1].length() == 1) {
								nextTime[1] = "0" + nextTime[1];
							}
							if (nextTime[2].length() == 1) {
								nextTime[2] = "0" + nextTime[2];
							}
							mIntent.putExtra("time", nextTime[0] + "-"
									+ nextTime[1] + "-" + nextTime[2] + flag
									+ time);
							startActivity(mIntent);
						}
					}
				}
			}
		}
	}

	private void register() {
		// 设置日期
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date selectedStartDate,
					Date selectedEndDate, Date downDate) {
				if (calendar.isSelectMore()) {
					Toast.makeText(
							getApplicationContext(),
							format.format(selectedStartDate)
									+ "到" + format.format(selectedEndDate),
							Toast.LENGTH_SHORT).show();
				} else {
					// Formatting and then parsing with a date-only pattern drops the time of day,
					// so the comparison is by whole days; tapping today returns 0 and is allowed.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date d = format.parse(format.format(downDate));
						Date nowdate = new Date();
						int day = d.compareTo(format.parse(format
								.format(nowdate)));
						if (day >= 0) {
							showDialog(ActivityTimeSelect.this, "");
							getTime(format.format(downDate));

							// nextTime is replaced only after the request starts; the reply
							// arrives later and only updates the labels, so the order does not
							// change what is shown.
							nextTime = format.format(downDate).split("-");
						} else if (day < 0) {
							Toast.makeText(getApplicationContext(), "预约时间不能小于今天",
									Toast.LENGTH_SHORT).show();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	public void getTime(String time) {
		// The date is appended directly after the base URL, so that URL must end where the date
		// value goes.
		String url = AllStaticMessage.URL_select_menzhen_time + time
				+ "&DoctorId=" + DoctorId; // 链接地址
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only the first element of Results is read; it must carry the slot texts and
					// the Morningstate, Nooningstate and Nightstate flags.
					if (response.getString("Status").equals("true")) {
						noresultText.setVisibility(View.GONE);
						selectLayout.setVisibility(View.VISIBLE);

						mText_mon.setText(response.getJSONArray("Results")
								.getJSONObject(0).getString("Morning")
								.toString());
						mText_aft.setText(response.getJSONArray("Results")
								.getJSONObject(0).getString("Nooning")
								.toString());
						mText_eve.setText(response.getJSONArray("Results")
								.getJSONObject(0).getString("Night").toString());
						// A state of "1" shows "已满" in red, which doclick checks to refuse that
						// slot; any other value clears the label.
						if (response.getJSONArray("Results").getJSONObject(0)
								.getString("Morningstate").toString()
								.equals("1")) {
							mText_mon_count.setText("已满");
							mText_mon_count.setTextColor(getResources()
									.getColor(R.color.red));
						} else {
							mText_mon_count.setText("");
						}

						if (response.getJSONArray("Results").getJSONObject(0)
								.getString("Nooningstate").toString()
								.equals("1")) {
							mText_aft_count.setText("已满");
							mText_aft_count.setTextColor(getResources()
									.getColor(R.color.red));
						} else {
							mText_aft_count.setText("");
						}
						if (response.getJSONArray("Results").getJSONObject(0)
								.getString("Nightstate").toString()
								.equals("1")) {
							mText_eve_count.setText("已满");
							mText_eve_count.setTextColor(getResources()
									.getColor(R.color.red));
						} else {
							mText_eve_count.setText("");
						}
					} else { // 暂无可预约时间
						noresultText.setVisibility(View.VISIBLE);
						selectLayout.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the catch, so the loading dialog closes even when a field is
				// missing from the JSON.
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				closeDialog();
				noresultText.setVisibility(View.VISIBLE);
				selectLayout.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The null cast selects the JSONObject overload, so a non-JSON failure also closes
				// the dialog and shows the no-result text.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library records the span while the
		// screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate; nulling the field keeps the exit call from
		// running twice.
		if (null != tasckActivity) {
			tasckActivity.exitFirstActivity(this);
			tasckActivity = null;
		}
	}

}
