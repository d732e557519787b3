/*
 * Shows a pull-to-refresh scroll view that pages through doctor records fetched as JSON from the
 * server. onCreate picks the query type from the launching title. It wires pull-down to restart at
 * page 1 and pull-up to fetch the next page, and both go through getData. getData builds the URL,
 * shows a progress dialog and appends each object in the reply's Results array to mList_doctor;
 * onFinish then stamps the update time and ends both refresh animations. pageNo and mList_doctor
 * are shared across requests, so each pull builds on the state the previous one left.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChayemianActivity extends BaseActivity {

	private PullToRefreshScrollView prsv_chayemian_xiala;

	/**
	 * Placed in the URL when not empty; when empty, the default branch of getData uses
	 * URL_online_moren instead.
	 */
	private String cityId;
	/**
	 * Page counter: pull-down resets it to 1, and pull-up adds 1 before each fetch, so the first
	 * pull-up requests page 2.
	 */
	private int pageNo = 1;
	private String type;
	/**
	 * Accumulates the Results objects of every page fetched since the last pull-down cleared it.
	 */
	private List<JSONObject> mList_doctor = new ArrayList<JSONObject>();
	/** 更新时间 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yy-MM-dd HH:mm");
	/**
	 * Chooses the URL branch in getData: 1 picks the paid city URL with type=1, and any other
	 * value goes to the default branch.
	 */
	private int getdataFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chayemian);

		String title = getIntent().getStringExtra("title");
		// A title containing 付费 makes the default branch of getData send type=1; any other title
		// sends type=0.
		if (title.contains("付费")) {
			type = "1";
		} else {
			type = "0";
		}

		prsv_chayemian_xiala = (PullToRefreshScrollView) findViewById(R.id.prsv_chayemian_xiala);
		prsv_chayemian_xiala
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The list is cleared before page 1 is requested, so the fresh first page
						// is not appended after rows from earlier pages.
						if (mList_doctor != null) {
							mList_doctor.clear();
						}
						pageNo = 1;
						getData(String.valueOf(pageNo), getdataFlag);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						pageNo = pageNo + 1;
						getData(String.valueOf(pageNo), getdataFlag);
					}

				});

		// 支持上拉加载
		prsv_chayemian_xiala.setPullLoadEnabled(true);
		prsv_chayemian_xiala.setScrollLoadEnabled(true);

		ScrollView mScrollView = prsv_chayemian_xiala.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);// 去掉滚动条

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.refresh_mygridview, null);
		mScrollView.addView(view);

		mScrollView.smoothScrollTo(0, 20);

	}

	public void getData(String pagenumber, int flag) {
		String url;
		switch (flag) {
		case 1:
			// Example: cityId "12" and page "3" give URL_online_fufei_shi + "12&Page=3&type=1", so
			// the constant is followed directly by the city value and must already carry its
			// parameter name.
			url = AllStaticMessage.URL_online_fufei_shi + cityId + "&Page="
					+ pagenumber + "&type=1";
			break;
		default:
			if (TextUtils.isEmpty(cityId)) {
				url = AllStaticMessage.URL_online_moren + "&Page=" + pagenumber + "&type=" + type;
			}else{
				url = AllStaticMessage.URL_online_fufei_shi + cityId
						+ "&Page=" + pagenumber + "&type=" + type;
			}
			break;
		}

		// The dialog is closed in onFinish, which runs after any reply or failure.
		showDialog(this, "");
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeDialog();
				try {
					// Status is compared as the string "true". Any other value shows the Results
					// field as a toast instead of adding rows, and a missing key falls into the
					// catch.
					if (response.getString("Status").equals("true")) {

						JSONArray jsonArray = response.getJSONArray("Results");

						for (int i = 0; i < jsonArray.length(); i++) {

							mList_doctor.add(jsonArray.getJSONObject(i));
						}

					} else {

						Toast.makeText(ChayemianActivity.this,
								response.getString("Results").toString(), 500)
								.show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				closeDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				closeDialog();
				// onFinish runs after both success and failure, so the last-updated label and both
				// refresh indicators are reset even when a request fails.
				setLastUpdateTime();
				prsv_chayemian_xiala.onPullDownRefreshComplete();
				prsv_chayemian_xiala.onPullUpRefreshComplete();
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chayemian, menu);
		return true;
	}

	/**
	 * 更新最后更新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		prsv_chayemian_xiala.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero timestamp gives an empty label rather than the epoch; setLastUpdateTime passes
		// the current time.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

}
