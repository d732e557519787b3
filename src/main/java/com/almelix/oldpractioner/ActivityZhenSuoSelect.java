/*
 * An Android screen that lists doctors from a paged web service and lets the user narrow that list
 * by region and then by clinic. A pull-to-refresh scroll view hosts the list. Pulling down reloads
 * page 1 and pulling up appends the next page, both through getData, where getdataFlag picks the
 * default, city or clinic query. The region panel has two levels: a province click posts message 1
 * to the handler, which fills the city list, and message 2 carries a chosen city index that sets
 * cityId and reloads. Choosing a clinic needs a region first, because getProvinces fetches clinics
 * for the current cityId.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.almelix.db.CityDAO;
import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.tools.MyTools;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.My_ListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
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

public class ActivityZhenSuoSelect extends BaseActivity {
	/**
	 * MenId is set only by a choice in the clinic dialog and is read by getData mode 2; cityId
	 * comes from the local city lookup in onCreate or from a city choice in message 2.
	 */
	private String MenId,cityId,keshiId;
	private CityDAO cityDAO;
	LinearLayout mLayout_select;
	private ListView mListView, mListView_big, mListView_small;
	private SmallClassAdapter  mSmallAdapter;
	private HospitalAdapter mAdapter;
	private BigClassAdapter  mBigAdapter;
	private TextView mText_zhenzuo,mText_diqu;
	/**
	 * Parallel arrays filled from the same clinic response, so index i of zhensuo names the clinic
	 * whose id is zhenzuoId[i].
	 */
	private String[] zhensuo,zhenzuoId;
	/**
	 * mListdata holds the provinces shown in the big list, three_data_1 keeps a copy of the first
	 * province download for later reopenings of the panel, and mListdata_two holds the cities of
	 * the selected province.
	 */
	private List<JSONObject> mListdata,three_data_1,mListdata_two;
	PullToRefreshScrollView mRefreshScrollView;
	/**
	 * Doctor rows shared by reference with HospitalAdapter: getData appends each page to this
	 * list, and a refresh, region change or clinic change clears it.
	 */
	private List<JSONObject> mList_doctor=new ArrayList<JSONObject>();
	private Intent mIntent;
	private TasckActivity tasckActivity;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 carries a province index into mListdata and rebuilds the city list from
			// that province's "Citys" array.
			case 1:
				try {
					if (mListdata_two!=null) {
						mListdata_two.clear();
					}
					// The old city adapter is told the list is now empty before it is dropped, so
					// a new SmallClassAdapter is bound to the refilled list below.
					if (mSmallAdapter != null) {
						mSmallAdapter.notifyDataSetChanged();
						mSmallAdapter=null;
					}
					
					// msg.obj is an Integer, so toString gives its digits; for example obj 3 reads
					// the fourth province's "Citys" array.
					JSONArray mArray = mListdata.get(
							Integer.parseInt(msg.obj.toString()))
							.getJSONArray("Citys");
					for (int i = 0; i < mArray.length(); i++) {
						mListdata_two.add(mArray.getJSONObject(i));
					}
					if (mSmallAdapter==null) {
						mSmallAdapter = new SmallClassAdapter(
								ActivityZhenSuoSelect.this, mListdata_two, handler,"yiyuan");
						mListView_small.setAdapter(mSmallAdapter);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Message 2 carries an index into mListdata_two. It closes the panel, switches to city
			// mode at page 1 and resets the clinic label, since a clinic picked earlier belongs to
			// the previous city.
			case 2:
				showDialog(ActivityZhenSuoSelect.this, "");
				mLayout_select.setVisibility(View.GONE);
				mListView_small.setVisibility(View.GONE);
				if (mList_doctor != null) {
					mList_doctor.clear();
				}
				pageNo = 1;
				getdataFlag =1;
				try {
					cityId=mListdata_two.get(Integer.parseInt(msg.obj.toString())).getString("CityId").toString();
					mText_diqu.setText(mListdata_two
							.get(Integer.parseInt(msg.obj.toString()))
							.getString("CityName").toString());
					mText_zhenzuo.setText("选择诊所");
					getData(String.valueOf(pageNo), getdataFlag);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_zhensuo);
		// The progress dialog opened here is closed by getData's callbacks, or at once when there
		// is no network.
		showDialog(ActivityZhenSuoSelect.this, "");
		mListdata=new ArrayList<JSONObject>();
		mListdata_two=new ArrayList<JSONObject>();
		three_data_1=new ArrayList<JSONObject>();
		findView();
		cityDAO=new CityDAO(this);
		// The city id is looked up in the local database for the located city name, and that name
		// is shown only when the id string is non-empty.
		cityId=String.valueOf(cityDAO.findIdByCity(AllStaticMessage.locCity));
		if (!TextUtils.isEmpty(cityId)) {
			mText_diqu.setText(AllStaticMessage.locCity);
		}
		// getdataFlag is still 0 here, so getData's default branch chooses the city query when
		// cityId is set and the default list otherwise.
		getData(String.valueOf(pageNo), getdataFlag);
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
	}
	private void findView() {
		mText_zhenzuo=(TextView) findViewById(R.id.zhensuo_zhenzuo);
		mListView_big = (ListView) findViewById(R.id.big);
		mListView_small = (ListView) findViewById(R.id.small);
		mLayout_select=(LinearLayout) findViewById(R.id.rel_fufei_zixun_select);
		mText_diqu=(TextView) findViewById(R.id.zhensuo_diqu);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.menzhen_scroll);
		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// Clearing the rows and nulling the adapter makes the next successful load
						// create a fresh HospitalAdapter; the query mode stays as it was and the
						// page restarts at 1.
						if (mList_doctor != null) {
							mList_doctor.clear();
						}
						if (mAdapter != null) {
							   mAdapter.notifyDataSetChanged();
							   mAdapter=null;	
							}
						pageNo = 1;
						getData(String.valueOf(pageNo), getdataFlag);
					}
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// Pulling up requests the following page with the same mode, and its rows
						// are appended after the ones already shown.
						pageNo = pageNo + 1;
						getData(String.valueOf(pageNo), getdataFlag);
					}
				});
		
		mRefreshScrollView.setPullLoadEnabled(true);
		mRefreshScrollView.setScrollLoadEnabled(true);
		ScrollView mScrollView = mRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		// The doctor list is inflated separately and added as the only child of the refresh view's
		// ScrollView.
		View view = LayoutInflater.from(this).inflate(R.layout.refresh_listview_ding, null);
		mListView = (My_ListView) view.findViewById(R.id.refresh_listview);
		mScrollView.addView(view);
		mScrollView.smoothScrollTo(0, 20);
	}
	/**
	 * Dispatches taps by view id; tapping the panel background hides it, and the back view closes
	 * the screen.
	 */
	public void doclick(View view) {
		switch (view.getId()) {
		case R.id.rel_fufei_zixun_select:
			mLayout_select.setVisibility(View.GONE);
			break;
		case R.id.zhensuo_back:
			finish();
			break;
		// If a city other than the located one is already shown, the province list is rebuilt from
		// the three_data_1 copy without a request; otherwise provinces are fetched again. Either
		// way the panel opens and the clinic label resets.
		case R.id.rel_zhensuo_diqu:
			if (mListdata != null) {
				mListdata.clear();
			} 
			if (mBigAdapter != null) {
				mBigAdapter.notifyDataSetChanged();
				mBigAdapter=null;
			}
			if (!mText_diqu.getText().toString().equals("选择地区")&&!AllStaticMessage.locCity.equals(mText_diqu.getText().toString())) {
				getdataFlag=1;
				for (int i = 0; i < three_data_1.size(); i++) {
					mListdata.add(three_data_1.get(i));
				}
				mBigAdapter = new BigClassAdapter(mListdata,handler);
				mListView_big.setAdapter(mBigAdapter);
				mBigAdapter.initDate(mListdata);
				// initDate marks every province unselected, then index 0 is marked so the first
				// province is highlighted. Message 1 with obj 0 loads its cities; it is sent only
				// for a non-empty list, because the handler's get(0) would throw
				// IndexOutOfBoundsException on an empty one.
				mBigAdapter.getIsSelected().put(0, true);
				mBigAdapter.notifyDataSetChanged();
				Message msg=new Message();
				msg.what=1;
				msg.obj=0;
				if (mListdata.size()>0) {
					handler.sendMessage(msg);
				}
			}else{
				showDialog(ActivityZhenSuoSelect.this, "");
				getProvinces("");
			}
			mText_zhenzuo.setText("选择诊所");
			mLayout_select.setVisibility(View.VISIBLE);
			mListView_small.setVisibility(View.VISIBLE);
			break;
		// Before a region is chosen only a toast is shown. With the default clinic label, clinics
		// are fetched for cityId and the dialog opens from the response; otherwise the arrays from
		// the last fetch are reused.
		case R.id.rel_select_zhensuo:
			if (mText_diqu.getText().toString().equals("选择地区")) {
				Toast.makeText(this, "请先选择地区", 500).show();
			}else if (mText_zhenzuo.getText().toString().equals("选择诊所")) {
				showDialog(ActivityZhenSuoSelect.this, "");
				getProvinces("zhensuo");
			}else{
				showZhensuo(zhensuo,zhenzuoId);
			}
			break;
		}
	}
	 /**
	  * The checked index is reset to -1 on each showing, so the dialog opens with no clinic
	  * preselected.
	  */
	 int themeCheckedId2 = -1;
	private void showZhensuo(final String[] name,final String[] id) {
		themeCheckedId2 =-1;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// which indexes both name and id. Picking a clinic switches getData to mode 2 at page 1
		// with a cleared list and a dropped adapter, so the clinic's doctors replace the city
		// list.
		builder.setSingleChoiceItems(name, themeCheckedId2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						themeCheckedId2 = which;
						if (themeCheckedId2 > -1) {
							showDialog(ActivityZhenSuoSelect.this, "");
							mText_zhenzuo.setText(name[themeCheckedId2]);
							MenId=id[themeCheckedId2];
							getdataFlag=2;
							pageNo=1;
							if (mList_doctor != null) {
								mList_doctor.clear();
							}
							if (mAdapter != null) {
								   mAdapter.notifyDataSetChanged();
								   mAdapter=null;	
								}
							getData(String.valueOf(pageNo), getdataFlag);
						}
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 * An empty flag fetches the province tree; any other flag fetches the clinics of the current
	 * cityId by appending it to the search URL.
	 */
	public void getProvinces(final String flag) {
		String url;
		if (flag.equals("")) {
			url=AllStaticMessage.URL_provice_city;
		}else{
			url=AllStaticMessage.URL_menzhen_search_menzhen+cityId;
		}
		  HttpUtil.get(url,
		  ActivityZhenSuoSelect.this, returnDialog(), new
		  JsonHttpResponseHandler() {
		  
		  @Override public void onSuccess(int statusCode, Header[] headers,
		  JSONObject response) { super.onSuccess(statusCode, headers,
		  response); try { if (flag.equals("")) {
		  // Provinces are appended to mListdata, which doclick clears before calling. three_data_1
		  // is filled only while it is still empty, and the adapter is built only when none
		  // exists.
		  JSONArray mArray=response.getJSONArray("Provinces"); for (int
		  i = 0; i < mArray.length(); i++) {
		  mListdata.add(mArray.getJSONObject(i)); } if (mBigAdapter ==
		  null) { if (three_data_1.size()==0) { for (int i = 0; i <
		  mListdata.size(); i++) { three_data_1.add(mListdata.get(i)); } }
		  mBigAdapter = new BigClassAdapter(mListdata,handler);
		  mListView_big.setAdapter(mBigAdapter);
		  mBigAdapter.initDate(mListdata);
		  mBigAdapter.getIsSelected().put(0, true);
		  mBigAdapter.notifyDataSetChanged(); Message msg=new Message();
		  msg.what=1; msg.obj=0; if (mListdata.size()>0) {
		  handler.sendMessage(msg); } }
		  }else{
			  	// Each clinic's "MenZname" and "Id" go into the parallel arrays; for example a
			  	// two-entry "Results" array gives two dialog items.
			  	JSONArray mArray =response.getJSONArray("Results");
				zhensuo=new String[mArray.length()];
				zhenzuoId=new String[mArray.length()];
				for (int i = 0; i < mArray.length(); i++) {
					zhensuo[i]=mArray.getJSONObject(i).getString("MenZname").toString();
					zhenzuoId[i]=mArray.getJSONObject(i).getString("Id").toString();
				}
				showZhensuo(zhensuo,zhenzuoId);
		    }
		  } catch (JSONException e) { e.printStackTrace(); }
		  // The progress dialog is closed after any success, including one whose JSON failed to
		  // parse.
		  closeDialog(); }
		  
		  @Override public void onFailure(int statusCode, Header[] headers,
		  String responseString, Throwable throwable) { super.onFailure(statusCode,
		  headers, responseString, throwable);
		  Toast.makeText(ActivityZhenSuoSelect.this, "对不起,请稍后重试", 500).show();
		  closeDialog(); }
		  
		  @Override public void onStart() { super.onStart(); }
		  
		  @Override public void onFinish() { super.onFinish(); } });
		 
	}
	/**
	 * pageNo counts from 1. getdataFlag 0 means the initial load, 1 the city list and 2 the clinic
	 * list.
	 */
	private int pageNo = 1,getdataFlag=0;
	/**
	 * Builds the URL from the mode and the page string, then issues the request. For example, mode
	 * 1 with cityId "12" and page "3" gives URL_menzhen_dizhi followed by "12&Page=3". Mode 2
	 * always sends KeShiID 1.
	 */
	public void getData(String page,int num) {
		String url = null;
		switch (num) {
		case 1:
			url=AllStaticMessage.URL_menzhen_dizhi+cityId+"&Page=" + page;					
			break;
		case 2:
			url=AllStaticMessage.URL_menzhen_keshi+MenId+"&KeShiID="+"1"+"&Page=" + page;					
			break;
		default:
			if (!TextUtils.isEmpty(cityId)) {
				url=AllStaticMessage.URL_menzhen_dizhi+cityId+"&Page=" + page;
			}else{
				url = AllStaticMessage.URL_menzhen_moren + page;
			}
			break;
		}
		// With no network a toast is shown, the dialog closes and no request is made.
		if (!MyTools.checkNetWorkStatus(this)) {
			Toast.makeText(this, "抱歉,您的网络无法使用", 500).show();
			closeDialog();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url,new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode,Header[] headers,byte[] bytesResponse) {
										try {
											// The body is decoded as text into a JSON object, and
											// "Status" is compared with the string "true".
											JSONObject response=new JSONObject(new String(bytesResponse));
											if (response.getString("Status").equals("true")) {
												JSONArray array = response.getJSONArray("Results");
												for (int i = 0; i < array.length(); i++) {
													mList_doctor.add(array.getJSONObject(i));
												}
												// The first page after a reset creates the adapter
												// over mList_doctor; later pages only notify it,
												// because the rows were appended to the shared list.
												if (mAdapter == null) {
													mAdapter = new HospitalAdapter(mList_doctor);
													mListView.setAdapter(mAdapter);
												} else {
													mAdapter.notifyDataSetChanged();
												}
											}else{
												// On a false status the visible rows are cleared, if
												// an adapter exists, and the server's "Results" text
												// is shown as a toast.
												if (mAdapter!=null) {
													if (mList_doctor != null) {
														mList_doctor.clear();
													}
													mAdapter.notifyDataSetChanged();
												}
												Toast.makeText(ActivityZhenSuoSelect.this, response.getString("Results").toString(), 500).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										closeDialog();
									}
									@Override
									public void onFailure(int statusCode,Header[] headers,byte[] bytesResponse,Throwable throwable) {
										closeDialog();
									}
									// onFinish follows both success and failure. It stamps the
									// last-update label and ends whichever refresh animation is
									// running.
									@Override
									public void onFinish() {
										super.onFinish();
										setLastUpdateTime();
										mRefreshScrollView.onPullDownRefreshComplete();
										mRefreshScrollView.onPullUpRefreshComplete();
									}
								});
		}
	}
	/**
	 * Formats the refresh label with a two-digit year and a 24-hour clock.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yy-MM-dd HH:mm");
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshScrollView.setLastUpdatedLabel(text);
	} 
	private String formatDateTime(long time) {
		// A zero time gives an empty label; setLastUpdateTime always passes the current clock,
		// which is nonzero.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Back first closes an open region panel and only leaves the screen when the panel is hidden;
	 * other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLayout_select.getVisibility()==View.VISIBLE) {
				mLayout_select.setVisibility(View.GONE);
			} else {
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration made with TasckActivity in onCreate.
		if (tasckActivity != null) {
			tasckActivity.exitFirstActivity(this);
			tasckActivity = null;
		}
	}
	/**
	 * 医院适配器
	 * 
	 */
	public class HospitalAdapter extends BaseAdapter {
		/**
		 * The same list object as the activity's mList_doctor, so activity-side changes show after
		 * notifyDataSetChanged.
		 */
		List<JSONObject> mList_doctor;
		DisplayImageOptions options;
		public HospitalAdapter(List<JSONObject> mList_doctor) {
			this.mList_doctor = mList_doctor;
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
		ItemLayout appItem;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row inflates its views once and stores them in the tag; a recycled row reads
			// them back from the tag.
			if (convertView == null) {
				View v = LayoutInflater.from(ActivityZhenSuoSelect.this).inflate(
						R.layout.item_myguanzhu_gridview, null);
				appItem = new ItemLayout();
				appItem.mText_name = (TextView) v
						.findViewById(R.id.item_myguanzhu_name);
				appItem.mText_zhiwei = (TextView) v
						.findViewById(R.id.item_myguanzhu_zhiwei);
				appItem.mText_yiyuan = (TextView) v
						.findViewById(R.id.item_myguanzhu_yiyuan);
				appItem.mText_shanchang = (TextView) v
						.findViewById(R.id.item_myguanzhu_shanchang);
				appItem.mText_chuzheng = (TextView) v
						.findViewById(R.id.item_myguanzhu_chuzheng);
				appItem.mImg_touxiang = (ImageView) v
						.findViewById(R.id.item_myguanzhu_touxiang);
				appItem.mImg_renzheng = (ImageView) v
						.findViewById(R.id.item_myguanzhu_renzheng);
				appItem.mBtn_tuwen = (Button) v
						.findViewById(R.id.item_myguanzhu_tuwen);
				appItem.mBtn_phone = (Button) v
						.findViewById(R.id.item_myguanzhu_dianhua);
				v.setTag(appItem);
				convertView = v;
			} else {
				appItem = (ItemLayout) convertView.getTag();
			}
			// If any field is missing, a JSONException skips the remaining setters, and those
			// views keep whatever a recycled row last showed.
			try {
				appItem.mText_name.setText(mList_doctor.get(position)
						.getString("Dname").toString());
				appItem.mText_zhiwei.setText(mList_doctor.get(position)
						.getString("NickName").toString());
				appItem.mText_yiyuan.setText(mList_doctor.get(position)
						.getString("MenZname").toString());
				String shanchang = mList_doctor.get(position)
						.getString("illness").toString();
				shanchang = MyTools.replace(shanchang);
				appItem.mText_shanchang.setText(shanchang);
				appItem.mText_chuzheng.setText("出诊"
						+ mList_doctor.get(position).getString("outtimes")
								.toString() + "次");
				appItem.mBtn_tuwen.setText("图文咨询"
						+ mList_doctor.get(position).getString("Imgcharge")
								.toString() + "元");
				appItem.mBtn_phone.setText("电话咨询"
						+ mList_doctor.get(position).getString("Telcharge")
								.toString() + "元");
				// State "1" shows the badge; INVISIBLE keeps its space, so the row layout does not
				// shift.
				if (mList_doctor.get(position).getString("State")
						.equals("1")) {
					appItem.mImg_renzheng.setVisibility(View.VISIBLE);
				} else {
					appItem.mImg_renzheng.setVisibility(View.INVISIBLE);
				}
				String ImgUrl = AllStaticMessage.URL_GBase+ mList_doctor.get(position).getString("Img").toString();
				ImageLoader.getInstance().displayImage(ImgUrl,
						appItem.mImg_touxiang, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The listener is set again on every bind, so a recycled row opens the detail screen
			// for its current position with that doctor's "Id" as the "id" extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mIntent =new Intent(ActivityZhenSuoSelect.this, ActivityYiShengDetail.class);
						mIntent.putExtra("id", mList_doctor.get(position).getString("Id").toString());
						startActivity(mIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}
	class ItemLayout {
		TextView mText_name, mText_zhiwei, mText_yiyuan, mText_shanchang,
				mText_chuzheng;
		ImageView mImg_touxiang, mImg_renzheng;
		Button mBtn_tuwen, mBtn_phone;
	}


	/** 大分类ListView适配器 */
	public class BigClassAdapter extends BaseAdapter {
		List<JSONObject> mList = new ArrayList<JSONObject>();
		/**
		 * Maps each province index to whether it is highlighted. getView unboxes this value, so a
		 * missing index would give null and throw NullPointerException; initDate must cover every
		 * index before the list draws.
		 */
		private HashMap<Integer, Boolean> isSelected;
		Handler handler;

		public BigClassAdapter(List<JSONObject> list, Handler handler) {
			this.mList = list;
			this.handler = handler;
			isSelected = new HashMap<Integer, Boolean>();
		}

		/**
		 * Marks every index unselected; callers then set one index to true, which keeps a single
		 * highlighted province.
		 */
		public void initDate(List<JSONObject> mArray) {
			for (int i = 0; i < mArray.size(); i++) {
				getIsSelected().put(i, false);
			}
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}


		bigitemLayout appItem;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				View v = LayoutInflater.from(ActivityZhenSuoSelect.this).inflate(
						R.layout.item_kemu, null);
				appItem = new bigitemLayout();
				appItem.mTextView = (TextView) v
						.findViewById(R.id.item_kemu_text);
				v.setTag(appItem);
				convertView = v;
			} else {
				appItem = (bigitemLayout) convertView.getTag();
			}
			try {
				appItem.mTextView.setText(mList.get(position)
						.getString("Province").toString());
				// The selected province gets the click background and tab colour, and the others
				// revert to white with normal text, since recycled rows carry old styling.
				if ((Boolean) getIsSelected().get(position)) {
					convertView.setBackgroundResource(R.drawable.click_bg);
					appItem.mTextView.setTextColor(getResources().getColor(
							R.color.tab_dibu));
				} else {
					convertView.setBackgroundResource(R.color.white);
					appItem.mTextView.setTextColor(getResources().getColor(
							R.color.text_color));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A new listener is bound for each position on every bind, which carries the current
			// list and handler.
			convertView.setOnClickListener(new itemBigclick(convertView,
					position, mList, handler));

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

	/* 大分类ListView点击事件 */
	class itemBigclick implements android.view.View.OnClickListener {
		View mBigitemLayout;
		int position;
		List<JSONObject> mList = new ArrayList<JSONObject>();
		Handler handler;
		String flag;

		public itemBigclick(View mBigitemLayout, int position,
				List<JSONObject> mList, Handler handler) {
			this.mBigitemLayout = mBigitemLayout;
			this.position = position;
			this.mList = mList;
			this.handler = handler;
			this.flag = flag;
		}

		/**
		 * Highlights only the clicked province, redraws the list, and posts message 1 with this
		 * position so the handler loads that province's cities.
		 */
		public void onClick(View view) {
			mBigAdapter.initDate(mList);
			mBigAdapter.getIsSelected().put(position, true);
			mBigAdapter.notifyDataSetChanged();
			Message msg = new Message();
			msg.what = 1;
			msg.obj = position;
			handler.sendMessage(msg);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Forwards the resume and pause to MobclickAgent so the analytics session follows the
		// screen's visibility.
		MobclickAgent.onResume(ActivityZhenSuoSelect.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(ActivityZhenSuoSelect.this);
	}
}
