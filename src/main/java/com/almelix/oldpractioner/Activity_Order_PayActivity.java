/*
 * Lets the user pick one of two pay types, then requests payment for the order_id extra and the
 * user's Uid through a GET URL. paytype holds the choice, and the two check images always mirror
 * it. When Status is "true" and AllStaticMessage.paystatus is 2, this intent's extras plus fields
 * from the returned Results go to Activity_Shop_PayActivity. In every successful case the screen
 * finishes with RESULT_OK.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城订单支付:选支付宝或微信,向服务器请求支付订单order_id;支付成功返回RESULT_OK,
 * 从购物车来的(paystatus 2)再显示支付结果页
 */
public class Activity_Order_PayActivity extends BaseActivity {
	/**
	 * Starts at "1", so paying without tapping either row uses that type.
	 */
	private String paytype = "1";// 1 支付宝, 2 微信

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.iv_pay_bank:
			finish();
			break;
		case R.id.rl_pay_zhifubao:
			paytype = "1";
			findViewById(R.id.iv_order_zhifubao).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_order_weixin).setVisibility(View.INVISIBLE);
			break;
		case R.id.rl_pay_weixin:
			paytype = "2";
			findViewById(R.id.iv_order_zhifubao).setVisibility(View.INVISIBLE);
			findViewById(R.id.iv_order_weixin).setVisibility(View.VISIBLE);
			break;
		case R.id.bt_order_pay_finish:
			showDialog(this, "");
			pay();
			break;
		default:
			break;
		}
	}

	private void pay() {
		// A missing order_id sends id=0. For example, uid U1, order 15 and paytype 2 append
		// "&uid=U1&id=15&paytype=2".
		String url = AllStaticMessage.URL_request_pay + "&uid=" + AllStaticMessage.mUser.getUid() + "&id="
				+ getIntent().getIntExtra("order_id", 0) + "&paytype=" + paytype;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						if (AllStaticMessage.paystatus == 2) {
							Intent intent = new Intent(Activity_Order_PayActivity.this, Activity_Shop_PayActivity.class);
							// Copies every incoming extra, including order_id, onto the result
							// page intent.
							intent.putExtras(getIntent());
							// 结果页显示支付后服务器返回的订单
							JSONObject paid = response.getJSONObject("Results");
							// getString and getDouble throw when a key is missing, which skips
							// setResult and finish, so the screen stays open. Tip and PayComment
							// use optString and become "" when absent.
							intent.putExtra("OrderState", paid.getString("OrderState"));
							intent.putExtra("OrderNo", paid.getString("OrderNo"));
							intent.putExtra("Price", paid.getDouble("Price"));
							intent.putExtra("Tip", paid.optString("Tip"));
							intent.putExtra("PayComment", paid.optString("PayComment"));
							startActivity(intent);
						}
						// Runs for every successful payment, whether or not the result page was
						// started.
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(Activity_Order_PayActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(Activity_Order_PayActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}
		});
	}
}
