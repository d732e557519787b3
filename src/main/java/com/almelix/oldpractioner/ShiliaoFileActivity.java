/*
 * Shows a paged list of entries for one category, fetched as JSON and appended into a list view
 * nested inside a pull-to-refresh scroll view. onCreate reads the category id and title from the
 * launching intent and requests page 1. Pulling down clears the shared list and restarts at page
 * 1, while pulling up requests the next page. The adapter holds mListData by reference, so each
 * successful response only appends its Results and notifies. Tapping a row opens
 * ShiLiaoDetailActivity with that row's Id.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiliaoFileActivity extends BaseActivity {
	
	private TextView mText_title;
	private Intent mIntent;
	PullToRefreshScrollView mRefreshScrollView;
	private List<JSONObject> mListData;
	MyListAdapter mAdapter;
	private My_ListView my_ListView;
	/**
	 * Formats the last-updated label as two-digit year, month, day and 24-hour time.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
	/**
	 * Current page number: reset to 1 by pull-down, incremented by pull-up before the request,
	 * whether or not that request later succeeds.
	 */
	private int pageNo = 1;
	private String getdataFlag="1";
	private String typeid="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiliao_text);
		// The progress dialog opened here is closed by closeDialog in onSuccess or onFailure.
		showDialog(this, "");
		mListData = new ArrayList<JSONObject>();
		findView();
		// The "id" extra must be present, because toString on a missing (null) extra throws.
		typeid=getIntent().getStringExtra("id").toString();
		getData(String.valueOf(pageNo));
	}

	private void findView() {
		this.mText_title=(TextView) this.findViewById(R.id.text_shiliao_title);
		mText_title.setText(this.getIntent().getStringExtra("title").toString());
		this.mRefreshScrollView = (PullToRefreshScrollView) this.findViewById(R.id.shiliao_text_scroll);
		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (mListData != null) {
					mListData.clear();
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					// Notifying before nulling empties the visible rows; the null adapter then
					// makes onSuccess build a new adapter and call setAdapter again for page 1.
					mAdapter = null;
				}
				pageNo = 1;
				getData(String.valueOf(pageNo));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// No last-page check is made, so pulling past the end just requests an empty or
				// failing page.
				pageNo++;
				getData(String.valueOf(pageNo));
			}
		});
		mRefreshScrollView.setPullLoadEnabled(true);
		mRefreshScrollView.setScrollLoadEnabled(true);
		ScrollView mScrollView = mRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		View view =LayoutInflater.from(this).inflate(R.layout.refresh_mylistview, null);
		my_ListView = (My_ListView) view.findViewById(R.id.guoji_listview);
		mScrollView.addView(view);
		mScrollView.smoothScrollTo(0, 20);
	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.shiliao_text_back:
			ShiliaoFileActivity.this.finish();
			break;
		}
	}
	public void getData(String pageNo){
		// The flag is appended directly to the base URL, so the query becomes base +
		// "1&typeid=<id>&Page=<n>".
		String url=AllStaticMessage.URL_Shiliao_text+getdataFlag+"&typeid="+typeid+"&Page="+pageNo;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status is compared as the string "true"; on any other value, Results is read
					// as a message string instead of an array.
					if (response.getString("Status").equals("true")) {
						JSONArray mJsonArray = response.getJSONArray("Results");
						for (int i = 0; i < mJsonArray.length(); i++) {
							mListData.add(mJsonArray.getJSONObject(i));
						}
						if (mAdapter == null) {
							// The adapter keeps this same list instance, so later appends only
							// need notifyDataSetChanged.
							mAdapter = new MyListAdapter(mListData);
							my_ListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}else{
						Toast.makeText(ShiliaoFileActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a JSONException too, since the catch block falls through to here.
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ShiliaoFileActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so both refresh indicators are always
				// reset here.
				setLastUpdateTime();
				mRefreshScrollView.onPullDownRefreshComplete();
				mRefreshScrollView.onPullUpRefreshComplete();
			}
		});
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshScrollView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	/**
	 * Binds each JSON object in the shared list to one row, showing its image, foodmaterial and
	 * cleaned recipe text.
	 */
	private class MyListAdapter extends BaseAdapter {
		AppItem appItem;
		List<JSONObject> mListData = new ArrayList<JSONObject>();
		DisplayImageOptions options;
		public MyListAdapter() {
		}
		
		public MyListAdapter(List<JSONObject> listData) {
			this.mListData = listData;
			options=MyTools.createOptions(R.drawable.load_1);
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are bound straight from mListData by position, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 得到ListView的每一个子项的view
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Inflates and caches the row's views once per new row; recycled rows reuse the cached
			// AppItem from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShiliaoFileActivity.this).inflate(
						R.layout.item_xue_zhongyi_list, null);
				appItem = new AppItem();
				appItem.AppImg = (ImageView) convertView.findViewById(R.id.item_xue_zhongyi_img);
				appItem.AppText_name = (TextView) convertView.findViewById(R.id.item_xue_zhongyi_name);
				appItem.AppText_neirong = (TextView) convertView.findViewById(R.id.item_xue_zhongyi_content);
				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			try {
				// The image URL is URL_GBase followed by the entry's relative "Img" path; a
				// missing key throws and skips the remaining field updates for this row.
				String ImgUrl=AllStaticMessage.URL_GBase+mListData.get(position).getString("Img").toString();
				ImageLoader.getInstance().displayImage(ImgUrl, appItem.AppImg, options);
				appItem.AppText_name.setText(mListData.get(position).getString("foodmaterial").toString());
				String ss=MyTools.replace(mListData.get(position).getString("recipe").toString());
				appItem.AppText_neirong.setText(ss);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			convertView.setBackgroundResource(R.drawable.onclick_bg);
			// A new listener is set on each bind, so a recycled row opens the entry at its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent=new Intent(ShiliaoFileActivity.this,ShiLiaoDetailActivity.class);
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
	 * View holder kept in a row's tag so getView avoids repeated findViewById calls.
	 */
	class AppItem {
		ImageView AppImg;
		TextView AppText_name;
		TextView AppText_neirong;
	}
}
