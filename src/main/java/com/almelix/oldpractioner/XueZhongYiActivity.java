/*
 * Lists articles of one content area by category, with pull-down refresh and pull-up paging.
 * onCreate opens the progress dialog and calls getClssion. getClssion labels the tab buttons with
 * the category names, stores their TypeIDs in classionId, then loads page 1 of the first category
 * through getData. getdataFlag holds the selected category and pageNo the last requested page. Tab
 * taps and pull-down call reBack to empty the list and restart at page 1, while pull-up asks for
 * the next page and getData appends its rows. Both request callbacks end the refresh animations in
 * onFinish.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.My_ListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XueZhongYiActivity extends BaseActivity {

	/**
	 * 学种医
	 */
	private Button[] mBtn_classion = new Button[3];

	PullToRefreshScrollView mRefreshScrollView;
	private My_ListView my_ListView;
	private List<JSONObject> mListData;
	MyListAdapter mAdapter;
	/**
	 * Two-digit year, month, day, hours and minutes, shown as the refresh view's last-updated
	 * label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
	/**
	 * Page last requested; it resets to 1 on every list restart and is incremented before each
	 * pull-up request.
	 */
	private int pageNo = 1;
	/**
	 * TypeID of the selected tab, empty until getClssion succeeds; every refresh and page request
	 * reuses it.
	 */
	private String getdataFlag = "";
	private Intent mIntent;
	/**
	 * Filled from the category response, one entry per returned category.
	 */
	private String[] classionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xue_zhongyi);
		showDialog(this, "");
		mListData = new ArrayList<JSONObject>();
		findView();
		getClssion("4");
	}

	private void findView() {
		// Tab buttons fill mBtn_classion in order; getClssion labels index i with category i and
		// setbackView highlights by the same order.
		mBtn_classion[0] = (Button) findViewById(R.id.xue_zhongyi_btn_1);
		mBtn_classion[1] = (Button) findViewById(R.id.xue_zhongyi_btn_2);
		mBtn_classion[2] = (Button) findViewById(R.id.xue_zhongyi_btn_3);

		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.xue_zhongyi_scroll);
		mRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						reBack();
						// reBack has already emptied the shared list, so the page-1 response
						// replaces the rows rather than extending them.
						pageNo = 1;
						getData(String.valueOf(pageNo), getdataFlag);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Increments before the request, so after pages 1 and 2 a pull-up asks for
						// Page=3 and appends to the existing rows.
						pageNo = pageNo + 1;
						getData(String.valueOf(pageNo), getdataFlag);
					}
				});
		mRefreshScrollView.setPullLoadEnabled(true);
		mRefreshScrollView.setScrollLoadEnabled(true);
		ScrollView mScrollView = mRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		View view = LayoutInflater.from(this).inflate(
				R.layout.refresh_mylistview, null);
		my_ListView = (My_ListView) view.findViewById(R.id.guoji_listview);
		mScrollView.addView(view);
		mScrollView.smoothScrollTo(0, 20);
	}

	public void doclick(View v) {
		// The tabs have no category ids until getClssion succeeds, so a tab tap before then does
		// nothing.
		if (classionId == null && v.getId() != R.id.xue_zhongyi_back) {
			return;
		}
		switch (v.getId()) {
		case R.id.xue_zhongyi_back:
			finish();
			break;
		case R.id.xue_zhongyi_btn_1:
			showDialog(this, "");
			// Each tab maps to the classionId entry of the same index; reBack then empties the
			// list so page 1 of the new category replaces the old rows.
			getdataFlag = classionId[0];
			setbackView(1);
			reBack();
			getData("1", getdataFlag);
			break;
		case R.id.xue_zhongyi_btn_2:
			showDialog(this, "");
			getdataFlag = classionId[1];
			setbackView(2);
			reBack();
			getData("1", getdataFlag);
			break;
		case R.id.xue_zhongyi_btn_3:
			showDialog(this, "");
			getdataFlag = classionId[2];
			setbackView(3);
			reBack();
			getData("1", getdataFlag);
			break;
		default:
			break;
		}
	}

	/**
	 * notifyDataSetChanged runs before the adapter is discarded, so the view empties at once. The
	 * null adapter makes the next successful getData call setAdapter again, from page 1.
	 */
	private void reBack() {
		pageNo = 1;
		if (mListData != null) {
			mListData.clear();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			mAdapter = null;
		}
	}

	/**
	 * 获取分类, 把按钮的文字设为分类名, 并加载第一个分类的数据
	 * 
	 * @param ID
	 */

	public void getClssion(String ID) {
		// ID selects the content area whose categories are fetched; onCreate passes "4", the same
		// value getData puts in its URL.
		String url = AllStaticMessage.URL_yangsheng_classion + ID;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				setLastUpdateTime();
				mRefreshScrollView.onPullDownRefreshComplete();
				mRefreshScrollView.onPullUpRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						JSONArray aray = response.getJSONArray("Results");
						// Category i sets the label of button i, so the response must hold no more
						// categories than the three buttons.
						classionId = new String[aray.length()];
						for (int i = 0; i < aray.length(); i++) {
							classionId[i] = aray.getJSONObject(i).getString(
									"TypeID");
							mBtn_classion[i].setText(aray.getJSONObject(i)
									.getString("typename").toString());
						}
						// Selects the first category and chains into getData. The dialog opened in
						// onCreate stays open here and is closed by getData's callbacks.
						getdataFlag = classionId[0];
						getData("1", classionId[0]);
					} else {
						Toast.makeText(XueZhongYiActivity.this,
								response.getString("Results"), 500).show();
						// Only the failure branches close the dialog, because the success branch
						// hands that job to getData.
						closeDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					closeDialog();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(XueZhongYiActivity.this, "对不起,请稍后重试",
						500).show();
				closeDialog();
			}

		});
	}

	/**
	 * 获取 学种医 数据
	 * 
	 */

	public void getData(String index, String ID) {
		// Example: ID "12" and index "2" give URL_Shiliao_text followed by "4&typeid=12&Page=2".
		String url = AllStaticMessage.URL_Shiliao_text + "4" + "&typeid="
				+ ID + "&Page=" + index;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				setLastUpdateTime();
				mRefreshScrollView.onPullDownRefreshComplete();
				mRefreshScrollView.onPullUpRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						JSONArray aray = response.getJSONArray("Results");
						for (int i = 0; i < aray.length(); i++) {
							mListData.add(aray.getJSONObject(i));
						}
						// A null adapter, as left by reBack, is rebuilt over mListData and set on
						// the list view; otherwise the appended rows only need a notify.
						if (mAdapter == null) {
							mAdapter = new MyListAdapter(mListData);
							my_ListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(XueZhongYiActivity.this,
								response.getString("Results"), 500).show();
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
				Toast.makeText(XueZhongYiActivity.this, "对不起,请稍后重试",
						500).show();
				closeDialog();
			}

		});
	}

	/**
	 * Clears all three backgrounds, then highlights the one for num. For example, num 2 highlights
	 * mBtn_classion[1], and a value outside 1 to 3 leaves all three transparent.
	 */
	private void setbackView(int num) {
		for (int i = 0; i < 3; i++) {
			mBtn_classion[i].setBackgroundResource(R.drawable.transparent);
		}
		switch (num) {
		case 1:
			mBtn_classion[0].setBackgroundResource(R.drawable.xuedianzhongyi_1);
			break;
		case 2:
			mBtn_classion[1].setBackgroundResource(R.drawable.xuedianzhongyi_1);
			break;
		case 3:
			mBtn_classion[2].setBackgroundResource(R.drawable.xuedianzhongyi_1);
			break;
		default:
			break;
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

	/**
	 * 设置刷新时间
	 * 
	 */

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshScrollView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label instead of a formatted one.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	class AppItem {
		ImageView AppImg;
		TextView AppText_name, AppText_neirong;
	}

	/**
	 * 适配器
	 */
	private class MyListAdapter extends BaseAdapter {

		AppItem appItem;
		/**
		 * Replaced in the constructor by the activity's own list, so reBack's clear also empties
		 * the adapter's data.
		 */
		List<JSONObject> mListData = new ArrayList<JSONObject>();
		DisplayImageOptions options;

		public MyListAdapter(List<JSONObject> mLis) {
			mListData = mLis;
			options = MyTools.createOptions(R.drawable.load_1);
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are inflated and given an AppItem holder only when no recycled view is passed
			// in.
			if (convertView == null) {
				convertView = LayoutInflater.from(XueZhongYiActivity.this).inflate(
						R.layout.item_xue_zhongyi_list, null);
				appItem = new AppItem();
				appItem.AppImg = (ImageView) convertView
						.findViewById(R.id.item_xue_zhongyi_img);
				appItem.AppText_name = (TextView) convertView
						.findViewById(R.id.item_xue_zhongyi_name);
				appItem.AppText_neirong = (TextView) convertView
						.findViewById(R.id.item_xue_zhongyi_content);
				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}

			try {
				String ImgUrl = AllStaticMessage.URL_GBase
						+ mListData.get(position).getString("Img").toString();
				ImageLoader.getInstance().displayImage(ImgUrl, appItem.AppImg,
						options);
				appItem.AppText_name.setText(mListData.get(position)
						.getString("title").toString());
				// The description passes through MyTools.replace before it is shown.
				String ss = mListData.get(position).getString("describes")
						.toString();
				ss = MyTools.replace(ss);
				appItem.AppText_neirong.setText(ss);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The background and click listener are set on every bind, so a recycled row always
			// opens the record at its current position.
			convertView.setBackgroundResource(R.drawable.onclick_bg);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						mIntent = new Intent(XueZhongYiActivity.this,
								XuezhongyiDetailActivity.class);
						// The detail screen receives the record's Id under the key "id".
						mIntent.putExtra("id", mListData.get(position)
								.getString("Id").toString());
						startActivity(mIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
			return convertView;
		}
	}
}
