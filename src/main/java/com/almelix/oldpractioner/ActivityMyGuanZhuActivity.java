/*
 * Shows, in a grid inside a pull-to-refresh scroll view, the JSON records the server returns page
 * by page for the current user's uid. Each response page is appended to mList_doctor, and the
 * adapter reads that same list object. Pulling down clears it and reloads page 1, and pulling up
 * requests the next page. Tapping a row opens ChaxiangqingActivity and sets refresh, so onResume
 * reloads from page 1. A scan result whose value matches no loaded DoctorID is sent to
 * URL_Isguanzhu, and on success a pull-down refresh is started.
 */
package com.almelix.oldpractioner;

import android.app.Activity;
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
import android.widget.Toast;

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
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyGuanZhuActivity extends BaseActivity {
	/**
	 * Used only by formatDateTime for the refresh header label, giving a two-digit year, then the
	 * date and a 24-hour time.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");

	PullToRefreshScrollView mRefreshScrollView;

	/**
	 * Rows from all loaded pages in arrival order. GuanZhuAdapter holds this same list, so a
	 * change here shows in the grid after notifyDataSetChanged.
	 */
	private List<JSONObject> mList_doctor;

	private My_GridView mGridView;

	private GuanZhuAdapter mAdapter;

	private Intent mIntent;

	/**
	 * One-based page number sent as the page parameter. It is reset to 1 on pull-down and on a
	 * resume reload, and increased by one on pull-up.
	 */
	private int pageNo = 1;

	/**
	 * Set when a row is tapped, so that coming back to this screen reloads the list from page 1.
	 */
	private boolean refresh = false;

	private TasckActivity tasckActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_guanzhu_yisheng);
		mList_doctor = new ArrayList<JSONObject>();

		findView();
		// The list is created before this call because onSuccess appends to it.
		getData("1");
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
	}

	private void findView() {
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.my_guanzhu_scroll);
		mRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Clearing the shared list and notifying empties the grid at once.
						// Dropping the adapter makes the next successful response build a new one
						// and call setAdapter.
						if (mList_doctor != null) {
							mList_doctor.clear();
						}

						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
							mAdapter = null;
						}
						pageNo = 1;
						getData(String.valueOf(pageNo));
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The counter is advanced before the request, so a pull-up while page 2 is
						// shown asks for page 3.
						pageNo++;
						getData(String.valueOf(pageNo));
					}
				});
		// 设置可以下拉和上拉刷新
		mRefreshScrollView.setPullLoadEnabled(true);
		mRefreshScrollView.setScrollLoadEnabled(true);
		ScrollView mScrollView = mRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		// The grid is inflated on its own and added as the scroll view's single child, which is
		// the one direct child a ScrollView accepts.
		View view = LayoutInflater.from(this).inflate(R.layout.refresh_mygridview, null);
		mGridView = (My_GridView) view.findViewById(R.id.hospital_gridview);
		mScrollView.addView(view);
		// 平滑滚动到 (0, 20)
		mScrollView.smoothScrollTo(0, 20);
	}

	/**
	 * Builds URL_person_guanzhu + uid + "&page=" + page; for page "2" the URL ends "&page=2".
	 * Results are always appended, so callers that want a fresh list clear mList_doctor first.
	 */
	public void getData(String page) {
		StringBuilder mBuilder = new StringBuilder(
				AllStaticMessage.URL_person_guanzhu);
		mBuilder.append(AllStaticMessage.mUser.getUid());
		mBuilder.append("&page=");
		mBuilder.append(page);
		String url = mBuilder.toString();

		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(ActivityMyGuanZhuActivity.this,
						"连接服务器失败,请稍后重试", 500).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Rows are taken only when Status is the exact string "true"; any other value
					// shows the no-data toast and leaves the list as it is.
					if (response.getString("Status").equals("true")) {
						JSONArray array = response.getJSONArray("Results");
						for (int i = 0; i < array.length(); i++) {
							mList_doctor.add(array.getJSONObject(i));
						}

						// mAdapter is null on the first load and after any reset, so the grid gets
						// a new adapter; otherwise the existing one is told the list grew.
						if (mAdapter == null) {
							mAdapter = new GuanZhuAdapter(mList_doctor);
							mGridView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}else{
						Toast.makeText(ActivityMyGuanZhuActivity.this, "暂无数据", 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				setLastUpdateTime();
				mRefreshScrollView.onPullDownRefreshComplete();
				mRefreshScrollView.onPullUpRefreshComplete();
			}
		});

	}

	public class GuanZhuAdapter extends BaseAdapter {
		ItemLayout appItem;
		List<JSONObject> mList_doctor;
		DisplayImageOptions options;

		public GuanZhuAdapter(List<JSONObject> mList_doctor) {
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates and caches the row's child views in an ItemLayout tag only when no recycled
			// view is passed in.
			if (convertView == null) {
				View v = LayoutInflater.from(ActivityMyGuanZhuActivity.this)
						.inflate(R.layout.chalist, null);
				appItem = new ItemLayout();
				appItem.mText_name = (TextView) v
						.findViewById(R.id.item_myguanzhu_name);
				appItem.mText_zhiwei = (TextView) v
						.findViewById(R.id.item_myguanzhu_zhiwei);
				appItem.mText_yiyuan = (TextView) v
						.findViewById(R.id.item_myguanzhu_yiyuan);
				appItem.mText_shanchang = (TextView) v
						.findViewById(R.id.item_myguanzhu_shanchang);
				appItem.mImg_touxiang = (ImageView) v
						.findViewById(R.id.item_myguanzhu_touxiang);

				v.setTag(appItem);
				convertView = v;
			} else {
				appItem = (ItemLayout) convertView.getTag();
			}

			// A missing key throws at that field, which stops filling the rest of the row; the
			// exception is only printed.
			try {
				appItem.mText_name.setText(mList_doctor.get(position)
						.getString("Dname").toString());
				appItem.mText_zhiwei.setText(mList_doctor.get(position)
						.getString("NickName").toString());
				appItem.mText_yiyuan.setText(mList_doctor.get(position)
						.getString("Hname").toString());
				
				// The illness text passes through MyTools.replace before it is shown.
				String shanchang = mList_doctor.get(position).getString("illness").toString();
				shanchang=MyTools.replace(shanchang);
				appItem.mText_shanchang.setText(shanchang);

				// The image address is URL_GBase followed directly by the record's Img value.
				String ImgUrl = new StringBuilder(AllStaticMessage.URL_GBase)
						.append(mList_doctor.get(position).getString("Img")
								.toString()).toString();
				ImageLoader.getInstance().displayImage(ImgUrl,
						appItem.mImg_touxiang, options);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A new listener is set on every bind, so the position it holds is the row this view
			// now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						mIntent = new Intent(ActivityMyGuanZhuActivity.this,
								ChaxiangqingActivity.class);
						mIntent.putExtra("id", mList_doctor.get(position)
								.getString("Id"));
						mIntent.putExtra("DoctorId", mList_doctor.get(position)
								.getString("DoctorID"));
						// Marks the list for reloading when this activity resumes after the detail
						// screen.
						refresh = true;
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
	 * Holder for one row's views; getView assigns only the name, zhiwei, yiyuan, shanchang and
	 * touxiang fields.
	 */
	class ItemLayout {
		TextView mText_name;
		TextView mText_zhiwei;
		TextView mText_yiyuan;
		Button mBtn_phone;
		ImageView mImg_renzheng;
		ImageView mImg_touxiang;
		TextView mText_shanchang;
		TextView mText_chuzheng;
		Button mBtn_tuwen;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Uses the same reset steps as a pull-down refresh: clear, notify, drop the adapter, then
		// load page 1.
		if (refresh) {
			if (mList_doctor != null) {
				mList_doctor.clear();
			}

			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				mAdapter = null;
			}
			pageNo = 1;
			getData(String.valueOf(pageNo));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void doclick(View view) {
		// Back closes the screen; saoma opens the capture screen with request code 1, which
		// onActivityResult handles.
		switch (view.getId()) {
		case R.id.my_guanzhu_back:
			finish();
			break;
		case R.id.my_guanzhu_saoma:
			mIntent = new Intent(this, MipcaActivityCapture.class);
			startActivityForResult(mIntent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					// 处理扫描结果
					Bundle bundle = data.getExtras();
					// The scanned value is treated as a DoctorID and compared with the loaded
					// rows.
					String value = bundle.getString("value");
					// 检测是否登录，未登录需要转到登录页面先登录
					if (AllStaticMessage.loginFlag == false) {

						mIntent = new Intent(this, LoginActivity.class);
						startActivityForResult(mIntent, 1);
					} else {
						// 检测医生是否已经存在关注列表中
						if (isExist(value)) {
							guanzhu(value);
						} else {
							Toast.makeText(this, "您已经关注该医生!", 500).show();
						}
					}

				}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * 判断要关注的医生是否存在关注列表中
	 * 
	 * @param doctid
	 *            要检验的医生id
	 * @return 不存在返回true、存在返回false
	 */
	private boolean isExist(String doctid) {
		// Starts as true, so a null or empty list counts as not present.
		boolean flag = true;
		if (mList_doctor != null) {
			for (int i = 0; i < mList_doctor.size(); i++) {
				try {
					String doctorId = mList_doctor.get(i)
							.getString("DoctorID");
					if (doctid.equals(doctorId)) {
						flag = false;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A row without DoctorID makes the whole check return false, as if the id were
					// already in the list.
					return false;
				}
			}
			return flag;
		} else {
			return flag;
		}

	}

	/**
	 * 关注医生
	 * 
	 * @param doctid
	 *            要关注的医生id
	 */
	public void guanzhu(String doctid) {
		StringBuilder mBuilder = new StringBuilder(
				AllStaticMessage.URL_Isguanzhu);
		// Builds URL_Isguanzhu + uid + "&Did=" + the scanned id.
		mBuilder.append(AllStaticMessage.mUser.getUid());
		mBuilder.append("&Did=");
		mBuilder.append(doctid);
		String url = mBuilder.toString();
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
					if (response.getString("Status").equals("true")) {
						Toast.makeText(ActivityMyGuanZhuActivity.this, "关注成功", 500)
								.show();
						// Asks the scroll view to run its pull-down refresh, so the list reloads
						// from page 1.
						mRefreshScrollView.doPullRefreshing(true, 1000);
					}
					// Set after any parsed response, whatever its Status, and followed by a toast
					// of the server's Results text.
					AllStaticMessage.personRefresh = true;
					Toast.makeText(ActivityMyGuanZhuActivity.this, response.getString("Results"), 500).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both the normal and the JSONException path.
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
				Toast.makeText(ActivityMyGuanZhuActivity.this, "对不起,请稍后重试", 500)
						.show();
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// JSON error bodies are routed to the String overload, so both failure kinds show
				// the same toast and close the dialog.
				onFailure(statusCode, headers, (String) null, throwable);
			}
		});

	}

	/**
	 * 设置刷新头中的上次更新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshScrollView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero timestamp gives an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addFirstActivity registration from onCreate and drops the reference, so a
		// repeated call does nothing.
		if (tasckActivity != null) {
			tasckActivity.exitFirstActivity(this);
			tasckActivity = null;
		}
	}
}
