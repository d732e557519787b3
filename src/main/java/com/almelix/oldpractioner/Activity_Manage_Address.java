/*
 * Shows the user's addresses in a pull-to-refresh list that is fetched from the server one page at
 * a time, and opens Activity_AddressSetup either for a tapped entry or for a new address. onStart
 * requests page 1. Pull-down resets to page 1 and pull-up asks for the next page. getAddressList
 * then replaces or extends the shared bean list that the adapter displays. Before the setup screen
 * starts, AllStaticMessage.add_address is set to "1" for a tapped entry or "2" for a new one.
 * onActivityResult inserts a newly added address at the top or passes RESULT_OK back to this
 * screen's caller.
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

import com.almelix.adapter.AddressListAdapter;
import com.almelix.bean.AddressListBean;
import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.My_ListView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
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
 */
public class Activity_Manage_Address   extends BaseActivity implements View.OnClickListener{

	/**
	 * Registered with TasckActivity on creation and unregistered in onDestroy.
	 */
	private TasckActivity tasckActivity;
	private TextView tv_address_manage_title,btn_add_addr;
	private ImageView iv_add_address,login_back;
	Intent intent;
	/**
	 * Rows shown by the list: page 1 replaces it, later pages are appended, and newly added
	 * addresses are inserted at index 0.
	 */
	List<AddressListBean> bean=new ArrayList<AddressListBean>();
	 AddressListAdapter addressListAdapter;
	 /**
	  * Two-digit year, month, day and 24-hour time, used for the last-updated label of the
	  * pull-to-refresh view.
	  */
	 private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
	 private ListView adddress_list;
	/**
	 * Page to request on the next pull-up; pull-down resets it to 1.
	 */
	private int pageNo=1;//页数
	PullToRefreshScrollView mRefreshScrollView;
    ScrollView mScrollView;
    
	 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr_mngmt);
		tasckActivity=new TasckActivity();
		tasckActivity.addFirstActivity(this);
		initData();
		findView();
	}
	
	List<JSONObject> mList = null;
	/**
	 * Binds the header views and hides the text add button in favour of the add icon; both the
	 * icon and the back image are handled by onClick.
	 */
	private void initData() 
	{
		intent=new Intent();
		mList = new ArrayList<JSONObject>();
		tasckActivity=new TasckActivity();
		tasckActivity.addFirstActivity(this);
		btn_add_addr=(TextView)findViewById(R.id.btn_add_addr);
		login_back=(ImageView)findViewById(R.id.login_back);
		tv_address_manage_title=(TextView)findViewById(R.id.tv_address_manage_title);
		iv_add_address=(ImageView)findViewById(R.id.iv_add_address);
		
		//管理地址头部界面处理.
		{
			btn_add_addr.setVisibility(View.GONE);
			iv_add_address.setVisibility(View.VISIBLE);
			iv_add_address.setOnClickListener(this);
			login_back.setOnClickListener(this);
			tv_address_manage_title.setText("地址管理");
		}
	}
	
	private void findView() 
	{
		// Sets up pull-to-refresh, places the address list inside the refreshable scroll view and
		// wires item taps.
		mRefreshScrollView=(PullToRefreshScrollView)findViewById(R.id.address_list_scroll);
		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() 
		{
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
            	// Clearing the rows and dropping the adapter means the page 1 response builds a
            	// fresh adapter over the new list.
            	pageNo=1;
            	if(bean!=null)
            	{
            		bean.clear();
            	}
            	if(addressListAdapter!=null)
            	{
            		addressListAdapter.notifyDataSetChanged();
            		addressListAdapter=null;
            	}
            	getAddressList(AllStaticMessage.mUser.getUid(), String.valueOf(pageNo));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
            	// The completion and the toast are posted after 400 ms whatever the request
            	// returns, and onFinish also closes the pull-up state when the request ends.
            	pageNo++;
            	getAddressList(AllStaticMessage.mUser.getUid(), String.valueOf(pageNo));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            mRefreshScrollView.onPullUpRefreshComplete();
							Toast.makeText(Activity_Manage_Address.this, "已经结束了哦", 500).show();
                    }
                }, 400);
            }
        });
        
        // Allows loading more rows both by pulling up and by scrolling to the end.
        mRefreshScrollView.setPullLoadEnabled(true);
        mRefreshScrollView.setScrollLoadEnabled(true);
        
        mScrollView = mRefreshScrollView.getRefreshableView();
        mScrollView.setVerticalScrollBarEnabled(false);
 
        // The list layout is inflated on its own and added as the scroll view's content, so the
        // whole list scrolls with the pull-to-refresh view.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_store_kind_list, null);
		adddress_list=(My_ListView)view.findViewById(R.id.shangcheng_list);
		adddress_list.setDividerHeight(0);
		mScrollView.addView(view);
        mScrollView.smoothScrollTo(0, 20);
        adddress_list.setFocusable(false);
		
		//具体内容的点击处理事件
		adddress_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// Add mode "1" and the tapped row's id go into AllStaticMessage, and the current
				// address, phone and contact go into extras; request code 1 makes onActivityResult
				// pass RESULT_OK on.
				intent=new Intent();
				AllStaticMessage.add_address="1";
				AllStaticMessage.add_list_id=bean.get(position).getId();
        		intent.putExtra("address", bean.get(position).getAddress());
        		intent.putExtra("phone", bean.get(position).getPhone());
        		intent.putExtra("people", bean.get(position).getContact());
        		intent.setClass(Activity_Manage_Address.this, Activity_AddressSetup.class);
        		startActivityForResult(intent, 1);
			}
		});
	}
    	
    /**
     * Requests one page for the stored user; a response needs Status "true" and a Results array,
     * otherwise the Results text is shown as a toast.
     */
    private void getAddressList(String uid,String page)
	{
		String url=AllStaticMessage.URL_get_address_list+"&uid="+AllStaticMessage.mUser.getUid()+"&page="+page;
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("123", url.toString()+"~~~~~~~~~~~~~~~~~~URL_get_address_listurl.toString()");
				 try 
				 {
					if(response!=null)
					{
						if(response.getString("Status").equals("true"))
						{
							// The Results array is turned back into text and parsed element by
							// element by getListFromJSON.
							String json=response.getJSONArray("Results").toString();
											//此处是返回的一个json形式的数据处理
											// page 1 replaces the list, a later page is appended
											if (page.equals("1")) {
												bean=getListFromJSON(AddressListBean.class,json);
											} else {
												bean.addAll(getListFromJSON(AddressListBean.class,json));
											}
											Log.d("123", bean.size()+" 管理 bena......................");
											// The adapter is created on the first successful
											// response, or on the first one after a pull-down has
											// set it to null.
											if(addressListAdapter==null)
											{
												addressListAdapter=new AddressListAdapter(Activity_Manage_Address.this, bean);
												adddress_list.setAdapter(addressListAdapter);
											}
											else
											{
												// After page 1 bean points to a new list object, so
												// the existing adapter must be handed it before
												// being notified.
												addressListAdapter.bean=(bean);
												addressListAdapter.notifyDataSetChanged();
											}
										}
										else 
										{
											Toast.makeText(Activity_Manage_Address.this, response.getString("Results"), 500).show();
										}
									}
								} 
								catch (JSONException e) 
								{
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
				// onFinish runs after success and after failure, so both refresh indicators are
				// closed and the label is updated in either case.
				setLastUpdateTime();
				mRefreshScrollView.onPullDownRefreshComplete();
                mRefreshScrollView.onPullUpRefreshComplete();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(Activity_Manage_Address.this, "对不起,请稍后重试", 500).show();
			}
		});
	}
    
    /**
	 * 格式化时间
	 */
	private String formatDateTime(long time) 
	{
		// A time of 0 yields an empty label instead of an epoch date.
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}


	private void setLastUpdateTime() 
	{
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshScrollView.setLastUpdatedLabel(text);	
	}
	
	
	
	@Override
	public void onClick(View v) 
	{
		// Back finishes the screen; the add icon sets add mode "2" and starts the setup screen
		// with request code 0, whose result is handled in onActivityResult.
		switch (v.getId()) 
		{
		case R.id.login_back:
			{
				finish();
				break;
			}
		case R.id.iv_add_address:
		{
			{
				AllStaticMessage.add_address="2";
				intent=new Intent(Activity_Manage_Address.this,Activity_AddressSetup.class);
				startActivityForResult(intent, 0);
			}
			break;
		}
		default:
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T> List<T> getListFromJSON(Class<T> t, String json) {
		Gson gson = new Gson();
		List<T> lst = new ArrayList<T>();
		try {
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(json).getAsJsonArray();
			for (JsonElement obj : array) {
				T entity = gson.fromJson(obj, t);
				lst.add(entity);
			}
		} catch (Exception e) {
			Log.e("==", e.getMessage());
		}
		return lst;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset stop a second call from unregistering again.
		if (tasckActivity!=null) {
			tasckActivity.exitFirstActivity(this);
			tasckActivity=null;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK returns change anything; a cancelled setup screen leaves the list
		// untouched.
		if(resultCode==RESULT_OK)
		{
			switch (requestCode) 
			{
			case 0:
				{if (data!=null){
						// The new address comes from the "add", "pho" and "peo" extras and is
						// shown at the top without a refetch; no id is set on it here.
						AddressListBean b=new AddressListBean();
						String add=data.getExtras().getString("add");
						String pho=data.getExtras().getString("pho");
						String peo=data.getExtras().getString("peo");
						b.setAddress(add);
						b.setPhone(pho);
						b.setContact(peo);
						bean.add(0, b);
					}
					if (addressListAdapter!=null) {
						addressListAdapter.notifyDataSetChanged();
					}
					break;
				}
			case 1:
				{
					// A return from editing a tapped entry passes RESULT_OK on to this screen's
					// own caller without finishing.
					setResult(RESULT_OK);
					break;
				}
			default:
				break;
			}
		}
	}
	
	
	  @Override
		protected void onStart() {
			super.onStart();
			// onStart runs on first display and again each time the screen becomes visible, for
			// example after returning from the setup screen, so page 1 is fetched again and
			// replaces the rows.
			getAddressList(AllStaticMessage.mUser.getUid(), "1");
		}
}
