/*
 * Collects a feedback message and a contact email, and doclick validates them. tijiao then sends
 * both, with the current user's Uid, as query parameters of a GET request. The progress dialog
 * opens in doclick just before tijiao and is closed by every response callback. A success with
 * Status "true" finishes the activity.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WentifankuiActivity extends BaseActivity {

	/**
	 * 问题反馈
	 */
	private EditText mEditText_email, mEditText_neirong;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wentifankui);
		findView();
	}

	private void findView() {
		mEditText_email = (EditText) findViewById(R.id.fankui_email);
		mEditText_neirong = (EditText) findViewById(R.id.fankui_neirong);

	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.wentifankui_back:
			finish();
			break;
		case R.id.yijian_tijiao:
			// Both fields are trimmed first, so input made only of spaces counts as empty.
			String email = mEditText_email.getText().toString().trim();
			String neirong = mEditText_neirong.getText().toString().trim();
			// Checks run in order: email present, email format via MyTools.isEmail, then message
			// present. The first failing check shows its own toast and nothing is sent.
			if (email != null && !email.equals("")) {
				if (MyTools.isEmail(email)) {
					if (neirong != null && !neirong.equals("")) {
						showDialog(WentifankuiActivity.this, "");
						tijiao(neirong, email);
					} else {
						Toast.makeText(WentifankuiActivity.this, "请输入反馈意见",
								500).show();
					}
				} else {
					Toast.makeText(WentifankuiActivity.this, "请输入正确的邮箱",
							500).show();
				}
			} else {
				Toast.makeText(WentifankuiActivity.this, "请输入邮箱", 500).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交 意见
	 * 
	 */

	public void tijiao(String neirong, String email) {
		// 用户输入需编码, 以免 '&' 等字符改写其他参数
		String encodedNeirong = neirong;
		String encodedEmail = email;
		// If UTF-8 encoding throws, the unencoded input assigned above is sent unchanged.
		try {
			encodedNeirong = URLEncoder.encode(neirong, "UTF-8");
			encodedEmail = URLEncoder.encode(email, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The encoded message is appended directly after URL_yiajian, followed by the email and
		// Uid parameters; AllStaticMessage.mUser must be non-null here.
		String url = AllStaticMessage.URL_yiajian + encodedNeirong + "&email="
				+ encodedEmail + "&Uid=" + AllStaticMessage.mUser.getUid();
		Log.i("data", "问题反馈" + url);
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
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
					if (response.getString("Status").equals("true")) {
						Toast.makeText(WentifankuiActivity.this, "您的问题已提交,我们将及时为您解决",
								Toast.LENGTH_SHORT).show();
						// The activity closes only on a "true" Status; otherwise the server's
						// Results text is shown and the form stays open for another try.
						WentifankuiActivity.this.finish();
					} else {
						Toast.makeText(WentifankuiActivity.this,
								response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Closing the dialog follows the try/catch so a malformed response still dismisses
				// it.
				closeDialog();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(WentifankuiActivity.this, "对不起,请稍后重试",
						500).show();
				closeDialog();
			}

		});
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
}
