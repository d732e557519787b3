/*
 * Lets the patient rate a consultation with a given doctor. onCreate reads the id, did and type
 * extras, binds the views in find and calls getyisheng, which fills the header views from the
 * doctor's profile. The rating buttons in doclick record score and set the highlight through
 * setView, and confirm sends everything through tijiao. A successful submit sets the shared
 * back_list_refresh flag and finishes the screen.
 */
package com.almelix.patient;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.oldpractioner.BaseActivity;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ZixunpingjiaActivity extends BaseActivity {
	private Button mBtn_bumanyi, mBtn_manyi, mBtn_henmanyi;
	private EditText mEditText_content;
	/**
	 * Consultation id from the intent, sent as the Id of the evaluation.
	 */
	private String id;
	/**
	 * Doctor id from the intent, used for both the profile request and the DoctorID of the
	 * evaluation.
	 */
	private String did;
	private ImageView item_pingjia_touxiang,iv_assess_back;
	private TextView item_pingjia_name,tv_pingjia_keshi,tv_pingjia_shanchang;
	private TextView item_pingjia_yiyuan;
	private TextView item_pingjia_zhiwei;
	private ImageView iv_renzhen;
    
	 /**
	  * Empty until a rating button is pressed, then -10, 10 or 30. Submit is refused while it is
	  * empty.
	  */
	 String score = "";
	 /**
	  * Forwarded unchanged as the Type parameter.
	  */
	 String type="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixunpingjia);
		id=getIntent().getStringExtra("id");
		did=getIntent().getStringExtra("did");
		type=getIntent().getStringExtra("type");
		// find must run before getyisheng because the response callback writes into these views.
		find();
		getyisheng();
	}
	public void find()
	{
		mBtn_bumanyi = (Button) findViewById(R.id.btn_pingjia_bumanyi1);
		mBtn_manyi = (Button) findViewById(R.id.btn_pingjia_manyi1);
		mBtn_henmanyi = (Button) findViewById(R.id.btn_pingjia_henmanyi1);
		mEditText_content = (EditText) findViewById(R.id.edt_pingjia_content);
		item_pingjia_touxiang=(ImageView) findViewById(R.id.item_pingjia_touxiang);
		item_pingjia_name=(TextView) findViewById(R.id.item_pingjia_name);
		item_pingjia_yiyuan=(TextView) findViewById(R.id.item_pingjia_yiyuan);
		item_pingjia_zhiwei=(TextView) findViewById(R.id.item_pingjia_zhiwei);
		tv_pingjia_keshi=(TextView) findViewById(R.id.tv_pingjia_keshi);
		iv_renzhen=(ImageView) findViewById(R.id.iv_renzhen);
		tv_pingjia_shanchang=(TextView) findViewById(R.id.tv_pingjia_shanchang);
		iv_assess_back=(ImageView) findViewById(R.id.iv_assess_back);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.zixunpingjia, menu);
		return true;
	}
	
	/**
	 * Besides the rating and confirm cases, both iv_assess_back and zixun_detail_back close the
	 * screen.
	 */
	public void doclick(View v) {
		
		switch (v.getId()) {
			
		case R.id.iv_assess_back:
		    finish();
		    break;
		case R.id.btn_pingjia_bumanyi1:
			setView(1);
			score = "-10";
			break;
		case R.id.btn_pingjia_manyi1:
			setView(2);
			score = "10";
			break;
		case R.id.btn_pingjia_henmanyi1:
			setView(3);
			score = "30";
			break;
		case R.id.btn_pingjia_ok:
			String content = mEditText_content.getText().toString().trim();
			if (score.equals("")) {
				Toast.makeText(ZixunpingjiaActivity.this, "请选择您的满意度", 500)
						.show();
				return;
			}
			 // The loading dialog is opened inside tijiao, not here.
			 tijiao(id, did, score, content);
			break;
		case R.id.zixun_detail_back:
			finish();
			break;
		}
	}
	/**
	 * Resets the three buttons to their _1 drawable and text_color, then highlights the one
	 * numbered num with its _2 drawable: 1 in pingjia_color_red, 2 or 3 in pingjia_color. Any
	 * other num leaves none highlighted.
	 */
	private void setView(int num) {
		Drawable drawable_bumanyi = getResources().getDrawable(
				R.drawable.pingjia_bumanyi_1);
		mBtn_bumanyi.setCompoundDrawablesWithIntrinsicBounds(null,
				drawable_bumanyi, null, null);
		mBtn_bumanyi.setTextColor(getResources().getColor(R.color.text_color));
		Drawable drawable_manyi = getResources().getDrawable(
				R.drawable.pingjia_manyi_1);
		mBtn_manyi.setCompoundDrawablesWithIntrinsicBounds(null, drawable_manyi,
				null, null);
		mBtn_manyi.setTextColor(getResources().getColor(R.color.text_color));
		Drawable drawable_henmanyi = getResources().getDrawable(
				R.drawable.pingjia_henmanyi_1);
		mBtn_henmanyi.setCompoundDrawablesWithIntrinsicBounds(null,
				drawable_henmanyi, null, null);
		mBtn_henmanyi.setTextColor(getResources().getColor(R.color.text_color));
		switch (num) {
		case 1:
			Drawable drawable_bumanyi_2 = getResources().getDrawable(
					R.drawable.pingjia_bumanyi_2);
			mBtn_bumanyi.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable_bumanyi_2, null, null);
			mBtn_bumanyi.setTextColor(getResources().getColor(
					R.color.pingjia_color_red));
			break;
		case 2:
			Drawable drawable_manyi_2 = getResources().getDrawable(
					R.drawable.pingjia_manyi_2);
			mBtn_manyi.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable_manyi_2, null, null);
			mBtn_manyi.setTextColor(getResources().getColor(
					R.color.pingjia_color));
			break;
		case 3:
			Drawable drawable_henmanyi_2 = getResources().getDrawable(
					R.drawable.pingjia_henmanyi_2);
			mBtn_henmanyi.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable_henmanyi_2, null, null);
			mBtn_henmanyi.setTextColor(getResources().getColor(
					R.color.pingjia_color));
			break;
		}
	}
	
	public void tijiao(String id,String doctorId,String score,String content) {
				String url = AllStaticMessage.URL_pingjia;
				// The values go into RequestParams instead of being joined into the URL string,
				// with UTF-8 set as the content encoding for the comment's characters.
				RequestParams params = new RequestParams();
				params.setContentEncoding("UTF-8");
				params.put("Id", id);
				params.put("DoctorID", doctorId);
				params.put("Score", score);
				params.put("EvaContent", content);
				params.put("Type", type);
				// The dialog opened here is closed first thing in both onSuccess and onFailure.
				showDialog(this,"");
				
				HttpUtil.get(url, params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						closeDialog();
						try {
							// Status is compared as the string "true". On success the submit
							// button is hidden, back_list_refresh is set to true and the screen
							// finishes. The Results text is shown as a toast in either case.
							if (response.getString("Status").equals("true")) {
								Button btn = (Button) findViewById(R.id.btn_pingjia_ok);
								btn.setVisibility(View.GONE);
								AllStaticMessage.back_list_refresh = true;
								finish();
							}
							Toast.makeText(ZixunpingjiaActivity.this,
									response.getString("Results"), 500).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						closeDialog();
						Toast.makeText(ZixunpingjiaActivity.this, "对不起,请稍后重试", 500).show();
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
	
	public void getyisheng(){
		// did is appended to the profile URL by hand, and no RequestParams are passed.
		String url=AllStaticMessage.URL_yishengxiangqing+"&did="+did;
		HttpUtil.get(url,null , new JsonHttpResponseHandler(){
		private DisplayImageOptions options;
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			closeDialog();
			try{
				if(response.getString("Status").equals("true")){
					
					// Results is read as a single object here, not an array.
					JSONObject Results = response.getJSONObject("Results");
		        	// Options with the icon placeholder are built on each successful response and
		        	// kept in the callback's own field.
		        	options=MyTools.createOptions(R.drawable.icon);
		        	// Img is handed to the image loader as it is, with no base prefix.
		        	String imgurl = Results.getString("Img").toString();
					ImageLoader.getInstance().displayImage(imgurl,item_pingjia_touxiang,options);
					// State "1" shows iv_renzhen. Other values leave it as the layout set it.
					if (Results.getString("State").toString().equals("1")) {
		        		iv_renzhen.setVisibility(View.VISIBLE);
		        	}
		         	item_pingjia_name.setText(Results.getString("Name")
							.toString());
		         	item_pingjia_yiyuan.setText(Results.getString(
							"HospitalName").toString());
		         	item_pingjia_zhiwei.setText(Results.getString(
							"NickName").toString());
		         	tv_pingjia_keshi.setText(Results.getString("Keshi")
							.toString());
		         	String Illness=Results.getString("Illness")
							.toString();
		         	// The Illness text goes through MyTools.replace before it is shown both as a
		         	// toast and in tv_pingjia_shanchang.
		         	String Illness1 = MyTools.replace(Illness);
		         	Toast.makeText(ZixunpingjiaActivity.this, Illness1, Toast.LENGTH_SHORT).show();
		         	tv_pingjia_shanchang.setText(Illness1);
				}else {
					Toast.makeText(ZixunpingjiaActivity.this,
							response.getString("Results"), 500).show();
				}
			}catch (JSONException e) {
				// A missing key stops the filling at that point and leaves the later views
				// unchanged.
				e.printStackTrace();
			}	
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			closeDialog();
			// A failure shows a generic retry message.
			Toast.makeText(ZixunpingjiaActivity.this, "对不起,请稍后重试", 500).show();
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
}
