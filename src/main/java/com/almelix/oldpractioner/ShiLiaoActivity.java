/*
 * Loads the type 1 categories once on create and lists their names through an ArrayAdapter. leibie
 * and leibieId are parallel lists filled in the same loop, so list position i gives both the name
 * and its TypeID. A tap passes them as "title" and "id" to ShiliaoFileActivity.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 食疗分类:点击分类打开该分类的食疗列表(ShiliaoFileActivity)
 */
public class ShiLiaoActivity extends BaseActivity {
	private ListView mListView;
	/**
	 * Must stay the same length and order as leibieId, because a tap reads both at the same
	 * position.
	 */
	private List<String> leibie = new ArrayList<String>();
	private List<String> leibieId = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yangsheng_shiliao);
		mListView = (ListView) findViewById(R.id.shiliao_scroll);
		// Set before any data arrives; with no adapter yet, there are no rows to tap.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ShiLiaoActivity.this, ShiliaoFileActivity.class);
				intent.putExtra("id", leibieId.get(position));
				intent.putExtra("title", leibie.get(position));
				startActivity(intent);
			}
		});
		showDialog(this, "");
		getData();
	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.shiliao_back:
			finish();
			break;
		}
	}

	/**
	 * 食疗(type 1)的分类
	 */
	private void getData() {
		String url = AllStaticMessage.URL_yangsheng_classion + "1";
		// getData appends without clearing, so it must run only once per screen, or the lists
		// would hold every name twice.
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						JSONArray array = response.getJSONArray("Results");
						for (int i = 0; i < array.length(); i++) {
							// A missing key throws before setAdapter runs, so the list stays empty
							// even though earlier names were already added.
							leibie.add(array.getJSONObject(i).getString("typename"));
							leibieId.add(array.getJSONObject(i).getString("TypeID"));
						}
						// Backed by leibie itself; each name goes into item_shiliao_text in the
						// row layout.
						mListView.setAdapter(new ArrayAdapter<String>(ShiLiaoActivity.this,
								R.layout.item_shiliao_fenlei, R.id.item_shiliao_text, leibie));
					} else {
						Toast.makeText(ShiLiaoActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ShiLiaoActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}
		});
	}
}
