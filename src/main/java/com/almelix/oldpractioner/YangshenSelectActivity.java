/*
 * Lists search results for the "key" extra page by page and opens a detail screen for a tapped
 * row. getData appends each page's Results array to the shared mList, creating MyListAdapter on
 * the first load and otherwise only notifying it. Pulling down resets pageNo to 1 and clears the
 * list through setNull; pulling up increments pageNo. Every request's onFinish stamps the
 * last-update label and ends both refresh indicators. A tapped row picks its detail activity by
 * the item's "Type" and passes its "Id".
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
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YangshenSelectActivity extends BaseActivity {
	/**
	 * Used only by formatDateTime to produce the refresh label, with a two-digit year.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
	PullToRefreshScrollView mRefreshScrollView;
	private My_ListView mListView;
	/**
	 * Owned by the activity and handed by reference to MyListAdapter, so rows appended in getData
	 * appear after notifyDataSetChanged.
	 */
	private List<JSONObject> mList;
	private MyListAdapter mAdapter;
	/**
	 * A 1-based page counter: pull-down sets it back to 1, and pull-up adds 1 before requesting.
	 */
	private int pageNo = 1;
	private String key ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yangsheng_select);
		showDialog(YangshenSelectActivity.this,"");
		mList=new ArrayList<JSONObject>();
		 // The caller must supply a "key" extra; without it getStringExtra returns null and the
		 // toString call throws.
		 key=getIntent().getStringExtra("key").toString();
		findView();
		getData(key,String.valueOf(pageNo));
	}
	private void findView() {
		mRefreshScrollView=(PullToRefreshScrollView) findViewById(R.id.yangshen_select_scroll);
		mRefreshScrollView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				pageNo=1;
				// Clearing first makes the page-1 response replace the rows instead of appending;
				// setNull also drops the adapter so the next success creates a new one.
				setNull( );
				getData(key,""+pageNo);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				pageNo=pageNo+1;
				// The rows of the new page are appended after the existing ones by getData.
				getData(key,""+pageNo);
			}
		});
		mRefreshScrollView.setPullLoadEnabled(true);
		mRefreshScrollView.setScrollLoadEnabled(true);
		ScrollView mScrollView = mRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		// The list sits inside an inflated layout that becomes the scroll view's child, so
		// pull-to-refresh is driven by the scroll view, not the list.
		View mView=LayoutInflater.from(YangshenSelectActivity.this).inflate(R.layout.refresh_mylistview, null);
		mListView=(My_ListView) mView.findViewById(R.id.guoji_listview);
		mScrollView.addView(mView);
		mScrollView.smoothScrollTo(0, 20);
	}

	public void doclick(View v){
		switch (v.getId()) {
		case R.id.yangshen_select_back:
			finish();
			break;

		default:
			break;
		}
	}
	public void getData(String key,String page){
		// For example, key "abc" and page "2" give URL_yangsheng_select+"abc&Page=2"; the key is
		// appended as it is.
		String fullUrl=AllStaticMessage.URL_yangsheng_select+key+"&Page="+page;
		HttpUtil.get(fullUrl,this, returnDialog(),  new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.getString("Status").equals("true")){
						JSONArray temp=response.getJSONArray("Results");
						for(int i=0;i<temp.length();i++) mList.add(temp.getJSONObject(i));
				           // The first successful page creates the adapter over mList; later pages
				           // only notify, because the adapter already refers to the same list.
				           if(mAdapter==null)
				           {
				        	   mAdapter=new MyListAdapter(mList);
				        	   mListView.setAdapter(mAdapter);
				           }else{
				        	   mAdapter.notifyDataSetChanged();
				          }
					}else{
						Toast.makeText(YangshenSelectActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 // Runs after both Status branches and after a JSON error.
				 closeDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(YangshenSelectActivity.this,
						"对不起,请稍后重试", 500).show();
				closeDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				
			}

			@Override
			public void onFinish() {
				super.onFinish();
				 // onFinish follows both success and failure, so the label updates and both
				 // refresh indicators stop in either case.
				 setLastUpdateTime();
					mRefreshScrollView.onPullDownRefreshComplete();
					mRefreshScrollView.onPullUpRefreshComplete();
			}
	});
}
	private void setNull( ) {
		if(mList!=null)
			mList.clear();
		if(mAdapter!=null){
			// Notifying before dropping the reference lets the list view show the emptied list
			// until a new adapter is set.
			mAdapter.notifyDataSetChanged();
			mAdapter=null;
		}
	}
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshScrollView.setLastUpdatedLabel(text);
	}
	private String formatDateTime(long time) {
		// A time of zero gives an empty label; setLastUpdateTime always passes the current time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Holds one row's views and is stored as the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class AppItem{
		ImageView mImg;
		TextView mText_title,mText_neirong;
	}
	private class MyListAdapter extends BaseAdapter{
		AppItem appItem;
		List<JSONObject> mListdata=new ArrayList<JSONObject>();
		DisplayImageOptions options;
		public MyListAdapter(List<JSONObject> list){
			// Keeps the caller's list in place of the initial empty one, so later changes to mList
			// show up here.
			this.mListdata=list;
		    options =MyTools.createOptions(R.drawable.load_1);
		}
		@Override
		public int getCount() {
			return mListdata.size();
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
		public View getView( final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView= LayoutInflater.from(YangshenSelectActivity.this).inflate(R.layout.item_shiliao_list, null);
				appItem=new AppItem();
				appItem.mText_title=(TextView) convertView.findViewById(R.id.item_shiliao_cai_name);
				appItem.mText_neirong=(TextView) convertView.findViewById(R.id.item_shiliao_neiron);
				appItem.mImg=(ImageView) convertView.findViewById(R.id.item_shiliao_icon);
				convertView.setTag(appItem);
			}else{
				appItem=(AppItem) convertView.getTag();
			}
			try {
				appItem.mText_title.setText(mListdata.get(position).getString("title").toString());
				String txt=MyTools.replace(mListdata.get(position).getString("yongfa").toString());
				appItem.mText_neirong.setText(txt);
				String imgUrl=AllStaticMessage.URL_GBase+mListdata.get(position).getString("img").toString();
				ImageLoader.getInstance().displayImage(
						imgUrl,
						appItem.mImg, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The background and click listener are set on every bind, so a recycled row's
			// listener uses the current position.
			convertView.setBackgroundResource(R.drawable.onclick_bg);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent mIntent;
					try {
						// Type "1", "2" and "3" open ShiLiao, Yaoshan and Zhenjiu details, and any
						// other value opens XuezhongyiDetailActivity; a missing Type throws
						// JSONException and nothing opens.
						if(mListdata.get(position).getString("Type").toString().equals("1")){//食疗
							mIntent=new Intent(YangshenSelectActivity.this,ShiLiaoDetailActivity.class);
						}
						else if(mListdata.get(position).getString("Type").toString().equals("2")){//药膳
							mIntent=new Intent(YangshenSelectActivity.this,YaoshanDetailActivity.class);
						}
						else if(mListdata.get(position).getString("Type").toString().equals("3")){//针灸
							mIntent=new Intent(YangshenSelectActivity.this,ZhenjiuDetailActivity.class);
						}
						else{
							mIntent=new Intent(YangshenSelectActivity.this,XuezhongyiDetailActivity.class);
						}
						// XuezhongyiDetailActivity reads this "id" extra to fetch its record.
						mIntent.putExtra("id",mListdata.get(position).getString("Id").toString());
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
