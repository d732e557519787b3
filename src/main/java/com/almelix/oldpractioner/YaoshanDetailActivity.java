/*
 * Shows one diet-therapy entry whose id arrives in the "id" intent extra. getData fetches the
 * entry, writes its fields into ten text views, loads its image and hides the overlay mLayout. It
 * also keeps the image URL and a share text, which the share button passes to OneShare.share with
 * a link built from the same id. Both back paths set RESULT_OK before finishing.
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

/**
 * 详细页面
 */
public class YaoshanDetailActivity extends BaseActivity {

	/**
	 * Filled in order from id, so mTextViews[i] is the view for id[i]; both arrays have ten
	 * entries.
	 */
	private TextView[] mTextViews = new TextView[10];// 标题,性味归经,使用方法,适合体质,禁忌,功效主治,配方
	private RelativeLayout mLayout_img,mLayout;
	private ImageView mImageView;
	DisplayImageOptions options;
	/**
	 * The first two ids are the same view, so mTextViews[0] and mTextViews[1] refer to one
	 * TextView.
	 */
	private int[] id = { R.id.yaoshan_detail_title,// 头标题
			R.id.yaoshan_detail_title, // 标题
			R.id.yaoshan_detail_xingweiguijing, // 性味归经
			R.id.yaoshan_detail_yongfa, // 使用方法
			R.id.yaoshan_detail_shihetizhi, // 适合体质
			R.id.yaoshan_detail_jingji, // 禁忌
			R.id.yaoshan_detail_zhuzhi, // 功效主治
			R.id.yaoshan_detail_peifang,// 配方
			R.id.yaoshan_detail_yaoshan,// 药膳
			R.id.yaoshan_detail_bieming };// 别名
	/**
	 * Both stay empty until the detail loads, so sharing before then sends empty text and image.
	 */
	private String imgUrl = "",sharetext="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yaoshan_detail);
		showDialog(this, "");
		options = MyTools.createOptions(R.drawable.load_3);
		findView();
		// The intent's id goes unchanged into the detail query and the share link.
		getData(getIntent().getStringExtra("id"));
		
	}

	private void findView() {
		for (int i = 0; i < id.length; i++) {
			mTextViews[i] = (TextView) findViewById(id[i]);
		}
		mLayout = (RelativeLayout) findViewById(R.id.rel_meng);
		mImageView = (ImageView) findViewById(R.id.yaoshan_detail_img);
		mLayout_img = (RelativeLayout) findViewById(R.id.yaoshang_detail_img);
		WindowManager manager = getWindowManager();
		// The display width and height go to MyTools.setLayoutHight together with the image
		// container.
		int height =manager.getDefaultDisplay().getHeight();
		int width = manager.getDefaultDisplay().getWidth();
		
		MyTools.setLayoutHight(mLayout_img,width,height, this);
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.yaoshan_detail_back:
			// The back button and the back key both set RESULT_OK before finishing.
			setResult(RESULT_OK);
			finish();
			break;
			
		case R.id.yaoshan_detail_share:
			
			String URL_Share = AllStaticMessage.URL_share_yaoshan+getIntent().getStringExtra("id");
			// The share carries sharetext, imgUrl and the link URL_share_yaoshan plus this entry's
			// id.
			OneShare.share(this, "中医宝分享", sharetext,imgUrl, AllStaticMessage.URL_share_yaoshan+getIntent().getStringExtra("id"), returnDialog());

			break;
		default:
			break;
		}
	}

	public void getData(String id){
		String url = AllStaticMessage.URL_Shiliao_detail+2+"&id="+id;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						mTextViews[0].setText(response.getJSONObject("Results").getString("drugname").toString());
						mTextViews[1].setText(response.getJSONObject("Results").getString("drugname").toString());
						mTextViews[2].setText(response.getJSONObject("Results").getString("xingweiguijing").toString());
						mTextViews[3].setText(response.getJSONObject("Results").getString("usages").toString());
						mTextViews[4].setText(response.getJSONObject("Results").getString("apply").toString());
						// Taboo, effect, recipe and yaoshans pass through MyTools.replace; the
						// other fields are shown as received.
						mTextViews[5].setText(MyTools.replace(response.getJSONObject("Results").getString("taboo").toString()));
						mTextViews[6].setText(MyTools.replace(response.getJSONObject("Results").getString("effect").toString()));
						mTextViews[7].setText(MyTools.replace(response.getJSONObject("Results").getString("recipe").toString()));
						mTextViews[8].setText(MyTools.replace(response.getJSONObject("Results").getString("yaoshans").toString()));
						mTextViews[9].setText(response.getJSONObject("Results").getString("alias").toString());
						// The share text is the label "主治功效:" followed by the same processed
						// effect text shown on screen.
						sharetext = "主治功效:"+MyTools.replace(response.getJSONObject("Results").getString("effect").toString());
					// The image path from the response is appended to URL_GBase, and that full URL
					// is both displayed and shared.
					imgUrl = AllStaticMessage.URL_GBase+response.getJSONObject("Results").getString("img").toString();
						ImageLoader.getInstance().displayImage(imgUrl, mImageView, options);
						// The overlay is hidden only after every field has been filled; on a false
						// status or a JSON error it stays visible.
						mLayout.setVisibility(View.GONE);
					}else {
						Toast.makeText(YaoshanDetailActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Closes the dialog on every success path, including a false status or a JSON
				// error.
				closeDialog();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(YaoshanDetailActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A failure that carries a JSON body goes to the string overload, so it shows the
				// same toast and closes the dialog.
				onFailure(statusCode, headers, (String) null, throwable);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
