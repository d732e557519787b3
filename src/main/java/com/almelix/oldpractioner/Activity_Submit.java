/*
 * Order-submission screen: a list rendered by Activity_ShangCheng.MyListAdapter, plus buttons for
 * choosing an address, setting up delivery and submitting. Submitting only shows a toast, returns
 * RESULT_OK and finishes, with no network request. onStart posts a scroll to the top of the page.
 */
package com.almelix.oldpractioner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.view.My_ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Submit extends BaseActivity {
	My_ListView mListView;
	ScrollView mScrollView;
	PullToRefreshScrollView mRefreshScrollView;
	private Activity_ShangCheng.MyListAdapter mAdapter;

	JSONArray jsonArray_ad = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit);

		// Three empty JSONObject entries make the adapter show three rows.
		ArrayList<JSONObject> mList = new ArrayList<JSONObject>();
		mList.add(new JSONObject());
		mList.add(new JSONObject());
		mList.add(new JSONObject());

		mListView = (My_ListView) findViewById(R.id.main_list);
		mAdapter = new Activity_ShangCheng.MyListAdapter(Activity_Submit.this, mList, false);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Posting delays the scroll until after the current layout pass, so fullScroll acts on
		// content whose size is already measured.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				((ScrollView) findViewById(R.id.scroll_main))
						.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	public void doclick2(View view) {
		Intent mIntent;
		switch (view.getId()) {
		case R.id.login_back:
			finish();
			break;
		// 选择地址
		case R.id.ll_select_address:
			mIntent = new Intent(Activity_Submit.this,
					Activity_AddrMngmt.class);
			startActivity(mIntent);
			break;
		// 确认提交
		case R.id.btn_to_submit:
			Toast.makeText(Activity_Submit.this, "提交成功！", Toast.LENGTH_SHORT)
					.show();
			// RESULT_OK lets a caller that used startActivityForResult react to the submission.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		// 配送设置
		case R.id.ll_pay_delivery_setup:
			// Opens the delivery setup screen without waiting for a result, so nothing here reads
			// its choice back.
			mIntent = new Intent(Activity_Submit.this,
					Activity_Pay_Delivery_Setup.class);
			startActivity(mIntent);
			break;
		}
	}
}
