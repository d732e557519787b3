/*
 * Shows one consultation's detail. The status comes from the intent, and the doctor, time, text
 * and image come from a request by the "id" extra. Phone consultations (ServiceType "2") are sent
 * on to their own detail screen with the same extras. The assessment panel shows only for the
 * pending-assessment state and leads to the assessment screen. The doctor id it passes there is
 * filled in only by a successful load.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.patient.ZixunpingjiaActivity;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询详情:状态、医生、时间、内容、图片;待评价时可去评价,可和医生聊天
 */
public class ZiXunDetailActivity extends BaseActivity {
	/**
	 * Stays empty until getZiXun succeeds, so tapping the assessment panel before the data arrives
	 * passes an empty "did".
	 */
	private String doctorId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_detail);
		String state = getIntent().getStringExtra("state");
		((TextView) findViewById(R.id.zixun_detail_status)).setText(state);
		// The panel is hidden for every state text except the exact pending-assessment string, so
		// only that state can reach the assessment screen.
		if (!"待评价".equals(state)) {
			findViewById(R.id.ll_assess_status).setVisibility(View.GONE);
		}
		showDialog(this, "");
		getZiXun(getIntent().getStringExtra("id"));
	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.zixun_detail_back:
			finish();
			break;
		case R.id.ll_assess_status:// 去评价,评价后就诊记录刷新
			Intent intent = new Intent(this, ZixunpingjiaActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			intent.putExtra("did", doctorId);
			intent.putExtra("type", getIntent().getStringExtra("type"));
			startActivity(intent);
			// Closing here means returning from the assessment screen lands on the screen below,
			// not on this stale detail.
			finish();
			break;
		case R.id.b_zixun_detail_liaotian:// 和医生聊天
			startActivity(new Intent(this, TalkActivity.class));
			break;
		default:
			break;
		}
	}

	public void getZiXun(String id) {
		String url = AllStaticMessage.URL_zixun_User + id;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						JSONObject result = response.getJSONObject("Results");
						// The phone-consultation check comes before any field is read, so those
						// records never fill this layout. The dialog is closed before the
						// redirect, and the early return skips the closeDialog at the end.
						if ("2".equals(result.optString("ServiceType"))) {// 电话咨询有自己的详情和评价
							closeDialog();
							// putExtras(getIntent()) copies all of this screen's extras, such as
							// "id", "state" and "type", to the phone detail screen.
							startActivity(new Intent(ZiXunDetailActivity.this, ZiXun_TelDetailActivity.class).putExtras(getIntent()));
							finish();
							return;
						}
						doctorId = result.getString("DoctorId");
						((TextView) findViewById(R.id.zixun_detail_doctor)).setText(result.getString("Name"));
						((TextView) findViewById(R.id.zixun_detail_start_time)).setText(result.getString("CreateTime").replace("T", " "));
						((TextView) findViewById(R.id.zixun_detail_context)).setText(result.getString("Content"));
						// optString is used because an image may be missing; the base URL is
						// always prefixed, and the icon covers loading, empty and failed images.
						ImageLoader.getInstance().displayImage(AllStaticMessage.URL_GBase + result.optString("Img"),
								(ImageView) findViewById(R.id.zixun_detail_img), MyTools.createOptions(R.drawable.icon));
					} else {
						Toast.makeText(ZiXunDetailActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ZiXunDetailActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}
		});
	}
}
