/*
 * Shows a paged list of diet-therapy entries grouped by category, with a pull-to-refresh scroll
 * view and a category picker overlay. onCreate shows a loading dialog and calls getData, which
 * fetches the category names and ids, selects the first one and calls getListData for page 1. Each
 * list response is appended to mJsonData, the one list shared with MyListAdapter and childClick,
 * so pages build up until setNull clears it. Pulling down reloads page 1, pulling up loads the
 * next page, and picking a category clears the list and loads page 1 of that category. Tapping a
 * child row opens YaoshanDetailActivity with that child's "Id".
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.adapter.ExpandAdapter;
import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.My_Expand;
import com.almelix.view.My_GridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 药膳
 */
public class YaoShanActivity extends BaseActivity {

	/**
	 * mGridView holds the single row with the entry list; mGridView_leibie holds the category
	 * cells in the overlay.
	 */
	private My_GridView mGridView,mGridView_leibie;
	private PullToRefreshScrollView mRefreshScrollView;
	/**
	 * Format of the pull-to-refresh "last updated" label: two-digit year, month, day, hour and
	 * minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
	/**
	 * Every page is appended here, and this same list object is given to MyListAdapter and
	 * childClick, so clearing it empties what they show.
	 */
	private List<JSONObject> mJsonData;
	private MyListAdapter myAdapter;
	private RelativeLayout mLayout;
	private TextView mTextView_leibie;
	/**
	 * pageNo is the page the pull listeners ask for next; it is reset to 1 on pull-down and on a
	 * category change.
	 */
	private int pageNo = 1,count = 1;
	/**
	 * Category id used by every list request; it stays empty until getData picks the first
	 * category.
	 */
	private String typeId = "";
	private MyfirstAdapter mAdapter;
	/**
	 * Parallel arrays filled by getData in server order: leibie[i] is the name shown for the id
	 * leibieId[i].
	 */
	private String[] leibie ,leibieId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yaoshan);
		// This dialog is closed by the request callbacks, by getListData's when the category load
		// goes on to load the list.
		showDialog(this, "");
		// Must exist before getData runs, because getListData appends to it.
		mJsonData = new ArrayList<JSONObject>();
		findView();
		getData();
	}

	private void findView() {
		mGridView_leibie = (My_GridView) findViewById(R.id.yaoshan_first);
		mLayout = (RelativeLayout) findViewById(R.id.rel_leibie);
		mTextView_leibie = (TextView) findViewById(R.id.leibie);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.yaoshan_scroll);
		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pageNo = 1;
				// The old rows are cleared so the reloaded page 1 replaces them instead of being
				// appended after them.
				setNull();
				getListData(typeId, String.valueOf(pageNo));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The next page is appended to the rows already loaded; nothing is cleared.
				pageNo += 1;
				
				getListData(typeId, String.valueOf(pageNo));
			}
		});
//		设置是否可以上拉
		mRefreshScrollView.setPullLoadEnabled(true);
		mRefreshScrollView.setScrollLoadEnabled(true);
		
		ScrollView mScrollView = mRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		View view = LayoutInflater.from(this).inflate(R.layout.refresh_mygridview, null);
		mGridView = (My_GridView) view.findViewById(R.id.hospital_gridview);
		// The inflated grid becomes the scroll view's content, so the list scrolls inside the
		// pull-to-refresh view.
		mScrollView.addView(view);
		
			mScrollView.smoothScrollTo(0, 20);
	}
	/**
	 * 点击事件
	 * @param view
	 */
	public void doclick(View view){
		// select_leibie opens the category overlay, and a tap on the overlay layout itself closes
		// it again.
		switch (view.getId()) {
		case R.id.yaoshan_back:
			finish();
			break;
			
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
	
	public void  getData(){
		String url = AllStaticMessage.URL_yangsheng_classion+2;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status is compared as the string "true"; any other value shows "Results" as
					// the message.
					if (response.getString("Status").equals("true")) {
						JSONArray array = response.getJSONArray("Results");
						
						leibie = new String[array.length()];
						leibieId = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							leibie[i] =  (array.getJSONObject(i)).getString("typename").toString();
							leibieId[i] = (array.getJSONObject(i)).getString("TypeID").toString();
						}
						mAdapter = new MyfirstAdapter(leibie);
						mGridView_leibie.setAdapter(mAdapter);
						// With no category there is nothing to select or load; otherwise the first
						// one becomes the default selection.
						if (leibieId.length == 0) {
							closeDialog();
							return;
						}
						// The dialog is left open here; getListData's callbacks close it once the
						// first page arrives.
						typeId = leibieId[0];
						getListData(typeId,"1");
						mTextView_leibie.setText(leibie[0]);
					}else {
						Toast.makeText(YaoShanActivity.this, response.getString("Results"), 500).show();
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
				Toast.makeText(YaoShanActivity.this, "对不起,请稍后重试", 500).show();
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
	
	public void getListData(String typeid,String page){
		// Category and page go in as query parameters, e.g. typeid "7" and page "2" add
		// "&typeid=7&Page=2".
		String url = AllStaticMessage.URL_Shiliao_text+2+"&typeid="+typeid+"&Page="+page;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						JSONArray array = response.getJSONArray("Results");
					
						// Results go onto the end of mJsonData, so two pages of 10 entries leave
						// 20 objects in the list.
						for (int i = 0; i < array.length(); i++) {
							mJsonData.add(array.getJSONObject(i));
						}
						// After setNull drops the adapter, the next success builds a new one and
						// sets it on the grid; later pages only notify it.
						if (myAdapter == null) {
							myAdapter = new MyListAdapter(mJsonData);
							mGridView.setAdapter(myAdapter);
						}else {
							myAdapter.notifyDataSetChanged();
						}
					}else {
						Toast.makeText(YaoShanActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
						e.printStackTrace();
				}
				// Runs on every success path, including a false status or a JSON error.
				closeDialog();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(YaoShanActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the label is updated and both
				// refresh indicators are reset either way.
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
	/**
	 * A time of 0 gives an empty label; any other value is formatted with mDateFormat.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	/**
	 * 清空
	 */
	private void setNull() {
		// Clears the shared list and drops the adapter, so the next list response starts from an
		// empty list and a new adapter.
		if (mJsonData != null) {
			mJsonData.clear();
		}
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
			myAdapter = null;
		}
	}
	/**
	 * View holder for the expandable list inside the single grid row.
	 */
	class  AppItem{
		My_Expand mExpandableListView; 
	}
	/**
	 * 适配器
	 */
	private class MyListAdapter extends BaseAdapter{
		/**
		 * The constructor replaces this with the shared mJsonData list, so later appends show up
		 * after notifyDataSetChanged.
		 */
		List<JSONObject> mListData = new ArrayList<JSONObject>();
		AppItem appItem ;
		DisplayImageOptions options;
		public MyListAdapter(List<JSONObject> mLis) {
			mListData = mLis;
			options = MyTools.createOptions(R.drawable.icon);
		}
		@Override
		public int getCount() {
			// Always one row; the entries themselves are shown inside that row's expandable list.
			return 1;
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
			if (convertView == null) {
				View v = LayoutInflater.from(YaoShanActivity.this).inflate(R.layout.item_yaoshan_expand, null);
				appItem = new AppItem();
				appItem.mExpandableListView = (My_Expand) v.findViewById(R.id.item_yaoshan_expand);
				v.setTag(appItem);
				convertView = v;
			}else {
				appItem = (AppItem) convertView.getTag();
			}
			// A new ExpandAdapter over the current list is set on each getView, so the expandable
			// list reflects every page loaded so far.
			ExpandAdapter adapter = new ExpandAdapter(YaoShanActivity.this, mListData);
			appItem.mExpandableListView.setAdapter(adapter);
			
			// Every group is expanded, so no group starts collapsed.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				appItem.mExpandableListView.expandGroup(i);
			}
			 appItem.mExpandableListView.setOnChildClickListener(new childClick(mListData));
			return convertView;
		}
		
	}
	
	/**
	 * Maps a clicked child to an entry id: the group position indexes mListData and the child
	 * position indexes that object's "Typename" array.
	 */
	class childClick implements ExpandableListView.OnChildClickListener{
		List<JSONObject> mListData =new ArrayList<JSONObject>();
		public childClick(List<JSONObject> mLis) {
			mListData = mLis;
		}
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			try {
				Intent intent = new Intent(YaoShanActivity.this,YaoshanDetailActivity.class);
				JSONObject object = mListData.get(groupPosition);
				intent.putExtra("id", object.getJSONArray("Typename").getJSONObject(childPosition).getString("Id"));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Returns true so the click counts as handled, even when the JSON lookup failed and
			// nothing was started.
			return true;
		}
		
	}
	/**
	 * 分类适配器
	 */
	private class MyfirstAdapter extends BaseAdapter{
		/**
		 * View holder reused through the cell's tag.
		 */
		firstAppItem appItem;
		String[] text;
		public MyfirstAdapter(String[] text) {
			this.text = text;
		}
		@Override
		public int getCount() {
			// One cell per category name from getData.
			return text.length;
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
			if (convertView == null) {
				View v = LayoutInflater.from(YaoShanActivity.this).inflate(R.layout.item_first_leibie, null);
				appItem = new firstAppItem();
				appItem.AppText_title = (TextView) v.findViewById(R.id.firlst_leibie);
				v.setTag(appItem);
				convertView = v;
			}else {
				appItem = (firstAppItem) convertView.getTag();
			}
			appItem.AppText_title.setText(text[position]);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A category tap shows the dialog, updates the label, hides the overlay,
					// clears the loaded rows and loads page 1 of the chosen category.
					showDialog(YaoShanActivity.this, "");
					
					mTextView_leibie.setText(text[position]);
					mLayout.setVisibility(View.GONE);
					setNull();
					pageNo = 1;
					// leibieId shares indices with text, since both arrays were filled in the same
					// loop in getData.
					typeId = leibieId[position];
					getListData(typeId, "1");
				}
			});
			return convertView;
		}
		
	}
	class firstAppItem{
		TextView AppText_title;
		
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the category overlay if it is open, and finishes only otherwise;
			// the key is always consumed.
			if (mLayout.getVisibility() == View.VISIBLE) {
				mLayout.setVisibility(View.GONE);
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
