/*
 * Collects the patient details for an appointment with a doctor, checks them, and sends them to
 * the booking endpoint as one GET query. On a "true" Status it opens ZhiFuActivity to pay. The
 * doctor id, price and time come from the launching intent and must be read before findView, which
 * writes them into the views and fills the form from AllStaticMessage.mUser. doclick handles every
 * click by view id, including a single-choice dialog over R.array.people that either refills the
 * form with the user's data or clears it. The activity registers with TasckActivity on create and
 * unregisters on destroy.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 预约加诊界面
 * 
 * 判断预约的是为谁
 * 
 * 如果是本人，则会自动加载登录者的数据信息，包括：姓名，年龄，职业，性别
 * 
 * 如果不是本人，则会自动加载成空
 * 
 * 最后，所选类型通过intent跳转到支付界面
 * 
 *
 */
public class YuYue_JiuZhengActivity extends BaseActivity{

	/**
	 * Shows "男" or "女"; doclick turns this text into "1" or "2" just before sending.
	 */
	private Button mButton_sex;//选择性别的内容
	/**
	 * Shows the chosen entry of people, and its text is sent as the relation parameter.
	 */
	private TextView mText_who;//预约someOne，问选择对象
	/**
	 * Shows price as passed in; the number sent as Dprice is taken back out of this text.
	 */
	private TextView mText_price;//挂号费用
	private TextView mText_time;//预约时间
	private Intent mIntent;
	private EditText mEditText_name;//病人姓名
	private EditText mEditText_age;//年龄
	private EditText mEditText_zhiye;//职业
	private EditText mEditText_miaoshu;//详细描述
	private String[] people;//预约对象
	private LinearLayout mLayout_sex;
	/**
	 * Index of the dialog's selected row, where -1 means none; it is kept across openings so the
	 * dialog reopens on the last choice.
	 */
	private int themeCheckedId = -1;//对话框选择对象
	private TasckActivity tasckActivity;
	//医生ID
	private String doctorId = "";
	//预约费用
	private String price = "";
	//预约时间
	private String time = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_jiuzheng);
		people = getResources().getStringArray(R.array.people);
		
		// All three extras must be present, since calling toString on a null from getStringExtra
		// throws.
		doctorId = getIntent().getStringExtra("doctorId").toString();
		price = getIntent().getStringExtra("price").toString();
		time = getIntent().getStringExtra("time").toString();
		
		// Must follow the reads above, because findView copies time and price into the views.
		findView();
		
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(YuYue_JiuZhengActivity.this);
		
	}

	private void findView() {
		mText_price = (TextView) findViewById(R.id.menzhen_price);
		mText_time = (TextView) findViewById(R.id.menzheng_time);
		mText_time.setText(time);
		mText_who = (TextView) findViewById(R.id.yuyue_people);
		mButton_sex = (Button) findViewById(R.id.yuyue_select_sex);
		mLayout_sex = (LinearLayout) findViewById(R.id.yuyue_select_sex_two);
		mEditText_name = (EditText) findViewById(R.id.menzhen_name);
		mEditText_age = (EditText) findViewById(R.id.menzhen_age);
		mEditText_zhiye = (EditText) findViewById(R.id.menzhen_zhiye);
		mEditText_miaoshu = (EditText) findViewById(R.id.menzhen_miaoshu);
		
		// Prefilling needs a logged-in user, because mUser is read without a null check.
		mEditText_name.setText(AllStaticMessage.mUser.getName().toString());
		mEditText_age.setText(AllStaticMessage.mUser.getAge().toString());
		mEditText_zhiye.setText(AllStaticMessage.mUser.getCareers().toString());
		mText_price.setText(price);
		// A sex code of "1" shows 男 and any other value shows 女.
		if (AllStaticMessage.mUser.getSex().equals("1")) {
			mButton_sex.setText("男");
		}else{
			mButton_sex.setText("女");
		}
	}

	/**
	 * 点击事件的监听
	 * @param v
	 */
	public void doclick(View v){
		switch (v.getId()) {
		case R.id.yuyue_back://返回按钮
			finish();//调用销毁本界面的方法
			break;
		case R.id.menzhen_ok://确认按钮：预约门诊
			String mname = mEditText_name.getText().toString();//获取文本中的内容
			String mage = mEditText_age.getText().toString();
			String mzhiye = mEditText_zhiye.getText().toString();
			String miaoshu = mEditText_miaoshu.getText().toString();
			String msex = mButton_sex.getText().toString();
			String mwho = mText_who.getText().toString();
			String time2 = mText_price.getText().toString();
			String myPrice = "";
			// The test looks at the price field but the number comes from the shown text. For
			// example, "￥50" gives "50", while a price without "￥" gives "0".
			if (price.contains("￥")) {
				myPrice = mText_price.getText().toString().replace("￥","");
			}else{
				myPrice = "0";
			}
			
			//判断文本中的内容是否有数据
			if (mname == null || mname.equals("")) {
				Toast.makeText(this, "请输入姓名", 500).show();
				return;
			}
			// Checks run in order and stop at the first empty field, so only one toast shows. Text
			// made only of spaces passes.
			if (mage == null || mage.equals("")) {
				Toast.makeText(this, "请输入年龄", 500).show();
				return;
			}
			if (mzhiye == null || mzhiye.equals("")) {
				Toast.makeText(this, "请输入职业", 500).show();
				return;
			}
			if (miaoshu == null || miaoshu.equals("")) {
				Toast.makeText(this, "请输入简单的病情描述", 500).show();
				return;
			}
			// The progress dialog appears only after validation passes, and the response callbacks
			// close it.
			showDialog(YuYue_JiuZhengActivity.this, "");
			//当以上出错的情况都为空，那么就是执行这里
			if (msex.equals("男")) {//判断性别，男是1.女是2
				msex = "1";
			}else{
				msex = "2";
			}
			// Sends the time field from the intent, not the text in mText_time.
			upmenzhen(miaoshu, mname, mage,msex, mzhiye, myPrice,time,mwho);//调用预约接口
			break;
		case R.id.yuyue_select_who://选择预约对象
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			/**
			 * 第1个参数items：数组，列表项
			 * 第2个参数checkdItem：单选按钮状态标示，-1表示都不选
			 * 第3个参数listener：选项点击 监听
			 * 给AlerDialog设置一系列属性，返回AlertDialog.Builder设置好的属性对象
			 */
			builder2.setSingleChoiceItems(people, themeCheckedId, new DialogInterface.OnClickListener(){
				// This only records a tentative pick; nothing changes until the positive button is
				// pressed.
				public void onClick(DialogInterface dialog, int which) {
					themeCheckedId = which;
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialo, int which) {
					// Pressing OK with nothing picked leaves the form untouched.
					if(themeCheckedId > -1){
						mText_who.setText(people[themeCheckedId]);
						// Row 0 refills the form from the logged-in user; any other row clears the
						// fields and resets sex to 男.
						if (themeCheckedId == 0) {
							mEditText_name.setText(AllStaticMessage.mUser.getName().toString());
							mEditText_age.setText(AllStaticMessage.mUser.getAge().toString());
							mEditText_zhiye.setText(AllStaticMessage.mUser.getCareers().toString());
							if (AllStaticMessage.mUser.getSex().equals("1")) {
								mButton_sex.setText("男");
							}else{
								mButton_sex.setText("女");
							}
						}else{
							mEditText_name.setText("");
							mEditText_age.setText("");
							mEditText_zhiye.setText("");
							mButton_sex.setText("男");
						}
					}
				}
			}).setNegativeButton("取消", null);
			AlertDialog alertDialog2 = builder2.create();
			alertDialog2.show();
			break;
		case R.id.yuyue_select_sex://显示性别选择
			// The sex picker stays visible until one of the two sex buttons hides it again.
			mLayout_sex.setVisibility(View.VISIBLE);
			break;
		case R.id.yuyue_sex_nan://选择性别---->男
			mButton_sex.setText("男");
			mLayout_sex.setVisibility(View.GONE);
			break;
		case R.id.yuyue_sex_woman://选择性别---->女
			mButton_sex.setText("女");
			mLayout_sex.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 预约门诊接口
	 * @param content        病情描述
	 * @param name           姓名
	 * @param age            年龄
	 * @param sex            性别
	 * @param careers        职业
	 * @param Dprice          医生门诊价格
	 * @param OrderTime      预约时间
	 * @param relation       关系
	 */
	public void upmenzhen(String content,String name,String age,String sex,String careers,String Dprice,String OrderTime,String relation){
		// content is appended with no key, so the base URL must end with that parameter's name.
		// Free-text values go through encode, while sex, DoctorID, Uid, Dprice and OrderTime are
		// appended as they are.
		String url = AllStaticMessage.URL_menzhen_yuyue
				+encode(content)+"&name="+encode(name)+"&age="+encode(age)
				+"&sex="+sex+"&careers="+encode(careers)+"&DoctorID="+doctorId+"&Uid="+AllStaticMessage.mUser.getUid()
				+"&Dprice="+Dprice+"&OrderTime="+OrderTime
				+"&relation="+encode(relation);
		
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status is compared as the string "true". On success the payment screen gets
					// the price without "￥"; otherwise the server's Results text is shown.
					if (response.getString("Status").equals("true")) {
						mIntent = new Intent(YuYue_JiuZhengActivity.this,ZhiFuActivity.class);
						mIntent.putExtra("price", price.replace("￥", ""));
						mIntent.putExtra("type", "预约加诊");
						startActivity(mIntent);
					}else{
						Toast.makeText(YuYue_JiuZhengActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sits after the catch, so the dialog closes even when a JSON key is missing.
				closeDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString,Throwable throwable) {
				super.onFailure(statusCode, headers, responseString,throwable);
				Toast.makeText(YuYue_JiuZhengActivity.this, "对不起,请稍后重试", 500).show();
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
	 * 对用户输入的参数进行URL编码
	 */
	private String encode(String value) {
		// A null value passes through, and if UTF-8 is unavailable the raw value is returned.
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Starts the analytics session that onPause ends.
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the reference stops a second removal if onDestroy runs again.
		if(tasckActivity!=null){
			tasckActivity.exitFirstActivity(YuYue_JiuZhengActivity.this);
			tasckActivity = null;
		}
	}
}
