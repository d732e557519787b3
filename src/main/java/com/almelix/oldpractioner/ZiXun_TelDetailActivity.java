/*
 * Shows one consultation's details, fetched by id, and lets the patient rate it once it is
 * completed. onCreate reads the id and type extras and calls getZiXun. Its success callback fills
 * the text views, loads the doctor image and stores doctorId for later use. The three rating
 * buttons set score and call setView to highlight the choice. The confirm button then sends id,
 * doctorId, score, comment and type through tijiao, and a successful submit sets the shared
 * back_list_refresh flag and starts TabHostActivity.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ZiXun_TelDetailActivity extends BaseActivity {
	/**
	 * Three rating buttons. setView highlights at most one of them, and doclick maps them to the
	 * scores -10, 10 and 30.
	 */
	private Button mBtn_bumanyi, mBtn_manyi, mBtn_henmanyi;
	private EditText mEditText_content;
	private TextView mText_status, mText_start_time, mText_end_time,
			mText_start_context, mText_tel;
	/**
	 * Evaluation area. getZiXun makes it visible only when the consultation state is not "0".
	 */
	private LinearLayout mLayout;
	/**
	 * Consultation id from the intent, used both to load the detail and as the Id of the
	 * evaluation.
	 */
	String id;
	/**
	 * Covering layout over the detail, hidden once a detail response is parsed without a
	 * JSONException.
	 */
	private RelativeLayout mLayout_meng;
	/**
	 * Filled from DoctorID in the detail response. It stays empty until getZiXun succeeds, so a
	 * submit before then sends an empty DoctorID.
	 */
	private String doctorId = "";
	/**
	 * Empty until a rating button is pressed. The confirm branch of doclick refuses to submit
	 * while it is empty.
	 */
	private String score = "";
	/**
	 * Taken from the intent extra "type" and appended as the Type parameter of the evaluation.
	 */
	private String type = "";
	private TextView mText_doctor;
	DisplayImageOptions options;
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_tel_detail);
		// The loading dialog opened here is closed at the end of both the success and failure
		// callbacks of getZiXun.
		showDialog(this, "");

		// Image options with load_2 as placeholder, created before getZiXun because its callback
		// hands them to the image loader.
		options = MyTools.createOptions(R.drawable.load_2);
		// Views must be bound before getZiXun, since its callback writes into them.
		findView();
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		getZiXun(id);
	}

	private void findView() {
		mLayout_meng = (RelativeLayout) findViewById(R.id.rel_meng_detail);
		mBtn_bumanyi = (Button) findViewById(R.id.btn_pingjia_bumanyi);
		mBtn_manyi = (Button) findViewById(R.id.btn_pingjia_manyi);
		mBtn_henmanyi = (Button) findViewById(R.id.btn_pingjia_henmanyi);
		mEditText_content = (EditText) findViewById(R.id.edt_pingjia_content);
		mLayout = (LinearLayout) findViewById(R.id.liner_pingjia);
		mText_status = (TextView) findViewById(R.id.zixun_detail_status);
		mText_start_time = (TextView) findViewById(R.id.zixun_detail_start_time);
		mText_end_time = (TextView) findViewById(R.id.zixun_detail_end_time);
		mText_start_context = (TextView) findViewById(R.id.zixun_detail_context);
		mText_tel = (TextView) findViewById(R.id.zixun_detail_tel);
		mImageView = (ImageView) findViewById(R.id.zixun_detail_img);
		mText_doctor = (TextView) findViewById(R.id.zixun_detail_doctor);
	}

	/**
	 * Click handler for the layout's buttons. The rating cases update the highlight and score but
	 * send nothing. Only the confirm case submits, after checking that a score was picked, and it
	 * opens a loading dialog that the callbacks in tijiao close.
	 */
	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.zixun_detail_back:
			finish();
			break;
		case R.id.btn_pingjia_bumanyi:
			setView(1);
			score = "-10";
			break;
		case R.id.btn_pingjia_manyi:
			setView(2);
			score = "10";
			break;
		case R.id.btn_pingjia_henmanyi:
			setView(3);
			score = "30";
			break;
		case R.id.btn_pingjia_ok:
			String content = mEditText_content.getText().toString().trim();
			if (score.equals("")) {
				Toast.makeText(ZiXun_TelDetailActivity.this, "请选择您的满意度", 500)
						.show();
				return;
			}
			showDialog(this, "");
			tijiao(id, doctorId, score, content);
			break;
		}
	}

	// 获取当前咨询信息
	public void getZiXun(String id) {
		// The id is appended directly to the detail URL base.
		String url = AllStaticMessage.URL_zixun_detail + id;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status is compared as the string "true". Any other value shows the Results
					// text as a toast.
					if (response.getString("Status").equals("true")) {
						JSONArray Results = response.getJSONArray("Results");
						// Only the first element of Results is used. An empty array leaves every
						// field unchanged but still removes the cover.
						if (Results.length() > 0) {
							JSONObject result = Results.getJSONObject(0);

							// State "0" keeps the evaluation area hidden, and any other state
							// shows it.
							if (result.getString("state").toString()
									.equals("0")) {
								mText_status.setText("未完成");
							} else {
								mText_status.setText("已完成");
								// IsEva "0" leaves the area open for a new rating. Otherwise the
								// submit button is hidden and the saved comment and score are
								// shown.
								if (result.getString("IsEva").toString()
										.equals("0")) {
									mLayout.setVisibility(View.VISIBLE);
								} else {
									mLayout.setVisibility(View.VISIBLE);
									Button btn = (Button) findViewById(R.id.btn_pingjia_ok);
									btn.setVisibility(View.GONE);
									mEditText_content.setText(result.getString(
											"EvaContent").toString());
									// The saved score maps back to a button: "-10" to 1, "10" to
									// 2, and any other value, such as "30", to 3.
									if (result.getString("score").toString()
											.equals("-10")) {
										setView(1);
									} else if (result.getString("score")
											.toString().equals("10")) {
										setView(2);
									} else {
										setView(3);
									}
								}
							}
							doctorId = result.getString("DoctorID").toString();
							mText_tel.setText(result.getString("Tel"));
							mText_start_time.setText(result.getString(
									"Createtime").toString());
							mText_end_time.setText(result.getString("Endtime")
									.toString());
							mText_start_context.setText(result.getString(
									"content").toString());
							mText_doctor.setText(result.getString("DocName")
									.toString());
							// The img field is a path appended to URL_GBase.
							String imgUrl = AllStaticMessage.URL_GBase
									+ result.getString("img").toString();
							ImageLoader.getInstance().displayImage(imgUrl,
									mImageView, options);
						}
					} else {
						Toast.makeText(ZiXun_TelDetailActivity.this,
								response.getString("Results"), 500).show();
					}
					// Reached only when parsing did not throw. A missing key therefore leaves the
					// cover visible, while closeDialog below still runs.
					mLayout_meng.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// A network or HTTP failure shows a generic retry message and leaves the cover in
				// place.
				Toast.makeText(ZiXun_TelDetailActivity.this, "对不起,请稍后重试", 500)
						.show();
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

	// 评价提交
	public void tijiao(String id, String doctorId, String score, String content) {
		// 评价内容需编码后再拼入查询串
		String encodedContent = content;
		try {
			encodedContent = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The query is joined by hand. Only the content is encoded. The id, doctorId, score and
		// type are appended as they are.
		String url = AllStaticMessage.URL_pingjia + "&Id=" + id + "&DoctorID="
				+ doctorId + "&Score=" + score + "&EvaContent=" + encodedContent
				+ "&Type=" + type;
		// These callbacks close the dialog that doclick opened before calling tijiao.
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// On a "true" Status the submit button is hidden, which removes the way to
					// send again from this screen, and the static back_list_refresh flag is set to
					// true before TabHostActivity starts.
					if (response.getString("Status").equals("true")) {
						Button btn = (Button) findViewById(R.id.btn_pingjia_ok);
						btn.setVisibility(View.GONE);
						AllStaticMessage.back_list_refresh = true;
						Intent intent = new Intent(ZiXun_TelDetailActivity.this,
								TabHostActivity.class);
						startActivity(intent);
					}
					// The Results text is shown for both a true and a false Status.
					Toast.makeText(ZiXun_TelDetailActivity.this,
							response.getString("Results"), 500).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ZiXun_TelDetailActivity.this, "对不起,请稍后重试", 500)
						.show();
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

	// 设置评价按钮
	@SuppressWarnings("deprecation")
	private void setView(int num) {
		// Each call first resets all three buttons to their _1 drawable and text_color, then
		// switches only the chosen one to its _2 drawable. A num outside 1 to 3 leaves all three
		// unselected. For example, setView(2) after setView(1) turns the first button back to
		// normal and highlights the second.
		Drawable drawable_bumanyi = getResources().getDrawable(
				R.drawable.pingjia_bumanyi_1);
		mBtn_bumanyi.setCompoundDrawablesWithIntrinsicBounds(null,
				drawable_bumanyi, null, null);
		mBtn_bumanyi.setTextColor(getResources().getColor(R.color.text_color));
		Drawable drawable_manyi = getResources().getDrawable(
				R.drawable.pingjia_manyi_1);
		mBtn_manyi.setCompoundDrawablesWithIntrinsicBounds(null, drawable_manyi,
				null, null);
		mBtn_manyi.setTextColor(getResources().getColor(R.color.text_color));
		Drawable drawable_henmanyi = getResources().getDrawable(
				R.drawable.pingjia_henmanyi_1);
		mBtn_henmanyi.setCompoundDrawablesWithIntrinsicBounds(null,
				drawable_henmanyi, null, null);
		mBtn_henmanyi.setTextColor(getResources().getColor(R.color.text_color));
		// Case 1 uses pingjia_color_red, and cases 2 and 3 share pingjia_color.
		switch (num) {
		case 1:
			Drawable drawable_bumanyi_2 = getResources().getDrawable(
					R.drawable.pingjia_bumanyi_2);
			mBtn_bumanyi.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable_bumanyi_2, null, null);
			mBtn_bumanyi.setTextColor(getResources().getColor(
					R.color.pingjia_color_red));
			break;
		case 2:
			Drawable drawable_manyi_2 = getResources().getDrawable(
					R.drawable.pingjia_manyi_2);
			mBtn_manyi.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable_manyi_2, null, null);
			mBtn_manyi.setTextColor(getResources().getColor(
					R.color.pingjia_color));
			break;
		case 3:
			Drawable drawable_henmanyi_2 = getResources().getDrawable(
					R.drawable.pingjia_henmanyi_2);
			mBtn_henmanyi.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable_henmanyi_2, null, null);
			mBtn_henmanyi.setTextColor(getResources().getColor(
					R.color.pingjia_color));
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking: this MobclickAgent.onResume call is paired with
		// MobclickAgent.onPause in onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
