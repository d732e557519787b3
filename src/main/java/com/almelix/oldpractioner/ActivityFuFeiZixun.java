/*
 * Lists doctors from a paged search endpoint and lets the user narrow the list by area, hospital
 * and department in a two-column filter panel. getData builds the search URL from cityId, plus
 * hosId and keshiId when getdataFlag allows, the keyword and the page, then fills mList_doctor and
 * the grid adapter. getProvinces fetches the province, hospital or department list into mListdata
 * for the left column and caches it in three_data_1, _2 or _3, so reopening a tab can skip the
 * request. Row taps post messages to handler: codes 1 and 4 fill the right column with the chosen
 * row's children, while 2, 3 and 5 store a filter, reset paging and reload the doctors. Pull-down,
 * keyword search and filter changes restart at page 1, and pull-up appends the next page.
 */
package com.almelix.oldpractioner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.almelix.adapter.SmallClassAdapter;
import com.almelix.db.CityDAO;
import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.tools.MyTools;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.My_GridView;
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

/**
 * 付费资讯
 * 
 */
public class ActivityFuFeiZixun extends BaseActivity {
	/**
	 * Pull-to-refresh wrapper whose inner ScrollView holds the doctor grid; pulling down reloads
	 * page 1 and pulling up loads the next page.
	 */
	PullToRefreshScrollView mRefreshScrollView;
	/**
	 * Grid adapter over the doctor JSON rows. It keeps the list it is given, so callers change
	 * that list and call notifyDataSetChanged, or set mAdapter to null so that getData builds a
	 * new adapter.
	 */
	public class HospitalAdapter extends BaseAdapter {
		/**
		 * Holder of the row bound by the latest getView call; it is reassigned on every call, so
		 * it only holds while that call runs.
		 */
		ItemLayout appItem;// 显示信息的视图
		List<JSONObject> mList_doctor;
		DisplayImageOptions options;
		
		public HospitalAdapter(List<JSONObject> mList_doctor) {
			this.mList_doctor = mList_doctor;
			// Built once from the icon drawable and reused for every avatar.
			options = MyTools.createOptions(R.drawable.icon);
		}

		@Override
		public int getCount() {
			return mList_doctor.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// View recycling: a new row is inflated and its views are cached in an ItemLayout tag,
			// and a recycled row reuses its tag, so findViewById runs only once per row view.
			if (convertView == null) {
				View v = LayoutInflater.from(ActivityFuFeiZixun.this).inflate(R.layout.chalist, null);
				appItem = new ItemLayout();
				appItem.mText_name = (TextView) v.findViewById(R.id.item_myguanzhu_name);//姓名
				appItem.mText_zhiwei = (TextView) v.findViewById(R.id.item_myguanzhu_zhiwei);//职位
				appItem.mText_yiyuan= (TextView) v.findViewById(R.id.item_myguanzhu_yiyuan);//所属医院
				appItem.mText_shanchang = (TextView) v.findViewById(R.id.item_myguanzhu_shanchang);//擅长
				appItem.mImg_touxiang = (ImageView) v.findViewById(R.id.item_myguanzhu_touxiang);//头像
				v.setTag(appItem);
				convertView = v;
			} else {
				appItem = (ItemLayout) convertView.getTag();
			}
			// getString throws on a missing key, and the catch then ends binding at that field, so
			// later fields keep what the recycled row showed before.
			try {
				String ImgUrl = mList_doctor.get(position).getString("Img").toString();
				ImageLoader.getInstance().displayImage(ImgUrl, appItem.mImg_touxiang, options);
				appItem.mText_name.setText(mList_doctor.get(position).getString("Name").toString());
				appItem.mText_zhiwei.setText(mList_doctor.get(position).getString("NickName").toString());
				
				if (TextUtils.isEmpty(mList_doctor.get(position).getString("HospitalName"))) {
					appItem.mText_yiyuan.setText(mList_doctor.get(position).getString("HospitalName"));
				} else {
					appItem.mText_yiyuan.setText(mList_doctor.get(position).getString("HospitalName"));
				}
				String shanchang = mList_doctor.get(position).getString("Illness").toString();
				shanchang = MyTools.replace(shanchang);
				appItem.mText_shanchang.setText(shanchang);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The listener is replaced on every bind, so it captures the current position and
			// opens the detail screen with that doctor's Id, DoctorId and Name; a missing key
			// stops the launch.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {			
					try {
						mIntent = new Intent(ActivityFuFeiZixun.this, ChaxiangqingActivity.class);
						mIntent.putExtra("id", mList_doctor.get(position).getString("Id").toString());
						mIntent.putExtra("DoctorId", mList_doctor.get(position).getString("DoctorId").toString());
						mIntent.putExtra("Name", mList_doctor.get(position).getString("Name").toString());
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
	 * View holder for one doctor row, stored as the row view's tag.
	 */
	class ItemLayout {
		TextView mText_name;//姓名
		TextView mText_zhiwei;//职位
		TextView mText_yiyuan;//所属医院
		TextView mText_chuzheng;//出诊情况
		TextView mText_shanchang;//擅长
		Button mBtn_tuwen;//图文
		Button mBtn_phone;//电话
		ImageView mImg_renzheng;//认证
		ImageView mImg_touxiang;//头像
	}
	/**
	 * Doctor rows shown in the grid; page 1 results replace them and later pages are appended.
	 */
	private List<JSONObject> mList_doctor;
	private My_GridView mGridView;
	private HospitalAdapter mAdapter;
	TextView mText_title;
	/**
	 * hosId is set by message 3 and keshiId by message 5; getData sends them only when getdataFlag
	 * is high enough.
	 */
	private String hosId;
	/**
	 * Area id sent with every search; it starts from the located city and is replaced by message
	 * 2.
	 */
	private String cityId;
	private String dizhiId;
	private String keshiId;//小科室的ID
	private Intent mIntent ;
	private Intent dataIntent;
	private String flag;
	LinearLayout mLayout_select;//筛选框的布局
	private ImageView mImage_line;
	private ListView mListView_big;
	private ListView mListView_small;
	/**
	 * Rows of the left filter column, fetched by getProvinces or copied from a cache, and read by
	 * index in messages 1, 3 and 4.
	 */
	private List<JSONObject> mListdata;
	/**
	 * Rows of the right column, either the cities of the chosen province or the sub-departments of
	 * the chosen department, read by index in messages 2 and 5.
	 */
	private List<JSONObject> mListdata_two;
	/** 一级分类ListView适配器 */
	private BigClassAdapter mBigAdapter;
	private SmallClassAdapter mSmallAdapter;
	/**
	 * Last fetched province, hospital and department lists, reused by doclick when the matching
	 * label already shows a choice.
	 */
	private List<JSONObject> three_data_1;
	private List<JSONObject> three_data_2;
	private List<JSONObject> three_data_3;
	private TextView mText_diqu, mText_yiyuan, mText_keshi;//地区、医院、科室
	/**
	 * Runs on the main thread and is handed to the column adapters; msg.obj holds a row index that
	 * is turned back into an int with Integer.parseInt.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					// The old right-column rows and adapter are dropped first, so the null check
					// below always builds a new SmallClassAdapter for the new rows.
					if (mListdata_two != null) {
						mListdata_two.clear();
					}
					if (mSmallAdapter != null) {
						mSmallAdapter.notifyDataSetChanged();
						mSmallAdapter = null;
					}
					// For example, tapping the third province posts what 1 with obj 2, so the
					// cities come from the "Citys" array of mListdata.get(2).
					JSONArray mArray = mListdata.get(Integer.parseInt(msg.obj.toString())).getJSONArray("Citys");
					for (int i = 0; i < mArray.length(); i++) {
						mListdata_two.add(mArray.getJSONObject(i));
					}
					if (mSmallAdapter == null) {
						mSmallAdapter = new SmallClassAdapter(ActivityFuFeiZixun.this, mListdata_two, handler,"yiyuan");
						mListView_small.setAdapter(mSmallAdapter);
						mImage_line.setVisibility(View.VISIBLE);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// A city was chosen: the panel closes, the doctors are cleared and page 1 reloads
				// for that city with getdataFlag 1, which leaves hospital and department out of
				// the URL.
				showDialog(ActivityFuFeiZixun.this, "");
				mLayout_select.setVisibility(View.GONE);
				mImage_line.setVisibility(View.GONE);
				mListView_small.setVisibility(View.GONE);
				if (mList_doctor != null) {
					mList_doctor.clear();
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					mAdapter = null;
				}
				pageNo = 1;
				getdataFlag = 1;
				try {
					// The index points into mListdata_two, which holds cities at this point.
					cityId = mListdata_two.get(Integer.parseInt(msg.obj.toString())).getString("CityId").toString();
					mText_diqu.setText(mListdata_two.get(Integer.parseInt(msg.obj.toString())).getString("CityName").toString());
					getData(String.valueOf(pageNo),mListdata_two.get(Integer.parseInt(msg.obj.toString())).getString("CityId").toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				// A hospital was chosen from mListdata; getdataFlag 2 adds its HosID to the
				// search.
				showDialog(ActivityFuFeiZixun.this, "");
				if (mList_doctor != null) {
					mList_doctor.clear();
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					mAdapter = null;
				}
				pageNo = 1;
				mLayout_select.setVisibility(View.GONE);
				mImage_line.setVisibility(View.GONE);
				getdataFlag = 2;
				try {
					hosId = mListdata.get(Integer.parseInt(msg.obj.toString())).getString("Hosid").toString();
					mText_yiyuan.setText(mListdata.get(Integer.parseInt(msg.obj.toString())).getString("name").toString());
					// Putting the placeholder back makes the next department tap fetch this
					// hospital's departments instead of using the three_data_3 cache.
					mText_keshi.setText("选择科室");
					// The chosen hospital is sent with the area; getData adds it while getdataFlag is 2.
					getData(String.valueOf(pageNo),cityId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Same as message 1, but the children come from the chosen department's "Xkeshi" array
			// and the adapter is built in "keshi" mode.
			case 4:
				try {
					if (mListdata_two != null) {
						mListdata_two.clear();
					}
					if (mSmallAdapter != null) {
						mSmallAdapter.notifyDataSetChanged();
						mSmallAdapter = null;
					}
					JSONArray mArray = mListdata.get(Integer.parseInt(msg.obj.toString())).getJSONArray("Xkeshi");
					for (int i = 0; i < mArray.length(); i++) {
						mListdata_two.add(mArray.getJSONObject(i));
					}
					if (mSmallAdapter == null) {
						mSmallAdapter = new SmallClassAdapter(ActivityFuFeiZixun.this, mListdata_two, handler,"keshi");
						mListView_small.setAdapter(mSmallAdapter);
						mImage_line.setVisibility(View.VISIBLE);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				// A sub-department was chosen from mListdata_two; getdataFlag 3 sends area,
				// hospital and department ids together.
				showDialog(ActivityFuFeiZixun.this, "");
				if (mList_doctor != null) {
					mList_doctor.clear();
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					mAdapter = null;
				}
				pageNo = 1;
				mLayout_select.setVisibility(View.GONE);
				mImage_line.setVisibility(View.GONE);
				getdataFlag = 3;
				try {
					keshiId = mListdata_two.get(Integer.parseInt(msg.obj.toString())).getString("Xid").toString();
					mText_keshi.setText(mListdata_two.get(Integer.parseInt(msg.obj.toString())).getString("Xname").toString());
					getData(String.valueOf(pageNo),cityId);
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
	private boolean first = true;
	
	/**
	 * Registers the activity in onCreate and removes it in onDestroy.
	 */
	private TasckActivity tasckActivity;
	private CityDAO cityDAO;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fufei_zixun);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		cityDAO = new CityDAO(this);
		mListdata = new ArrayList<JSONObject>();
		mListdata_two = new ArrayList<JSONObject>();
		mList_doctor = new ArrayList<JSONObject>();
		three_data_1 = new ArrayList<JSONObject>();
		three_data_2 = new ArrayList<JSONObject>();
		three_data_3 = new ArrayList<JSONObject>();
		findView();
		dataIntent = getIntent();
		flag = dataIntent.getStringExtra("flag");
		// The default area is the id CityDAO finds for the located city, and the first page is
		// requested at once; getdataFlag is still 0, so no hospital or department is sent.
		cityId = String.valueOf(cityDAO.findIdByCity(AllStaticMessage.locCity));
		if(!TextUtils.isEmpty(cityId)){
			mText_diqu.setText(AllStaticMessage.locCity);
		}
		getData("1",cityId);
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(ActivityFuFeiZixun.this);//将此Activity添加到管理队列
	}
	private String type;
	/**
	 * Page of the latest request; pull-up increments it before asking, and getData's success
	 * clears the list only when it is 1.
	 */
	private int pageNo = 1;
	private void findView() {
		mImage_line = (ImageView) findViewById(R.id.fufei_line);
		mText_title = (TextView) findViewById(R.id.fifei_title);
		mText_title.setText(getIntent().getStringExtra("title"));
		// Requires a "title" extra, since contains is called on it directly.
		if(getIntent().getStringExtra("title").contains("付费")){
			type = "1";
		}else{
			type = "0";
		}
		mText_diqu = (TextView) findViewById(R.id.txt_diqu);
		mText_yiyuan = (TextView) findViewById(R.id.txt_yiyuan);
		mText_keshi = (TextView) findViewById(R.id.txt_keshi);
		et_chayemian = (EditText) findViewById(R.id.et_chayemian);
		et_chayemian.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search key restarts at page 1 with the current filters, and getData reads
				// the keyword from this field itself. Returning false leaves the editor's default
				// action handling in place.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					pageNo = 1;
					if(cityId == null){
						cityId = "";
					}
					getData(String.valueOf(pageNo),cityId);
					imm.hideSoftInputFromWindow(et_chayemian.getWindowToken(),0);
				}
				return false;
			}
		});
		mListView_big = (ListView) findViewById(R.id.big);
		mListView_small = (ListView) findViewById(R.id.small);
		mLayout_select = (LinearLayout) findViewById(R.id.rel_fufei_zixun_select);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.fufei_scroll);
		mRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down clears the grid and drops the adapter, so the reply builds a
						// new adapter for page 1.
						if(cityId == null){
							cityId = "";
						}
						if (mList_doctor != null) {
							mList_doctor.clear();
						}

						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
							mAdapter = null;
						}
						pageNo = 1;
						getData(String.valueOf(pageNo),cityId);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-up asks for pageNo + 1; since pageNo is no longer 1, getData's
						// success appends rows.
						String cha = et_chayemian.getText().toString();
						pageNo = pageNo + 1;
						if(cityId == null){
							cityId = "";
						}
						getData(String.valueOf(pageNo),cityId);
					}
				});
		// 是否可以上下拉
		mRefreshScrollView.setPullLoadEnabled(true);
		mRefreshScrollView.setScrollLoadEnabled(true);
		ScrollView mScrollView = mRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		// The grid comes from its own layout and is added as the content of the refreshable
		// ScrollView.
		View view = LayoutInflater.from(this).inflate(
				R.layout.refresh_mygridview, null);
		mGridView = (My_GridView) view.findViewById(R.id.hospital_gridview);
		mScrollView.addView(view);
		mScrollView.smoothScrollTo(0, 20);
	}
	
	/**
	 * 
	 * 
	 * 点击事件
	 * 
	 * @param view
	 */
	public void doclick(View view) {
		// 收起输入法
		View mv = getWindow().peekDecorView();
		if (mv != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(mv.getWindowToken(), 0);
		}
		// Click handler for the back button and the filter tabs, chosen by view id.
		switch (view.getId()) {
		// 返回
		case R.id.fufei_back:
			finish();
			break;
		// 选择地区
		case R.id.rel_diqu:
			// 清空listView
			if (mListdata != null) {
				// Clearing mListdata and nulling mBigAdapter is needed first, because getProvinces
				// appends to mListdata and builds the adapter and cache only while mBigAdapter is
				// null.
				mListdata.clear();
			}
			if (mBigAdapter != null) {
				mBigAdapter.notifyDataSetChanged();
				mBigAdapter = null;
			}
			// The province cache is reused only when the area label shows a city other than the
			// placeholder and the located city; then the first row is preselected and what 1 with
			// index 0 shows its cities, which is skipped for an empty cache.
			if (!mText_diqu.getText().toString().equals("选择地区")&&!AllStaticMessage.locCity.equals(mText_diqu.getText().toString())) {
				for (int i = 0; i < three_data_1.size(); i++) {
					mListdata.add(three_data_1.get(i));
				}
				mBigAdapter = new BigClassAdapter(mListdata, handler,"diqu");
				mListView_big.setAdapter(mBigAdapter);
				mBigAdapter.initDate(mListdata);
				mBigAdapter.getIsSelected().put(0, true);
				mBigAdapter.notifyDataSetChanged();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = 0;
				if(mListdata.size()>0){
					handler.sendMessage(msg);
				}
			} else {
				showDialog(this, "");
				getProvinces("Provinces");
			}
			// Resetting these labels makes the next hospital and department taps fetch fresh lists
			// for the area, because their caches are used only when the label shows a choice.
			mText_yiyuan.setText("选择医院");
			mText_keshi.setText("选择科室");
			mLayout_select.setVisibility(View.VISIBLE);
			mListView_small.setVisibility(View.VISIBLE);
			break;
		case R.id.rel_fufei_zixun_select:
			mLayout_select.setVisibility(View.GONE);
			mImage_line.setVisibility(View.GONE);
			break;
		// 选择医院
		case R.id.rel_yiyuan:
			// Hospitals are listed per area, so an area must be chosen first.
			if (mText_diqu.getText().toString().equals("选择地区")) {
				Toast.makeText(this, "请选择地区", 500).show();
			} else {
				// 清空listView
				if (mListdata != null) {
					mListdata.clear();
				}
				if (mBigAdapter != null) {
					mBigAdapter.notifyDataSetChanged();
					mBigAdapter = null;
				}
				// Hospital rows have no selection highlight, so the cached list needs no initDate,
				// and the right column stays hidden.
				if (!mText_yiyuan.getText().toString().equals("选择医院")) {
					for (int i = 0; i < three_data_2.size(); i++) {
						mListdata.add(three_data_2.get(i));
					}
					mBigAdapter = new BigClassAdapter(mListdata, handler,"yiyuan");
					mListView_big.setAdapter(mBigAdapter);
				} else {
					if(three_data_2!=null){
						three_data_2.clear();
					}
					showDialog(this, "");
					getProvinces("yiyuan");
				}
				mText_keshi.setText("选择科室");
				mLayout_select.setVisibility(View.VISIBLE);
				mListView_small.setVisibility(View.GONE);
			}
			break;
		// 选择科室
		case R.id.rel_keshi:
			// Departments are listed per hospital, so a hospital must be chosen first.
			if (mText_yiyuan.getText().toString().equals("选择医院")) {
				Toast.makeText(this, "请选择医院", 500).show();
			} else {
				// 清空listView
				if (mListdata != null) {
					mListdata.clear();
				}
				if (mBigAdapter != null) {
					mBigAdapter.notifyDataSetChanged();
					mBigAdapter = null;
				}
				// The right column is cleared too, since it may still hold cities or another
				// department's children.
				if (mListdata_two != null) {
					mListdata_two.clear();
				}
				if (mSmallAdapter != null) {
					mSmallAdapter.notifyDataSetChanged();
					mSmallAdapter = null;
				}
				// Cached departments: the first row is preselected and what 4 with index 0 lists
				// its sub-departments, unless the cache is empty.
				if (!mText_keshi.getText().toString().equals("选择科室")) {
					for (int i = 0; i < three_data_3.size(); i++) {
						mListdata.add(three_data_3.get(i));
					}
					mBigAdapter = new BigClassAdapter(mListdata, handler,"keshi");
					mListView_big.setAdapter(mBigAdapter);
					mBigAdapter.initDate(mListdata);
					mBigAdapter.getIsSelected().put(0, true);
					mBigAdapter.notifyDataSetChanged();
					Message msg = new Message();
					msg.what = 4;
					msg.obj = 0;
					if(mListdata.size()>0){
						handler.sendMessage(msg);
					}
				} else {
					showDialog(this, "");
					getProvinces("keshi");
				}
				mLayout_select.setVisibility(View.VISIBLE);
				mListView_small.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 获取地区、医院或科室列表
	 */
	public void getProvinces(final String flag) {
		// "Provinces" asks for all provinces, "yiyuan" for the hospitals of cityId, and any other
		// flag for the departments of hosId.
		String url = "";
		if (flag.equals("Provinces")) {
			url = AllStaticMessage.URL_provice_city;
		} else if (flag.equals("yiyuan")) {
			url = AllStaticMessage.URL_shi_yiyuan + cityId;
		} else {
			url = AllStaticMessage.URL_yiyuan_keshi + hosId;
		}
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The replies carry their rows under "Provinces", "Results" and "KeShi", and each
				// row is appended to mListdata, which the caller has cleared.
				try {
					if(flag.equals("Provinces")){
						JSONArray mArray = response.getJSONArray("Provinces");
						for (int i = 0; i < mArray.length(); i++) {
							mListdata.add(mArray.getJSONObject(i));
						}
						// The adapter and cache are built only while mBigAdapter is null, which
						// doclick ensures before each request; once the adapter exists, further
						// rows are only appended to mListdata.
						if (mBigAdapter == null) {
							if (three_data_1 != null) {
								three_data_1.clear();
							}
							for (int i = 0; i < mListdata.size(); i++) {
								three_data_1.add(mListdata.get(i));
							}
							mBigAdapter = new BigClassAdapter(mListdata, handler, "diqu");
							mListView_big.setAdapter(mBigAdapter);
							mBigAdapter.initDate(mListdata);
							// The first row is marked and what 1 with index 0 is posted so the
							// right column shows its cities; an empty list posts nothing, since
							// index 0 would not exist.
							mBigAdapter.getIsSelected().put(0, true);
							mBigAdapter.notifyDataSetChanged();
							Message msg = new Message();
							msg.what = 1;
							msg.obj = 0;
							if(mListdata.size()>0){
								handler.sendMessage(msg);
							}
						}
					}else if (flag.equals("yiyuan")) {
						JSONArray mArray = response.getJSONArray("Results");
						for (int i = 0; i < mArray.length(); i++) {
							mListdata.add(mArray.getJSONObject(i));
						}
						if (mBigAdapter == null) {
							if (three_data_2 != null) {
								three_data_2.clear();
							}
							for (int i = 0; i < mListdata.size(); i++) {
								three_data_2.add(mListdata.get(i));
							}
							mBigAdapter = new BigClassAdapter(mListdata, handler, "yiyuan");
							mListView_big.setAdapter(mBigAdapter);
							mListView_small.setVisibility(View.GONE);
						}
					} else {
						// 科室
						JSONArray mArray = response.getJSONArray("KeShi");
						for (int i = 0; i < mArray.length(); i++) {
							mListdata.add(mArray.getJSONObject(i));
						}
						if (mBigAdapter == null) {
							if (three_data_3 != null) {
								three_data_3.clear();
							}
							for (int i = 0; i < mListdata.size(); i++) {
								three_data_3.add(mListdata.get(i));
							}
							mBigAdapter = new BigClassAdapter(mListdata, handler, "keshi");
							mListView_big.setAdapter(mBigAdapter);
							mBigAdapter.initDate(mListdata);
							mBigAdapter.getIsSelected().put(0, true);
							mBigAdapter.notifyDataSetChanged();
							Message msg = new Message();
							msg.what = 4;
							msg.obj = 0;
							if(mListdata.size()>0){
								handler.sendMessage(msg);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The catch does not return, so the dialog also closes after a parse error.
				closeDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ActivityFuFeiZixun.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}

		});
	}
	

	// ///////////////////////////////一级分类适配器/////////////////////////
	public class BigClassAdapter extends BaseAdapter {
		/**
		 * Left-column adapter in three modes: "diqu" (provinces, highlighted), "yiyuan"
		 * (hospitals, no highlight) and any other flag (departments, highlighted background).
		 */
		bigitemLayout appItem;
		List<JSONObject> mList = new ArrayList<JSONObject>();
		Handler handler;
		/**
		 * Maps row position to highlight state. The "diqu" and department modes read it for every
		 * drawn row, so initDate must have filled every position first, or unboxing a missing
		 * entry throws.
		 */
		private HashMap<Integer, Boolean> isSelected;
		
		String flag;

		public BigClassAdapter(List<JSONObject> kesh, Handler handler,String flag) {
			mList = kesh;
			this.handler = handler;
			isSelected = new HashMap<Integer, Boolean>();
			this.flag = flag;
		}
		//初始化选中状态
		public void initDate (List<JSONObject> mArray) {
			// Marks every position false; callers then set one row true, which gives single
			// selection.
			for (int i = 0; i < mArray.size(); i++) {
				getIsSelected().put(i,false);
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
				View v = LayoutInflater.from(ActivityFuFeiZixun.this).inflate(R.layout.item_kemu, null);
				// 获得应用信息容器空间
				appItem = new bigitemLayout();
				appItem.mTextView = (TextView) v.findViewById(R.id.item_kemu_text);
				v.setTag(appItem);
				convertView = v;
			} else {
				appItem = (bigitemLayout) convertView.getTag();
			}
			try {
				// Each mode shows its own field: "Province", "name" or "Dname".
				if (flag.equals("diqu")) {
					appItem.mTextView.setText(mList.get(position).getString("Province").toString());
					if (isSelected.get(position)) {
						convertView.setBackgroundResource(R.drawable.click_bg);
						appItem.mTextView.setTextColor(getResources().getColor(R.color.tab_dibu));
					} else {
						convertView.setBackgroundResource(R.color.white);
						appItem.mTextView.setTextColor(getResources().getColor(R.color.text_color));
					}
				} else if(flag.equals("yiyuan")){
					appItem.mTextView.setText(mList.get(position).getString("name").toString());
				} else {
					appItem.mTextView.setText(mList.get(position).getString("Dname").toString());
					if (isSelected.get(position)) {
						convertView.setBackgroundResource(R.drawable.click_bg);
					} else {
						convertView.setBackgroundResource(R.color.white);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A new listener is attached on every bind, so it carries the row's current position
			// and mode.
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

	class bigitemLayout {
		TextView mTextView;// 显示信息的视图
	}

	/**
	 * Click listener for one left-column row, holding that row's position, list, handler and mode.
	 */
	class itemBigclick implements OnClickListener {
		List<JSONObject> mList = new ArrayList<JSONObject>();
		View mBigitemLayout;
		int position;
		Handler handler;
		String flag;

		public itemBigclick(View mBigitemLayout, int position,
				List<JSONObject> mList, Handler handler, String flag) {
			super();
			this.mBigitemLayout = mBigitemLayout;
			this.position = position;
			this.mList = mList;
			this.handler = handler;
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			// Province and department taps clear the marks on the activity's current mBigAdapter,
			// mark this row and post 1 or 4 to fill the right column; a hospital tap posts 3,
			// which applies the filter at once.
			if (flag.equals("diqu")) {
				mBigAdapter.initDate(mList);
				mBigAdapter.getIsSelected().put(position, true);
				mBigAdapter.notifyDataSetChanged();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = position;
				handler.sendMessage(msg);
			} else if(flag.equals("yiyuan")){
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
	 * Pattern for the last-updated label shown by the pull-to-refresh view.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshScrollView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open filter panel first and leaves the screen only when it is closed;
		// either way the event is consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mLayout_select.getVisibility()==View.VISIBLE){
				mLayout_select.setVisibility(View.GONE);
				mImage_line.setVisibility(View.GONE);
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private EditText et_chayemian;
	@Override
	public void onResume() {
		super.onResume();
		// Starts the Umeng analytics page session, paired with onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tasckActivity != null) {
			// Removes the activity from the TasckActivity queue it joined in onCreate.
			tasckActivity.exitFirstActivity(ActivityFuFeiZixun.this);
			tasckActivity = null;
		}
	}
	private String name;
	/**
	 * 0 until a filter is chosen, then 1 after a city, 2 after a hospital and 3 after a
	 * sub-department.
	 */
	private int getdataFlag = 0;
	/**
	 * 获取数据的方法
	 */
	public void getData(final String page,final String dizhi) {
		// The keyword is read from the search field on every request, so pull refresh and filter
		// changes keep the current keyword.
		name = et_chayemian.getText().toString();
		// getdataFlag 2 narrows the area to the chosen hospital, 3 also to its chosen department.
		String url = AllStaticMessage.URL_search + dizhi + (getdataFlag > 1 ? "&HosID=" + hosId : "")
				+ (getdataFlag == 3 ? "&Xid=" + keshiId : "") + "&keyword=" + name + "&Page=" + page;
		// For example, with getdataFlag 3, dizhi "12", hosId "5", keshiId "7", an empty keyword
		// and page "1", the URL is URL_search followed by "12&HosID=5&Xid=7&keyword=&Page=1".
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// This checks the pageNo field, not the page argument: page 1 replaces the
					// list and later pages append to it.
					if(pageNo == 1){
						mList_doctor.clear();
					}
					// Status is compared as the string "true"; otherwise "Results" holds a message
					// that is shown as a toast.
					if(response.getString("Status").equals("true")){
						JSONArray array = response.getJSONArray("Results");
						for (int i = 0; i < array.length(); i++) {
							mList_doctor.add(array.getJSONObject(i));
						}
						// This toast appears only when the whole list is empty, so an empty later
						// page shows nothing.
						if (mList_doctor.size()==0) {
							Toast.makeText(ActivityFuFeiZixun.this, "暂未查询到医生数据", Toast.LENGTH_SHORT).show();
						}
						// A null adapter means the list was reset, so a new adapter is bound to
						// the grid; otherwise the existing one is told that rows changed.
						if (mAdapter==null) {
							mAdapter = new HospitalAdapter(mList_doctor);
							mGridView.setAdapter(mAdapter);
						}else{
							mAdapter.notifyDataSetChanged();
						}
					}else{
						Toast.makeText(ActivityFuFeiZixun.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the update time is stamped and both refresh
				// indicators stop either way.
				setLastUpdateTime();
				mRefreshScrollView.onPullDownRefreshComplete();
				mRefreshScrollView.onPullUpRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ActivityFuFeiZixun.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}
		});
	}
}
