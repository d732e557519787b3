/*
 * Shows the new user's Uid from AllStaticMessage after registration and leads back to login. The
 * enter button and the back key both set AllStaticMessage.registerFlag and ask TasckActivity to
 * pop every tracked activity except LoginActivity. The screen adds itself to TasckActivity on
 * create and removes itself on destroy.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.almelix.patient.R;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.umeng.analytics.MobclickAgent;

//注册成功后界面
public class RegisterSuccessActivity extends BaseActivity{
	
	private String name,psd;
	private TextView mText_Id;
	TasckActivity tasckActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_success);
		findView();
		
		//写入任务栈
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
	}
	
	private void findView(){
		mText_Id = (TextView) findViewById(R.id.txt_id);
		// userUid is set by RegisterActivity from the register response, so it must be filled
		// before this screen opens.
		mText_Id.setText(AllStaticMessage.userUid);
	}
	
	public void doclick(View view) {
		switch (view.getId()) {
		case R.id.enter_next:   //登陆
			AllStaticMessage.registerFlag = true;
			//退出堆栈中的LoginActivity之前的所有Activity
			tasckActivity.popAllActivityExceptOne(LoginActivity.class);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tasckActivity != null) {
			tasckActivity.exitFirstActivity(this);
			tasckActivity = null;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	//返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed (returns true) after popping to LoginActivity; other keys return
		// the default result.
		boolean flag = true;
		if (keyCode == event.KEYCODE_BACK) {
			AllStaticMessage.registerFlag = true;
			//退出堆栈中的LoginActivity之前的所有Activity
			tasckActivity.popAllActivityExceptOne(LoginActivity.class);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
