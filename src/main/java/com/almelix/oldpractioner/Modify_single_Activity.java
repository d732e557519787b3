/*
 * Edits one profile field, chosen by the "title" extra, starting from the current value in the
 * "name" extra. The sex title shows two toggle buttons; every other title shows the text field.
 * Save checks the input for that title and calls update with only that field filled. On a true
 * Status, update returns the display text to the caller under "text" with RESULT_OK.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.RegExpValidatorUtils;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用于修改个人资料的单个资料
 * 
 * @ClassName: Modify_single_Activity
 */
public class Modify_single_Activity extends BaseActivity {

	private TextView mText_title;
	private EditText mEditText;
	private Button mBtn_man;
	private Button mBtn_woman;
	private LinearLayout mLayout_sex;
	private RelativeLayout mLayout_qita;
	/**
	 * Sent as the sex parameter: "1" for man and "2" for woman. It is set once from the current
	 * value and again by each toggle tap.
	 */
	private String sex = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_modify);
		findView();
	}

	private void findView() {
		mLayout_sex = (LinearLayout) findViewById(R.id.liner_sex);
		mLayout_qita = (RelativeLayout) findViewById(R.id.rel_qita);
		mBtn_man = (Button) findViewById(R.id.register_man);
		mBtn_woman = (Button) findViewById(R.id.register_woman);
		mText_title = (TextView) findViewById(R.id.myself_modify_title);
		mEditText = (EditText) findViewById(R.id.edt_text);
		mText_title.setText(getIntent().getStringExtra("title"));
		mEditText.setText(getIntent().getStringExtra("name"));
		// The mode depends only on this title string; doclick repeats the same comparisons when
		// saving, so the titles here and there must match.
		if(getIntent().getStringExtra("title").equals("修改性别")){
			mLayout_sex.setVisibility(View.VISIBLE);
			mLayout_qita.setVisibility(View.GONE);
			// Any current value other than 男 preselects woman.
			if(getIntent().getStringExtra("name").equals("男")){
				setBtn(1);
				sex = "1";
			}else{
				setBtn(2);
				sex = "2";
			}
		}else{
			mLayout_sex.setVisibility(View.GONE);
			mLayout_qita.setVisibility(View.VISIBLE);
		}
	}

	public void doclick(View view) {
		switch (view.getId()) {
		case R.id.modify_back:
			finish();
			break;
		case R.id.modify_save:
			
			if(getIntent().getStringExtra("title").equals("修改性别")){
				showDialog(this, "");
				if(sex.equals("1")){
					// The server gets the sex code, while the last argument, 男 or 女, is the
					// display text the caller receives.
					update("", "", sex, "", "", "", "","男");
				}else{
					update("", "", sex, "", "", "", "","女");
				}
				
				break;
			}
			
			if (getIntent().getStringExtra("title").equals("修改邮箱")) {
				String text = mEditText.getText().toString().trim();
				// An address failing isEmail shows the prompt and sends nothing.
				if (!RegExpValidatorUtils.isEmail(text)) {
					Toast.makeText(this, "请输入邮箱", 500).show();
					break;
				}
				showDialog(this, "");
				update("", "", "", "", "", "", text,text);
				break;
			}
			if(getIntent().getStringExtra("title").equals("修改名字")){
				String text = mEditText.getText().toString().trim();
				if (text == null || text.equals("")) {
					Toast.makeText(this, "请输入姓名", 500).show();
					break;
				}
				showDialog(this, "");
				update(text , "", "", "", "", "", "",text);
				break;
			}
			if(getIntent().getStringExtra("title").equals("修改年龄")){
				String text = mEditText.getText().toString().trim();
				// Age, height and weight all pass through IsNumber before any request.
				if (!RegExpValidatorUtils.IsNumber(text)) {
					Toast.makeText(this, "请输入年龄", 500).show();
					break;
				}
				showDialog(this, "");
				update("", text, "", "", "", "", "",text);
				break;
			}

			if(getIntent().getStringExtra("title").equals("修改身高")){
				String text = mEditText.getText().toString().trim();
				if (!RegExpValidatorUtils.IsNumber(text)) {
					Toast.makeText(this, "请输入身高", 500).show();
					break;
				}
				showDialog(this, "");
				update("", "", "", text, "", "", "",text);
				break;
			}
			if(getIntent().getStringExtra("title").equals("修改体重")){
				String text = mEditText.getText().toString().trim();
				if (!RegExpValidatorUtils.IsNumber(text)) {
					Toast.makeText(this, "请输入体重", 500).show();
					break;
				}
				showDialog(this, "");
				update("", "", "", "", text, "", "",text);
				break;
			}
			if(getIntent().getStringExtra("title").equals("修改职业")){
				String text = mEditText.getText().toString().trim();
				if (text == null || text.equals("")) {
					Toast.makeText(this, "请输入职业", 500).show();
					break;
				}
				showDialog(this, "");
				update("", "", "", "", "", text, "",text);
				break;
			}
			// A title matching none of the cases saves nothing and leaves the screen open.
			break;
			
		case R.id.modify_clear:
			// Clearing only empties the field; nothing is sent until save.
			mEditText.setText("");
			break;
			
		case R.id.register_man:
			sex = "1";
			setBtn(1);
			break;
		case R.id.register_woman:
			sex = "2";
			setBtn(2);
			break;
		default:
			break;
		}
	}

	public void update(String name, String age, String sex,
			String hight, String weight, String zhiye, String email ,final String text) {
		
		// Every profile parameter is sent, with "" for all but the changed one. Id and RecommendID
		// always come from AllStaticMessage.mUser. The final text argument is not sent and is only
		// returned on success.
		String url = AllStaticMessage.URL_user_update + AllStaticMessage.mUser.Id + "&name="+ name
				+ "&age=" + age  + "&sex=" + sex + "&Height="
				+ hight + "&Weight=" + weight + "&RecommendID="
				+ AllStaticMessage.mUser.RecommendID + "&careers=" + zhiye
				+ "&email=" + email;

		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String result = response.getString("Status");
					if (result.equals("true")) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("text", text);
						intent.putExtras(bundle);
						// The caller reads the new value from the "text" extra. On a false Status
						// the server's Results message is shown and the screen stays open for
						// another try.
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(Modify_single_Activity.this, response.getString("Results"), 500).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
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

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(Modify_single_Activity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}

		});
	}

	/**
	 * 设置性别选项
	 * @param num
	 */
	private void setBtn(int num) {
		// Both buttons are first reset to private_doctor_1, then the chosen one gets
		// private_doctor_2. A num other than 1 or 2 leaves both in the reset state.
		Drawable drawable = getResources().getDrawable(
				R.drawable.private_doctor_1);
		mBtn_man.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
		mBtn_woman.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		Drawable drawable_2 = getResources().getDrawable(
				R.drawable.private_doctor_2);
		switch (num) {
		case 1:
			mBtn_man.setCompoundDrawablesWithIntrinsicBounds(drawable_2, null,
					null, null);
			break;
		case 2:
			mBtn_woman.setCompoundDrawablesWithIntrinsicBounds(drawable_2,
					null, null, null);
			break;
		default:
			break;
		}
	}
	
	/*
	 * onstart--onResume--onpause--onstop 可见周期
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计onResume
	}

	public void onPause() {
		// Mirrors the onResume call so every resume reported to MobclickAgent has a matching
		// pause.
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
	}
}
