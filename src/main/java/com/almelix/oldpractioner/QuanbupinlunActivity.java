/*
 * Lists all reviews for one doctor, given by the "did" extra, page by page inside a
 * pull-to-refresh scroll view. getquanbupinlun requests one page and appends its Results rows to
 * mList. The adapter holds that same list, so notifyDataSetChanged is enough to show new rows.
 * Pulling down resets to page 1 and clears both the list and the adapter; pulling up increments
 * pageNo and requests the next page. Every finished request stamps the last-updated label and ends
 * both refresh animations. Tapping a row opens YuexiangqingActivity for that row's DoctorId.
 */
package com.almelix.oldpractioner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanbupinlunActivity extends Activity {
	private MyListAdapter mAdapter;
	/** 列表 */
	private PullToRefreshScrollView quanbupinlun_ptrsv;
	/** 滚动视图 */
	ScrollView mScrollView;
	/** 列表Lsit */
	private My_ListView mListView;
	/** 数据 */
	private List<JSONObject> mList;
	private Dialog dialog;
	/** 页码 */
	private int pageNo = 1;
	private String did;
	/** 更新时间格式 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quanbupinlun);
		did = getIntent().getStringExtra("did");
		// Created before the first request so the callback has a list to append into; the adapter
		// later wraps this same object.
		mList = new ArrayList<JSONObject>();
		dialog = MyTools.createLoadingDialog(this, "");
		dialog.show();

		getquanbupinlun(did, String.valueOf(pageNo));

		
		quanbupinlun_ptrsv = (PullToRefreshScrollView) findViewById(R.id.quanbupinlun_ptrsv);
		quanbupinlun_ptrsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					/** 刷新 */
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// Clearing the list and dropping the adapter makes the next success
						// callback build a fresh adapter for page 1 instead of appending to the
						// old rows.
						pageNo = 1;
						
						if (mList != null) {
							mList.clear();
						}
						if (mAdapter != null) {
							// The change is announced before the adapter is dropped, so the view
							// shows an empty list until the new page arrives.
							mAdapter.notifyDataSetChanged();
							mAdapter = null;
						}
						getquanbupinlun(did, String.valueOf(pageNo));
						
					}
                    /** 加载 */
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// The page number advances before the request is sent, even if that page
						// turns out to hold no rows.
						pageNo++;
						getquanbupinlun(did, String.valueOf(pageNo));
						
						
						// 更新结束
						quanbupinlun_ptrsv.onPullDownRefreshComplete();

						// After 400 ms this ends the pull-up state and shows the end-of-list
						// message, whether or not the request returned rows.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// 更新结束
								quanbupinlun_ptrsv.onPullUpRefreshComplete();
								Toast.makeText(QuanbupinlunActivity.this, "已经结束了哦", 500).show();
							}
						}, 400);
					}
				});
		quanbupinlun_ptrsv.setPullLoadEnabled(true);// 设置刷新模式为两者都可以
		// 滚动到底部自动加载
		quanbupinlun_ptrsv.setScrollLoadEnabled(true);
		// 获取ScrollView
		mScrollView = quanbupinlun_ptrsv.getRefreshableView();
		// 不显示滚动
		mScrollView.setVerticalScrollBarEnabled(false);
		// The list comes from a separate layout and is placed as the only content of the
		// refreshable scroll view.
		View view = LayoutInflater.from(this).inflate(R.layout.quanbupinlun_refresh, null);
		mListView = (My_ListView) view.findViewById(R.id.quanbupinlun_list);

		mScrollView.addView(view);
		mScrollView.smoothScrollTo(0, 20);
		mListView.setFocusable(false);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.quanbupinlun, menu);
		return true;
	}

	public void getquanbupinlun(String Did, String pageNo) {// 获取全部评论
		String url = AllStaticMessage.URL_quanbupinlun;
		// Did and page are sent as request parameters with UTF-8 content encoding, instead of
		// being built into the URL.
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		
		params.put("Did", Did);
		params.put("page", pageNo);
		
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				// In this HTTP library onFinish runs after either success or failure, so the label
				// and both refresh animations are reset in every case.
				super.onFinish();
				// 设置最后更新时间
				setLastUpdateTime();
				// 更新结束
				quanbupinlun_ptrsv.onPullDownRefreshComplete();
				quanbupinlun_ptrsv.onPullUpRefreshComplete();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						JSONArray jsonArray_ad = response.getJSONArray("Results");
						// Rows are appended in the order the server gives them; an empty Results
						// array leaves the list and display unchanged.
						for (int i = 0; i < jsonArray_ad.length(); i++) {
							mList.add(jsonArray_ad.getJSONObject(i));
						}
						
						// The first successful page creates the adapter and binds it to mList;
						// later pages share that list, so a notify call is enough.
						if (mAdapter == null) {
							mAdapter = new MyListAdapter(mList);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					} else
						Toast.makeText(QuanbupinlunActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					// The dialog is dismissed for either Status value, but this step is skipped if
					// JSON parsing throws first.
					if (dialog != null) {
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Only the loading dialog is dismissed here; the refresh animations are still
				// ended in onFinish.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	public void doclick(View v) {
		finish();
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		quanbupinlun_ptrsv.setLastUpdatedLabel(text);
	}

	/**
	 * Returns an empty string for 0 and otherwise formats with mDateFormat; the only caller here
	 * passes the current time.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	private class MyListAdapter extends BaseAdapter {
		List<JSONObject> mListData = new ArrayList<JSONObject>();
		AppItem appItem;
		DisplayImageOptions options;

		public MyListAdapter(List<JSONObject> mLis) {
			// Keeps the activity's list by reference, which replaces the empty list created in the
			// field initializer, so rows appended later show up through getCount.
			mListData = mLis;
			options = MyTools.createOptions(R.drawable.icon);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final int mPosition = position;
			// New rows are inflated once and their views cached in an AppItem tag; recycled rows
			// reuse that tag instead of looking the views up again.
			if (convertView == null) {
				View v = LayoutInflater.from(QuanbupinlunActivity.this).inflate(R.layout.quanbupinlunlist, null);
				appItem = new AppItem();

				appItem.tv_quanbupinglun_User = (TextView) v.findViewById(R.id.tv_quanbupinglun_User);
				appItem.tv_quanbupinglun_ConsultingType = (TextView) v.findViewById(R.id.tv_quanbupinglun_ConsultingType);
				appItem.tv_quanbupinglun_shijian = (TextView) v.findViewById(R.id.tv_quanbupinglun_shijian);
				appItem.tv_quanbupinglun_wenti = (TextView) v.findViewById(R.id.tv_quanbupinglun_wenti);
				appItem.tv_quanbupinglun_pinlun = (TextView) v.findViewById(R.id.tv_quanbupinglun_pinlun);
                appItem.iv_quanbupinglun_xiaolian = (ImageView) v.findViewById(R.id.iv_quanbupinglun_xiaolian);
				v.setTag(appItem);
				convertView = v;
			} else {
				appItem = (AppItem) convertView.getTag();
			}

			try {
				appItem.tv_quanbupinglun_User.setText(mListData.get(position).getString("UserType"));
				
				// ConsultingType codes "0" to "4" map to fixed labels; any other value falls
				// through to "上门".
				if(mListData.get(position).getString("ConsultingType").equals("0")){
					appItem.tv_quanbupinglun_ConsultingType.setText("免费咨询");
				}else if(mListData.get(position).getString("ConsultingType").equals("1")){
					appItem.tv_quanbupinglun_ConsultingType.setText("图文");
				}else if(mListData.get(position).getString("ConsultingType").equals("2")){
					appItem.tv_quanbupinglun_ConsultingType.setText("(网络)电话");
				}else if(mListData.get(position).getString("ConsultingType").equals("3")){
					appItem.tv_quanbupinglun_ConsultingType.setText("门诊");
				}else if(mListData.get(position).getString("ConsultingType").equals("4")){
					appItem.tv_quanbupinglun_ConsultingType.setText("网上包周");
				}else{
					appItem.tv_quanbupinglun_ConsultingType.setText("上门");
				}
				
				appItem.tv_quanbupinglun_shijian.setText(mListData.get(position).getString("Evatime"));
				appItem.tv_quanbupinglun_wenti.setText(mListData.get(position).getString("Content"));
				appItem.tv_quanbupinglun_pinlun.setText(mListData.get(position).getString("EvaContent"));
				
				
				if(mListData.get(position).getString("Score").equals("30")){
					appItem.iv_quanbupinglun_xiaolian.setImageResource(R.drawable.xiaolian);
				}else if(mListData.get(position).getString("Score").equals("20")){
					appItem.iv_quanbupinglun_xiaolian.setImageResource(R.drawable.xiaolian);
				}else{
					appItem.iv_quanbupinglun_xiaolian.setImageResource(R.drawable.xiaolian);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			convertView.setBackgroundResource(R.drawable.onclick_bg);
			// The listener is reset on every bind and captures mPosition, so a tap opens
			// YuexiangqingActivity with the DoctorId of the row currently shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Intent mIntent = new Intent(QuanbupinlunActivity.this, YuexiangqingActivity.class);
						mIntent.putExtra("DoctorId", mListData.get(mPosition).getString("DoctorId").toString());
						startActivity(mIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's views so that getView can refill a recycled row without calling findViewById
	 * again.
	 */
	class AppItem {
		/** 用户 */
		TextView tv_quanbupinglun_User;
		/** 类型 */
		TextView tv_quanbupinglun_ConsultingType;
		/** 时间 */
		TextView tv_quanbupinglun_shijian;
		/** 问题内容 */
		TextView tv_quanbupinglun_wenti;
		/** 评论内容 */
		TextView tv_quanbupinglun_pinlun;
		
		ImageView iv_quanbupinglun_xiaolian;
		
	}

}
