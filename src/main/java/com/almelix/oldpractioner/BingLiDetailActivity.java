/*
 * Shows one record's detail. onCreate shows the inherited loading dialog, reads the "id" extra,
 * binds the views and requests the record by that id. On success with Status "true", the Results
 * object fills the title, type, time and text views, and its Img string feeds the grid adapter;
 * otherwise the Results message is toasted. Both success and failure close the dialog.
 */
package com.almelix.oldpractioner;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.adapter.BingLi_GridView_Adapter;
import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BingLiDetailActivity extends BaseActivity {
	private TextView mText_title;
	private TextView mText_shangchuan;
	private TextView mText_time;
	private TextView mText_context;
	private GridView mGridView;
	private String detail_Id="";
	DisplayImageOptions options ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bingli_detail);
		// Shown before getData so that returnDialog() hands the live dialog to HttpUtil.get.
		showDialog(BingLiDetailActivity.this, "");
		detail_Id=getIntent().getStringExtra("id");		
		options=MyTools.createOptions(R.drawable.load_2);
		findView();
		getData(detail_Id);
		
	}

	private void findView() {
		mText_title=(TextView) findViewById(R.id.bingli_detail_title);
		mText_shangchuan=(TextView) findViewById(R.id.bingli_detail_who);
		mText_time=(TextView) findViewById(R.id.bingli_detail_time);
		mText_context=(TextView) findViewById(R.id.bingli_detail_context);
		mGridView=(GridView) findViewById(R.id.binglidetail_gridview);
		// Color 0 is fully transparent, so tapped grid cells show no selection highlight.
		mGridView.setSelector(new ColorDrawable(0));
	}
	public void doclick(View view){
		switch (view.getId()) {
		case R.id.bingli_detail_back:
			finish();
			break;

		default:
			break;
		}
		
	}
	/**
	 * 获取病历详情页数据
	 * @param detail_Id2
	 */
	public void getData(String detail_Id2) {
		// The id is appended unencoded, e.g. id "42" gives URL_Bingli_detail + "42"; a missing
		// extra is concatenated as the text "null".
		String url=AllStaticMessage.URL_Bingli_detail+detail_Id2;
		HttpUtil.get(url, BingLiDetailActivity.this, returnDialog(), new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status arrives as a string compared with "true"; any other value means
					// Results holds a message string instead of an object.
					if (response.getString("Status").equals("true")) {
						mText_title.setText(response.getJSONObject("Results").getString("title"));
						mText_shangchuan.setText(response.getJSONObject("Results").getString("type"));
						mText_time.setText(response.getJSONObject("Results").getString("createtime"));
						mText_context.setText(response.getJSONObject("Results").getString("contest"));
						String imgURl=response.getJSONObject("Results").getString("Img");
						BingLi_GridView_Adapter mAdapter=new BingLi_GridView_Adapter(BingLiDetailActivity.this,imgURl,"");
						mGridView.setAdapter(mAdapter);					
					}else {
						Toast.makeText(BingLiDetailActivity.this, response.getString("Results"), 500).show();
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
				Toast.makeText(BingLiDetailActivity.this, "对不起,请稍后重试", 500).show();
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
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
