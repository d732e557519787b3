/*
 * Shows a paged, searchable list of doctors for booking, narrowed by twelve department buttons, a
 * keyword and a chosen city. getyisheng is the one loader: it sends keshiId10, cityId10, the
 * search text and pageNo, and appends each page of Results to mList, which MyListAdapter draws.
 * Search, pull-down, department taps and city choice reset pageNo to 1 first, while pull-up moves
 * to the next page. City picking runs through doclick, getProvinces, BigClassAdapter and the
 * handler: a province tap posts what 1 to fill the city list, and what 2 applies a city. Tapping a
 * doctor opens a detail screen with its prices, and an OK result from there closes this screen as
 * well.
 */
package com.almelix.oldpractioner;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.adapter.SmallClassAdapter;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约挂号界面
 */
public class YueyemianActivity extends BaseActivity {
	private Dialog dialog;
	/**
	 * Adapter over mList. It is set to null when the next load must build a fresh one.
	 */
	private MyListAdapter mAdapter;
	private TextView txt_chengshi;
	ScrollView mScrollView;
	private My_ListView mListView;
	private ListView mListView_big1;

	private BigClassAdapter mBigAdapter;
	LinearLayout mLayout_select1;
	/**
	 * Holds the province/city endpoint for getProvinces. getyisheng uses its own local url
	 * instead.
	 */
	private String url;

	private ListView mListView_small1;
	private SmallClassAdapter mSmallAdapter;
	/**
	 * Page 1 clears it and later pages append to it. MyListAdapter reads this same list, so
	 * clearing it empties the visible rows on the next notify.
	 */
	private List<JSONObject> mList; // 所有的医生信息
	private List<JSONObject> mListdata; // 所有的省信息

	private List<JSONObject> mListdata_two; // 特定的市信息
	/**
	 * Copy of the provinces from the last fetch that built a new BigClassAdapter. doclick reuses
	 * it instead of fetching again when the city label is neither 上海 nor the located city.
	 */
	private List<JSONObject> three_data_1;

	/**
	 * Results array of the most recent successful page. It starts empty, and the pull-up handler
	 * reads its length to decide on the end-of-list toast.
	 */
	private JSONArray jsonArray_ad = new JSONArray();

	private ImageView mImage_line1;
	/**
	 * 1-based page number sent as pageIndex. Every filter change resets it to 1, and getyisheng
	 * treats page 1 as a fresh list.
	 */
	private int pageNo = 1;
	/**
	 * Empty string means no department is selected. A second tap on the selected button sets it
	 * back to empty.
	 */
	private String keshiId10 = "";// 传到服务器的科室ID
	/**
	 * Starts empty and is only ever set when the chosen city is 上海市, to that city's CityId.
	 */
	private String cityId10 = "";
	private EditText et_yueyemian_EditText;
	private TextView txt_chengshi2;

	private PullToRefreshScrollView wenyemian_ptrsv;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// find must run first because getyisheng reads the search box and the list view that it
		// looks up. getyisheng runs before the lists are allocated, so on this first call its
		// page-1 reset finds mList null and skips building an adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yueyemian);
		find();
		getyisheng();
		mListdata = new ArrayList<JSONObject>();
		three_data_1 = new ArrayList<JSONObject>();
		mListdata_two = new ArrayList<JSONObject>();
		mList = new ArrayList<JSONObject>();
		
		et_yueyemian_EditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 搜索键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// A search restarts at page 1 so getyisheng clears the current rows. Returning
					// false leaves the key event to the default handling.
					pageNo = 1;
					getyisheng();
                }
				return false;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.yueyemian, menu);
		return true;
	}

	void closeKeyboard() {
		// Hides the soft keyboard for whichever view has focus. With no focused view there is no
		// window token to use, so it does nothing.
		if (getCurrentFocus() != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onDestroy() {
		// Called from both onDestroy and finish so the keyboard is hidden whichever way the screen
		// goes away.
		closeKeyboard();
		super.onDestroy();
	}

	@Override
	public void finish() {
		closeKeyboard();
		super.finish();
	}

	/**
	 * 定义控件
	 */
	public void find() {
		// Looks up the views, then wires pull-to-refresh and the twelve department buttons found
		// inside the inflated list layout.
		txt_chengshi = (TextView) findViewById(R.id.txt_chengshi); // 选中地区
		mListView_big1 = (ListView) findViewById(R.id.big1); // 省份的列表
		mListView_small1 = (ListView) findViewById(R.id.small1);// 市的列表

		mImage_line1 = (ImageView) findViewById(R.id.fufei_line1);
		mLayout_select1 = (LinearLayout) findViewById(R.id.rel_fufei_zixun_select1);
		// Looks up the same id as txt_chengshi, so both fields refer to one view.
		txt_chengshi2 = (TextView) findViewById(R.id.txt_chengshi);

		wenyemian_ptrsv = (PullToRefreshScrollView) findViewById(R.id.wenyemian_ptrsv);
		et_yueyemian_EditText = (EditText) findViewById(R.id.et_yueyemian_EditText);
		
		wenyemian_ptrsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
		{
			// 下拉刷新
				@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
					{
				// Pull-down starts over: page 1, no rows and no adapter, so getyisheng rebuilds
				// the list from scratch.
				pageNo = 1;
				if (mList != null) {
					mList.clear();
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					mAdapter = null;
				}
				getyisheng();

					}

					// 上拉加载
				@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
					{
						// Pull-up asks for the next page. getyisheng appends those results to
						// mList instead of clearing it.
						pageNo += 1;
				getyisheng();
				wenyemian_ptrsv.onPullDownRefreshComplete();
				// After 400 ms the footer is released. If the most recently received Results array
				// is empty, an end-of-list toast shows. jsonArray_ad is empty until a request has
				// succeeded.
				new Handler().postDelayed(new Runnable()
						{
							@Override
					public void run()
							{
						wenyemian_ptrsv.onPullUpRefreshComplete();
							if (jsonArray_ad.length() == 0) {
							Toast.makeText(YueyemianActivity.this, "已经结束了哦", 500).show();
								}
							}
				}, 400);
					}
				});
		wenyemian_ptrsv.setPullLoadEnabled(true);
		wenyemian_ptrsv.setScrollLoadEnabled(true);

		// The doctor list sits inside the refreshable ScrollView. yueyemian_refresh is inflated
		// into it, and its list and department buttons are found through this inflated view, not
		// through the activity.
		mScrollView = wenyemian_ptrsv.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		final View view=LayoutInflater.from(this).inflate(R.layout.yueyemian_refresh, null);
		mListView=(My_ListView)view.findViewById(R.id.yueyemian_list);
		mScrollView.addView(view);
		mScrollView.smoothScrollTo(0, 20);
		
		mListView.setFocusable(false);
		
		
		// Paired by index with keshi_ids below. Tapping the sixth button, ll_yuyue_keshi6, sends
		// department ID 13, and tapping the eighth sends 9.
		final int keshis[]={R.id.ll_yuyue_keshi1,R.id.ll_yuyue_keshi2,R.id.ll_yuyue_keshi3,R.id.ll_yuyue_keshi4,R.id.ll_yuyue_keshi5,R.id.ll_yuyue_keshi6,R.id.ll_yuyue_keshi7,R.id.ll_yuyue_keshi8,R.id.ll_yuyue_keshi9,R.id.ll_yuyue_keshi10,R.id.ll_yuyue_keshi11,R.id.ll_yuyue_keshi12};
		// 与上面科室按钮一一对应的科室ID
		final int keshi_ids[]={1,2,3,4,5,13,7,9,8,10,11,12};
		
		for (int  keyshi_id: keshis) {
			
			final View v=view.findViewById(keyshi_id);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Every button goes white and the tapped one blue. The deselect branch below
					// then turns the tapped one white again.
					for (int i = 0; i < keshis.length; i++) {
						view.findViewById(keshis[i]).setBackgroundResource(R.color.white);
					}
					v.setBackgroundResource(R.color.lan);
					int keshi_id=v.getId();
					
					for (int i = 0; i < keshis.length; i++) {
						if (keshis[i] == keshi_id) {
					
							// 再次点击已选中的科室则取消选择
							if (keshiId10.equalsIgnoreCase(String.valueOf(keshi_ids[i]))) {
								view.findViewById(keshis[i]).setBackgroundResource(R.color.white);
								keshiId10="";
					
							}
							else {
								keshiId10=String.valueOf(keshi_ids[i]);
							}
					// Every tap, select or deselect, reloads the doctor list from page 1 with the
					// current keshiId10. An empty id sends no department filter value.
					pageNo=1;
					getyisheng();	
							break;
						}
					}
					
				}
			});
		}
		
	}

	/**
	 * 返回按钮
	 * 
	 * @param view
	 */
	public void fanhui(View view) {
		finish();
	}

	public void doclick(View view) {
		switch (view.getId()) {
		case R.id.yueyemian_back:
			finish();
			break;

		// Opens the province/city picker. The province list is emptied and its adapter dropped
		// first, so the success path of getProvinces finds a null adapter and builds a new one.
		case R.id.rel_chengshi:
			if (mListdata != null) {
				mListdata.clear();
			}
			if (mBigAdapter != null) {
				mBigAdapter.notifyDataSetChanged();
				mBigAdapter = null;
			}
			// When the label shows 上海 or the located city, the provinces are fetched again.
			// Otherwise the copy cached in three_data_1 is reused.
			if (txt_chengshi.getText().toString().equals("上海")
					|| AllStaticMessage.locCity.equals(txt_chengshi.getText()
							.toString())) {
				getProvinces("Provinces");
			} else {
				for (int i = 0; i < three_data_1.size(); i++) {
					mListdata.add(three_data_1.get(i));
				}
				mBigAdapter = new BigClassAdapter(mListdata, handler, "diqu");
				mListView_big1.setAdapter(mBigAdapter);
				mBigAdapter.initDate(mListdata);
				mBigAdapter.getIsSelected().put(0, true);
				mBigAdapter.notifyDataSetChanged();

				// The first province starts highlighted. This what 1 message loads its cities, and
				// it is sent only if at least one province exists.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = 0;
				if (mListdata.size() > 0) {
					handler.sendMessage(msg);
				}
			}
			mLayout_select1.setVisibility(View.VISIBLE);
			mListView_small1.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * 获得省市
	 */
	public void getProvinces(final String flag) {
		url = AllStaticMessage.URL_provice_city;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
						// Only the flag "Provinces" is parsed. Provinces are appended to
						// mListdata, which doclick has just emptied.
						if (flag.equals("Provinces")) {
						JSONArray mArray = response.getJSONArray("Provinces");
						for (int i = 0; i < mArray.length(); i++) {
							mListdata.add(mArray.getJSONObject(i));
						}
						// The cache and the adapter are rebuilt only when no adapter exists, which
						// doclick ensures by nulling it before the call.
						if (mBigAdapter == null) {
							if (three_data_1 != null) {
								three_data_1.clear();
							}
							for (int i = 0; i < mListdata.size(); i++) {
								three_data_1.add(mListdata.get(i));
							}
						mBigAdapter = new BigClassAdapter(mListdata, handler, "diqu");
						mListView_big1.setAdapter(mBigAdapter);
							mBigAdapter.initDate(mListdata);
							mBigAdapter.getIsSelected().put(0, true);
							mBigAdapter.notifyDataSetChanged();
							Message msg = new Message();
							msg.what = 1;
							msg.obj = 0;
							if (mListdata.size() > 0) {
								handler.sendMessage(msg);
							}
						}
						}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached whether or not a JSONException occurred while parsing, so the dialog
				// always closes on success.
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(YueyemianActivity.this, "对不起,请稍后重试", 500).show();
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

	/**
	 * 大分类的Adapter
	 */
	public class BigClassAdapter extends BaseAdapter {
		/**
		 * Keeps the caller's list itself rather than a copy, so rows added to mListdata show here
		 * after notifyDataSetChanged.
		 */
		List<JSONObject> mList = new ArrayList<JSONObject>();
		bigitemLayout appItem;
		Handler handler;
		/**
		 * Maps row position to its highlighted flag. Every position needs an entry before the list
		 * draws, because getView unboxes the value; initDate supplies false for each one.
		 */
		private HashMap<Integer, Boolean> isSelected;
		String flag;

		public BigClassAdapter(List<JSONObject> kesh, Handler handler,
				String flag) {
			this.mList = kesh;
			this.handler = handler;
			this.isSelected = new HashMap<Integer, Boolean>();
			this.flag = flag;
		}

		public void initDate(List<JSONObject> mArray) {
			// Marks every position unselected. Callers then put true for one row, which keeps the
			// selection to a single row.
			for (int i = 0; i < mArray.size(); i++) {
				getIsSelected().put(i, false);
			}
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(YueyemianActivity.this)
						.inflate(R.layout.item_kemu, null);
				appItem = new bigitemLayout();
				appItem.mTextView = (TextView) convertView
						.findViewById(R.id.item_kemu_text);
				convertView.setTag(appItem);
			} else {
				appItem = (bigitemLayout) convertView.getTag();
			}
			try {
				// Only the "diqu" flag fills the row, with the Province name and the selected or
				// plain colors.
				if (flag.equals("diqu")) {
					appItem.mTextView.setText(mList.get(position)
							.getString("Province").toString());
					if (getIsSelected().get(position)) {
						convertView
								.setBackgroundResource(R.drawable.click_bg);
						appItem.mTextView.setTextColor(getResources().getColor(
								R.color.tab_dibu));
					} else {
						convertView.setBackgroundResource(R.color.white);
						appItem.mTextView.setTextColor(getResources().getColor(
								R.color.text_color));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A new listener is attached on every bind, carrying this row's position, because
			// recycled views move between positions.
			convertView.setOnClickListener(new itemBigclick(convertView,
					position, mList, handler, flag));
			return convertView;
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}
	}

	class bigitemLayout {
		TextView mTextView;
	}

	/**
	 * 大分类点击事件
	 */
	class itemBigclick implements View.OnClickListener {
		List<JSONObject> mList = new ArrayList<JSONObject>();
		View mBigitemLayout;
		int position;
		Handler handler;
		String flag;

		public itemBigclick(View mBigitemLayout, int position,
				List<JSONObject> mList, Handler handler, String flag) {
			this.mBigitemLayout = mBigitemLayout;
			this.position = position;
			this.mList = mList;
			this.handler = handler;
			this.flag = flag;
		}

		@Override
		public void onClick(View view) {
			// For "diqu" the highlight moves to this row and what 1 asks the handler to load its
			// cities. Other flags post what 3 or 4, which fall to the handler's default branch.
			if (flag.equals("diqu")) {
				mBigAdapter.initDate(mList);
				mBigAdapter.getIsSelected().put(position, true);
				mBigAdapter.notifyDataSetChanged();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = position;
				handler.sendMessage(msg);
			} else if (flag.equals("yiyuan")) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = position;
				handler.sendMessage(msg);
			} else {
				mBigAdapter.initDate(mList);
				mBigAdapter.getIsSelected().put(position, true);
				mBigAdapter.notifyDataSetChanged();
				Message msg = new Message();
				msg.what = 4;
				msg.obj = position;
				handler.sendMessage(msg);
			}

		}

	}

	// 处理省、市列表的点击消息：1 选中省份，2 选中城市
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj is a province index into mListdata, sent as an Integer and read back through
			// its string form. The city list is rebuilt from that province's Citys array, with a
			// new SmallClassAdapter that is given this handler.
			case 1:
				try {
					if (mListdata_two != null) {
						mListdata_two.clear();
					}
					if (mSmallAdapter != null) {
						mSmallAdapter.notifyDataSetChanged();
						mSmallAdapter = null;
					}

					JSONArray mArray = mListdata.get(
							Integer.parseInt(msg.obj.toString())).getJSONArray(
							"Citys");
					for (int i = 0; i < mArray.length(); i++) {
						mListdata_two.add(mArray.getJSONObject(i));
					}
					if (mSmallAdapter == null) {
					mSmallAdapter = new SmallClassAdapter(YueyemianActivity.this, mListdata_two, handler,
									"yiyuan");
						mListView_small1.setAdapter(mSmallAdapter);
						mImage_line1.setVisibility(View.VISIBLE);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// msg.obj is an index into mListdata_two. The picker closes, and the doctor list is
			// cleared and set back to page 1 before the city check.
			case 2:
				mLayout_select1.setVisibility(View.GONE);
				mImage_line1.setVisibility(View.GONE);
				mListView_small1.setVisibility(View.GONE);
					if (mList != null) {
					mList.clear();
					}
					if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					mAdapter = null;
					}
					pageNo = 1;
				try {
					// Only a city named 上海市 changes cityId10 and reloads doctors. Any other choice
					// shows a toast and reloads the list cleared above with the former city.
					if ((mListdata_two.get(Integer.parseInt(msg.obj.toString()))
							.getString("CityName").toString().equals("上海市"))) {
						cityId10 = mListdata_two.get(
								Integer.parseInt(msg.obj.toString()))
								.getString("CityId").toString();
						txt_chengshi2.setText(mListdata_two
								.get(Integer.parseInt(msg.obj.toString()))
								.getString("CityName").toString());
							getyisheng();
						} else {
						Toast.makeText(YueyemianActivity.this, "对不起，约功能暂时只在上海开放", Toast.LENGTH_SHORT).show();
						getyisheng();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				default:
				break;
			}
		}
	};

	/*
	 * 获取一个医生的某一服务
	 */
	JSONObject findDoctorService(JSONArray services, int serviceCode) {
		// Returns the first entry whose ServiceCode equals serviceCode, or null if none does. For
		// example, with [{ServiceCode:5},{ServiceCode:3}] and code 3 it returns the second entry.
		// A JSON error during the scan also gives null.
		try {
			for (int i = 0; i < services.length(); i++) {
				JSONObject obj = services.getJSONObject(i);
				int code = obj.getInt("ServiceCode");
				if (code == serviceCode) {
					return obj;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is the detail layout's resource id, as passed to
		// startActivityForResult. An OK result from there is passed up and this screen closes too.
		if (requestCode == R.layout.activity_yuexiangqing&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/*
	 * 获得约医生
	 */
	public void getyisheng() {
		// Concatenating with "" turns the Editable into a String.
		String keyword=et_yueyemian_EditText.getText()+"";
		String url = AllStaticMessage.URL_yueyisheng;
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("keshiId", keshiId10);
		params.put("cityId", cityId10);
		params.put("keyword", keyword);
		params.put("pageIndex", String.valueOf(pageNo));
		// The dialog opens before every request and is closed in the success and failure
		// callbacks.
		showDialog(this, "");
		// On page 1 the old rows are cleared and an adapter over the empty list is set right away,
		// so stale rows disappear before the response arrives.
		if (pageNo == 1) {
			if (mList != null) {
				mList.clear();
				mAdapter = new MyListAdapter(mList);
				mListView.setAdapter(mAdapter);
			}
		}

		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse){
				closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject arg0) {
				super.onSuccess(statusCode, headers, arg0);
				closeDialog();

				try {
					// Status is compared as a string, so only a value whose string form is "true"
					// counts as success.
					if (arg0.getString("Status").equals("true")) {
						// Stored even when empty, so the pull-up toast reflects this latest page.
						jsonArray_ad = arg0.getJSONArray("Results");

						if (pageNo == 1) {
							mList.clear();
						}

						// Non-empty pages are appended to mList and a new MyListAdapter is set
						// over the whole list, because the old adapter is dropped first. For
						// example, 10 rows plus a page of 10 results gives an adapter over 20
						// rows.
						if (jsonArray_ad.length() != 0) {
							if (mAdapter != null) {
								mAdapter = null;
							}
							for (int i = 0; i < jsonArray_ad.length(); i++) {
								mList.add(jsonArray_ad.getJSONObject(i));
							}
							if (mAdapter == null) {
								mAdapter = new MyListAdapter(mList);
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// An empty page 1 means no matching doctors. An empty later page is
							// reported by the pull-up handler's toast instead.
							if (pageNo == 1) {
								Toast.makeText(YueyemianActivity.this, "暂无医生信息",
										0).show();
							}
						}
					} else {
						Toast.makeText(YueyemianActivity.this, "获取数据失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs at the end of a request, whatever the outcome: it updates the last-updated
				// label and releases both header and footer.
				setLastUpdateTime();
				wenyemian_ptrsv.onPullDownRefreshComplete();
				wenyemian_ptrsv.onPullUpRefreshComplete();
			}
		});

	}

	/**
	 * 设置刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		wenyemian_ptrsv.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Zero gives an empty label. Any other time is formatted with a two-digit year, then
		// month, day, hours and minutes.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	class AppItem {
		ImageView AppImg;
		TextView AppText_name;
		TextView AppText_zhiwei;
		TextView AppText_shanchang;
		TextView AppText_yiyuan;
		TextView AppText_qian;
		TextView AppText_yuan;
	}

	/**
	 * 约医生的适配器
	 */
	private class MyListAdapter extends BaseAdapter {
		/**
		 * Refers to the activity's mList, so rows appended there appear on the next notify or
		 * rebind.
		 */
		List<JSONObject> mListData = new ArrayList<JSONObject>();
		DisplayImageOptions options;
		AppItem appItem;

		public MyListAdapter(List<JSONObject> mLis) {
			this.mListData = mLis;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(YueyemianActivity.this)
						.inflate(R.layout.yuelist, null);
				appItem = new AppItem();
				appItem.AppImg = (ImageView) convertView
						.findViewById(R.id.item_yue_touxiang); // 医生头像
				appItem.AppText_yiyuan = (TextView) convertView
						.findViewById(R.id.item_yue_yiyuan); // 医院名字
				appItem.AppText_name = (TextView) convertView
						.findViewById(R.id.item_yue_name); // 医生姓名
				appItem.AppText_zhiwei = (TextView) convertView
						.findViewById(R.id.item_yue_zhiwei); // 医生职位
				appItem.AppText_shanchang = (TextView) convertView
						.findViewById(R.id.item_yue_shanchang); // 医生擅长
				appItem.AppText_yuan = (TextView) convertView
						.findViewById(R.id.tv_yueyemian_yuan); // 患者费用
				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			try {
				JSONObject obj = mListData.get(position);
				// The avatar URL is URL_GBase with the doctor's Img path appended.
				String ImgUrl = AllStaticMessage.URL_GBase
						+ obj.getString("Img").toString();
				ImageLoader.getInstance().displayImage(ImgUrl, appItem.AppImg,
						options);
				appItem.AppText_yiyuan.setText(obj.getString("HospitalName")
						.toString());
				// The hospital name is filled in but the view is hidden.
				appItem.AppText_yiyuan.setVisibility(View.GONE);
				appItem.AppText_name.setText(obj.getString("Name").toString());
				appItem.AppText_zhiwei.setText(obj.getString("NickName")
						.toString());
				String shanchang = mListData.get(position).getString("Illness")
						.toString();
				// The Illness text is passed through MyTools.replace before it is shown after the
				// 擅长 prefix.
				shanchang = MyTools.replace(shanchang);
				appItem.AppText_shanchang
						.setText(String.format("擅长: %s", shanchang));
				
				// 输出价格
				obj = findDoctorService(obj.getJSONArray("DoctorServices"), 3);
				// Shows the TotalPrice of service code 3 followed by 元, so 150 becomes "150元". A
				// doctor without that service shows an empty price.
				if (obj != null) {
					appItem.AppText_yuan.setText(obj.getInt("TotalPrice")
							+ "元");
				} else {
					appItem.AppText_yuan.setText("");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			convertView.setBackgroundResource(R.drawable.onclick_bg);
			// On tap, the Price of service code 5 is added as HouseCallPrice only when that
			// service is present. The detail screen opens only when service code 3 exists, so a
			// doctor without it does nothing when tapped.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						JSONObject obj = mListData.get(position);
						Intent mIntent = new Intent(YueyemianActivity.this,YuexiangqingActivity.class);
						mIntent.putExtra("DoctorId", obj.getString("DoctorId").toString());
						// 上门价格
						JSONObject shangmen = findDoctorService(obj.getJSONArray("DoctorServices"), 5);
						if (shangmen != null) {
							mIntent.putExtra("HouseCallPrice", shangmen.getInt("Price"));
						}
						// 获取价格
						obj = findDoctorService(
								obj.getJSONArray("DoctorServices"), 3);
						if (obj != null) {
							mIntent.putExtra("OutPatientPrice",
									obj.getInt("Price"));
							mIntent.putExtra("OutPatientServiceFee",
									obj.getInt("ServiceFee"));
							mIntent.putExtra("OutPatientTotalPrice",
									obj.getInt("TotalPrice"));
							// Started for a result with the layout id as request code, which
							// onActivityResult matches.
							startActivityForResult(mIntent, R.layout.activity_yuexiangqing);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}

}
