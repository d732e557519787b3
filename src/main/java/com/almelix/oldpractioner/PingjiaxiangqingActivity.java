/*
 * Shows one evaluation in detail from strings passed as intent extras: consultation type, reviewer
 * name, time, evaluation text, question content and a rating code. The reviewer name is masked,
 * and the rating code picks one of three icons.
 */
package com.almelix.oldpractioner;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.patient.R;

public class PingjiaxiangqingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjiaxiangqing);
		String zixun = getIntent().getStringExtra("zixun");
		String name = getIntent().getStringExtra("name");
		String time = getIntent().getStringExtra("time");
		String EvaContent = getIntent().getStringExtra("EvaContent");
		String content = getIntent().getStringExtra("content");

		String pingjia = getIntent().getStringExtra("pingjia");

		TextView mText_leibie = (TextView) findViewById(R.id.pj_leibie);
		TextView mText_name = (TextView) findViewById(R.id.pj_name);
		TextView mText_time = (TextView) findViewById(R.id.pj_time);
		TextView mText_text = (TextView) findViewById(R.id.pj_beirong);
		ImageView mImage_pingjia = (ImageView) findViewById(R.id.img_pingjia);

		TextView mText_wenti = (TextView) findViewById(R.id.pj_wenti);
		// 只显示姓名首字
		if (name == null || name.equals("")) {
			mText_name.setText(name);
		} else {
			// Only the first character is kept, so "Abc" is shown as "A**".
			String firstChar = name.substring(0, 1);
			mText_name.setText(firstChar + "**");
		}
		mText_leibie.setText(zixun);
		mText_time.setText(time);
		mText_text.setText(EvaContent);
		mText_wenti.setText(content);
		// Rating code "10" shows manyi and "30" shows henmanyi. Every other value, "20" for
		// example, shows bumanyi.
		if (pingjia.equals("10")) {
			mImage_pingjia.setImageResource(R.drawable.manyi);
		} else if (pingjia.equals("30")) {
			mImage_pingjia.setImageResource(R.drawable.henmanyi);
		} else {
			mImage_pingjia.setImageResource(R.drawable.bumanyi);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pingjiaxiangqing, menu);
		return true;
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void fanhui(View v) {
		// Only closes this screen and passes nothing back.
		finish();
	}

}
