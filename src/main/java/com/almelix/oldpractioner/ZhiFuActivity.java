/*
 * Pays for a consultation: it shows the type and price from the intent, and a payment-method
 * button sends one GET request carrying the user id, type, price and method code. A "true" Status
 * closes the screen with a success toast; otherwise the server's Results text is shown and the
 * user can pick another method.
 */
package com.almelix.oldpractioner;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询支付:显示咨询类型type和金额price,选支付宝、微信或银联后向服务器请求支付;未支付成功时提示服务器给的原因
 */
public class ZhiFuActivity extends BaseActivity {
	/**
	 * The bare amount without the currency sign, reused both for display and in the request.
	 */
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhifu);
		// The "price" extra is required. The sign is stripped and re-added below, so "￥ 30" and
		// "30" both become "30" and display as "￥30".
		price = getIntent().getStringExtra("price").replace("￥", "").trim();
		((TextView) findViewById(R.id.zhifu_leixing)).setText(getIntent().getStringExtra("type"));
		((TextView) findViewById(R.id.zhifu_money)).setText("￥" + price);
	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.zhifu_back:
			finish();
			break;
		case R.id.zhifu_zhifubao:
			pay("1");
			break;
		case R.id.zhifu_weixin:
			pay("2");
			break;
		case R.id.zhifu_yinlian:
			pay("3");
			break;
		default:
			break;
		}
	}

	/**
	 * @param paytype 1 支付宝, 2 微信, 3 银联
	 */
	private void pay(String paytype) {
		showDialog(this, "");
		// Only the type is URL-encoded, since it may hold non-ASCII text. The price goes in as
		// stripped above, and uid and paytype are added as they are.
		String url = AllStaticMessage.URL_request_pay + "&uid=" + AllStaticMessage.mUser.getUid() + "&type="
				+ Uri.encode(getIntent().getStringExtra("type")) + "&price=" + price + "&paytype=" + paytype;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						Toast.makeText(ZhiFuActivity.this, "支付成功", 500).show();
						finish();
					} else {
						Toast.makeText(ZhiFuActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the catch so the loading dialog closes even when the response lacks
				// Status or Results.
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ZhiFuActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}
		});
	}
}
