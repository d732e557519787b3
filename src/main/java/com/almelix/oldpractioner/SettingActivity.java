/*
 * Shows the app version and, when AllStaticMessage.loginFlag is false, hides password change and
 * logout. Password change runs in a Dialog whose ok button checks three fields and then calls
 * modifyPsd. modifyPsd sends the user Id and the URI-encoded old and new passwords; on success it
 * overwrites the saved "user_psd" value and dismisses the dialog. Logout resets the shared login
 * state in AllStaticMessage and both rongCloudStatus counters, then finishes.
 */
package com.almelix.oldpractioner;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.User;
import com.almelix.patient.R;
import com.almelix.tools.ShrefUtil;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置:修改密码、意见反馈、版本号、退出登录
 */
public class SettingActivity extends BaseActivity {
	/**
	 * A field, not a local, so the request callback in modifyPsd can dismiss it later.
	 */
	private Dialog mPsdDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		try {
			((TextView) findViewById(R.id.banben)).setText("当前版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 未登录时没有密码可改,也无需退出
		if (!AllStaticMessage.loginFlag) {
			findViewById(R.id.rel_myself_modify_psd).setVisibility(View.GONE);
			findViewById(R.id.setting_tuichu).setVisibility(View.GONE);
		}
	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:
			finish();
			break;
		case R.id.rel_myself_modify_psd:// 修改密码
			// Each tap builds a new dialog and replaces the earlier reference.
			mPsdDialog = new Dialog(this);
			mPsdDialog.setContentView(R.layout.activity_modify_password);
			mPsdDialog.findViewById(R.id.modify_psd_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mPsdDialog.dismiss();
				}
			});
			mPsdDialog.findViewById(R.id.modify_psd_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String old = ((EditText) mPsdDialog.findViewById(R.id.modify_edt_password_old)).getText().toString().trim();
					String new1 = ((EditText) mPsdDialog.findViewById(R.id.modify_edt_password_new_1)).getText().toString().trim();
					String new2 = ((EditText) mPsdDialog.findViewById(R.id.modify_edt_password_new_2)).getText().toString().trim();
					// An empty new2 is caught by the match check; for example, old "a", new1 "b",
					// new2 "" shows the mismatch toast.
					if (old.equals("") || new1.equals("")) {
						Toast.makeText(SettingActivity.this, "请输入密码", 500).show();
					} else if (!new1.equals(new2)) {
						Toast.makeText(SettingActivity.this, "两次输入的新密码不一致", 500).show();
					} else {
						// The progress dialog opens over the password dialog. On failure the
						// password dialog stays open, so the user can try again.
						showDialog(SettingActivity.this, "");
						modifyPsd(old, new1);
					}
				}
			});
			mPsdDialog.show();
			break;
		case R.id.setting_tuichu:// 退出登录
			AllStaticMessage.loginFlag = false;
			// An empty User instead of null keeps later getter calls on mUser from throwing; they
			// return null.
			AllStaticMessage.mUser = new User();
			AllStaticMessage.token = "";
			// 聊天连接标识归0,下次登录重新获取token
			Activity_Shouye.rongCloudStatus = 0;
			Activity_Myself.rongCloudStatus = 0;
			Toast.makeText(this, "已退出登录", 500).show();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 意见反馈,未登录时先登录
	 */
	public void fankui(View v) {
		// The target is chosen by loginFlag at tap time.
		startActivity(new Intent(this, AllStaticMessage.loginFlag ? WentifankuiActivity.class : LoginActivity.class));
	}

	private void modifyPsd(String old, final String psd) {
		// Uri.encode escapes characters such as & and =, so a password can't split the query; for
		// example, "a&b" is sent as "a%26b".
		String url = AllStaticMessage.URL_Modify_Psd + AllStaticMessage.mUser.getId() + "&OldPassWord=" + Uri.encode(old) + "&PassWord=" + Uri.encode(psd);
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						// 记住的密码一并换成新密码,下次登录用
						new ShrefUtil(SettingActivity.this, "data").write("user_psd", psd);
						mPsdDialog.dismiss();
						Toast.makeText(SettingActivity.this, "密码修改成功", 500).show();
					} else {
						// On a server refusal the password dialog stays open with the server's
						// message.
						Toast.makeText(SettingActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(SettingActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}
		});
	}
}
