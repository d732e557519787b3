/*
 * Doctor detail screen. onCreate reads the DoctorId extra, and find() binds the views, sets the
 * title from the optional Name extra and requests the doctor's data. The response fills the
 * profile, follow icon, certification badge, counts, positive-rating percentage and a preview of
 * the latest evaluation, and it seeds fensi_num. Taps routed through doilick follow or unfollow
 * via guanzhu, which adjusts that same counter; they also expand or collapse the brief, or open
 * the doctor's full comment list.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 查详情界面
 */
public class ChaxiangqingActivity extends BaseActivity {	
	private TextView tv_chaxiangqingtitle;
	private ImageView item_chaxiangqing_touxiang;
	private TextView item_chaxiangqing_name;
	private ImageView iv_chaxiangqing_guanzhu;
	private TextView tv_chaxiangqing_keshi;
	private TextView item_chaxiangqing_zhiwei;
	private TextView item_chaxiangqing_yiyuan;
	private TextView tv_chaxiangqing_shangchang;
	private TextView tv_chaxiangqing_jianjie;
	private TextView tv_chaxiangqing_zhankai;
	private TextView tv_chaxiangqing_jiezhencishu;
	private TextView tv_chaxiangqing_fensishu;
	private TextView tv_chaxiangqing_haopingdu;
	private LinearLayout ll_chaxiangqing_pingjia;
	private TextView tv_chaxiangqing_User;
	private TextView tv_chaxiangqing_ConsultingType;
	private TextView tv_chaxiangqing_shijian;
	private TextView tv_chaxiangqing_wenti;
	private TextView tv_chaxiangqing_pinlun;
	private TextView tv_chaxiangqing_pinluncishu;
	private ImageView iv_chaxiangqing_xiaolian;
	private ImageView iv_chaxiangqing_renzhen;
	private View v_a;
	private String doctorId;
	private String doctorname;
	/**
	 * Follower count shared by the detail load, which sets it from FansCount, and by guanzhu,
	 * which raises or lowers it after each follow toggle.
	 */
	private int fensi_num=0;
	private String doctorName;
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chaxiangqing);
		options=MyTools.createOptions(R.drawable.icon);

		doctorId = getIntent().getStringExtra("DoctorId");
		find();
	}

	/**
	 * Inflates the chaxiangqing menu; returning true lets the options menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chaxiangqing, menu);
		return true;
	}
	
	
	public void find() {
		tv_chaxiangqingtitle = (TextView) findViewById(R.id.tv_chaxiangqingtitle);
		item_chaxiangqing_touxiang = (ImageView) findViewById(R.id.item_chaxiangqing_touxiang);
		item_chaxiangqing_name = (TextView) findViewById(R.id.item_chaxiangqing_name);
		iv_chaxiangqing_guanzhu = (ImageView) findViewById(R.id.iv_chaxiangqing_guanzhu);
		tv_chaxiangqing_keshi = (TextView) findViewById(R.id.tv_chaxiangqing_keshi);
		item_chaxiangqing_zhiwei = (TextView) findViewById(R.id.item_chaxiangqing_zhiwei);
		item_chaxiangqing_yiyuan = (TextView) findViewById(R.id.item_chaxiangqing_yiyuan);
		tv_chaxiangqing_shangchang = (TextView) findViewById(R.id.tv_chaxiangqing_shangchang);
		tv_chaxiangqing_jianjie = (TextView) findViewById(R.id.tv_chaxiangqing_jianjie);
		
		iv_chaxiangqing_renzhen = (ImageView) findViewById(R.id.iv_chaxiangqing_renzhen);
		tv_chaxiangqing_zhankai = (TextView) findViewById(R.id.tv_chaxiangqing_zhankai);
		
		tv_chaxiangqing_User = (TextView) findViewById(R.id.tv_chaxiangqing_User);
		tv_chaxiangqing_ConsultingType = (TextView) findViewById(R.id.tv_chaxiangqing_ConsultingType);
		tv_chaxiangqing_shijian = (TextView) findViewById(R.id.tv_chaxiangqing_shijian);
		tv_chaxiangqing_wenti = (TextView) findViewById(R.id.tv_chaxiangqing_wenti);
		tv_chaxiangqing_pinlun = (TextView) findViewById(R.id.tv_chaxiangqing_pinlun);
		iv_chaxiangqing_xiaolian = (ImageView) findViewById(R.id.iv_chaxiangqing_xiaolian);	
		tv_chaxiangqing_pinluncishu = (TextView) findViewById(R.id.tv_chaxiangqing_pinluncishu);
		ll_chaxiangqing_pingjia = (LinearLayout) findViewById(R.id.ll_chaxiangqing_pingjia);
		
		tv_chaxiangqing_jiezhencishu = (TextView) findViewById(R.id.tv_chaxiangqing_jiezhencishu);
		tv_chaxiangqing_fensishu = (TextView) findViewById(R.id.tv_chaxiangqing_fensishu);
		tv_chaxiangqing_haopingdu = (TextView) findViewById(R.id.tv_chaxiangqing_haopingdu);
		
		// With a Name extra, e.g. "X", the title reads "X中医诊所"; without one a fixed title is used.
		if(getIntent().getStringExtra("Name")!=null){
			doctorname=getIntent().getStringExtra("Name");
			tv_chaxiangqingtitle.setText(doctorname+"中医诊所");
		}else{
			tv_chaxiangqingtitle.setText("约中医");
		}
		v_a=findViewById(R.id.v_a);
		// Called last so every view the response updates is already bound.
		getyishengxiangqing(doctorId);// 详情数据的请求接口
	}
/***
 * 请求医生详细信息
 * @param Did
 */
    public void getyishengxiangqing(final String Did) {
    	
    	String url = null;
		
		// Logged-out users get the base URL plus "&Did=" and the id. Logged-in users get their uid
		// inserted first, e.g. uid "12" and Did "7" give base + "12&Did=7".
		if(AllStaticMessage.mUser == null){
			   url=AllStaticMessage.URL_yishengxiangqing+"&Did="+Did;
		}else{
			url=AllStaticMessage.URL_yishengxiangqing+AllStaticMessage.mUser.getUid()+"&Did="+Did;
		}
		// No loading dialog has been shown on this screen yet, so returnDialog() passes null here.
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Fields are read only when Status is the string "true"; otherwise the views
					// keep their layout defaults.
					if (response.getString("Status").equals("true")) {
						JSONObject jsonObject = response.getJSONObject("Results");
						String imgUrl=jsonObject.getString("Img");
						ImageLoader.getInstance().displayImage(imgUrl, item_chaxiangqing_touxiang, options);
						item_chaxiangqing_name.setText(jsonObject.getString("Name").toString());
						//判断是否已经关注
						if (jsonObject.getString("IsFollow").toString().equals("true")) {
							iv_chaxiangqing_guanzhu.setImageResource(R.drawable.guanzhued);
						}else {
							iv_chaxiangqing_guanzhu.setImageResource(R.drawable.guanzhu);
						}
						//是否认证
						if (jsonObject.getInt("State") == 1) {
							iv_chaxiangqing_renzhen.setVisibility(View.VISIBLE);
						}
						tv_chaxiangqing_jiezhencishu.setText(jsonObject.getString("ConsultingCount").toString());
						// FansCount must be an integer string for parseInt; the parsed value is
						// the base the follow toggle adds to or subtracts from.
						fensi_num = Integer.parseInt(jsonObject.getString("FansCount").toString());
						tv_chaxiangqing_fensishu.setText(jsonObject.getString("FansCount").toString());
						// GoodEvaRate is a fraction turned into a percent, e.g. "0.5" becomes
						// 50.0, which string concatenation of the Double shows as "50.0%".
						Double db=Double.parseDouble(jsonObject.getString("GoodEvaRate").toString());
						Double haopingdu = db*100;
						tv_chaxiangqing_haopingdu.setText(haopingdu+"%");
						doctorName = jsonObject.getString("Name").toString();//医生名字
						item_chaxiangqing_zhiwei.setText(jsonObject.getString("NickName").toString());
						tv_chaxiangqing_keshi.setText(jsonObject.getString("Keshi").toString());
						item_chaxiangqing_yiyuan.setText(jsonObject.getString("HospitalName").toString());
						
						String shangchang=MyTools.replace(jsonObject.getString("Illness").toString());
						tv_chaxiangqing_shangchang.setText(shangchang);
						if (jsonObject.getString("Brief").toString() != null  &&!jsonObject.getString("Brief").toString().equals("")) {

						}
						String jianjie=MyTools.replace(jsonObject.getString("Brief").toString());
						tv_chaxiangqing_jianjie.setText(jianjie);
						// Evas holds the total Count, shown in parentheses, e.g. "(8)", and the
						// recent list nested under lastEvas.Results.
						JSONObject Evas = jsonObject.getJSONObject("Evas");
						tv_chaxiangqing_pinluncishu.setText("("+Evas.getString("Count").toString()+")");
						JSONArray lastEvas = Evas.getJSONObject("lastEvas").getJSONArray("Results");
						// An empty recent list hides the preview block and the v_a view; a
						// non-empty list shows both again.
						if (lastEvas.length() == 0 || lastEvas == null) {
							ll_chaxiangqing_pingjia.setVisibility(View.GONE);
							v_a.setVisibility(View.GONE);
						}else {

							ll_chaxiangqing_pingjia.setVisibility(View.VISIBLE);
							v_a.setVisibility(View.VISIBLE);

							for (int i = 0; i < lastEvas.length(); i++) {
								// The UserType codes qq, wx, sina and mobile map to labels; any
								// other code leaves the label's previous text.
								if (lastEvas.getJSONObject(0).getString("UserType").equals("qq")) {
									tv_chaxiangqing_User.setText("QQ用户");
								}else if (lastEvas.getJSONObject(0).getString("UserType").equals("wx")) {
									tv_chaxiangqing_User.setText("微信用户");
								}else if (lastEvas.getJSONObject(0).getString("UserType").equals("sina")) {
									tv_chaxiangqing_User.setText("新浪微博用户");
								}else if (lastEvas.getJSONObject(0).getString("UserType").equals("mobile")) {
									tv_chaxiangqing_User.setText("手机用户");
								}
								//订单类型
								if (lastEvas.getJSONObject(0).getString("ConsultingType").equals("0")) {
									tv_chaxiangqing_ConsultingType.setText("免费咨询");
								}else if (lastEvas.getJSONObject(0).getString("ConsultingType").equals("1")) {
									tv_chaxiangqing_ConsultingType.setText("图文");
								}else if (lastEvas.getJSONObject(0).getString("ConsultingType").equals("2")) {
									tv_chaxiangqing_ConsultingType.setText("(网络)电话");
								}else if (lastEvas.getJSONObject(0).getString("ConsultingType").equals("3")) {
									tv_chaxiangqing_ConsultingType.setText("门诊");
								}else if (lastEvas.getJSONObject(0).getString("ConsultingType").equals("4")) {
									tv_chaxiangqing_ConsultingType.setText("网上包周");
								}else {
									tv_chaxiangqing_ConsultingType.setText("上门");
								}

								// Time, question and evaluation text are copied straight from the
								// entry with no formatting.
								tv_chaxiangqing_shijian.setText(lastEvas.getJSONObject(0).getString("Evatime"));
								tv_chaxiangqing_wenti.setText(lastEvas.getJSONObject(0).getString("Content"));
								tv_chaxiangqing_pinlun.setText(lastEvas.getJSONObject(0).getString("EvaContent"));
								if (lastEvas.getJSONObject(0).getString("Score").equals("30")) {
									iv_chaxiangqing_xiaolian.setImageResource(R.drawable.xiaolian);;
								}else if (lastEvas.getJSONObject(0).getString("Score").equals("20")) {
									iv_chaxiangqing_xiaolian.setImageResource(R.drawable.xiaolian);
								}else {
									iv_chaxiangqing_xiaolian.setImageResource(R.drawable.xiaolian);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			// Failure only dismisses the dialog; no message is shown.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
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

	// 功能按钮
	public void doilick(View view) {
		switch (view.getId()) {
		case R.id.iv_chaxiangqing_guanzhu: 						// 关注按钮					
			// Following needs a logged-in user; otherwise the login screen opens and no request is
			// sent.
			if (!AllStaticMessage.loginFlag){
				Intent mIntent=new Intent(ChaxiangqingActivity.this,LoginActivity.class);
				startActivity(mIntent);
			}else{
				// Shown before guanzhu so that returnDialog() hands this dialog to the request,
				// whose callbacks close it.
				showDialog(ChaxiangqingActivity.this,"");
				guanzhu();
			}
			break;
		case R.id.ll_chaxiangqing_zhankai:					  		//展开
			// The label itself holds the state: 展开 means collapsed. Expanding allows up to 99
			// lines; collapsing uses setLines(5), which fixes the height at exactly five lines.
			if (tv_chaxiangqing_zhankai.getText().toString().equals("展开")) {
				tv_chaxiangqing_jianjie.setMaxLines(99);
				tv_chaxiangqing_zhankai.setText("收缩");
			}else {
				tv_chaxiangqing_jianjie.setLines(5);
				tv_chaxiangqing_zhankai.setText("展开");
			}
			break;
		case R.id.ll_chaxiangqing_pingjia:                  //评论
			Intent intent=new Intent(ChaxiangqingActivity.this,QuanbupinlunActivity.class);
			// The comment list screen receives the doctor id under the lower-case key "did".
			intent.putExtra("did", doctorId);
			startActivity(intent);
			break;
		default:
			break;
	}
	}

	public void guanzhu() {
		// Reads mUser's uid, so it expects a logged-in user; doilick checks loginFlag before
		// calling here.
		String url = AllStaticMessage.URL_Isguanzhu + AllStaticMessage.mUser.getUid() + "&Did=" + doctorId;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Closed before parsing, so the dialog goes away even if reading the response
				// throws JSONException.
				closeDialog();
				try {
					// The request is the same either way; Status "true" is treated as now followed
					// and any other value as unfollowed.
					if (response.getString("Status").equals("true")) {
						iv_chaxiangqing_guanzhu.setImageResource(R.drawable.guanzhued);
						fensi_num++;   //更新粉丝
						tv_chaxiangqing_fensishu.setText(String.valueOf(fensi_num));
					}else{
						// The count never drops below zero: at 0 an unfollow result leaves it at
						// 0, and at 5 it becomes 4.
						if(fensi_num > 0){
							fensi_num--;   //更新粉丝,取消该医生
							tv_chaxiangqing_fensishu.setText(String.valueOf(fensi_num));
						}else{
							fensi_num = 0;
							tv_chaxiangqing_fensishu.setText(String.valueOf(fensi_num));
						}
						iv_chaxiangqing_guanzhu.setImageResource(R.drawable.guanzhu);
					}
					// Set after every parsed response, followed or not; the Results message is
					// then toasted in both cases.
					AllStaticMessage.personRefresh=true;
					Toast.makeText(ChaxiangqingActivity.this, response.getString("Results"), 500).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeDialog();
				Toast.makeText(ChaxiangqingActivity.this,"对不起,请稍后重试", 500).show();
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


// 返回按钮
	public void fanhui(View view) {
		// Closes this screen, returning to the one below it in the back stack.
		this.finish();
	}
}
