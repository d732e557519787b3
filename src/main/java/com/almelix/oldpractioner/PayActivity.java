/*
 * Shows the summary of one order. onCreate binds the labels, reads the int "order_id" extra and
 * calls loadOrder. loadOrder shows a dialog and requests the order, then fills the labels from the
 * "Results" object using fixed Chinese prefixes. The close button reports RESULT_OK to the caller
 * before finishing, while fanhui finishes without setting a result. onActivityResult switches on
 * three request codes.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {
	TextView tv_doctor, tv_order_no, tv_order_state, tv_order_price,
			tv_order_pay_comment;
	private Button btn_yuyue_close;
	private int order_id;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			}
		}
	};

	/* some variables for taking photo and display those */
	private final static String IMAGE_FILE_NAME = "yuyue_phone.jpg";
	/**
	 * These request codes are matched in onActivityResult's switch, so they must stay distinct or
	 * the case labels will not compile.
	 */
	private final static int CAMERA_REQUEST_CODE = 1;
	private final static int IMAGE_REQUEST_CODE = 0;
	private final static int RESULT_REQUEST_CODE = 2;
	private String did;
	private String price;
	private String typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		tv_doctor = (TextView) findViewById(R.id.iv_yuyue_doctor);
		tv_order_no = (TextView) findViewById(R.id.iv_order_no);
		tv_order_state = (TextView) findViewById(R.id.iv_order_state);
		tv_order_price = (TextView) findViewById(R.id.iv_order_price);
		tv_order_pay_comment = (TextView) findViewById(R.id.iv_pay_comment);
		btn_yuyue_close = (Button) findViewById(R.id.btn_yuyue_close);
		btn_yuyue_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// RESULT_OK tells the caller that the page was closed through this button rather
				// than by going back.
				setResult(RESULT_OK);
				finish();
			}
		});
		// A missing extra yields 0, so the request is then sent with id=0.
		order_id = getIntent().getIntExtra("order_id", 0);
		loadOrder(order_id);
	}

	private void loadOrder(int order_id2) {
		// The URL is built from the order_id field. For example, id 42 gives URL_xianxiaxinxi
		// followed by "&id=42".
		String url = AllStaticMessage.URL_xianxiaxinxi + "&id=" + order_id;
		showDialog(PayActivity.this, "");
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The dialog is closed before parsing, so a JSONException cannot leave it open.
				closeDialog();
				try {
					if (response.getString("Status").equals("true")) {
						JSONObject obj = response.getJSONObject("Results");
						tv_doctor.setText(String.format("预约门诊：%s",
								obj.getString("Name")));
						tv_order_no.setText(String.format("订单号：%s",
								obj.getString("OrderNo")));
						tv_order_state.setText(String.format("订单状态：%s",
								obj.getString("OrderState")));
						// Price is inserted as returned, so "88" displays as 订单金额：￥ 88.
						tv_order_price.setText(String.format("订单金额：￥ %s",
								obj.getString("Price")));
						tv_order_pay_comment.setText(obj
								.getString("PayComment"));
					} else {
						Toast.makeText(PayActivity.this,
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
				Toast.makeText(PayActivity.this, "对不起,请稍后重试", 500).show();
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.yuyue, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Of the three codes, only the camera case acts: it checks
		// storage with MyTools.hasSdcard, builds a File for IMAGE_FILE_NAME under the external
		// storage root, and shows a long toast when there is no card.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				break;
			case CAMERA_REQUEST_CODE:
				if (MyTools.hasSdcard()) {
					File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);

				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				break;
			}
		}
	}

	/**
	 * Finishing without setResult leaves the default RESULT_CANCELED for the caller, unlike the
	 * close button.
	 */
	public void fanhui(View view) {

		finish();
	}

}
