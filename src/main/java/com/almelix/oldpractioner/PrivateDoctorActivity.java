/*
 * Shows one doctor's private-doctor plan, lets the user pick a week, month or year term and a
 * date, and submits a purchase before moving on to payment. onCreate opens a loading dialog and
 * requests prices for the "id" extra. The price callback fills the three price labels and seeds
 * `price` with the week amount, which matches the default `time` of "7". Tapping a term updates
 * the highlight, `time` and `price` together from that label. The pay button sends `time` and
 * `price` with doctorId and the current user's Uid, and on success hands `price` to ZhiFuActivity.
 */
package com.almelix.oldpractioner;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私人医生详情界面
 */
public class PrivateDoctorActivity extends BaseActivity {
	private Intent mIntent;
	private TextView mText_price;
	private TextView mText_week_price;
	private TextView mText_month_price;
	private TextView mText_year_price;
	private TextView mText_time;
	private ImageView mImage_1;
	private ImageView mImage_2;
	private ImageView mImage_3;
	
	private TasckActivity tasckActivity;
	
	/**
	 * Term length in days, sent as timeChang; it starts at "7" so that it matches the week price
	 * that getPrice stores by default.
	 */
	private String time = "7";
	private String doctorId = "";
	/**
	 * Amount sent as Dprice and passed on to payment; it stays empty until the price response
	 * arrives or a term is tapped.
	 */
	private String price = "";
	private Calendar mCalendar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_siren_yisheng);
		showDialog(this, "");
		// The "id" extra must be present, since calling toString on a null extra throws.
		doctorId = getIntent().getStringExtra("id").toString();
		getPrice(doctorId);
		findView();
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
	}

	private void findView(){
		mImage_1 = (ImageView) findViewById(R.id.img_week_1);
		mImage_2 = (ImageView) findViewById(R.id.img_2);
		mImage_3 = (ImageView) findViewById(R.id.img_3);
		mText_price = (TextView) findViewById(R.id.private_doctor_price);
		// The "price" extra is shown unchanged in the header and, like "id", must be present.
		mText_price.setText(getIntent().getStringExtra("price").toString());
		mText_time = (TextView) findViewById(R.id.priva_doctor_time);
		mText_week_price = (TextView) findViewById(R.id.text_week_price);
		mText_month_price = (TextView) findViewById(R.id.text_month_price);
		mText_year_price = (TextView) findViewById(R.id.text_year_price);
	}
	
	/**
	 * Each term case keeps three things in step: the highlighted image, the day count in `time`
	 * and the amount in `price`.
	 */
	public void doclick(View view) {
		switch (view.getId()) {
		case R.id.private_doctor_back://返回
			finish();
			break;
		case R.id.private_doctor_time://时间选择
			setTime();
			break;
		case R.id.buy_zhou://周
			setView(0);
			time = "7";
			// Strips the currency suffix that getPrice appended, so a label of "99元" gives a price
			// of "99".
			price = mText_week_price.getText().toString().replace("元", "");
			break;
		case R.id.buy_yue://月
			setView(1);
			time = "30";
			price = mText_month_price.getText().toString().replace("元", "");
			break;
		case R.id.buy_year://年
			setView(2);
			time = "365";
			price = mText_year_price.getText().toString().replace("元", "");
			break;
		case R.id.btn_zhifu://直接付款
			showDialog(this, "");
			tel_zixun("");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置预约时间
	 */
	private void setTime(){
		// The picker opens on the current date every time it is shown.
		mCalendar = Calendar.getInstance();
		Dialog dialogyear = new DatePickerDialog(
				PrivateDoctorActivity.this,
				dateListener,
				mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));
		dialogyear.show();
	}
	
	final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			// DatePicker months are zero-based, hence the +1; year Y, month 2, day 5 is shown as
			// "Y-3-5".
			mText_time.setText(new StringBuilder().append(year)
					.append("-").append(month + 1).append("-").append(dayOfMonth));
		}
	};	
	
	/**
	 * Resets all three images to the unselected drawable first, then marks the one for num (0
	 * week, 1 month, 2 year); any other num leaves none marked.
	 */
	private void setView(int num){
		mImage_1.setImageResource(R.drawable.private_doctor_1);
		mImage_2.setImageResource(R.drawable.private_doctor_1);
		mImage_3.setImageResource(R.drawable.private_doctor_1);
		switch (num) {
		case 0:
			mImage_1.setImageResource(R.drawable.private_doctor_2);
			break;
		case 1:
			mImage_2.setImageResource(R.drawable.private_doctor_2);
			break;
		case 2:
			mImage_3.setImageResource(R.drawable.private_doctor_2);
			break;
		default:
			break;
		}
	}
	
	public void getPrice(String id) { // 获取价格
		// The doctor id is appended directly to the base URL.
		String url = AllStaticMessage.URL_private_doctor_price + id;
		HttpUtil.get(url, PrivateDoctorActivity.this, returnDialog(), new JsonHttpResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (response.getString("Status").equals("true")) {
							// The labels get a "元" suffix, which doclick removes again when a term
							// is picked.
							mText_week_price.setText(response.getJSONObject("Results").getString("WeekMoney").toString()+"元");
							// Seeds price with the week amount, so paying without tapping a term
							// sends the default 7-day term at its matching price.
							price = response.getJSONObject("Results").getString("WeekMoney").toString();
							mText_month_price.setText(response.getJSONObject("Results").getString("MonthMoney").toString()+"元");
							mText_year_price.setText(response.getJSONObject("Results").getString("YearMoney").toString()+"元");
						} else {
							// When Status is not "true", Results holds a message, which is shown
							// to the user.
							Toast.makeText(PrivateDoctorActivity.this,response.getString("Results"), 500).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sits outside the try, so the dialog closes even after a JSON error.
					closeDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					Toast.makeText(PrivateDoctorActivity.this, "对不起,请稍后重试",500).show();
					closeDialog();
				}
			});
	}
	
	public void tel_zixun(String selecttime) { // 提交购买请求
		// Values are concatenated straight into the query string; price comes from either a term
		// label or the week amount set by getPrice.
		String url = AllStaticMessage.URL_private_doctor + doctorId + "&Uid="+ AllStaticMessage.mUser.getUid() + "&timeChang="+ time+"&Dprice="+price;
		HttpUtil.get(url, PrivateDoctorActivity.this,returnDialog(),new JsonHttpResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (response.getString("Status").equals("true")) {
							Toast.makeText(PrivateDoctorActivity.this,
									response.getString("Results"), 500).show();
							// On success, the amount and a type label go to ZhiFuActivity, and
							// this screen finishes so that Back does not return to it.
							mIntent = new Intent(PrivateDoctorActivity.this,ZhiFuActivity.class);
							mIntent.putExtra("price", price);
							mIntent.putExtra("type", "私人医生");
							startActivity(mIntent);
							finish();
						} else{
							Toast.makeText(PrivateDoctorActivity.this,response.getString("Results"), 500).show();}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					closeDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					Toast.makeText(PrivateDoctorActivity.this, "对不起,请稍后重试",500).show();
					closeDialog();
				}


			});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate; nulling the field keeps a second call from
		// unregistering again.
		if (tasckActivity!=null) {
			tasckActivity.exitFirstActivity(this);
			tasckActivity = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls are paired across the activity's lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
