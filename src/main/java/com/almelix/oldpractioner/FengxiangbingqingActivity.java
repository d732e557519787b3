/*
 * Displays one shared patient experience that the launching screen passes in as string extras.
 * Name, time, disease, efficacy and feeling go straight into their own TextViews, while treatment
 * method and experience text are joined into one styled sentence. fanhui closes the screen.
 */
package com.almelix.oldpractioner;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.almelix.patient.R;

public class FengxiangbingqingActivity extends Activity {




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fengxiangbingqing);
		
		
		
		
		String UserName=getIntent().getStringExtra("UserName");
		String CreateTime=getIntent().getStringExtra("CreateTime");
		String Disease=getIntent().getStringExtra("Disease");
		String Efficacy=getIntent().getStringExtra("Efficacy");
		String Feeling=getIntent().getStringExtra("Feeling");
		String treatMethod=getIntent().getStringExtra("treatMethod");
		String ExperienceShare=getIntent().getStringExtra("ExperienceShare");
		
		
		TextView fxbq_name=(TextView) findViewById(R.id.fxbq_name);
		TextView fxbq_time=(TextView) findViewById(R.id.fxbq_time);
		TextView fxbq_jibing1=(TextView) findViewById(R.id.fxbq_jibing1);
		TextView fxbq_liaoxiao1=(TextView) findViewById(R.id.fxbq_liaoxiao1);
		TextView fxbq_taidu1=(TextView) findViewById(R.id.fxbq_taidu1);
		TextView et_fxbq_EditText=(TextView) findViewById(R.id.et_fxbq_EditText);
		
		fxbq_name.setText(UserName);
		fxbq_time.setText(CreateTime);
		fxbq_jibing1.setText(Disease);
		fxbq_liaoxiao1.setText(Efficacy);
		fxbq_taidu1.setText(Feeling);
		
		// Html.fromHtml renders the font tags, so the label and the treatment method appear in
		// colour #363636 and the experience text follows in the default colour; the extras are
		// inserted into the markup as they are.
		et_fxbq_EditText.setText(Html.fromHtml("<font color=#363636>看病过程:</font>以"+"<font color=#363636>"+treatMethod+"</font>的方式治疗,"+ExperienceShare));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fengxiangbingqing, menu);
		return true;
	}
	
	/**
	 * The View parameter lets this serve as an android:onClick handler; finish returns to the
	 * previous screen.
	 */
	public void fanhui(View view){
		finish();
	}

}
