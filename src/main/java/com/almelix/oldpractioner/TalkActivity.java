/*
 * Opens the chat conversation list through RongIM, connecting with the token cached in
 * AllStaticMessage.token, or first fetching one from the server and caching it when none is held.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liaotian);
		// The dialog opened here is closed when the connection succeeds or by getToken's handlers.
		showDialog(this, "");
		// A null or empty token both count as missing and trigger the token request.
		if (AllStaticMessage.token != null && !AllStaticMessage.token.equals("")) {
			setContent("1002");
		} else {
			getToken();
		}
	} 
	
	public void doclick(View view){
		switch (view.getId()) {
		case R.id.talk_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * On a successful connection the dialog closes and the conversation list opens; errors are
	 * only shown as a toast of the error code.
	 */
	private void setContent(String userID) {
		try {
			RongIM.connect(AllStaticMessage.token, new RongIMClient.ConnectCallback() {
						@Override
						public void onTokenIncorrect() {
							
						}

						@Override
						public void onSuccess(String userId) {
							closeDialog();
							RongIM.getInstance().startConversationList(TalkActivity.this);
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							Toast.makeText(TalkActivity.this, String.valueOf(errorCode), 500).show();
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getToken() {
		StringBuilder strBu = new StringBuilder();
		strBu.append(AllStaticMessage.URL_getToken);
		// The token is requested per user, by URL_getToken plus uid.
		strBu.append(AllStaticMessage.mUser.getUid());

		HttpUtil.get(strBu.toString(), this, returnDialog(), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							String state = response.getString("code");
							// code is compared as the string "200"; the token is stored
							// statically, so later visits connect without this request.
							if (state.equals("200")) {
								AllStaticMessage.token = response.getString("token").toString();
									setContent("1001");
							} else {
								Toast.makeText(TalkActivity.this, "获取数据失败,请稍后重试", 500).show();
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						closeDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(TalkActivity.this, "对不起,请稍后重试", 500).show();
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
