/*
 * Shows a doctor's profile fetched from the server and lets a logged-in user follow or unfollow
 * that doctor. It also opens YuyueActivity for an outpatient or a house-call booking. onCreate
 * reads the doctor id and four integer prices from the intent, binds the views, and then requests
 * the details. That response fills doctorName and fensi_num, which the booking buttons and the
 * follow toggle use later. When YuyueActivity returns RESULT_OK, this screen passes RESULT_OK up
 * and finishes, so the caller can close as well.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class YuexiangqingActivity extends BaseActivity {
	private TextView tv_yuexiangqingtitle;
	private String doctorName;
	private ImageView item_yuexiangqing_touxiang;
	private TextView item_yuexiangqing_name;
	private TextView tv_yuexiangqing_keshi;
	private TextView item_yuexiangqing_zhiwei;
	private TextView item_yuexiangqing_yiyuan;
	private TextView tv_yishengxiangqing_xiangqing;
	private TextView jiezhencishu1;
	private TextView haopingdu;
	private TextView fensishu;
	private TextView tv_yishengxiangqing_jianjie;
	/**
	 * 关注图片
	 */
	private ImageView iv_yuexiangqing_guanzhu;
	/**
	 * Comes from the "DoctorId" extra and is used in the detail URL, the follow URL and both
	 * booking intents.
	 */
	private String doctorId;//医生id---
	/**
	 * 加载图片的参数
	 */
	DisplayImageOptions options;
	
	/**
	 * 门诊及上门价格
	 */
	private int doctorOutPatientTotalPrice;
	/**
	 * Each price defaults to 0 when its extra is missing. An outpatient booking sends price,
	 * service fee and total, while a house call sends only HouseCallPrice.
	 */
	private int doctorHouseCallPrice;
	private int doctorOutPatientServiceFee;
	private int doctorOutPatientPrice;
	//认证标识
	private ImageView iv_renzhen;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuexiangqing);
		// Built once here and reused for every avatar load.
		options = MyTools.createOptions(R.drawable.icon);
		doctorId = getIntent().getStringExtra("DoctorId");
		doctorOutPatientTotalPrice = getIntent().getIntExtra("OutPatientTotalPrice", 0);
		doctorHouseCallPrice = getIntent().getIntExtra("HouseCallPrice", 0);
		doctorOutPatientServiceFee = getIntent().getIntExtra("OutPatientServiceFee", 0);
		doctorOutPatientPrice = getIntent().getIntExtra("OutPatientPrice", 0);
		find();
		// Must follow find(), because the response callback writes straight into the bound views.
		getyishengxiangqing(doctorId);
	}
	public void find(){
		tv_yuexiangqingtitle = (TextView)findViewById(R.id.tv_yuexiangqingtitle);
		item_yuexiangqing_touxiang = (ImageView)findViewById(R.id.item_yuexiangqing_touxiang);
		item_yuexiangqing_name = (TextView)findViewById(R.id.item_yuexiangqing_name);
		tv_yuexiangqing_keshi = (TextView)findViewById(R.id.tv_yuexiangqing_keshi);
		item_yuexiangqing_zhiwei = (TextView)findViewById(R.id.item_yuexiangqing_zhiwei);
		item_yuexiangqing_yiyuan = (TextView)findViewById(R.id.item_yuexiangqing_yiyuan);
		tv_yishengxiangqing_xiangqing = (TextView)findViewById(R.id.tv_yishengxiangqing_xiangqing);
		jiezhencishu1 = (TextView)findViewById(R.id.jiezhencishu1);
		haopingdu = (TextView)findViewById(R.id.haopingdu);
		fensishu = (TextView)findViewById(R.id.fensishu);
		tv_yishengxiangqing_jianjie = (TextView)findViewById(R.id.tv_yishengxiangqing_jianjie);
		iv_yuexiangqing_guanzhu = (ImageView)findViewById(R.id.iv_yuexiangqing_guanzhu);
		iv_renzhen = (ImageView)findViewById(R.id.iv_renzhen);
	}
	
	public void doclick(View v){
		switch(v.getId()){
		case R.id.iv_yuexiangqing_guanzhu:
			//判断登录没有
			if (AllStaticMessage.loginFlag) {
				showDialog(YuexiangqingActivity.this, "");
				guanzhu();
			}else{
				Intent mIntent = new Intent(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.btn_yuexiangqing_menzhen:
			// The outpatient booking sends TypeId "3" and leixing "men", and the house-call branch
			// sends "5" and "shang". doctorName is still null if the details have not loaded yet.
			Intent intent = new Intent(this,YuyueActivity.class);
			intent.putExtra("Did",doctorId);
			intent.putExtra("TypeId","3");//出门诊的类型
			intent.putExtra("leixing", "men");
			intent.putExtra("Doctor", doctorName);
			intent.putExtra("Price", doctorOutPatientPrice);
			intent.putExtra("ServiceFee", doctorOutPatientServiceFee);
			intent.putExtra("TotalPrice", doctorOutPatientTotalPrice);
			// The layout id doubles as the request code that onActivityResult matches.
			startActivityForResult(intent,R.layout.activity_yuyue);
			break;
		case R.id.btn_yuexiangqing_shangmen:
			Intent myintent = new Intent(this,YuyueActivity.class);
			myintent.putExtra("Did",doctorId);
			myintent.putExtra("TypeId","5");
			myintent.putExtra("leixing", "shang");
			myintent.putExtra("Doctor", doctorName);
			myintent.putExtra("Price", doctorHouseCallPrice);
			startActivityForResult(myintent,R.layout.activity_yuyue);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the success up and closes, so a finished booking also dismisses this profile
		// screen.
		if(requestCode == R.layout.activity_yuyue && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.yuexiangqing, menu);
		return true;
	}
	
	/**
	 * 获取医生详情
	 * 1.判断用户是否登录
	 * 2.带uid就进入那个服务器端进行回根据关注不关注的状态进行回复数据
	 * 3.不带uid只会返回默认的数据
	 * @param Did
	 */
	public void getyishengxiangqing(String Did){
		String url;
		// Without a user, "&Did=" follows the base URL directly; with one, the uid goes in
		// between, so the base URL ends with the uid parameter's name.
		if (AllStaticMessage.mUser == null) {//如果用户为空,那就是没登录
			url = AllStaticMessage.URL_yishengxiangqing+"&Did="+Did;
		}else{//存在
			url = AllStaticMessage.URL_yishengxiangqing+AllStaticMessage.mUser.getUid()+"&Did="+Did;
		}
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Any Status other than "true" leaves every view as the layout set it.
					if (response.getString("Status").equals("true")) {
						JSONObject json=response.getJSONObject("Results");
						String imgUrl=json.getString("Img");
						ImageLoader.getInstance().displayImage(imgUrl,
								item_yuexiangqing_touxiang, options); //传入url、imageview和options加载头像
						item_yuexiangqing_name.setText(json.getString("Name").toString());
						// IsFollow is compared as the string "true" to pick the followed or the
						// unfollowed icon.
						if (json.getString("IsFollow").toString().equals("true")) {
							iv_yuexiangqing_guanzhu.setImageResource(R.drawable.guanzhued);
						}else{
							iv_yuexiangqing_guanzhu.setImageResource(R.drawable.guanzhu);
						}
						//如果认证则显示V
						if (json.getInt("State") == 1) {
							iv_renzhen.setVisibility(View.VISIBLE);
						}
						// Stored for the booking intents that doclick builds.
						doctorName = json.getString("Name").toString();
						item_yuexiangqing_zhiwei.setText(json.getString("NickName").toString());
						tv_yuexiangqing_keshi.setText(json.getString("Keshi").toString());
						item_yuexiangqing_yiyuan.setText(json.getString("HospitalName").toString());
						jiezhencishu1.setText(json.getString("ConsultingCount").toString());
						// The rate is scaled by 100 and shown with a percent sign, so "0.5"
						// becomes "50.0%".
						haopingdu.setText(Double.parseDouble(json.getString("GoodEvaRate").toString())*100+"%");
						fensishu.setText(json.getString("FansCount").toString());
						// Seeds the local follower count that guanzhu later adjusts without
						// fetching it again.
						fensi_num = Integer.parseInt(json.getString("FansCount").toString());
						String shangchang = json.getString("Illness").toString();
						//去除掉奇怪的字符串
						shangchang = MyTools.replace(shangchang);
						tv_yishengxiangqing_xiangqing.setText(shangchang);
						String jianjie;
						if (json.getString("Brief").toString() == null || json.getString("Brief").toString().equals("")) {
							jianjie = json.getString("Brief").toString();
						}else{
							jianjie =json.getString("Brief").toString();
						}
						//去除奇怪的字符串
						jianjie = MyTools.replace(jianjie);
						tv_yishengxiangqing_jianjie.setText(jianjie);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				super.onFailure(statusCode, headers, responseString,throwable);
				closeDialog();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}
	/**
	 * Local copy of the follower count, set from the detail response and changed by each follow
	 * toggle.
	 */
	private int fensi_num = 0;
	/**
	 * 关注医生  传入用户id和医生id
	 */
	public void guanzhu(){
		// The same request toggles the follow state. A "true" Status means now following and adds
		// one; anything else means unfollowed, subtracts one and stops at 0, so a count of 0 stays
		// 0.
		String url = AllStaticMessage.URL_Isguanzhu+AllStaticMessage.mUser.getUid()+"&Did="+doctorId;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				//先关闭dialog
				closeDialog();
				try {
					if (response.getString("Status").equals("true")) {
						iv_yuexiangqing_guanzhu.setImageResource(R.drawable.guanzhued);
						fensi_num = fensi_num+1;
						fensishu.setText(String.valueOf(fensi_num));
					}else{
						if(fensi_num > 0){//判断大于了0
							fensi_num = fensi_num-1;
							fensishu.setText(String.valueOf(fensi_num));
						}else{
							fensi_num = 0;
							fensishu.setText(String.valueOf(fensi_num));
						}
						iv_yuexiangqing_guanzhu.setImageResource(R.drawable.guanzhu);
					}
					// Set on every parsed response, whichever way the toggle went.
					AllStaticMessage.personRefresh = true;
					Toast.makeText(YuexiangqingActivity.this,response.getString("Results"), 500).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeDialog();
				Toast.makeText(YuexiangqingActivity.this, "对不起,请稍后重试", 500).show();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}
		});
		
	}
	/**
	 * Back button handler that simply closes the screen.
	 */
	public void fanhui(View v){
		finish();
	}
}
