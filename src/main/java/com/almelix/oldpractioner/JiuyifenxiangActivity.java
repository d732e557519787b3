/*
 * Collects a user's treatment-experience report for the record named by the "Did" intent extra and
 * sends it to the server. find() binds three text fields and two groups of four clickable
 * TextViews; each group works as a single-choice selector that copies the tapped view's text into
 * liaoxiao or taidu and highlights it. jiuyifenxiang_tijiao, which takes the clicked View, checks
 * the three text fields in order and only then calls addjiuyi. addjiuyi sends all values plus the
 * current user's Uid as a GET request and closes the screen when the server reports success;
 * fanhui closes without sending.
 */
package com.almelix.oldpractioner;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class JiuyifenxiangActivity extends Activity {
	private EditText et_jiuyi_jibing, et_jiuyi_fangshi, et_jiuyi_goucheng;
	private TextView tv_jiuyi_bumanyi, tv_jiuyi_yiban, tv_jiuyi_manyi,
			tv_jiuyi_henmanyi, tv_jiuyi_bumanyi1, tv_jiuyi_yibanyi,
			tv_jiuyi_manyi1, tv_jiuyi_henmanyi1;
	/**
	 * Read from the "Did" extra in onCreate; it is null if the launching intent lacks that extra,
	 * and it is passed unchanged into the "Did" request parameter.
	 */
	private String did;
	private Spinner sp_jiuyifenxiang_liaoxiao, sp_jiuyifenxiang_taidu;
	private ArrayAdapter<String> adapter;
	private List<String> xiala = new ArrayList<String>();
	/**
	 * liaoxiao and taidu start with the same default text, so a report sent without tapping either
	 * group still carries a value; a tap replaces it with the tapped view's text.
	 */
	private String jibing, fangshi, goucheng, liaoxiao = "满意", taidu = "满意";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiuyifenxiang);
		did = getIntent().getStringExtra("Did");
		// find must run after setContentView, because findViewById only searches the layout that
		// has already been inflated.
		find();
	}

	public void find() {
		et_jiuyi_jibing = (EditText) findViewById(R.id.et_jiuyi_jibing);
		et_jiuyi_fangshi = (EditText) findViewById(R.id.et_jiuyi_fangshi);
		tv_jiuyi_bumanyi = (TextView) findViewById(R.id.tv_jiuyi_bumanyi);
		// Each listener refers to sibling views whose fields are assigned further down in find;
		// this works because the listener reads them only on a click, after find has finished.
		tv_jiuyi_bumanyi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				liaoxiao = tv_jiuyi_bumanyi.getText().toString();
				// The selection is shown only by background: the tapped view gets hongbei and the
				// other three in its group get kuang, so exactly one view per group is highlighted
				// after any tap.
				tv_jiuyi_bumanyi.setBackgroundResource(R.drawable.hongbei);
				tv_jiuyi_yiban.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_manyi.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_henmanyi.setBackgroundResource(R.drawable.kuang);
			}
		});
		tv_jiuyi_yiban = (TextView) findViewById(R.id.tv_jiuyi_yiban);
		tv_jiuyi_yiban.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				liaoxiao = tv_jiuyi_yiban.getText().toString();
				tv_jiuyi_yiban.setBackgroundResource(R.drawable.hongbei);
				tv_jiuyi_bumanyi.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_manyi.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_henmanyi.setBackgroundResource(R.drawable.kuang);
			}
		});
		tv_jiuyi_manyi = (TextView) findViewById(R.id.tv_jiuyi_manyi);
		tv_jiuyi_manyi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				liaoxiao = tv_jiuyi_manyi.getText().toString();
				tv_jiuyi_manyi.setBackgroundResource(R.drawable.hongbei);
				tv_jiuyi_yiban.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_bumanyi.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_henmanyi.setBackgroundResource(R.drawable.kuang);
			}
		});
		tv_jiuyi_henmanyi = (TextView) findViewById(R.id.tv_jiuyi_henmanyi);
		tv_jiuyi_henmanyi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				liaoxiao = tv_jiuyi_henmanyi.getText().toString();
				tv_jiuyi_henmanyi.setBackgroundResource(R.drawable.hongbei);
				tv_jiuyi_bumanyi.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_yiban.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_manyi.setBackgroundResource(R.drawable.kuang);
			}
		});

		// The second group repeats the same pattern but writes taidu instead of liaoxiao; the two
		// groups never change each other's backgrounds.
		tv_jiuyi_bumanyi1 = (TextView) findViewById(R.id.tv_jiuyi_bumanyi1);
		tv_jiuyi_bumanyi1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				taidu = tv_jiuyi_bumanyi1.getText().toString();
				tv_jiuyi_bumanyi1.setBackgroundResource(R.drawable.hongbei);
				tv_jiuyi_yibanyi.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_manyi1.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_henmanyi1.setBackgroundResource(R.drawable.kuang);
			}
		});
		tv_jiuyi_yibanyi = (TextView) findViewById(R.id.tv_jiuyi_yibanyi);
		tv_jiuyi_yibanyi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				taidu = tv_jiuyi_yibanyi.getText().toString();
				tv_jiuyi_yibanyi.setBackgroundResource(R.drawable.hongbei);
				tv_jiuyi_bumanyi1.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_manyi1.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_henmanyi1.setBackgroundResource(R.drawable.kuang);
			}
		});
		tv_jiuyi_manyi1 = (TextView) findViewById(R.id.tv_jiuyi_manyi1);
		tv_jiuyi_manyi1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				taidu = tv_jiuyi_manyi1.getText().toString();
				tv_jiuyi_manyi1.setBackgroundResource(R.drawable.hongbei);
				tv_jiuyi_bumanyi1.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_yibanyi.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_henmanyi1.setBackgroundResource(R.drawable.kuang);
			}
		});
		tv_jiuyi_henmanyi1 = (TextView) findViewById(R.id.tv_jiuyi_henmanyi1);
		tv_jiuyi_henmanyi1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				taidu = tv_jiuyi_henmanyi1.getText().toString();
				tv_jiuyi_henmanyi1.setBackgroundResource(R.drawable.hongbei);
				tv_jiuyi_bumanyi1.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_yibanyi.setBackgroundResource(R.drawable.kuang);
				tv_jiuyi_manyi1.setBackgroundResource(R.drawable.kuang);
			}
		});
		et_jiuyi_goucheng = (EditText) findViewById(R.id.et_jiuyi_goucheng);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.jiuyifenxiang, menu);
		return true;
	}

	public void jiuyifenxiang_tijiao(View v) {
		// The three fields are read into the instance fields here and then passed to addjiuyi as
		// arguments.
		jibing = et_jiuyi_jibing.getText().toString();
		fangshi = et_jiuyi_fangshi.getText().toString();
		goucheng = et_jiuyi_goucheng.getText().toString();
		// The checks run in order and stop at the first empty field, so one tap shows one toast;
		// with the first and third fields both empty, only the first field's message appears.
		if (jibing == null || jibing.equals("")) {
			Toast.makeText(this, "所患疾病不能为空", 500).show();
		} else if (fangshi == null || fangshi.equals("")) {
			Toast.makeText(this, "治疗方式不能为空", 500).show();
		} else if (goucheng == null || goucheng.equals("")) {
			Toast.makeText(this, "就医过程不能为空", 500).show();
		} else {
			// liaoxiao and taidu need no check because they always hold either the default or a
			// tapped view's text.
			addjiuyi(jibing, fangshi, liaoxiao, taidu, goucheng);
		}
	}

	/**
	 * The parameters shadow the fields of the same names; only did is read from the instance.
	 */
	public void addjiuyi(String jibing, String fangshi, String liaoxiao,
			String taidu, String goucheng) {
		RequestParams param = new RequestParams();
		param.setContentEncoding("UTF-8");
		String Url = AllStaticMessage.URL_Addjiuyifengxiang;
		param.put("Did", did);
		// Requires AllStaticMessage.mUser to be non-null, which is set by a successful login;
		// otherwise getUid throws a NullPointerException.
		param.put("Uid", AllStaticMessage.mUser.getUid());
		param.put("disease", jibing);
		param.put("feeling", taidu);
		param.put("efficacy", liaoxiao);
		param.put("treatMethod", fangshi);
		param.put("experienceShare", goucheng);
		HttpUtil.get(Url, param, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// "Status" is compared with Boolean true through equals, so only a JSON
					// boolean true counts as success; a missing key throws JSONException, which is
					// caught and printed with no toast.
					if (response.get("Status").equals(true)) {
						Toast.makeText(JiuyifenxiangActivity.this, "提交成功", Toast.LENGTH_SHORT)
								.show();
						// The screen closes only on success, so after a rejection or failure the
						// entered text stays for another try.
						JiuyifenxiangActivity.this.finish();
					} else {
						Toast.makeText(JiuyifenxiangActivity.this, "shibai", Toast.LENGTH_SHORT)
								.show();
					}
					Log.i("data", response.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// This overload receives the raw response text, and the user sees only a generic
				// retry message.
				Toast.makeText(JiuyifenxiangActivity.this, "对不起,请稍后重试", 500)
						.show();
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

	/**
	 * Back handler: closes the screen and discards anything entered.
	 */
	public void fanhui(View v) {
		this.finish();
	}
}
