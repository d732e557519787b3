/*
 * Fetches one recipe by the "id" extra and fills in its title, image and three text sections. The
 * same response sets imgUrl and sharetext, which the share button passes to OneShare with a share
 * URL built from the id. The back button and the hardware back key both finish with RESULT_OK.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.tools.OneShare;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 食疗详细页面:标题、图片、材料、做法、功效
 */
public class ShiLiaoDetailActivity extends BaseActivity {
	/**
	 * Both start empty, so sharing before the data arrives sends empty text and no image.
	 */
	private String imgUrl = "", sharetext = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiliao_detail);
		showDialog(this, "");
		getData(getIntent().getStringExtra("id"));
	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.shiliao_detail_back:
			// RESULT_OK is set on every exit, whether or not the load succeeded.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.shiliao_detail_share:
			OneShare.share(this, "中医宝分享", sharetext, imgUrl, AllStaticMessage.URL_share_shiliao + getIntent().getStringExtra("id"), returnDialog());
			break;
		default:
			break;
		}
	}

	public void getData(String id) {
		// The int 1 is joined as text; for id "42" the URL ends "1&id=42".
		String url = AllStaticMessage.URL_Shiliao_detail + 1 + "&id=" + id;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A missing key throws partway through, leaving later views and the share
					// values unset; the dialog still closes.
					if (response.getString("Status").equals("true")) {
						JSONObject result = response.getJSONObject("Results");
						((TextView) findViewById(R.id.shiliao_detail_title)).setText(result.getString("title"));
						((TextView) findViewById(R.id.shiliao_detail_cailiao)).setText(MyTools.replace(result.getString("foodmaterial")));
						((TextView) findViewById(R.id.shiliao_detail_zuofa)).setText(MyTools.replace(result.getString("recipe")));
						((TextView) findViewById(R.id.shiliao_detail_gongxiao)).setText(MyTools.replace(result.getString("effect")));
						// The effect text goes through MyTools.replace again here; the title is
						// the only field shown without it.
						sharetext = "功效:" + MyTools.replace(result.getString("effect"));
						// Img is a path relative to URL_GBase; the full URL is kept for sharing.
						imgUrl = AllStaticMessage.URL_GBase + result.getString("Img");
						ImageLoader.getInstance().displayImage(imgUrl, (ImageView) findViewById(R.id.shiliao_detail_img),
								MyTools.createOptions(R.drawable.icon));
					} else {
						Toast.makeText(ShiLiaoDetailActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ShiLiaoDetailActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the default back handling, so the result set just before is the one
		// delivered.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
