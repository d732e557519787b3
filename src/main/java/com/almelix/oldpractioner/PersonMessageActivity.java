/*
 * Collects the profile a user fills in after registering (name, age, height, weight, occupation,
 * email, sex) and sends it to the server in one GET request. doclick is the single click handler.
 * The sex buttons set the sex code and swap the button icons through setView. The next button
 * checks each text field in turn, opens the progress dialog, then calls update. update builds the
 * query from AllStaticMessage.URL_user_update and AllStaticMessage.userId, adding RecommendID when
 * the current user has one, and its handler either opens RegisterSuccessActivity or toasts the
 * server's message, closing the dialog in both cases.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册补充个人信息
 */
public class PersonMessageActivity extends BaseActivity {
	private EditText mEdit_user_name, mEdit_user_age, mEdit_user_hight,
			mEdit_user_weight, mEdit_user_zhiye, mEdit_user_email;
	/**
	 * Sex code sent to the server: "1" after the man button, "2" after the woman button. It stays
	 * empty if neither is pressed, because the checks in doclick do not cover it.
	 */
	private String sex = "";
	Button mBtn_man, mBtn_woman;
	TasckActivity tasckActivity;
private Intent mIntent;
/**
 * Rebuilt on every update call and read only by that call's request.
 */
private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_message);
		findView();
		// Registered here and removed in onDestroy through exitFirstActivity, so the two calls
		// stay paired for this instance.
		tasckActivity=new TasckActivity();
		tasckActivity.addFirstActivity(this);
	}
	private void  findView(){
		mEdit_user_name=(EditText) findViewById(R.id.user_name);
		mEdit_user_age=(EditText) findViewById(R.id.user_age);
		mEdit_user_hight=(EditText) findViewById(R.id.user_hight);
		mEdit_user_weight=(EditText) findViewById(R.id.user_weight);
		mEdit_user_zhiye=(EditText) findViewById(R.id.user_zhiye);
		mEdit_user_email=(EditText) findViewById(R.id.user_email);
		mBtn_man=(Button) findViewById(R.id.user_sex_nan);
		mBtn_woman=(Button) findViewById(R.id.user_sex_nv);
	}
	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.person_msg_back:
			finish();
			break;
		case R.id.user_sex_nan:
			sex = "1";
			setView(0);
			break;
		case R.id.user_sex_nv:
			sex = "2";
			setView(1);
			break;
		case R.id.person_next:
			 String name = mEdit_user_name.getText().toString().trim();
			 String age = mEdit_user_age.getText().toString().trim();
             String hight = mEdit_user_hight.getText().toString().trim();
			 String weght = mEdit_user_weight.getText().toString().trim();
			String zhiye = mEdit_user_zhiye.getText().toString().trim();
			String email = mEdit_user_email.getText().toString().trim();
			
			// Fields are checked top to bottom, and break leaves the switch at the first empty
			// one, so only one toast shows and no request is sent. The toasts ask in turn for
			// name, age, height, weight, occupation and email.
			if(name ==null || name.equals("")){
				Toast.makeText(this, "请输入姓名", 500).show();
				break;
			}
			if(age ==null || age.equals("")){
				Toast.makeText(this, "请输入年龄", 500).show();
				break;
			}
			if(hight ==null || hight.equals("")){
				Toast.makeText(this, "请输入身高", 500).show();
				break;
			}
			if(weght ==null || weght.equals("")){
				Toast.makeText(this, "请输入体重", 500).show();
				break;
			}
			if(zhiye ==null || zhiye.equals("")){
				Toast.makeText(this, "请输入职业", 500).show();
				break;
			}
			if(email ==null || email.equals("")){
				Toast.makeText(this, "请输入邮箱", 500).show();
				break;
			}
			// The dialog opened here reaches HttpUtil.get through returnDialog in update and is
			// closed by closeDialog in both onSuccess and onFailure.
			showDialog(this, "");
			update(name, age, sex, hight, weght, zhiye, email);
			break;
		}
	}

	public void update(String name, String age,String sex ,String hight,
			   String weight,String zhiye ,String email) {

		// Both branches build the same query, and the second one only appends RecommendID.
		// Free-text values pass through Uri.encode, so a name with a space turns it into %20,
		// while sex and userId are appended as they are.
		if(AllStaticMessage.mUser ==null || AllStaticMessage.mUser.RecommendID ==null){
			//该用户不是推荐注册的
			url = AllStaticMessage.URL_user_update+AllStaticMessage.userId+"&name="+Uri.encode(name)+"&age="+Uri.encode(age)+"&sex="+sex+"&Height="+Uri.encode(hight)+"&Weight="+Uri.encode(weight)+"&careers="+Uri.encode(zhiye)+"&email="+Uri.encode(email);
			
			
		}else {
			//是推荐注册
			url = AllStaticMessage.URL_user_update+AllStaticMessage.userId+"&name="+Uri.encode(name)+"&age="+Uri.encode(age)+"&sex="+sex+"&Height="+Uri.encode(hight)+"&Weight="+Uri.encode(weight)+"&careers="+Uri.encode(zhiye)+"&email="+Uri.encode(email);
			url+="&RecommendID="+Uri.encode(AllStaticMessage.mUser.RecommendID);
			
		}
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status is compared as the string "true", and any other value shows the
					// server's Results text. A missing key throws JSONException, which is only
					// printed; closeDialog still runs because it sits after the try.
					if(response.getString("Status").equals("true")){
						mIntent=new Intent (PersonMessageActivity.this,RegisterSuccessActivity.class);
						startActivity(mIntent);	
					}else {
						Toast.makeText(PersonMessageActivity.this,response.getString( "Results"), 500).show();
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
				Toast.makeText(PersonMessageActivity.this, "对不起,请稍后重试", 500).show();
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
	protected void onDestroy() {
		super.onDestroy();

		// The null check and the reset keep exitFirstActivity from running twice for this
		// instance.
		if (tasckActivity != null) {
			tasckActivity.exitFirstActivity(this);
			tasckActivity=null;
		}
	}
	
	/**
	 * Resets both buttons to the second_view5 icon, then gives second_view6 to the chosen one: 0
	 * marks man, 1 marks woman, and any other value leaves both unmarked.
	 */
	private  void setView(int num){
		
		Drawable drawable_n = getResources()
				.getDrawable(R.drawable.second_view5);
		mBtn_man.setCompoundDrawablesWithIntrinsicBounds(drawable_n, null,
				null,null);
		mBtn_woman.setCompoundDrawablesWithIntrinsicBounds(drawable_n, null,
				null,null);
			Drawable drawable_y = getResources()
					.getDrawable(R.drawable.second_view6);
			switch (num){
			case 0:
				mBtn_man.setCompoundDrawablesWithIntrinsicBounds(drawable_y, null,
						null,null);
				break;
			case 1:
				mBtn_woman.setCompoundDrawablesWithIntrinsicBounds(drawable_y, null,
						null,null);
				break;
			
			}
				

		
	}
}
