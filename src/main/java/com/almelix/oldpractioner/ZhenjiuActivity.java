/*
 * Loads a list of categories for the fixed type "3", shows them in a category grid, and makes the
 * first one the active filter. It then loads pages of items for the active category into a grid
 * inside a pull-to-refresh scroll view. getData must succeed before any list request carries a
 * real typeId, because typeId stays empty until the categories arrive. Every page is appended to
 * mJsonData, the same list object the list adapter reads. Pull-down, or picking a category, clears
 * that list with setNull and resets pageNo to 1. Pull-up asks for the next page.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.My_GridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhenjiuActivity extends BaseActivity {

	private PullToRefreshScrollView mRefreshScrollView;
	private My_GridView mGridView;
	private TextView mText_title;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
	/**
	 * This one list object is handed to MyListAdapter, so appending here and calling
	 * notifyDataSetChanged updates the grid; setNull clears it in place rather than replacing it.
	 */
	List<JSONObject> mJsonData;
	MyListAdapter myAdapter;
	/**
	 * Page number sent as the Page parameter: it starts at 1, pull-up raises it before the
	 * request, and a failed request lowers it again.
	 */
	private int pageNo = 1;

	private My_GridView mGridView_leibie;

	private RelativeLayout mLayout;

	private TextView mTextView_leibie;

	/**
	 * Category names, parallel to leibieId: index i here labels the id at index i there.
	 */
	private String[] leibie;

	private MyfirstAdapter mAdapter;

	/**
	 * Stays empty until getData succeeds, so a pull before then sends "typeid=" with no value.
	 */
	private String typeId = "";

	private String[] leibieId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zhenjiu);
		// The dialog stays open until a getData callback closes it (on error or an empty category
		// list) or the first getListData callback does.
		showDialog(this, "");

		mJsonData = new ArrayList<JSONObject>();

		findView();

		getData();
	}

	private void findView() {
		mText_title = (TextView) findViewById(R.id.yao_zhen_title);
		mText_title.setText("针灸推拿");

		mGridView_leibie = (My_GridView) findViewById(R.id.yaoshan_first);
		mLayout = (RelativeLayout) findViewById(R.id.rel_leibie);
		mTextView_leibie = (TextView) findViewById(R.id.leibie);

		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.yaoshan_scroll);

		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down starts again from page 1 and clears the list first, so the reply
				// replaces the items instead of appending to them.
				pageNo = 1;
				setNull();
				getListData(typeId, String.valueOf(pageNo));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Example: with pageNo at 2, this asks for Page=3; if that request fails,
				// onFailure puts pageNo back to 2, so the next pull asks for page 3 again.
				pageNo++;
				getListData(typeId, String.valueOf(pageNo));
			}
		});
		mRefreshScrollView.setPullLoadEnabled(true);
		mRefreshScrollView.setScrollLoadEnabled(true);

		// The item grid is inflated into the refreshable ScrollView, so the pull gestures act on
		// the list content.
		ScrollView mScrollView = mRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		View view = LayoutInflater.from(this).inflate(R.layout.refresh_mygridview, null);
		mGridView = (My_GridView) view.findViewById(R.id.hospital_gridview);
		mScrollView.addView(view);
		mScrollView.smoothScrollTo(0, 20);
	}

	// 按钮的点击事件
	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.yaoshan_back:// 返回
			finish();
			break;
		// select_leibie opens the category overlay; tapping the overlay layout itself hides it
		// again.
		case R.id.select_leibie:
			mLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.rel_leibie:
			mLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public void getData() {

		// The category request always uses type "3", the same type the list and detail URLs use.
		String url = AllStaticMessage.URL_yangsheng_classion + "3";
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {

						JSONArray array = response.getJSONArray("Results");

						// Both arrays are sized to the reply, so an empty Results gives
						// zero-length arrays and an empty category grid.
						leibie = new String[array.length()];
						leibieId = new String[array.length()];

						for (int i = 0; i < array.length(); i++) {
							leibie[i] = array.getJSONObject(i).getString("typename").toString();
							leibieId[i] = array.getJSONObject(i).getString("TypeID").toString();
						}

						mAdapter = new MyfirstAdapter(leibie);
						mGridView_leibie.setAdapter(mAdapter);

						// With no category there is nothing to select or load.
						if (leibieId.length == 0) {
							closeDialog();
							return;
						}
						// The first category becomes the default filter and label before the user
						// picks anything.
						typeId = leibieId[0];
						getListData(typeId, "1");

						mTextView_leibie.setText(leibie[0]);

					} else {
						// When Status is not "true", Results carries a message string, which is
						// shown as the toast; the dialog is closed here because no list request
						// follows.
						Toast.makeText(ZhenjiuActivity.this, response.getString("Results"), 500).show();
						closeDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					closeDialog();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ZhenjiuActivity.this, "对不起,请稍后重试", 500).show();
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
		});

	}

	public void getListData(String typeid, String page) {

		// Example: typeid "12" and page "2" give the list URL plus "3&typeid=12&Page=2".
		String url = AllStaticMessage.URL_Shiliao_text + "3" + "&typeid=" + typeid + "&Page=" + page;

		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {

						JSONArray array = response.getJSONArray("Results");

						// Items are appended, so page 2 follows page 1 in the same list until
						// setNull clears it.
						for (int i = 0; i < array.length(); i++) {
							mJsonData.add(array.getJSONObject(i));
						}

						// A null adapter means a first load or a recent setNull; the new adapter
						// wraps the same mJsonData list.
						if (myAdapter == null) {
							myAdapter = new MyListAdapter(mJsonData);
							mGridView.setAdapter(myAdapter);
						} else {
							myAdapter.notifyDataSetChanged();
						}

					} else {
						Toast.makeText(ZhenjiuActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The dialog is closed after any success reply: a good status, a status error, or
				// a JSON parse error.
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// the failed page is asked for again by the next pull
				pageNo--;
				Toast.makeText(ZhenjiuActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A failure that carries a JSON body goes through the string variant, so pageNo is
				// lowered and the toast is shown exactly once.
				onFailure(statusCode, headers, (String) null, throwable);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the pull indicators are always
				// reset and the timestamp label refreshed.
				setLastUpdateTime();
				mRefreshScrollView.onPullDownRefreshComplete();
				mRefreshScrollView.onPullUpRefreshComplete();
			}
		});

	}

	/**
	 * 刷新labelText
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshScrollView.setLastUpdatedLabel(text);
	}

	/**
	 * 刷新时间戳
	 */
	private String formatDateTime(long time) {
		// A time of 0 yields an empty label; any other value is formatted with the shared yy-MM-dd
		// HH:mm pattern.
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}

	/**
	 * 置空
	 */
	private void setNull() {
		if (mJsonData != null) {
			mJsonData.clear();
		}
		// The adapter is notified before it is dropped, so the grid redraws empty. Setting it to
		// null makes the next successful getListData build and attach a fresh adapter.
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
			myAdapter = null;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back closes the category overlay first when it is showing; only a back press with
			// the overlay hidden finishes the activity.
			if (mLayout.getVisibility() == View.VISIBLE) {
				mLayout.setVisibility(View.GONE);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/************************************************
	 * 列表的适配器
	 **************************************************/

	private class MyListAdapter extends BaseAdapter {
		/**
		 * A holder reused across getView calls; each call reads it from the view tag or creates a
		 * new one.
		 */
		AppItem appItem;

		DisplayImageOptions options;

		List<JSONObject> mListData = new ArrayList<JSONObject>();

		/**
		 * The constructor replaces the initial empty list with the caller's list, so the adapter
		 * reads the activity's mJsonData directly.
		 */
		public MyListAdapter(List<JSONObject> mLis) {
			mListData = mLis;
			options = MyTools.createOptions(R.drawable.load_1);

		}

		@Override
		public int getCount() {

			return mListData.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Only a freshly inflated row looks up its child views; recycled rows get them back
			// from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ZhenjiuActivity.this).inflate(R.layout.item_xue_zhongyi_list, null);
				appItem = new AppItem();

				appItem.AppImg = (ImageView) convertView.findViewById(R.id.item_xue_zhongyi_img);

				appItem.AppText_name = (TextView) convertView.findViewById(R.id.item_xue_zhongyi_name);
				appItem.AppText_neirong = (TextView) convertView.findViewById(R.id.item_xue_zhongyi_content);

				convertView.setTag(appItem);

			} else {
				appItem = (AppItem) convertView.getTag();
			}

			try {
				// The Img field holds a path that is appended to URL_GBase to form the image
				// address.
				String ImgUrl = AllStaticMessage.URL_GBase + mListData.get(position).getString("Img").toString();
				ImageLoader.getInstance().displayImage(ImgUrl, appItem.AppImg, options);

				appItem.AppText_name.setText(mListData.get(position).getString("typename").toString());
				String ss = MyTools.replace(mListData.get(position).getString("unbind").toString());
				appItem.AppText_neirong.setText(ss);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			convertView.setBackgroundResource(R.drawable.onclick_bg);
			// The listener is set again on every bind, so a recycled row opens the item now at its
			// position. The item's Id is passed as the "id" extra that ZhenjiuDetailActivity
			// reads.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Intent intent = new Intent(ZhenjiuActivity.this, ZhenjiuDetailActivity.class);
						intent.putExtra("id", mListData.get(position).getString("Id").toString());
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds the row's image and two text views so bound rows skip findViewById.
	 */
	class AppItem {
		ImageView AppImg;
		TextView AppText_name;
		TextView AppText_neirong;
	}

	/********************** 第一级适配器 ************************/

	private class MyfirstAdapter extends BaseAdapter {
		firstAppItem appItem;

		String[] text;

		/**
		 * Receives the leibie array, so a position here is also the index into leibieId.
		 */
		public MyfirstAdapter(String[] text) {
			this.text = text;
		}

		@Override
		public int getCount() {
			return text.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ZhenjiuActivity.this).inflate(R.layout.item_first_leibie, null);
				appItem = new firstAppItem();

				appItem.AppText_title = (TextView) convertView.findViewById(R.id.firlst_leibie);
				convertView.setTag(appItem);

			} else {
				appItem = (firstAppItem) convertView.getTag();
			}

			appItem.AppText_title.setText(text[position]);

			// Picking a category shows the dialog, updates the label, hides the overlay, clears
			// the list, and loads page 1 for that category's id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDialog(ZhenjiuActivity.this, "");
					mTextView_leibie.setText(text[position]);
					mLayout.setVisibility(View.GONE);
					// 置空并加载数据
					setNull();
					pageNo = 1;
					typeId = leibieId[position];
					getListData(typeId, "1");
				}
			});

			return convertView;
		}
	}

	/**
	 * Holder for the one title view in each category cell.
	 */
	class firstAppItem {
		TextView AppText_title;

	}
}
