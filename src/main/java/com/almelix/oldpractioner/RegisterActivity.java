/*
 * Collects a phone number, SMS verification code, password and an optional invitation code, then
 * registers the account through two GET requests. Tapping the code button checks the phone number,
 * shows a progress dialog and asks for a code. A "true" Status starts a TimeThread whose messages
 * drive timeHandler to relabel the button as a countdown. Submitting checks all fields and the
 * terms checkbox, then URL-encodes every parameter into the register URL. On success it stores the
 * credentials and server ids in AllStaticMessage and opens PersonMessageActivity; the activity
 * registers with TasckActivity on create and removes itself on destroy.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.tools.TasckActivity;
import com.almelix.tools.TimeThread;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterActivity extends BaseActivity {
	
	//定义控件
	private EditText mEdit_phone,mEdit_code;
	private EditText mEdit_psd,mEdit_yaoqingma;
	private Button mBtn_code;
	
	//判断用户是否已阅读条款
	private CheckBox mCheckBox;
	
	//定时任务
	private TimeThread timeThread;
	
	//获取设备 ID
	private String DEVICE_ID = "";
	
	//界面跳转intent
	private Intent mIntent;
	
	//任务栈
	private TasckActivity tasckActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		findView();
		
		register(); 

		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
		TelephonyManager tm = (TelephonyManager)
		this.getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with "" turns a null device id into the text "null" instead of leaving the
		// field null.
		DEVICE_ID = tm.getDeviceId() + "";
	}
	
	private void findView(){
		mEdit_phone = (EditText) findViewById(R.id.register_phone);
		mEdit_code = (EditText) findViewById(R.id.register_code);
		mEdit_psd = (EditText) findViewById(R.id.register_psd);
		mEdit_yaoqingma = (EditText) findViewById(R.id.register_yaoqingma);
	
		mCheckBox = (CheckBox) findViewById(R.id.regiter_tiaokuan_select);
		// Starts unchecked, so the user must accept the terms by ticking the box or by confirming
		// the agreement dialog.
		mCheckBox.setChecked(false);
		mBtn_code = (Button) findViewById(R.id.getcode);
	}
	
	private void register(){
		
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				mCheckBox.setChecked(check);
			}
		});
	}

	/**
	 * Click handler chosen by view id; a failed check returns early with a toast and sends no
	 * request, and each branch that sends a request shows the progress dialog first.
	 */
	public void doclick(View view) {
		switch (view.getId()) {
		case R.id.getcode:         //获取验证码
			
			String tel = mEdit_phone.getText().toString().trim();
			// Whitespace-only input such as "  " trims to "" and triggers the phone prompt; a
			// non-empty value must still pass MyTools.isMobileNO.
			if (tel == null || tel.equals("")) {
				Toast.makeText(this, "请输入手机号", 500).show();
				return;
			} else{
				if (!MyTools.isMobileNO(tel)) {
					Toast.makeText(this, "请输入正确的手机号", 500).show();
					return;
				}
			}
			
			// The dialog is closed by the request handler's onFinish or onFailure, not here.
			showDialog(this, "");
			getCode(tel);
			break;
		case R.id.register_back:   //返回
			if (timeThread != null) {
				timeThread.setThreadState(false);
			}
			finish();
			break;
		case R.id.register_saoma:  //扫一扫识别码
			mIntent = new Intent(this,MipcaActivityCapture.class);
			// Request code 1 is matched in onActivityResult, where the scanned "value" extra fills
			// the invitation-code field.
			startActivityForResult(mIntent, 1);
			break;
		case R.id.register_xieyi:   //协议
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("用户协议");
			String st = MyTools.getFromAssets("xieyi.txt", this);
			dialog.setMessage(st);
			// Confirming the agreement ticks the terms box; cancelling finishes the whole
			// registration screen.
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					mCheckBox.setChecked(true);
				}
			});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			});
			dialog.create().show();
			
			break;
		case R.id.register_ok:   //注册下一步
			
			String phone = mEdit_phone.getText().toString().trim();
			String code = mEdit_code.getText().toString().trim();
			String psd = mEdit_psd.getText().toString().trim();
			String yaoqingma = mEdit_yaoqingma.getText().toString().trim();
			if (phone == null || phone.equals("")) {
				Toast.makeText(this, "请输入手机号", 500).show();
				return;
			} else{
				if (!MyTools.isMobileNO(phone)) {
					Toast.makeText(this, "请输入正确的手机号", 500).show();
					return;
				}
			} 
			
			if (code == null || code.equals("")) {
				Toast.makeText(this, "请输入手机验证码", 500).show();
				return;
			}
			
			if (psd == null || psd.equals("")) {
				Toast.makeText(this, "请输入密码", 500).show();
				return;
			}
			
			if (mEdit_yaoqingma != null && !mEdit_yaoqingma.equals("") && mEdit_yaoqingma.length()>6) {
				Toast.makeText(this, "邀请码不可以超过6位数", 500).show();
				return;
			}
			
			// The terms box is checked last, so field errors are reported before the terms prompt.
			if (!mCheckBox.isChecked()) {
				Toast.makeText(this, "请阅读条款", 500).show();
				return;
			}
			
			showDialog(this, "");
			// The invitation code is passed as the doctorID argument and sent as RecommendID.
			registerUser(phone, psd, yaoqingma, code);
			
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are used; for request 1 a null Intent is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					String value = data.getExtras().getString("value");
					mEdit_yaoqingma.setText(value);
				}
				break;

			default:
				break;
			}
		}
	}
	
	//获取验证码
	private void getCode(String phone){
		// Disabled before the request to block repeated taps while it is pending; re-enabled on a
		// non-"true" Status or on failure, otherwise kept disabled for the countdown.
		mBtn_code.setClickable(false);
		// The phone number is appended without encoding, followed by type=1.
		String urel = AllStaticMessage.URL_get_code + phone + "&type=1";
		HttpUtil.get(urel, this, returnDialog(), 
				new JsonHttpResponseHandler(){
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String Status = response.getString("Status").toString();
							if (Status.equals("true")) {
								mBtn_code.setClickable(false);
								// Starts a 120-second countdown; the button stays disabled until
								// timeHandler re-enables it.
								timeDes(120);
							} else{
								mBtn_code.setClickable(true);
								// On a non-"true" Status, the server's Results text is shown as
								// the error.
								Toast.makeText(RegisterActivity.this, response.getString("Results").toString(), 500).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the progress dialog that doclick opened for this request.
				closeDialog();
			}
					public void onFailure(int statusCode, Header[] headers,
							java.lang.Throwable throwable,
							org.json.JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						mBtn_code.setClickable(true);
						closeDialog();
					}
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Text (non-JSON) failures are forwarded to the JSON failure overload, so
						// both paths re-enable the button.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}
				});
	}
	
	//定义倒计时操作
	private Handler timeHandler = new Handler(){
		// Shows the number from msg.what zero-padded to two digits, so 5 becomes "05秒" and 42
		// becomes "42秒". When the value is 120, it re-enables the button and restores its original
		// label instead.
		public void handleMessage(android.os.Message msg) {
			String desMessage = "";
			if (msg.what < 10) {
				desMessage = "0" + msg.what;
			} else{
				desMessage = msg.what + "";
			}
			if (desMessage.equals("120")) {
				mBtn_code.setClickable(true);
				mBtn_code.setText("获取短信验证");
			}else{
				mBtn_code.setText(desMessage + "秒");
			}
		};
	};

	//定时任务函数
	private void timeDes(int time){
		// Any previous thread is stopped through setThreadState(false) before a fresh one replaces
		// it, so only the newest thread is referenced.
		if (timeThread == null) {
			timeThread = new TimeThread(this, timeHandler, time);
			timeThread.start();
		} else{
			timeThread.setThreadState(false);
			timeThread = new TimeThread(this, timeHandler, time);
			timeThread.start();
		}
	}
	
	//注册account
	public void registerUser(final String name,final String psd,String doctorID,String code){
		// Every value goes through encodeParam, so a null invitation code becomes an empty
		// RecommendID and characters like spaces or & cannot split the query; "a b&c" is sent as
		// "a+b%26c".
		String url = AllStaticMessage.URL_register + encodeParam(name) + "&password=" + encodeParam(psd) + "&RecommendID=" + encodeParam(doctorID) + 
				"&Code=" + encodeParam(code) + "&Mac=" + encodeParam(DEVICE_ID) + "&Qudao=360手机助手";
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// On Status "true", the phone number, the password, and the Id and Uid from
					// Results are stored in AllStaticMessage before PersonMessageActivity opens;
					// RegisterSuccessActivity reads userUid from there.
					if (response.getString("Status").equals("true")) {
						mIntent = new Intent(RegisterActivity.this, PersonMessageActivity.class);
						//全局变量赋值
						AllStaticMessage.username = name;
						AllStaticMessage.userpsd = psd;
						AllStaticMessage.userId = response.getJSONObject("Results").getString("Id").toString();
						AllStaticMessage.userUid = response.getJSONObject("Results").getString("Uid").toString();
						startActivity(mIntent);
						
					} else{
						Toast.makeText(RegisterActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after either branch, including when JSON parsing throws, so the dialog
				// never stays open after a success response.
				closeDialog();
				
			}
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(RegisterActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(RegisterActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}
		});
	}

	/**
	 * Returns "" for null and the UTF-8 URL-encoded form otherwise; the raw value is returned if
	 * the charset is reported unsupported.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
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
		if (tasckActivity != null) {
			tasckActivity.exitFirstActivity(this);
		}
		
	}
	
	//返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the countdown thread, finishes and consumes the key; other keys get the
		// default handling.
		if (keyCode == event.KEYCODE_BACK) {
			if (timeThread != null) {
				timeThread.setThreadState(false);
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
}
