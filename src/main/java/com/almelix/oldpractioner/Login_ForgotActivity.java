/*
 * Verifies a phone number by SMS before handing it to Login_ResetActivity. The result is used to
 * reset a password or, when the launching intent carries a non-empty "flag" extra, to set a new
 * phone number. Tapping the get-code button validates the number and calls getCode, which stores
 * the server's code in serviceCode. It also starts a 120 count on a TimeThread that relabels the
 * button through timeHandler, and a five-minute TimeCount that clears serviceCode when it expires.
 * Confirming compares the typed code with serviceCode locally, and every exit path stops the
 * TimeThread first.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.tools.TimeThread;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_ForgotActivity extends BaseActivity {

	/**
	 * Holds the code from a successful getCode response. While it is null or empty, confirmation
	 * stops at the send-code prompt; TimeCount.onFinish and onDestroy clear it.
	 */
	private String serviceCode;
	private Button mBtn_code;
	private TimeCount time;
	private Intent mIntent;
	private EditText mTel;
	private EditText mCode;
	/**
	 * A non-empty value switches the screen to phone-setting mode: it changes the title and the
	 * request type, and is forwarded as "phone" to the reset screen.
	 */
	private String flag;
	private TextView title;


	private Handler timeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

				// msg.what is shown as seconds and zero-padded below 10, so 7 shows as 07秒. The
				// value 120 is the reset case: the button becomes clickable again and gets back
				// its original label.
				String message = msg.what < 10 ? "0" + msg.what
						: String.valueOf(msg.what);
				if (message.equals("120")) {
					mBtn_code.setClickable(true);
					mBtn_code.setText("获取短信验证");
				} else {
					mBtn_code.setText(message + "秒");
				}
		
		};
	};

	private TimeThread timeThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_forgotactivity);
		mIntent = getIntent();
		// 5*60*1000 = 300000 ms with 1000 ms ticks, so a fetched code stays usable for five
		// minutes after time.start().
		time = new TimeCount(5*60*1000, 1000);
		title = (TextView) findViewById(R.id.title);
		mTel = (EditText) findViewById(R.id.forgot_phone);
		mCode = (EditText) findViewById(R.id.forgot_code);
		mBtn_code = (Button) findViewById(R.id.getcode);
		flag = mIntent.getStringExtra("flag");
		if(!TextUtils.isEmpty(flag)){
			title.setText("设置手机号");
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timeThread != null) {
			timeThread.setThreadState(false);
		}
		serviceCode = null;
		time = null;
	}



	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.forgot_back:
			if (timeThread != null) {
				timeThread.setThreadState(false);
			}
			finish();
			break;
		case R.id.getcode:
			String tel = mTel.getText().toString().trim();
			
			if (tel == null || tel.equals("")) {
				Toast.makeText(this, "请输入手机号", 500).show();
				break;
			}
			if (!MyTools.isMobileNO(tel)) {
				Toast.makeText(this, "请输入正确的手机号", 500).show();
				break;
			}
			
			// The dialog opened here is closed in getCode's onFinish, whatever the outcome.
			showDialog(this, "");
			getCode(tel);
			break;
		case R.id.forgot_ok:

			String phone = mTel.getText().toString().trim();
			String code = mCode.getText().toString().trim();

			if (phone == null || phone.equals("")) {
				Toast.makeText(this, "请输入手机号", 500).show();
				break;
			}
			if (!MyTools.isMobileNO(phone)) {
				Toast.makeText(this, "请输入正确的手机号", 500).show();
				break;
			}
			// Checked before the typed code, so a user who never requested a code gets the
			// send-code prompt rather than a mismatch message.
			if (TextUtils.isEmpty(serviceCode)) {
				Toast.makeText(this, "请发送验证码", 500).show();
				break;
			}
			
			if (code == null || code.equals("")) {
				Toast.makeText(this, "请输入验证码", 500).show();
				break;
			}
			if (!serviceCode.equals(code)) {
				Toast.makeText(this, "对不起,验证码不正确", 500).show();
				break;
			}
			Intent intent = new Intent(this, Login_ResetActivity.class);
			intent.putExtra("phone", phone);
			// Only in phone-setting mode is the flag forwarded; Login_ResetActivity chooses its
			// endpoint and next screen from it.
			if(!TextUtils.isEmpty(flag))
			intent.putExtra("flag", "phone");
			startActivity(intent);
			if (timeThread != null) {
				timeThread.setThreadState(false);
			}
			finish();
			break;
		default:
			break;
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * On expiry the stored code is dropped, so confirming needs a new request.
		 */
		@Override
		public void onFinish() {
			serviceCode = null;
		}

		/**
		 * Left empty because the per-second label is driven by timeHandler, not by this timer.
		 */
		@Override
		public void onTick(long millisUntilFinished) {

		}

	}

	private void HttpForgot(String phone, String code) {

		String url = AllStaticMessage.URL_Forget + code;

		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				try {
					String result = response.getString("Status");
					if (!result.equals("true")) {
						Toast.makeText(Login_ForgotActivity.this, "验证码不正确",
								500).show();
					}

					closeDialog();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

				Toast.makeText(Login_ForgotActivity.this, "对不起,请稍后重试", 500)
						.show();
				closeDialog();

			}

		});
	}

	/**
	 * http请求验证码
	 * 
	 * @param tel
	 */
	private void getCode(final String tel) {
		String url;
		// The type is 1 in phone-setting mode and 2 for password recovery.
		if(!TextUtils.isEmpty(flag)){
			url = AllStaticMessage.URL_get_code + tel + "&type=1";
		}else{
			url = AllStaticMessage.URL_get_code + tel + "&type=2";
		}
		
		

		// Disabled before the request so repeated taps cannot fire several; both failure overloads
		// and a non-true Status make it clickable again.
		mBtn_code.setClickable(false);
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					String result = response.getString("Status").toString();
					if (result.equals("true")) {
						// On success Results carries the code itself; otherwise it carries the
						// message shown in the toast below.
						serviceCode = response.getString("Results");
						mBtn_code.setClickable(false);
						timeDes(120);
						time.start(); // 开始计时
					} else {
						mBtn_code.setClickable(true);
						Toast.makeText(
								Login_ForgotActivity.this,
								response.getString("Results").toString(), 500)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinish() {

				// Runs after success and failure alike, so the progress dialog is closed here in
				// every case.
				super.onFinish();
				closeDialog();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				super.onFailure(statusCode, headers, throwable, errorResponse);
				mBtn_code.setClickable(true);
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Plain-text failures are routed to the JSON overload with null, so both paths
				// re-enable the button and close the dialog.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

		});

	}

	/**
	 * Any running TimeThread is told setThreadState(false) before a new one starts. A second
	 * successful request therefore restarts the count from num instead of leaving two threads
	 * posting to the same handler.
	 */
	private void timeDes(int num) {
		if (timeThread == null) {
			timeThread = new TimeThread(this, timeHandler, num);
			timeThread.start();
		} else {
			timeThread.setThreadState(false);
			timeThread = new TimeThread(this, timeHandler, num);
			timeThread.start();
		}
	}
	/**
	 * 重点在于对back键的拦截
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so default back handling does not also run after
		// finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timeThread != null) {
				timeThread.setThreadState(false);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
