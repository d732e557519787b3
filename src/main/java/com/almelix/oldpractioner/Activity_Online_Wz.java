/*
 * A menu screen: doclick maps each button id to another screen. Only the free consult entry passes
 * an extra, "type" set to "free". Back finishes this screen, and ids not listed are ignored.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almelix.patient.R;

/**
 * 在线问诊:我的问诊、免费咨询、付费咨询、查找医生
 */
public class Activity_Online_Wz extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_wz);
	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.online_wz_back:
			finish();
			break;
		case R.id.online_my_wz:// 我的问诊
			startActivity(new Intent(this, ActivityJiuZhengJiLu.class));
			break;
		case R.id.wz_online_free:// 免费咨询
			startActivity(new Intent(this, FreeZixunActivity.class).putExtra("type", "free"));
			break;
		case R.id.wz_online_zixun:// 付费咨询:选医生
			startActivity(new Intent(this, Pay_ConsultActivity.class));
			break;
		case R.id.chazhao_yisheng:// 查找医生:按关键字、医院、诊所
			startActivity(new Intent(this, Activity_ChaZhao_ZhongYi.class));
			break;
		default:
			break;
		}
	}
}
