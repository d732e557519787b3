/*
 * Books a phone consultation with a doctor. The doctor id and a price string arrive as intent
 * extras, and the user picks a time and a medical record in two child screens before entering a
 * phone number. onActivityResult takes the results back: request code 2 fills the time text, and
 * code 1 stores CasehistoryID and shows the record title. doclick checks time, phone, phone format
 * and record in that order, then tel_zixun sends one GET request. When Status is true, it opens
 * ZhiFuActivity with the price and finishes this screen. Umeng analytics is told of each resume
 * and pause.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电话咨询
 */
public class PhoneZixunActivity extends BaseActivity {
	private EditText mEdit_phone;// 联系电话
	private TextView mText_time, mTextView_price;;// 选择时间
	private int themeCheckedId = -1; // 主题

	private Intent mIntent;
	/**
	 * price is the price extra with the ￥ sign removed, so "￥50" becomes "50". docId is the id
	 * extra. CasehistoryID stays null until a record is chosen, and while it is null submission is
	 * blocked.
	 */
	private String price,docId,CasehistoryID;
	private TasckActivity tasckActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_zixun);
		findView();
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);

	}

	private void findView() {
		mText_time = (TextView) findViewById(R.id.up_bingli_time);
		mEdit_phone = (EditText) findViewById(R.id.tel_zixun_phone);
		mTextView_price = (TextView) findViewById(R.id.phone_zixun_price);
		
		docId =getIntent().getStringExtra("id").toString();
		price =getIntent().getStringExtra("price").toString().replace("￥", "");
		
		// The label keeps the original text, sign included. The stripped price is what goes to the
		// time picker, the request and the payment screen.
		mTextView_price.setText(getIntent().getStringExtra("price").toString());
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.phone_back:
			finish();
			break;

		case R.id.phone_select_time:// 时间选择
			mIntent=new Intent(this,ActivityTimeSelect.class);
			mIntent.putExtra("doctorId", docId);
			mIntent.putExtra("price", price);
			mIntent.putExtra("flag", "true");
			// Request code 2 is matched in onActivityResult to read back the chosen time.
			startActivityForResult(mIntent,2);
			
			
			break;
		case R.id.phone_select_bingli:// 病历选择
			mIntent = new Intent(PhoneZixunActivity.this,
					Activity_My_BingLi.class);
			mIntent.putExtra("flag", "yes");
			// Request code 1 brings back the chosen record's id and title.
			startActivityForResult(mIntent,1);
			break;

		case R.id.phone_zhifu:
			String phonenum = mEdit_phone.getText().toString().trim();
			String selectTime= mText_time.getText().toString().trim();
			
			
			// The order of checks decides which toast appears. MyTools.isMobileNO runs only on a
			// non-empty number, and the record is checked last.
			if(selectTime==null || selectTime.equals("")){
				Toast.makeText(this, "请选择时间", 500).show();
				break;
			}
			if(phonenum==null || phonenum.equals("")){
				Toast.makeText(this, "请填写联系号码", 500).show();
				break;
			}
			if(!MyTools.isMobileNO(phonenum)){Toast.makeText(this, "请填写正确的联系号码", 500).show();
			break;}
			if(CasehistoryID==null || CasehistoryID.equals("")){
				Toast.makeText(this, "请选择病历", 500).show();
				break;
			}
			
			showDialog(this, "");
			
			tel_zixun(phonenum,selectTime);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled returns are ignored, so earlier selections are kept.
		if (RESULT_OK == resultCode) {

			switch (requestCode) {
			case 1:
				if (data != null) {
					Bundle bundle = data.getExtras();
					CasehistoryID = bundle.getString("id");
					TextView mText_ill_name = (TextView) findViewById(R.id.up_bingli_name);
					mText_ill_name.setText(bundle.getString("title"));
				}
				break;

			case 2:
				
				if (data != null) {
					String time=data.getExtras().getString("time");
					mText_time.setText(time);
				}

				break;
			}

		}
	}

	public void tel_zixun(String phoneno, String time) {

		// Only the user's name and the time are URL-encoded. docId, uid, price, CasehistoryID and
		// the phone number go in as they are. The name and uid are read from
		// AllStaticMessage.mUser, so this relies on that object being set.
		String url = AllStaticMessage.URL_phone_zixun + Uri.encode(AllStaticMessage.mUser.getName()) + "&DoctorID="
				+ docId + "&Uid="
				+ AllStaticMessage.mUser.getUid() + "&Dprice=" + price + "&CasehistoryID="
				+ CasehistoryID + "&Ordertime=" 
				+ Uri.encode(time) + "&Tel=" + phoneno;
				
		
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// On success the server's Results text is shown, the payment screen gets the
					// stripped price and the type label 电话咨询, and this screen finishes so that
					// back does not return to the form.
					if (response.getString("Status").equals("true")) {
						Toast.makeText(PhoneZixunActivity.this,
								response.getString("Results"), 500).show();
						mIntent = new Intent(PhoneZixunActivity.this,
								ZhiFuActivity.class);
						mIntent.putExtra("price", price);
						mIntent.putExtra("type", "电话咨询");
						startActivity(mIntent);
						finish();
					} else {
						Toast.makeText(PhoneZixunActivity.this,
								response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try, so the dialog closes even when parsing the response fails.
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(PhoneZixunActivity.this, "对不起,请稍后重试", 500).show();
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
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below for Umeng session tracking.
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

		// The null check and the reset stop exitFirstActivity from running twice for this
		// instance.
		if (tasckActivity != null) {
			tasckActivity.exitFirstActivity(this);
			tasckActivity = null;
		}
	}
}
