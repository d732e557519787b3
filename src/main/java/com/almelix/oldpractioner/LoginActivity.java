/*
 * Signs a user in with an account name and password, or through a third-party login whose result
 * arrives through mHandler. Either way the returned user is stored in AllStaticMessage.mUser and
 * in shared preferences. onCreate clears loginFlag, prefills the fields from saved credentials and
 * reads the device ID sent with third-party logins. doclick routes taps; every path ends in login,
 * which builds its parameters by the third argument. On success login sets RESULT_OK and either
 * opens TabHostActivity on first run or finishes. onResume also logs in automatically when
 * registerFlag shows a registration just finished.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.almelix.bean.User;
import com.almelix.patient.R;
import com.almelix.tools.GsonUtils;
import com.almelix.tools.OtherLogin;
import com.almelix.tools.ShrefUtil;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private Intent mIntent;
	private ShrefUtil mShrefUtil;
	private EditText mEdit_name, mEdit_psd;
	private TasckActivity tasckActivity;
	/**
	 * Filled in onCreate and sent only as the "Mac" parameter of a third-party login.
	 */
	private String DEVICE_ID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mShrefUtil = new ShrefUtil(this, "data");
		// Cleared at creation so the shared state reads as logged out until login succeeds and
		// sets it true.
		AllStaticMessage.loginFlag = false;
		findView();
		ShareSDK.initSDK(this);
		tasckActivity = new TasckActivity();
		// Paired with exitFirstActivity in onDestroy.
		tasckActivity.addFirstActivity(this);
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		DEVICE_ID = TelephonyMgr.getDeviceId();
	}

	private void findView() {
		mEdit_name = (EditText) findViewById(R.id.username);
		mEdit_psd = (EditText) findViewById(R.id.userpsd);
		// The null check matters: the saved name and password exist only after a successful
		// password login has written them.
		if (mShrefUtil.readString("user_name") == null)
			mEdit_name.setText("");
		else
			mEdit_name.setText(mShrefUtil.readString("user_name").toString());
		if (mShrefUtil.readString("user_psd") == null)
			mEdit_psd.setText("");
		else
			mEdit_psd.setText(mShrefUtil.readString("user_psd").toString());
	}

	/**
	 * doclick:(点击处理事件). <br/>
	 * 
	 * @param v
	 */
	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.login_back:// 返回
			finish();
			break;
		case R.id.new_register:// 新用户注册
			mIntent = new Intent(this, RegisterActivity.class);
			startActivity(mIntent);
			break;
		case R.id.login_forgot:// 忘记密码
			Intent intent = new Intent(this, Login_ForgotActivity.class);
			startActivity(intent);
			break;
		case R.id.login_login:// 登录
			String name = mEdit_name.getText().toString().trim();
			String psd = mEdit_psd.getText().toString().trim();
			if (name == null || name.equals(""))
				Toast.makeText(this, "对不起,请输入登录账号", 500).show();
			else if (psd == null || psd.equals(""))
				Toast.makeText(this, "对不起,请输入登录密码", 500).show();
			else {
				login(name, psd, "login");
			}
			break;
		case R.id.login_qq: // QQ第三方登陆
			// The dialog opened here is closed by login's callbacks, or by message 5 from
			// mHandler.
			showDialog(this, "");
			OtherLogin otherlogin = new OtherLogin(this);
			otherlogin.QQ_login(mHandler, 2);
			break;
		case R.id.login_wx: // 微信第三方登陆
			showDialog(this, "");
			otherlogin = new OtherLogin(this);
			otherlogin.WeiXin_login(mHandler, 3);
			break;
		case R.id.login_wb: // 新浪微博第三方登陆
			showDialog(this, "");
			otherlogin = new OtherLogin(this);
			otherlogin.Sina_login(mHandler, 4);
			break;
		}
	}

	/**
	 * The what codes 2, 3 and 4 match those passed to OtherLogin in doclick. msg.obj goes through
	 * String.valueOf, so a null obj becomes the text "null".
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				login(AllStaticMessage.OpenId, "qq", String.valueOf(msg.obj));
				break;
			case 3:
				login(AllStaticMessage.OpenId, "wx", String.valueOf(msg.obj));
				break;
			case 4:
				login(AllStaticMessage.OpenId, "sina", String.valueOf(msg.obj));
				break;
			case 5:
				closeDialog();
				break;
			}
		}
	};

	/**
	 * login:(登录). <br/>
	 * 
	 * @param name
	 * @param psd
	 * @param falg
	 */
	public void login(final String name, final String psd, final String falg) {
		RequestParams param = new RequestParams();
		param.setContentEncoding("UTF-8");
		String Url = "";
		// Flag "login" selects password login, with the account name appended to URL_login. Any
		// other flag means a third-party login in which the three arguments are reused as openID,
		// Ltype and name; for example, message 3 sends openID=OpenId, Ltype="wx", name=msg.obj's
		// text.
		if (falg.equals("login")) {
			Url = AllStaticMessage.URL_login + name;
			param.put("password", psd);
		} else {
			Url = AllStaticMessage.URL_other_login;
			param.put("openID", name);
			param.put("Ltype", psd);
			param.put("name", falg);
			param.put("img", AllStaticMessage.mtouxianglujing);
			param.put("Qudao", "360手机助手");
			param.put("Mac", DEVICE_ID);
		}
		showDialog(this, "");
		HttpUtil.get(Url, param, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeDialog();
				try {
					// Here "Status" is compared as a string, unlike the boolean comparison in
					// JiuyifenxiangActivity.
					if (response.getString("Status").equals("true")) {
						// Password login returns Results as an array whose first element is taken,
						// while third-party login returns a single object. Only password login
						// saves the name and password used later to prefill the fields.
						if (falg.equals("login")) {
							AllStaticMessage.mUser = GsonUtils.getModelfromJson(
									response.getJSONArray("Results")
											.getJSONObject(0).toString(),
									User.class);
							mShrefUtil.write("user_name", name);
							mShrefUtil.write("user_psd", psd);
							mShrefUtil
									.write("user",
											response.getJSONArray("Results")
													.getJSONObject(0)
													.toString());
						} else {
							AllStaticMessage.mUser = GsonUtils.getModelfromJson(
									response.getJSONObject("Results")
											.toString(), User.class);
							mShrefUtil
									.write("user",
											response.getJSONObject("Results")
													.toString());
						}
						AllStaticMessage.loginFlag = true;
						setResult(RESULT_OK);
						// On the first run a successful login opens TabHostActivity and clears
						// isfirstrun; later logins simply finish, and the caller receives
						// RESULT_OK.
						if (AllStaticMessage.isfirstrun) {
							mIntent = new Intent(LoginActivity.this,
									TabHostActivity.class);
							startActivity(mIntent);
							finish();
							AllStaticMessage.isfirstrun = false;
						}else {
							finish();
						}
						
					} else {
						// On rejection, Results holds the message text shown to the user.
						Toast.makeText(LoginActivity.this,
								response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeDialog();
				Toast.makeText(LoginActivity.this, "对不起,请稍后重试", 500).show();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// registerFlag is cleared before logging in, so coming back to this screen does not repeat
		// the automatic login.
		if (AllStaticMessage.registerFlag) {
			mEdit_name.setText(AllStaticMessage.username);
			mEdit_psd.setText(AllStaticMessage.userpsd);
			AllStaticMessage.registerFlag = false;
			showDialog(this, "");
			login(AllStaticMessage.username, AllStaticMessage.userpsd, "login");
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the reference means exitFirstActivity runs at most once for this instance.
		if (tasckActivity != null) {
			tasckActivity.exitFirstActivity(this);
			tasckActivity = null;
		}
	}
}
