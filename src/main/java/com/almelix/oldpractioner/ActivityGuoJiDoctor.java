/*
 * Shows a paged list of doctors for one region, loaded as JSON over HTTP into a list inside a
 * pull-to-refresh scroll view. onCreate opens a loading dialog and requests page 1 of region "1".
 * When that first request finishes, getProvince fetches the region names and ids that the region
 * picker uses. Pulling down or picking a region clears the shared list and drops the adapter, so
 * the next success builds a fresh adapter; pulling up requests the next page and appends to the
 * list. Tapping a row opens OldDoctorDetailActivity with that row's Id and Pid.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class ActivityGuoJiDoctor extends BaseActivity {
	
	private My_ListView mListView;
	private Button mBtn_province;
	PullToRefreshScrollView mRefreshScrollView;
	/**
	 * Formats the last-update label as two-digit year, month, day, hour and minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
	
	/**
	 * province and proId are parallel arrays: the region name at index i in the picker has its id
	 * at proId[i]. Both stay null until getProvince succeeds.
	 */
	private String [] province;
	private String [] proId;
	
	/**
	 * The adapter holds this same list reference, so appending here and calling
	 * notifyDataSetChanged refreshes the rows.
	 */
	private List<JSONObject> mList;
	private HospitalAdapter mAdapter;
	/**
	 * pageNo is 1-based. It is raised before a pull-up request and lowered again when that request
	 * fails.
	 */
	private int pageNo = 1;

	private Intent mIntent;
	JSONArray array;
	/**
	 * -1 means no region is checked yet; after a pick, the picker opens with the last chosen index
	 * preselected.
	 */
	private int themeCheckedId2 = -1;
	/**
	 * Stays true until the first page request finishes. While it is true, a successful load leaves
	 * the loading dialog open so that getProvince can close it.
	 */
	private boolean first = true;
	private String provinceId = "1";
	
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guoji_yisheng);
		
		showDialog(this, "");
		mList = new ArrayList<JSONObject>();
		findView();
		getData(String.valueOf(pageNo), provinceId);
	}
	
	private void findView(){
		mBtn_province = (Button) findViewById(R.id.guoji_search);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.guoji_scroll);
		mRefreshScrollView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// The list is cleared and notifyDataSetChanged is called before the adapter is
				// nulled, so the visible rows empty at once. A null adapter makes the next success
				// create and attach a new one.
				pageNo = 1;
				if(mList != null){
					mList.clear();
				}
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
					mAdapter = null;
				}
				getData(String.valueOf(pageNo), provinceId);
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				
				// If this request fails, the failure handlers undo the increment.
				pageNo++;
				getData(String.valueOf(pageNo), provinceId);
			}
		});
		mRefreshScrollView.setPullLoadEnabled(true);
		mRefreshScrollView.setScrollLoadEnabled(true);
		ScrollView mScrollView = mRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		View view = LayoutInflater.from(this).inflate(
				R.layout.refresh_mylistview, null);
		mListView = (My_ListView) view
				.findViewById(R.id.guoji_listview);
		mScrollView.addView(view);
		mScrollView.smoothScrollTo(0, 20);
	}
	

	public void doclick(View view){
		
		
		switch (view.getId()) {
		case R.id.guoji_back:
			finish();
			break;
		case R.id.guoji_search:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The items are the region names from getProvince, and the previously chosen index is
			// preselected.
			builder.setSingleChoiceItems(province, themeCheckedId2, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					
					themeCheckedId2 = which;
					// which is the tapped item's index, 0 or greater, so any pick restarts from
					// page 1 of the new region.
					if(themeCheckedId2 > -1)
					{
						mBtn_province.setText(province[themeCheckedId2]);
						showDialog(ActivityGuoJiDoctor.this, "");
						pageNo = 1;
						if(mList != null){
							mList.clear();
						}
						if(mAdapter != null){
							mAdapter.notifyDataSetChanged();
							mAdapter = null;
						}
						provinceId = proId[themeCheckedId2];
						getData(String.valueOf(pageNo), provinceId);
						
					}
					// The dialog is dismissed after every click, whether or not a region was
					// applied.
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			
			break;

		default:
			break;
		}
	}
	
	
	
	
	public void getData(String mPageNo, String province) {
		
		// The page number is appended to the base URL, then the region. For example, page 2 of
		// region "1" gives base + "2&region=1".
		String url = AllStaticMessage.URL_guojiaji_laozy + mPageNo + "&region=" + province;
		HttpUtil.get(url, this, returnDialog(),
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode,
							Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						// the failed page is asked for again by the next pull
						pageNo--;
						closeDialog();

					}

					// Handles a failure whose body is not JSON, with the same page rollback and
					// dialog close as the JSON variant.
					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						super.onFailure(statusCode, headers,
								responseString, throwable);
						pageNo--;
						closeDialog();

					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						
						try {
							// Only a Status string equal to "true" appends results, in server
							// order. Any other status leaves the list unchanged.
							if (response.getString("Status").equals("true")) {
								JSONArray array = response
										.getJSONArray("Results");
								for (int i = 0; i < array.length(); i++) {
									mList.add(array.getJSONObject(i));
								}
								// The adapter is null on the first load and after a reset.
								// Otherwise the new rows are already in the shared list and only
								// need a notify.
								if (mAdapter == null) {
									mAdapter = new HospitalAdapter(
											mList);
									mListView.setAdapter(mAdapter);
								} else {
									mAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// On the first load the dialog stays open, because getProvince is started
						// from onFinish and closes it there.
						if(!first){
							closeDialog();
						}
					}

					

					@Override
					public void onFinish() {
						
						super.onFinish();
						setLastUpdateTime();
						mRefreshScrollView.onPullDownRefreshComplete();
						mRefreshScrollView.onPullUpRefreshComplete();
						// first flips only once, so the region list is requested a single time,
						// after the first page request ends, whether it succeeded or failed.
						if(first){
							
							first = false;
							getProvince();
							
						}
					}
				});
	}
	
	public void getProvince(){
		String url = AllStaticMessage.URL_province;
		HttpUtil.get(url, this, returnDialog(),
				new JsonHttpResponseHandler() {
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						
						closeDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						closeDialog();
					}
					
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						
						try{
							if (response.getString("Status").equals("true")) {
								array = response
										.getJSONArray("Results");
								// Both arrays are sized to the result count and filled from the
								// same object at each index, which keeps names and ids aligned. If
								// Status is not "true", the previous arrays are kept.
								province = new String[array.length()];
								proId = new String[array.length()];
								for(int i = 0; i < array.length(); i++){
									
									province[i] = array.getJSONObject(i).getString("ProName").toString();
									proId[i] = array.getJSONObject(i).getString("Id").toString();
								}
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Closes the loading dialog opened in onCreate, or the one kept open by
						// the first page load.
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
	
	/** 更新刷新时间 **/
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshScrollView.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty label; any other time is formatted with mDateFormat.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	
	/**
	 * Umeng analytics session tracking, paired with onPause below.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Backs the list rows with JSON objects. getItem returns null and every id is 0, so rows are
	 * reached only by position.
	 */
	public class HospitalAdapter extends BaseAdapter{
		
		ItemLayout appItem;
		List<JSONObject> mListDate = new ArrayList<JSONObject>();
		DisplayImageOptions options;



		public HospitalAdapter(List<JSONObject> mList) {
			
			// This stores the caller's list reference, not a copy, so the activity's appends and
			// clears show up here.
			mListDate = mList;
			options = MyTools.createOptions(R.drawable.icon);
			
		}

		public int getCount() {
			return mListDate.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Uses the view-holder pattern: a row layout is inflated and tagged on first use, and the
		 * tag is reused when the view is recycled. If a key is missing, the JSONException skips
		 * the remaining fields of that row.
		 */
		public View getView(final int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				View v = LayoutInflater.from(ActivityGuoJiDoctor.this)
						.inflate(R.layout.item_guoji_list, null);
				appItem = new ItemLayout();
				appItem.mImg = (ImageView) v
						.findViewById(R.id.item_guoji_img);
				appItem.mText_name = (TextView) v
						.findViewById(R.id.item_guoji_name);
				appItem.mText_nick = (TextView) v.findViewById(R.id.item_guoji_nick);
				appItem.mText_shanchang = (TextView) v
						.findViewById(R.id.item_guoji_shanchang);
				
				v.setTag(appItem);
				convertView = v;
			} else {
				appItem = (ItemLayout) convertView.getTag();
			}
			try{
				// The image URL is URL_GBase with the row's Img value appended.
				String ImgUrl = AllStaticMessage.URL_GBase + mListDate.get(position).getString("Img").toString();
				
				ImageLoader.getInstance().displayImage(ImgUrl,appItem.mImg,options);
				appItem.mText_name.setText(mListDate.get(position).getString("name").toString());
				appItem.mText_nick.setText(mListDate.get(position).getString("NickName").toString());
				String shanchang = mListDate.get(position).getString("TRIM(illness)").toString();
				shanchang = MyTools.replace(shanchang);
				appItem.mText_shanchang.setText(shanchang);
				
			}catch(JSONException e) {
				e.printStackTrace();
			}
			
			// The listener is set again on every bind, so a recycled view opens the doctor at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					try{
					mIntent = new Intent(ActivityGuoJiDoctor.this,
							OldDoctorDetailActivity.class);
					mIntent.putExtra("Id", mListDate.get(position).getString("Id").toString());
					mIntent.putExtra("Pid", mListDate.get(position).getString("Pid").toString());
					// flag is passed as the string "true", not as a boolean extra.
					mIntent.putExtra("flag", "true");
					startActivity(mIntent);
					}catch(JSONException e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Caches the image and the three text views of one row, so a recycled view skips findViewById.
	 */
	class ItemLayout {
		ImageView mImg;
		TextView mText_name,mText_nick,mText_shanchang;
	}
}
