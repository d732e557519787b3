/*
 * Runs a keyword search against the server and shows the results as a paged list inside a
 * pull-to-refresh scroll view, with a two-level province and city picker that narrows the search.
 * onCreate reads the keyword from the "key" extra, requests the province names with getProvince
 * and loads page 1 with no region through getData. Pulling down clears the results and reloads
 * page 1, and pulling up appends the next page; both reuse provinceId. The search button fills the
 * province list through getProvinces or a cached copy. The handler then fills the city list for a
 * chosen province, and when a city is picked it sets provinceId and reloads.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.almelix.tools.TasckActivity;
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
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	//fufei
	private ListView mListView_big1;
	private ImageView mImage_line1;
	private LinearLayout mLayout_select1;
	private ListView mListView_small1;
	// 适配器部分
	MyListAdapter mAdapter;
	/**
	 * Accumulated results of every page fetched since the last reset. The same list instance is
	 * handed to MyListAdapter, so clearing it here empties the adapter too.
	 */
	private List<JSONObject> mList;

	PullToRefreshScrollView mRefreshScrollView;
	/**
	 * Formats the refresh label as a two-digit year-month-day followed by hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
	/**
	 * Starts at 1. It goes back to 1 on pull-down or a city change and goes up by one on each
	 * pull-up.
	 */
	private int pageNo = 1;
	private int themeCheckedId2 = -1;
	/**
	 * Empty until a city is accepted in handler case 2; after that it holds that city's CityId and
	 * is passed to every later getData call.
	 */
	private String provinceId = "";

	private My_ListView my_ListView;
	private BigClassAdapter mBigAdapter;
	/**
	 * Province entries backing BigClassAdapter; handler case 1 reads each entry's "Citys" array by
	 * position.
	 */
	private List<JSONObject> mListData;
	/**
	 * Cities of the currently selected province, refilled by handler case 1 and indexed by
	 * position in case 2.
	 */
	private List<JSONObject> mListdata_two;
	/**
	 * Copy of the province entries from the last getProvinces load, used to rebuild the picker
	 * without another request.
	 */
	private List<JSONObject> three_data_1;
	
	private String name;
	private String url;
	private TasckActivity tasckActivity;
	/**
	 * proId and province are filled together by getProvince, so index i in one matches index i in
	 * the other.
	 */
	private String[] proId;
	private String[] province;
	private Button mBtn_province;
	private String cityId10;
	private Intent mIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		three_data_1 = new ArrayList<JSONObject>();
		
		mListdata_two = new ArrayList<JSONObject>();
	    mList=new ArrayList<JSONObject>();
		// The loading dialog opened here is closed by the request callbacks.
		showDialog(SearchActivity.this, "");
		mListData=new ArrayList<JSONObject>();
		// The intent must carry a "key" extra; if it is missing, toString throws before any view
		// is set up.
		name=getIntent().getStringExtra("key").toString();

		findView();
		getProvince();
		// The first page is requested with an empty region, so the URL carries only the keyword
		// and page.
		getData(String.valueOf(pageNo),"");
		 tasckActivity = new TasckActivity();
		 tasckActivity.addFirstActivity(this);//添加到堆栈中 
	}

	// 找到控件
	private void findView() {
		//fufei
		mListView_big1 = (ListView) findViewById(R.id.big1);
		mImage_line1 = (ImageView) findViewById(R.id.fufei_line1);
		mLayout_select1 = (LinearLayout) findViewById(R.id.rel_fufei_zixun_select1);
		mListView_small1 = (ListView) findViewById(R.id.small1);
		mBtn_province = (Button) findViewById(R.id.search_search);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.search_scroll);
        
        //Scrollview的刷新监听
        mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			// Clears the results and drops the adapter so the next successful getData builds a
			// fresh one from page 1.
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				if (mList != null) {
					mList.clear();
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					mAdapter = null;
				}
				pageNo = 1;
				getData(String.valueOf(pageNo),provinceId);
				
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up only increments the page; getData appends the new rows to mList.
				pageNo++;
				getData(String.valueOf(pageNo),provinceId);
				
			}
		});
        
        //下拉和上拉的效果
        mRefreshScrollView.setPullLoadEnabled(true);
        mRefreshScrollView.setScrollLoadEnabled(true);
		//得到控件
        ScrollView mScrollView = mRefreshScrollView.getRefreshableView();
        //隐藏滚动条
        mScrollView.setVerticalScrollBarEnabled(false);
 
        //自己定的view------------------
        View view = LayoutInflater.from(this).inflate(R.layout.refresh_mylistview, null);
        my_ListView = (My_ListView) view.findViewById(R.id.guoji_listview);
        
        
        //添加到refreshView的内部控件中
        mScrollView.addView(view);
	
        //借宿后的滑动时屏幕的定位,这个是scrollview相对于refreshScrollView的滑动哦~~  
        mScrollView.smoothScrollTo(0, 20);
	}

	/**
	 * 按钮的点击操作 //fufei
	 */
	public void doclick(View view) {
		switch (view.getId()) {
		case R.id.search_back: //点击返回
			finish();
			break;
		case R.id.search_search: 
			if (mListData != null) {
				mListData.clear();
			}
			if (mBigAdapter != null) {
				mBigAdapter.notifyDataSetChanged();
				mBigAdapter = null;
			}
			// When the button shows 上海 or the stored location city, the province tree is fetched
			// again. Otherwise it is rebuilt from the cached three_data_1.
			if(mBtn_province.getText().toString().equals("上海")||AllStaticMessage.locCity.equals(mBtn_province.getText().toString())){
				getProvinces("Provinces");
			}else{
				for (int i = 0; i < three_data_1.size(); i++) {
					mListData.add(three_data_1.get(i));
				}
				// This mirrors the setup in getProvinces. Row 0 is marked selected, and a what=1
				// message with obj 0 loads the first province's cities.
				mBigAdapter = new BigClassAdapter(mListData,handler, "diqu");
				mListView_big1.setAdapter(mBigAdapter);
				mBigAdapter.initDate(mListData);
				mBigAdapter.getIsSelected().put(0, true);
				mBigAdapter.notifyDataSetChanged();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = 0;
				// Guarded because handler case 1 calls mListData.get(0), which would throw on an
				// empty list.
				if (mListData.size()>0) {
					handler.sendMessage(msg);
				}
			}
			// Shows the picker panel and the city list on either path.
			mLayout_select1.setVisibility(View.VISIBLE);
			mListView_small1.setVisibility(View.VISIBLE);
			break;

		}
	}
	
	public void getData(String page,String dizhi) {
			// Built by plain concatenation, with dizhi placed straight after the base URL. For
			// example, page "2" with an empty dizhi gives URL_search + "&keyword=" + name +
			// "&Page=2".
			String url=AllStaticMessage.URL_search+dizhi+"&keyword="+name+"&Page="+page;
		HttpUtil.get(url, SearchActivity.this, returnDialog(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String status = response.getString("Status");
							// Status is compared as the string "true"; any other value is treated
							// as an error whose message is in Results.
							if (status.equals("true")) {
								JSONArray mArray=response.getJSONArray("Results");
								for (int i = 0; i < mArray.length(); i++) {
									mList.add(mArray.getJSONObject(i));
								}
								// The adapter is created only after a reset; otherwise it already
								// holds mList, so a notify is enough.
								if (mAdapter == null) {
									mAdapter=new MyListAdapter(mList);
									my_ListView.setAdapter(mAdapter);
								}else {
									mAdapter.notifyDataSetChanged();
								}

							} else {
								String s=response.getString("Results");
								Toast.makeText(SearchActivity.this, s, 500).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The dialog is closed in both onSuccess and onFailure. onFinish stops
						// both refresh indicators whatever the outcome.
						closeDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(SearchActivity.this, "对不起,请稍后重试", 500).show();
						closeDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						 //更新刷新的时间
				        setLastUpdateTime();
				        mRefreshScrollView.onPullDownRefreshComplete();
				        mRefreshScrollView.onPullUpRefreshComplete();
					}
				});

	}

	
	public void getProvince(){
		String url=AllStaticMessage.URL_province;
		HttpUtil.get(url, SearchActivity.this, returnDialog(),
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						closeDialog();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String status = response.getString("Status");
							if (status.equals("true")) {
									JSONArray mArray=response.getJSONArray("Results");
									// Both arrays are reallocated on each successful response,
									// sized to the returned array.
									province=new String[mArray.length()];
									proId=new String[mArray.length()];
									for (int i = 0; i < mArray.length(); i++) {
											province[i]=mArray.getJSONObject(i).getString("ProName").toString();
											proId[i]=mArray.getJSONObject(i).getString("Id").toString();
									}
							} 
						} catch (JSONException  e) {
							e.printStackTrace();
						}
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
	
	private void setLastUpdateTime() {
	    String text = formatDateTime(System.currentTimeMillis());
	    mRefreshScrollView.setLastUpdatedLabel(text);
	  }
	/**
	 * A time of 0 gives an empty label instead of a formatted date.
	 */
	private String formatDateTime(long time) {
	    if (0 == time) {
	      return "";
	    }

	    return mDateFormat.format(new Date(time));
	  }
	
	// 点击返回时要删除掉
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the stack it joined in onCreate.
		if (tasckActivity != null) {
			tasckActivity.exitFirstActivity(this);//从堆栈中移除 
			tasckActivity = null;
		}
	}
	
	public void onResume() {
		super.onResume();
		// Session tracking for analytics is paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	
	/**
	 * View holder stored in each row's tag so getView skips repeated findViewById calls.
	 */
	class AppItem {
		TextView mText_name, mText_zhiwei, mText_yiyuan, mText_shanchang, mText_chuzheng;
		ImageView mImg_touxiang, mImg_renzheng;
		Button mBtn_tuwen, mBtn_phone;
	}
	private class MyListAdapter extends BaseAdapter {
		AppItem appItem;
		DisplayImageOptions options;
		/**
		 * The initial list is replaced by the constructor argument, which is the activity's shared
		 * mList.
		 */
		List<JSONObject> mList = new ArrayList<JSONObject>();
		public MyListAdapter(List<JSONObject> mList) {
			this.mList = mList;
			options = MyTools.createOptions(R.drawable.icon);
		}
		public int getCount() {
			return mList.size();
		}
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row and its holder only when no recycled view is offered, then rebinds every
		 * field from the JSON at this position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.chalist, null);
				appItem = new AppItem();
				appItem.mText_name = (TextView) convertView.findViewById(R.id.item_myguanzhu_name);
				appItem.mText_zhiwei = (TextView) convertView.findViewById(R.id.item_myguanzhu_zhiwei);
				appItem.mText_yiyuan = (TextView) convertView.findViewById(R.id.item_myguanzhu_yiyuan);
				appItem.mText_shanchang = (TextView) convertView.findViewById(R.id.item_myguanzhu_shanchang);
				appItem.mText_chuzheng = (TextView) convertView.findViewById(R.id.item_myguanzhu_chuzheng);
				appItem.mImg_touxiang = (ImageView) convertView.findViewById(R.id.item_myguanzhu_touxiang);
				appItem.mImg_renzheng = (ImageView) convertView.findViewById(R.id.item_myguanzhu_renzheng);
				appItem.mBtn_tuwen = (Button) convertView.findViewById(R.id.item_myguanzhu_tuwen);
				appItem.mBtn_phone = (Button) convertView.findViewById(R.id.item_myguanzhu_dianhua);

				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			try {
				appItem.mText_name.setText(mList.get(position).getString("Name").toString());
				appItem.mText_zhiwei.setText(mList.get(position).getString("NickName").toString());
				if (TextUtils.isEmpty(mList.get(position).getString("HospitalName"))) {
					appItem.mText_yiyuan.setText(mList.get(position).getString("HospitalName"));
				} else {
					appItem.mText_yiyuan.setText(mList.get(position).getString("HospitalName"));

				}
				//处理擅长领域
				String shanchang=mList.get(position).getString("Illness").toString();
				shanchang=MyTools.replace(shanchang);
				appItem.mText_shanchang.setText(shanchang);
				appItem.mText_chuzheng.setText("出诊"+mList.get(position).getString("outtimes").toString()+"次");
				appItem.mBtn_tuwen.setText("图文咨询"+mList.get(position).getString("Imgcharge").toString()+"元");
				appItem.mBtn_phone.setText("电话咨询"+mList.get(position).getString("Telcharge").toString()+"元");
				// State "1" shows the certified icon; any other value hides it, and INVISIBLE
				// keeps its layout space.
				if (mList.get(position).getString("State").toString().equals("1")) {
					appItem.mImg_renzheng.setVisibility(View.VISIBLE);
				} else {
					appItem.mImg_renzheng.setVisibility(View.INVISIBLE);
				}
				
				// Avatar URL is the base image URL followed by the entry's "Img" path.
				String ImgUrl = AllStaticMessage.URL_GBase + mList.get(position).getString("Img").toString();
				ImageLoader.getInstance().displayImage(ImgUrl, appItem.mImg_touxiang, options);
			} catch (JSONException  e) {
				e.printStackTrace();
			}
			
			// The listener is set again on each bind, so a recycled row opens the detail screen
			// for its current position with the "id" and "DoctorId" extras.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					try {
						mIntent=new Intent(SearchActivity.this,ChaxiangqingActivity.class);
						mIntent.putExtra("id", mList.get(position).getString("Id").toString());
						mIntent.putExtra("DoctorId", mList.get(position).getString("DoctorId").toString());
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
	 * Only the "Provinces" flag is handled. Its array is appended to mListData, and the adapter is
	 * built only when mBigAdapter is null, which doclick guarantees by clearing it first.
	 */
	public void getProvinces(final String flag) {
		url=AllStaticMessage.URL_provice_city;
		HttpUtil.get(url, SearchActivity.this, returnDialog(),
				new JsonHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if(flag.equals("Provinces")){
								JSONArray mArray=response.getJSONArray("Provinces");
								for (int i = 0; i < mArray.length(); i++) {
										mListData.add(mArray.getJSONObject(i));
								}
									if (mBigAdapter == null) {
										if (three_data_1 != null) {
											// Replaces the cache so a later search-button click
											// can rebuild the same province list.
											three_data_1.clear();
										}
										for (int i = 0; i < mListData.size(); i++) {
											three_data_1.add(mListData.get(i));
										}
										mBigAdapter = new BigClassAdapter(mListData,handler, "diqu");
										mListView_big1.setAdapter(mBigAdapter);
										mBigAdapter.initDate(mListData);
										mBigAdapter.getIsSelected().put(0, true);
										mBigAdapter.notifyDataSetChanged();
										Message msg = new Message();
										msg.what = 1;
										msg.obj = 0;
										if (mListData.size()>0) {
											handler.sendMessage(msg);
										}
									}
								}  
						} catch (JSONException  e) {
							e.printStackTrace();
						}
						closeDialog();
					}

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(SearchActivity.this, "对不起,请稍后重试", 500).show();
						closeDialog();
					}

					public void onStart() {
						super.onStart();
					}

					public void onFinish() {
						super.onFinish();

					}
				});
	}
	
	// 省份适配器
		public class BigClassAdapter extends BaseAdapter {
			bigitemLayout appItem;
			List<JSONObject> mList = new ArrayList<JSONObject>();
			/**
			 * Maps each row position to its selected state. getView unboxes get(position), so
			 * initDate must have covered every position first.
			 */
			private HashMap<Integer, Boolean> isSelected;
			Handler handler;
			String flag;
			public BigClassAdapter(List<JSONObject> kesh, Handler handler, String flag) {
				this.mList = kesh;
				this.handler = handler;
				isSelected = new HashMap<Integer, Boolean>();
				this.flag = flag;
			}

			/**
			 * Sets every position to false, which clears the selection before one row is marked.
			 */
			public void initDate(List<JSONObject> mArray) {
				for (int i = 0; i < mArray.size(); i++) {
					getIsSelected().put(i, false);
				}
			}

			// BaseAdapter
			public int getCount() {
				return mList.size();
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(SearchActivity.this).inflate(
							R.layout.item_kemu, null);
					appItem = new bigitemLayout();
					appItem.mTextView = (TextView) convertView
							.findViewById(R.id.item_kemu_text);

					convertView.setTag(appItem);
				} else {
					appItem = (bigitemLayout) convertView.getTag();
				}
				try {
				// Only the "diqu" flag binds the province name and selection colours; other flags
				// leave the row as inflated.
				if (flag.equals("diqu")) {
					appItem.mTextView.setText(mList.get(position).getString("Province").toString());
					if (getIsSelected().get(position)) {
						convertView.setBackgroundResource(R.drawable.click_bg);
						appItem.mTextView.setTextColor(getResources().getColor(
								R.color.tab_dibu));

					} else {
						convertView
								.setBackgroundResource(R.color.white);
						appItem.mTextView.setTextColor(getResources().getColor(
								R.color.text_color));
					}
				} 
				} catch (JSONException  e) {
					e.printStackTrace();
				}
				// A new listener captures this position and flag on each bind.
				convertView.setOnClickListener(new itemBigclick(convertView, position, mList, handler, flag));
				return convertView;
			}

			public HashMap<Integer, Boolean> getIsSelected() {
				return isSelected;
			}

			public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
				this.isSelected = isSelected;
			}
		}

		class bigitemLayout {// ListView子项布局对象
			TextView mTextView;
		}

		/**
		 * Keeps a single selection: on a click it resets all rows, marks the clicked one and sends
		 * the position to the handler.
		 */
		class itemBigclick implements View.OnClickListener {
			List<JSONObject> mList = new ArrayList<JSONObject>();
			int position;
			View mBigitemLayout;
			Handler handler;
			String flag;

			public itemBigclick(View view, int position, List<JSONObject> mList,
					Handler handler, String flag) {
				this.mBigitemLayout = view;
				this.position = position;
				this.mList = mList;
				this.handler = handler;
				this.flag = flag;
			}

			public void onClick(View arg0) {
				// A province click sends what=1 with its position so the handler loads that
				// province's cities.
				if (flag.equals("diqu")) {
					mBigAdapter.initDate(mList);
					mBigAdapter.getIsSelected().put(position, true);
					mBigAdapter.notifyDataSetChanged();
					Message msg = new Message();
					msg.what = 1;
					msg.obj = position;
					handler.sendMessage(msg);
				} else if(flag.equals("yiyuan")) {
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

	/**
	 * Created during activity construction, so messages are handled in order on the main thread.
	 */
	Handler handler = new Handler() {
		

		// Held by the handler and rebuilt on each case 1 for the newly chosen province's cities.
		private SmallClassAdapter mSmallAdapter;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 更新二级界面
				try {
					if (mListdata_two != null) {
						mListdata_two.clear();
					}
					if (mSmallAdapter != null) {
						mSmallAdapter.notifyDataSetChanged();
						mSmallAdapter = null;
					}
					// msg.obj carries the province index as an Integer; toString then parseInt
					// turns it back into the list position.
					JSONArray mArray= mListData.get(Integer.parseInt(msg.obj.toString())).getJSONArray("Citys");
					for (int i = 0; i < mArray.length(); i++) {
						mListdata_two.add(mArray.getJSONObject(i));
					}
					if (mSmallAdapter == null) {
						mSmallAdapter = new SmallClassAdapter(SearchActivity.this,mListdata_two, handler,"yiyuan");
						mListView_small1.setAdapter(mSmallAdapter);
						mImage_line1.setVisibility(View.VISIBLE);
					}
				} catch (NumberFormatException  e) {
					e.printStackTrace();
				} catch (JSONException  e) {
					e.printStackTrace();
				}
				break;

			case 2: // 选择城市后重新请求
				// Hides the picker before reloading, and the results are reset the same way as a
				// pull-down.
				mLayout_select1.setVisibility(View.GONE);
				mImage_line1.setVisibility(View.GONE);
				mListView_small1.setVisibility(View.GONE);
				//先清空,再请求
				if (mList != null) {
					mList.clear();
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					mAdapter = null;
				}
				pageNo = 1;
				try {
					// Only a city named 上海市 triggers a reload. Any other city shows a toast, and
					// the list stays empty because it was cleared above.
					if(mListdata_two.get(Integer.parseInt(msg.obj.toString())).getString("CityName").toString().equals("上海市")){
						provinceId=mListdata_two.get(Integer.parseInt(msg.obj.toString())).getString("CityId").toString();
						mBtn_province.setText(mListdata_two.get(Integer.parseInt(msg.obj.toString())).getString("CityName").toString());
						Toast.makeText(SearchActivity.this, mListdata_two.get(Integer.parseInt(msg.obj.toString())).getString("CityId").toString(), Toast.LENGTH_SHORT).show();
						// The chosen city id stays the region of later pulls.
						getData(String.valueOf(pageNo), provinceId);
					}else{
						Toast.makeText(SearchActivity.this, "对不起，约功能暂时只在上海开放", Toast.LENGTH_SHORT).show();
					}
				} catch (NumberFormatException  e) {
					e.printStackTrace();
				} catch (JSONException  e) {
					e.printStackTrace();
				}
				
				break;
				
			}
		}
	};

}
