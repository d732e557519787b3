/*
 * Shows one doctor's detail page. onCreate reads the "Id" and "Pid" extras, binds the views, shows
 * a progress dialog and then requests the doctor record by Id. The JSON success callback fills
 * each TextView from the "Results" object, loads the photo through ImageLoader and hides the
 * img_mengban overlay. The dialog is closed on both success and failure. Pid is used only when the
 * see_tudi button opens TuDiActivity, and the "flag" extra decides whether that button is shown.
 * Tapping the website text opens that address in WebViewActivity.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OldDoctorDetailActivity extends BaseActivity {

	private TextView mText_title;
	private TextView mText_neirong;
	private TextView mText_name;
	private TextView mText_zhiwei;
	private TextView mText_yiyuan;
	private ImageView mImageView;
	private String Id;
	private String Pid;
	private TextView mText_jibing;
	private TextView mText_ischuzhen;
	private TextView mText_chuzhen_time;
	private TextView mText_phone;
	private TextView mText_web;
	private ImageView img_menban;
	private TextView mText_keshi;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.old_doctor_detail);
		// The dialog goes up before the request starts and is closed only inside the getData
		// callbacks.
		showDialog(OldDoctorDetailActivity.this, "");
		findView();
		// getStringExtra returns null for a missing key, so toString() would throw here; the
		// launching Intent must carry both "Id" and "Pid".
		Id = getIntent().getStringExtra("Id").toString();
		Pid = getIntent().getStringExtra("Pid").toString();
		// The options must be built before getData, because the success callback passes them to
		// ImageLoader.
		options = MyTools.createOptions(R.drawable.icon);
		getData(Id);
	}

	private void findView() {
		mText_keshi = (TextView) findViewById(R.id.old_doctor_shanchang_keshi);
		img_menban = (ImageView) findViewById(R.id.img_mengban);
		mText_title = (TextView) findViewById(R.id.title);
		mText_neirong = (TextView) findViewById(R.id.text_old_say);
		// Lets a long Brief text scroll inside its own view instead of being cut off.
		mText_neirong.setMovementMethod(ScrollingMovementMethod.getInstance());
		mText_name = (TextView) findViewById(R.id.name);
		mText_zhiwei = (TextView) findViewById(R.id.zhiwei);
		mText_yiyuan = (TextView) findViewById(R.id.yiyuan);
		mImageView = (ImageView) findViewById(R.id.yisheng_img);
		// flag为"false"时隐藏查看徒弟按钮，否则显示
		if (getIntent().getStringExtra("flag").toString().equals("false")) {
			((Button) findViewById(R.id.see_tudi)).setVisibility(View.GONE);
		} else {
			((Button) findViewById(R.id.see_tudi)).setVisibility(View.VISIBLE);
		}
		mText_jibing = (TextView) findViewById(R.id.old_doctor_shanchang_jibing);
		mText_ischuzhen = (TextView) findViewById(R.id.old_doctor_is_chuzhen);
		mText_chuzhen_time = (TextView) findViewById(R.id.old_doctor_chuzhen_time);
		mText_phone = (TextView) findViewById(R.id.old_doctor_lianxi_phone);
		mText_web = (TextView) findViewById(R.id.old_doctor_lianxi_web);
		mText_web.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// After trim, a blank or whitespace-only website gives an empty string, so the
				// click does nothing until getData has filled in an address.
				String web = mText_web.getText().toString().trim();
				if (web != null && !web.equals("")) {
					Intent intent = new Intent(OldDoctorDetailActivity.this,
							WebViewActivity.class);
					intent.putExtra("web", web);
					// The title forwarded is the doctor name that getData writes into the header.
					intent.putExtra("title", mText_title.getText().toString());
					intent.putExtra("flag", "detail");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Dispatches clicks by view id. The back view finishes the page, and see_tudi passes Pid to
	 * TuDiActivity under the lower-case key "id".
	 */
	public void doclick(View view) {
		switch (view.getId()) {
		case R.id.old_doctor_back:
			finish();
			break;
		case R.id.see_tudi:
			Intent intent = new Intent(this, TuDiActivity.class);
			intent.putExtra("id", Pid);
			startActivity(intent);
			break;
		}
	}

	public void getData(String id) {
		// The id is appended directly, so Id "12" requests URL_guoji_doctor_detail followed by
		// "12".
		String url = AllStaticMessage.URL_guoji_doctor_detail + id;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status is compared as the string "true". Otherwise "Results" holds a message
					// string, which is shown as a toast.
					if (response.getString("Status").equals("true")) {
						String neirong = response.getJSONObject("Results")
								.getString("Brief").toString();
						// Only the two free-text fields, Brief and illness, pass through
						// MyTools.replace before display.
						neirong = MyTools.replace(neirong);
						mText_neirong.setText(neirong);
						mText_keshi.setText(response.getJSONObject("Results")
								.getString("department").toString());
						// The same name value fills both the header title and the name field.
						mText_title.setText(response.getJSONObject("Results")
								.getString("name").toString());
						mText_name.setText(response.getJSONObject("Results")
								.getString("name").toString());
						mText_zhiwei.setText(response.getJSONObject("Results")
								.getString("NickName").toString());
						mText_yiyuan.setText(response.getJSONObject("Results")
								.getString("Infirmaryname").toString());
						String neirong_2 = response.getJSONObject("Results")
								.getString("illness").toString();
						neirong_2 = MyTools.replace(neirong_2);
						mText_jibing.setText(neirong_2);
						mText_ischuzhen.setText(response
								.getJSONObject("Results").getString("Type")
								.toString());
						mText_chuzhen_time.setText(response
								.getJSONObject("Results").getString("skytime")
								.toString());
						mText_phone.setText(response.getJSONObject("Results")
								.getString("Tel").toString());
						mText_web.setText(response.getJSONObject("Results")
								.getString("website").toString());
						// Img holds a path relative to URL_GBase, which is prefixed to it to form
						// the full image address.
						String imgURl = AllStaticMessage.URL_GBase
								+ response.getJSONObject("Results")
										.getString("Img").toString();
						ImageLoader.getInstance().displayImage(imgURl,
								mImageView, options);
						// This runs only after every field is set. If any key is missing, the
						// JSONException skips the remaining fields and the overlay stays visible.
						img_menban.setVisibility(View.GONE);
					} else {
						Toast.makeText(OldDoctorDetailActivity.this,
								response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try/catch, so the dialog closes even when parsing fails.
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(OldDoctorDetailActivity.this, "对不起,请稍后重试",
						500).show();
				closeDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
}
