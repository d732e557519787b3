/*
 * Shows one detail entry fetched by the "id" extra. onCreate shows a loading dialog, binds the
 * views, sizes the image container to the screen, and then requests the record. When the response
 * Status is "true", getData fills the title and content views, stores the image URL and share
 * text, and loads the image. The share button in doclick uses imgUrl and sharetext, so it shares
 * empty strings until the response arrives. Both the back button and the back key finish with
 * RESULT_OK.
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

public class XuezhongyiDetailActivity extends BaseActivity {
	DisplayImageOptions options;
	/**
	 * Index 0 holds the title view and index 1 the content view, matching the order of the id
	 * array that findView walks by index.
	 */
	private TextView[] mTextViews =new TextView[2];
	private int[] id={  //标题 --内容
			R.id.xuezhongyi_detail_title,
			R.id.xuezhongyi_detail_neirong};
	private ImageView mImageView;
	private RelativeLayout mLayout_img;
	/**
	 * Both start empty and are set only by a successful getData response; doclick's share passes
	 * whatever they hold when it is tapped.
	 */
	private String imgUrl="",sharetext="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuezhongyi_detail);
	         // Closed again in both the success and failure callbacks of getData.
	         showDialog(this, "");
	         options =MyTools.createOptions(R.drawable.load_3);
		 findView();
		 // The same "id" extra is read again in doclick to build the share link.
		 getData( getIntent().getStringExtra("id"));
	}
	private void findView() {
		for(int i=0;i<2;i++)  {//初始化TextView
		   mTextViews[i]=(TextView) findViewById(id[i]);
		}
		mImageView=(ImageView) findViewById(R.id.xuezhongyi_detail_img);
		mLayout_img=(RelativeLayout) findViewById(R.id.xuezhongyi_detail_rel_img);
		WindowManager wm=getWindowManager();
		int height=wm.getDefaultDisplay().getHeight();
		int width=wm.getDefaultDisplay().getWidth();
          // Screen width and height are passed so MyTools can size the image container before any
          // image is loaded into it.
          MyTools.setLayoutHight(mLayout_img, width,height, this);
	}
	public void doclick(View v){
		switch (v.getId()) {
		case R.id.xuezhongyi_detail_back:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.xuezhongyi_detail_share:
			
			OneShare.share(XuezhongyiDetailActivity.this, "中医宝分享", sharetext, imgUrl, AllStaticMessage.URL_share_xuezhongyi+getIntent().getStringExtra("id"), returnDialog());
			break;

		default:
			break;
		}
	}
	public void getData(String id){
		// The literal "4" goes ahead of the id parameter, so id "12" gives
		// URL_Shiliao_detail+"4&id=12".
		String fullUrl=AllStaticMessage.URL_Shiliao_detail+"4&id="+id;
		HttpUtil.get(fullUrl,this, returnDialog(),  new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Any other Status shows the server's Results string as a toast and leaves the
					// views empty.
					if(response.getString("Status").equals("true")){
						mTextViews[0].setText(response.getJSONObject("Results").getString(
											"title").toString());
						mTextViews[1].setText(MyTools.replace(response.getJSONObject("Results").getString("content").toString()));
						imgUrl=AllStaticMessage.URL_GBase+response.getJSONObject("Results").getString("Img").toString();
						// The share text joins the title and the raw content with a newline;
						// unlike the displayed content, it does not pass through MyTools.replace.
						sharetext=response.getJSONObject("Results").getString("title")+"\n"+response.getJSONObject("Results").getString("content");
						ImageLoader.getInstance().displayImage(
								imgUrl,
								mImageView, options);
					}else{
						Toast.makeText(XuezhongyiDetailActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 closeDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(XuezhongyiDetailActivity.this,
						"对不起,请稍后重试", 500).show();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns RESULT_OK just like the back button in doclick.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult(RESULT_OK);
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	
	}
}
