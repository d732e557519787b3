/*
 * Shows the signed-in user's addresses in a pull-to-refresh scroll view and returns the tapped one
 * to the caller. Page 1 is loaded each time the screen starts. Pulling down clears the list and
 * reloads page 1, and pulling up asks for the next page. getAddressList either replaces bean or
 * appends to it and then rebinds the adapter. Tapping a row sends that address id to the
 * default-address URL, stores it in AllStaticMessage.position and finishes with the address fields
 * as the result. The add button opens Activity_Manage_Address for a result, and a RESULT_OK from
 * it is passed on as this screen's result.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.adapter.AddressListMangerAdapter;
import com.almelix.bean.AddressListBean;
import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.tools.MyTools;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.My_ListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理
 * 
 */
public class Activity_AddrMngmt extends BaseActivity implements View.OnClickListener {

	AddressListMangerAdapter addressListAdapter;
	private ListView adddress_list;
	PullToRefreshScrollView mRefreshScrollView;
	ScrollView mScrollView;
	/**
	 * Rows on screen, in adapter order; page 1 replaces the list object and later pages are
	 * appended to it.
	 */
	List<AddressListBean> bean = new ArrayList<AddressListBean>();
	Intent intent;
	private TextView btn_add_addr, tv_address_list_title;
	private ImageView login_back;
	/**
	 * Used only for the "last updated" label of the pull-to-refresh view.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
	private TasckActivity tasckActivity;
	/**
	 * Current page number starting at 1; pull-down resets it and pull-up increments it before each
	 * request.
	 */
	private int pageNo = 1; // 页码
 
	List<JSONObject> mList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr_mngmt);
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
		initData();
		findView();
	}

	/**
	 * 初始化
	 */
	private void initData() {
		intent = new Intent();
		mList = new ArrayList<JSONObject>();
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
		btn_add_addr = (TextView) findViewById(R.id.btn_add_addr);
		btn_add_addr.setOnClickListener(this);

		login_back = (ImageView) findViewById(R.id.login_back);
		login_back.setOnClickListener(this);
	}

	/**
	 * 初始化下拉刷新的地址列表
	 */
	private void findView() {
		Log.d("123", "findView~~~~~~~~~~~~~~");
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.address_list_scroll);
		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Clears the rows and drops the adapter so the page-1 reply builds a fresh adapter
				// over the new list.
				pageNo = 1;
				if (null != bean)
					bean.clear();
				if (null != addressListAdapter) {
					addressListAdapter.notifyDataSetChanged();
					addressListAdapter = null;
				}
				getAddressList(AllStaticMessage.mUser.getUid(), pageNo + "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pageNo += 1;
				getAddressList(AllStaticMessage.mUser.getUid(), pageNo + "");
				// The pull-up indicator is stopped and the "已经结束了哦" toast shown after a fixed 400
				// ms, whether or not the page request has replied.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mRefreshScrollView.onPullUpRefreshComplete();
						Toast.makeText(Activity_AddrMngmt.this, "已经结束了哦", 500).show();
					}
				}, 400);
			}
		});

		mRefreshScrollView.setPullLoadEnabled(true);
		mRefreshScrollView.setScrollLoadEnabled(true);
		mScrollView = mRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);

		// The list is inflated from another layout and placed inside the scroll view, so the whole
		// list scrolls with the pull-to-refresh view.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_store_kind_list, null);
		adddress_list = (My_ListView) view.findViewById(R.id.shangcheng_list);
		adddress_list.setDividerHeight(0);
		mScrollView.addView(view);

		// 标题栏置顶
		mScrollView.smoothScrollTo(0, 20);
		adddress_list.setFocusable(false);

		adddress_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes bean directly, which holds because the adapter was built over
				// the same list.
				AllStaticMessage.position = bean.get(position).getId();                     
				// the chosen address becomes the default one
				HttpUtil.get(AllStaticMessage.URL_get_default_address + "&uid=" + AllStaticMessage.mUser.getUid() + "&Id="
						+ AllStaticMessage.position, Activity_AddrMngmt.this, null, new JsonHttpResponseHandler());
				// Shows the tapped row's check mark just before the screen finishes.
				ImageView tv_address_list_selete = (ImageView) view.findViewById(R.id.iv_address_list_selete);
				tv_address_list_selete.setVisibility(View.VISIBLE);
				intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("address", bean.get(position).getAddress());
				bundle.putString("phone", bean.get(position).getPhone());
				bundle.putString("people", bean.get(position).getContact());
				// Carries id and postage along with the text fields so the caller receives the
				// whole chosen address.
				bundle.putInt("id", bean.get(position).getId());
				bundle.putDouble("postage", bean.get(position).getPostage());  // 邮费
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				Activity_AddrMngmt.this.finish();
			}
		});
	}

	/**
	 * 从网络加载地址管理
	 * 
	 * @param uid
	 */
	private void getAddressList(String uid, String page) {

		// The request always uses the current user's id from AllStaticMessage together with the
		// requested page.
		String url = AllStaticMessage.URL_get_address_list + "&uid=" + AllStaticMessage.mUser.getUid() + "&page=" + page;// 链接地址
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("123", url.toString() + "~~~~~~~~~~~~~~~~~~URL_get_address_listurl.toString()");
				if (null != response) {
					try {
						if (response.getString("Status").equals("true")) {
							String str = response.getJSONArray("Results").toString();
							// Page 1 replaces the whole list; a later page is appended to it.
							if (page.equals("1")) {
								bean = MyTools.getListFromJSON(AddressListBean.class, str);
							} else {
								bean.addAll(MyTools.getListFromJSON(AddressListBean.class, str));
							}
							Log.d("123", bean.size() + "列表 bena......................");
							Log.d("123", str + "str......................");
							if (null == addressListAdapter) {
								addressListAdapter = new AddressListMangerAdapter(Activity_AddrMngmt.this,
										bean);
								adddress_list.setAdapter(addressListAdapter);
							} else {
								// The adapter is pointed at the current list because page 1
								// replaces bean with a new object.
								addressListAdapter.bean = bean;
								addressListAdapter.notifyDataSetChanged();
							}
						} else {
							// On a non-true Status, Results is shown as the error text, so it must
							// be a string in that case.
							Toast.makeText(Activity_AddrMngmt.this, response.getString("Results"), 500).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();

				// onFinish runs after both success and failure, so both refresh indicators are
				// always stopped and the label is updated.
				setLastUpdateTime();
				mRefreshScrollView.onPullDownRefreshComplete();
				mRefreshScrollView.onPullUpRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(Activity_AddrMngmt.this, "对不起,请稍后重试", 500).show();
			}
		});
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; any other time is formatted as yy-MM-dd HH:mm.
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshScrollView.setLastUpdatedLabel(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			Activity_AddrMngmt.this.finish();
			break;
		case R.id.btn_add_addr:
			intent = new Intent(Activity_AddrMngmt.this, Activity_Manage_Address.class);
			// Request code 1 is sent, but onActivityResult checks only the result code.
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is passed on without data and the screen stays open, so the caller only
		// learns that an address was added.
		if (resultCode == RESULT_OK)
			setResult(RESULT_OK);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != tasckActivity) {
			tasckActivity.exitFirstActivity(this);
			tasckActivity = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including the return from the add screen, so a newly added address
		// appears in the list.
		getAddressList(AllStaticMessage.mUser.getUid(), "1");
	}

}
