/*
 * Shows the details of one appointment record. onCreate binds the layout's views, then requests
 * the record whose id came in the launching Intent's "id" extra. The asynchronous JSON response
 * fills the views with the DoctorImg image, name, department, hospital, date and time slot,
 * address and description, and picks the title from ServiceType. The dialog from returnDialog() is
 * passed to the request and closed by both the success and failure callbacks.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.XCRoundImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class YuezhanshiActivity extends BaseActivity {

	/**
	 * Id of the record to fetch, read from the launching Intent; if the extra is absent it is null
	 * and the URL gets "id=null".
	 */
	private String id;
	
	private TextView tv_yuezhanshititle;
	private XCRoundImageView item_yuezhanshi_touxiang;
	private TextView item_yue_name;
	private TextView tv_yuezhanshi_keshi;
	private TextView item_yuezhanshi_zhiwei;
	private TextView item_yue_yiyuan;
	private TextView tv_yuezhanshi_shijian;
	private TextView tv_yuezhanshi_shijianduan;
	private TextView tv_yuezhanshi_dianhua;
	private TextView tv_yuezhanshi_dizhi;
	private TextView tv_yuezhanshi_bingqingmiaoshu;
	private LinearLayout ll_yuezhanshi_dizhi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuezhanshi);
		id = getIntent().getStringExtra("id");
		tv_yuezhanshititle = (TextView) findViewById(R.id.tv_yuezhanshititle);
		item_yuezhanshi_touxiang = (XCRoundImageView) findViewById(R.id.item_yuezhanshi_touxiang);
		item_yue_name = (TextView) findViewById(R.id.item_yue_name);
		tv_yuezhanshi_keshi = (TextView) findViewById(R.id.tv_yuezhanshi_keshi);
		item_yuezhanshi_zhiwei = (TextView) findViewById(R.id.item_yuezhanshi_zhiwei);
		item_yue_yiyuan = (TextView) findViewById(R.id.item_yue_yiyuan);
		tv_yuezhanshi_shijian = (TextView) findViewById(R.id.tv_yuezhanshi_shijian);
		tv_yuezhanshi_shijianduan = (TextView) findViewById(R.id.tv_yuezhanshi_shijianduan);
		tv_yuezhanshi_dianhua = (TextView) findViewById(R.id.tv_yuezhanshi_dianhua);
		tv_yuezhanshi_dizhi = (TextView) findViewById(R.id.tv_yuezhanshi_dizhi);
		tv_yuezhanshi_bingqingmiaoshu = (TextView) findViewById(R.id.tv_yuezhanshi_bingqingmiaoshu);
		ll_yuezhanshi_dizhi = (LinearLayout) findViewById(R.id.ll_yuezhanshi_dizhi);
		// Called last because the response callback writes into the view fields assigned above.
		getYIshengshuju();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.yuezhanshi, menu);
		return true;
	}

	public void getYIshengshuju() {
		// The id is added as a query parameter, e.g. id "42" yields URL_xianxiaxinxi followed by
		// "&id=42".
		String url= AllStaticMessage.URL_xianxiaxinxi+"&id="+id;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			public void onStart() {
				super.onStart();
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status is compared as the string "true"; any other value leaves every view
					// as laid out, but the dialog is still closed.
					if (response.getString("Status").equals("true")) {
						DisplayImageOptions options=MyTools.createOptions(R.drawable.load_1);
						JSONObject object=response.getJSONObject("Results");
						String ImgUrl = object.getString("DoctorImg").toString();
						ImageLoader.getInstance().displayImage(ImgUrl,item_yuezhanshi_touxiang,options);
						if (object.getString("ServiceType").equals("3")) {
							// When ServiceType is "3", the address row is removed and the first
							// title is used.
							ll_yuezhanshi_dizhi.setVisibility(View.GONE);
							tv_yuezhanshititle.setText("中医门诊");
						}else{
							tv_yuezhanshititle.setText("中医上门");
						}
						item_yue_name.setText(object.getString("Name"));
						tv_yuezhanshi_keshi.setText(object.getString("Keshi"));
						item_yuezhanshi_zhiwei.setText(object.getString("NickName"));
						item_yue_yiyuan.setText(object.getString("HospitalName"));
						// OrderTime holds two comma-separated parts, e.g. "A,B" gives the date
						// view "A" and the time-slot view "B".
						String [] times=object.getString("OrderTime").split(",");
						tv_yuezhanshi_shijian.setText(times[0].toString());
						tv_yuezhanshi_shijianduan.setText(times[1].toString());
						
						// RichContent is a JSON object carried as a string, so it is parsed a
						// second time to read "dizhi" and "Content".
						String RichContent=object.getString("RichContent");
						JSONObject jsonObject=new JSONObject(RichContent);
						tv_yuezhanshi_dizhi.setText(jsonObject.getString("dizhi"));
						tv_yuezhanshi_bingqingmiaoshu.setText(jsonObject.getString("Content"));
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,	JSONObject errorResponse) {
				// On failure only the dialog is closed, so the views keep their layout defaults.
				closeDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
}
