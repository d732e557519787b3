/*
 * Collects a new password twice, checks that both entries match, and sends it with the phone
 * number passed in by Login_ForgotActivity. With a non-empty "flag" extra it calls the set-phone
 * endpoint for the current user and replaces AllStaticMessage.mUser with the returned user. It
 * then saves phone, password and user JSON to the "data" preferences and opens
 * SinglePersonActivity. Otherwise it calls the reset endpoint and goes to LoginActivity.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.User;
import com.almelix.patient.R;
import com.almelix.tools.GsonUtils;
import com.almelix.tools.ShrefUtil;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_ResetActivity extends BaseActivity {

	private Intent mIntent;
	private EditText pwd1;
	private EditText pwd2;
	private String phone;
	private String flag;
	private TextView title;
	private ShrefUtil mShrefUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_reset_activity);
		mShrefUtil = new ShrefUtil(this, "data");
		mIntent = getIntent();
		flag = mIntent.getStringExtra("flag");
		phone = mIntent.getStringExtra("phone");
		pwd1 = (EditText) findViewById(R.id.modify_edt_password_new_1);
		pwd2 = (EditText) findViewById(R.id.modify_edt_password_new_2);
		title = (TextView) findViewById(R.id.title);
		if(!TextUtils.isEmpty(flag)){
			title.setText("设置密码");
		}
	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.reset_back:
			finish();
			break;
		case R.id.reset_ok:
			String p1 = pwd1.getText().toString().trim();
			String p2 = pwd2.getText().toString().trim();

			// Each field is trimmed, so a password of only spaces counts as empty and is rejected.
			if (p1.equals("")) {
				Toast.makeText(this, "密码不能为空", 500).show();
				break;
			}
			if (p2.equals("")) {
				Toast.makeText(this, "密码不能为空", 500).show();
				break;
			}
			// Only p2 is sent, which is the same as p1 once this check passes.
			if (!p1.equals(p2)) {
				Toast.makeText(this, "密码必须相等", 500).show();
				break;
			}
			// The dialog is closed by HttpReset's response handler.
			showDialog(this, "");
			HttpReset(phone, p2);

			break;
		default:
			break;
		}
	}

	private void HttpReset(final String phone, final String pwd) {

		// The URL stays an empty string when flag is set but mUser has no Id.
		String url = "";
		if(!TextUtils.isEmpty(flag)){
			if(!TextUtils.isEmpty(AllStaticMessage.mUser.getId())){
				// Only the password goes through Uri.encode, so characters such as & or spaces
				// stay inside the PassWord parameter instead of splitting the query.
				url = AllStaticMessage.URL_SetTel + AllStaticMessage.mUser.getId() + "&Tel="+phone +"&PassWord="+Uri.encode(pwd);
			}
		}else{
			url = AllStaticMessage.URL_Reset + Uri.encode(pwd) + "&tel=" + phone;
		}
		

		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				try {
					if (response.getString("Status").equals("true")) {
						Intent intent ; 
						if(!TextUtils.isEmpty(flag)){
							intent = new Intent(Login_ResetActivity.this,
									SinglePersonActivity.class);
							// Results is parsed into User and also stored raw under "user".
							// user_name and user_psd receive the new phone and password, so saved
							// credentials match the change.
							AllStaticMessage.mUser = GsonUtils.getModelfromJson(response.getString("Results"), User.class);
							mShrefUtil.write("user_name", phone);
							mShrefUtil.write("user_psd", pwd);
							mShrefUtil.write("user", response.getString("Results"));
						}else{
							 intent = new Intent(Login_ResetActivity.this,
									LoginActivity.class);
						}
						startActivity(intent);
						// finish() removes this screen so back from the next screen does not
						// return here.
						finish();
					} else {
						Toast.makeText(Login_ResetActivity.this, "设置密码失败,请稍后重试",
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

				Toast.makeText(Login_ResetActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();

			}

		});
	}

}
