/*
 * Shows the detail of one item, whose id arrives in the "id" intent extra. It fetches that item
 * from the detail endpoint for type "3" and fills the text views, the image, and the text and
 * image URL used for sharing. The text views are found through the id array, so array positions
 * decide which view each field lands in. The overlay rel_meng is hidden only after a successful
 * load. Leaving by back key or back button sets RESULT_OK.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.tools.OneShare;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhenjiuDetailActivity extends BaseActivity {

	DisplayImageOptions options;

	private TextView[] mTextViews;

	private ImageView mImageView;

	private RelativeLayout mLayout;

	/**
	 * Order matters: the index of each id here is the index into mTextViews that getData writes
	 * to. Index 0, the title view, is not filled from the reply.
	 */
	private int id[] = { R.id.zhenjiu_detail_title, R.id.zhenjiu_detail_xuewei, R.id.zhenjiu_detail_dingwei,
			R.id.zhenjiu_detail_jiepao, R.id.zhenjiu_detail_zhuzhi, R.id.zhenjiu_detail_peiwu,
			R.id.zhenjiu_detail_cijiufa, R.id.zhenjiu_detail_jingluogongxiao };

	private RelativeLayout mLayout_img;

	/**
	 * imgUrl and sharetext stay empty until a successful load, so sharing earlier sends empty text
	 * and image.
	 */
	private String imgUrl = "";

	private String sharetext = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zhenjiu_detail);
		showDialog(this, "");

		options = MyTools.createOptions(R.drawable.load_3);

		findView();

		// The id comes from the list screen's click handler, and the same extra is reused for the
		// share URL.
		getData(getIntent().getStringExtra("id"));
	}

	private void findView() {
		mTextViews = new TextView[id.length];
		for (int i = 0; i < id.length; i++) {
			mTextViews[i] = (TextView) findViewById(id[i]);
		}
		mLayout = (RelativeLayout) findViewById(R.id.rel_meng);

		mImageView = (ImageView) findViewById(R.id.zhenjiu_detail_img);
		mLayout_img = (RelativeLayout) findViewById(R.id.zhenjiu_detail_rel_img);
		WindowManager wm = this.getWindowManager();
		int height1 = wm.getDefaultDisplay().getHeight();
		int width1 = wm.getDefaultDisplay().getWidth();
		// The image container is sized from the screen width and height through
		// MyTools.setLayoutHight.
		MyTools.setLayoutHight(mLayout_img, width1, height1, this);

	}

	// 按钮的点击事件
	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.zhenjiu_detail_back:
			// 返回
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.zhenjiu_detail_share:
			// 分享
			OneShare.share(this, "中医宝分享", sharetext, imgUrl,
					AllStaticMessage.URL_share_zhenjiu + getIntent().getStringExtra("id"), returnDialog());
			break;
		default:
			break;
		}
	}

	public void getData(String id) {
		// Example: id "7" gives the detail URL plus "3&id=7".
		String url = AllStaticMessage.URL_Shiliao_detail + "3" + "&id=" + id;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {

						// Only the first element of Results is read. Indications go to index 4 and
						// peiwu to index 5, matching the id array order.
						mTextViews[1].setText(MyTools.replace(response.getJSONArray("Results").getJSONObject(0)
								.getString("typename").toString()));
						mTextViews[2].setText(MyTools.replace(response.getJSONArray("Results").getJSONObject(0)
								.getString("location").toString()));
						mTextViews[3].setText(MyTools.replace(response.getJSONArray("Results").getJSONObject(0)
								.getString("unbind").toString()));
						mTextViews[5].setText(MyTools.replace(response.getJSONArray("Results").getJSONObject(0)
								.getString("peiwu").toString()));
						mTextViews[4].setText(MyTools.replace(response.getJSONArray("Results").getJSONObject(0)
								.getString("indications").toString()));
						mTextViews[6].setText(MyTools.replace(response.getJSONArray("Results").getJSONObject(0)
								.getString("cijiufa").toString()));
						mTextViews[7].setText(MyTools.replace(response.getJSONArray("Results").getJSONObject(0)
								.getString("jingluogongxiao").toString()));
						// The image address is URL_GBase plus the relative Img path, the same rule
						// the list screen uses.
						imgUrl = AllStaticMessage.URL_GBase
								+ response.getJSONArray("Results").getJSONObject(0).getString("Img").toString();
						sharetext = "主治:" + MyTools.replace(response.getJSONArray("Results").getJSONObject(0)
								.getString("indications").toString());

						ImageLoader.getInstance().displayImage(imgUrl, mImageView, options);

						// On a status error or a parse error the overlay stays visible and the
						// fields stay unset.
						mLayout.setVisibility(View.GONE);
					} else {
						Toast.makeText(ZhenjiuDetailActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The dialog is closed after any success reply, whether or not the fields were
				// filled.
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ZhenjiuDetailActivity.this, "对不起,请稍后重试", 500).show();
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The system back key ends the screen the same way as the on-screen back button, with
			// RESULT_OK.
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
