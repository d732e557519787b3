/*
 * Shows a paged product list for the category in AllStaticMessage.categry_code and a cart badge,
 * loading each page as JSON through HttpUtil into one shared list that the inner adapter renders.
 * onCreate binds the views and requests page 1. Pull-down clears the list, drops the adapter and
 * reloads page 1, while pull-up bumps pageNo and appends the next page. onStart recounts the badge
 * from Cart.theCart each time the screen returns. The cart icon goes to login when loginFlag is
 * false, and onActivityResult opens the cart once login returns RESULT_OK for request code 1.
 */
package com.almelix.oldpractioner;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.Cart;
import com.almelix.bean.CartItem;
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类别的商品列表页
 */
public class Activity_ProductList extends BaseActivity implements
		OnClickListener {
	private TextView tv_title;
	private ImageView tv_car;
	private Dialog dialog;
	private MyListAdapter mAdapter;


	/**
	 * Registered once in onCreate through addFirstActivity; nothing else in this class reads it.
	 */
	private TasckActivity tasckActivity;

	private TextView tv_product_list_number;

	
	/**
	 * Shared between onClick and onActivityResult; getData creates an empty Intent so that
	 * onClick's setClass has an object to work on.
	 */
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		
		tasckActivity=new TasckActivity();
		tasckActivity.addFirstActivity(this);
		
		// Must exist before first_tuijian runs, because onSuccess appends to mList with no null
		// check; this replaces the null set by the field initializer further down.
		mList=new ArrayList<JSONObject>();
		
		tv_product_list_number=(TextView) findViewById(R.id.tv_product_list_number);

		// findView has to run before the first request so that mListView and mRefreshScrollView
		// exist when the response callbacks touch them.
		getData();
		findView();
		first_tuijian(AllStaticMessage.categry_code,"1");
		
		Log.d("123", AllStaticMessage.categry_code.toString() + "code```````````````");
		
	}
	

	
	@Override
	protected void onStart() {
		super.onStart();
		// Sums buy_count over all cart items: counts 3 and 2 show "5", a total of 120 shows "99+",
		// and a total of 0 hides the badge.
		int totalBuynum=0;
		if(Cart.theCart.items.size()!=0){
			for (CartItem aa:Cart.theCart.items) {
				totalBuynum = totalBuynum+aa.buy_count;
			}
		}
		
		if(totalBuynum>0){
			tv_product_list_number.setVisibility(View.VISIBLE);
		}else{
			tv_product_list_number.setVisibility(View.GONE);
		}
		String str_totalBuynum = totalBuynum+"";
		if(totalBuynum>99){
			str_totalBuynum="99+";
		}
		tv_product_list_number.setText(str_totalBuynum);
	}

	/**
	 * Binds the title and cart icon and maps MyTools.tag "01" through "07" to a fixed title; any
	 * other tag keeps the layout's default title text.
	 */
	private void getData() {
		intent=new Intent();
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_car=(ImageView)findViewById(R.id.categroy_list_cart);
		tv_car.setOnClickListener(this);
		
		if("01".equals(MyTools.tag)){
			tv_title.setText("女性调理");
		}else if("02".equals(MyTools.tag)){
			tv_title.setText("美容养颜");
		}else if("03".equals(MyTools.tag)){
			tv_title.setText("减肥瘦身");
		}else if("04".equals(MyTools.tag)){
			tv_title.setText("健脾养胃");
		}else if("05".equals(MyTools.tag)){
			tv_title.setText("调节三高");
		}else if("06".equals(MyTools.tag)){
			tv_title.setText("宁心安神");
		}else if("07".equals(MyTools.tag)){
			tv_title.setText("保肝护肝");
		}

	}

	/**
	 * The back button finishes the screen; the submit button opens the cart with request code
	 * R.layout.activity_cart, which onActivityResult does not match, so that result is ignored.
	 */
	public void doclick2(View view) {
		switch (view.getId()) {
		case R.id.login_back:
			finish();
			break;
		
		
		case R.id.btn_to_submit:
			intent=new Intent(Activity_ProductList.this, Activity_Cart.class);
			startActivityForResult(intent, R.layout.activity_cart);
			break;
		}
	}
 
	
	
	
	/**
	 * 1-based page number, reset to 1 on pull-down and raised before each pull-up request; it is
	 * never lowered, even when a page comes back empty or fails.
	 */
	private int pageNo=1;//上拉加载后加的page
	

	PullToRefreshScrollView mRefreshScrollView;
	ScrollView mScrollView;
	My_ListView mListView;
	/**
	 * Pattern for the last-updated label set in setLastUpdateTime.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
	private void findView() {
		Log.d("123","findView~~~~~~~~~~~~~~");
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.main_scroll);
		mRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The list is cleared and the adapter notified before being dropped, so
						// rows vanish at once; a null mAdapter makes onSuccess build a fresh
						// adapter and call setAdapter again.
						pageNo=1;
						if (mList!=null) {
							mList.clear();
						}
						if (mAdapter!=null) {
							mAdapter.notifyDataSetChanged();
							mAdapter=null;
						}
						first_tuijian(AllStaticMessage.categry_code, pageNo+"");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						pageNo+=1;
						first_tuijian(AllStaticMessage.categry_code, pageNo+"");
						
						// The footer is closed and the toast shown 400 ms later whether or not the
						// request has returned rows; onFinish also closes the footer when the
						// response arrives.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mRefreshScrollView.onPullUpRefreshComplete();
								Toast.makeText(Activity_ProductList.this, "已经结束了哦", 500).show();
							}
						}, 400);
					}
				});

		mRefreshScrollView.setPullLoadEnabled(true);
		mRefreshScrollView.setScrollLoadEnabled(true);
		
		mScrollView = mRefreshScrollView.getRefreshableView();
		// 隐藏scrollView的滚动条
		mScrollView.setVerticalScrollBarEnabled(false);
		// The list comes from a separate layout and is added as the scroll view's only child, so
		// the pull-to-refresh view scrolls the whole list.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_store_kind_list, null);

		mListView=(My_ListView)view.findViewById(R.id.shangcheng_list);
		
		mListView.setDividerHeight(0);
		
		mScrollView.addView(view);
		mScrollView.smoothScrollTo(0, 20);
		
		// 在可获得焦点之前listview是不能获得焦点的
		mListView.setFocusable(false);
	}
	
	
	
	List<JSONObject> mList =null;
	
	/**
	 * Appends categoryCode and page to the list URL as plain query text with no encoding. The
	 * dialog field is only read here, and each dismiss is guarded by a null check.
	 */
	public void first_tuijian(String tcategoryCode,String page) {
	
		
		
		String url = AllStaticMessage.URL_store_kind_list + "&categoryCode="+ tcategoryCode+"&page="+page;
		HttpUtil.get(url,this, dialog, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				if (dialog != null)dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					
					// Only a Status of the string "true" appends Results; any other status leaves
					// the list as it is. A missing key throws JSONException, which is caught
					// below.
					if(response.getString("Status").equals("true")){
						
						JSONArray arr =response.getJSONArray("Results");
						
						Log.d("123",arr.length()+"~~~~~~~~~~~~~~");
						for (int i = 0; i < arr.length(); i++){
							mList.add(arr.getJSONObject(i));
						}
						
						// The adapter holds the same mList reference, so after it exists each
						// later page only needs notifyDataSetChanged.
						if (mAdapter==null) {
							
							mAdapter = new MyListAdapter(Activity_ProductList.this,mList,false);
							mListView.setAdapter(mAdapter);
							
						}else{
							mAdapter.notifyDataSetChanged();
						}
							
					}
					
				} catch (JSONException e) {
				
					e.printStackTrace();
				}

				if (dialog != null)dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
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
	
	/**
	 * A time of 0 yields an empty label; any other value is formatted with mDateFormat.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshScrollView.setLastUpdatedLabel(text);
	}
	
	
	
	/**
	 * Renders mListData, which the constructor replaces with the caller's list rather than a copy;
	 * editable selects the row layout, and this screen passes false.
	 */
	public class MyListAdapter extends BaseAdapter {

		Context ctx;
		
		List<JSONObject> mListData = new ArrayList<JSONObject>();
		
		boolean editable = false;
		
		DisplayImageOptions options;
		
		/**
		 * Holds the holder of the row being bound and is overwritten on each getView call; the
		 * holder for each row is kept in that row's view tag.
		 */
		AppItem appItem;
		
		public MyListAdapter(Context ctx,List<JSONObject> mLis,boolean editable) {
			this.ctx=ctx;
			this.mListData = mLis;
			this.editable=editable;
			options = MyTools.createOptions(R.drawable.icon);
		}
		

		/**
		 * Rows are read straight from mListData, not through getItem; getItemId returns the
		 * position.
		 */
		public Object getItem(int List) {
			return null;
		}
		
		
		public long getItemId(int id) {
			return id;
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are inflated and looked up only for a new row; recycled rows reuse the holder
			// from their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(editable ? R.layout.item_main_list_product_editable : R.layout.item_main_list_product
						, null);
				appItem = new AppItem();
				appItem.product_img = (ImageView) convertView.findViewById(R.id.product_item_img);
				appItem.product_name=(TextView) convertView.findViewById(R.id.product_item_name);
				appItem.product_price=(TextView) convertView.findViewById(R.id.product_item_price);
				appItem.product_orgin_price=(TextView) convertView.findViewById(R.id.product_item_origin_price);
				appItem.product_weight=(TextView) convertView.findViewById(R.id.product_item_weight);
				appItem.tv_shoplist_jiaobiao=(TextView) convertView.findViewById(R.id.tv_shoplist_jiaobiao);

				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			// Reapplied on each bind because a recycled row may come from any earlier position.
			appItem.product_orgin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			try {
				
				
				String ImgUrl = mListData.get(position).getString("Image").toString();	
               
				ImageLoader.getInstance().displayImage(ImgUrl, appItem.product_img, options);
				
				appItem.product_name.setText(mListData.get(position).getString("Name").toString());
				String yuanjia = mListData.get(position).getString("UnitPrice").toString();
				appItem.product_orgin_price.setText(yuanjia);
				String zhekou = mListData.get(position).getString("DiscountPrice").toString();
				appItem.product_price.setText(mListData.get(position).getString("DiscountPrice").toString());
			
				// The label is DiscountPrice / UnitPrice * 10 with one decimal: 68 / 80 * 10 =
				// 8.5, giving "8.5折". Float.valueOf throws NumberFormatException for non-numeric
				// text, and the JSONException handler does not catch it.
				DecimalFormat df = new DecimalFormat("######0.0");  
				float zk = Float.valueOf(zhekou);
				float yj = Float.valueOf(yuanjia);
				float jb = zk/yj*10;
				appItem.tv_shoplist_jiaobiao.setText(df.format(jb)+"折");	
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		
			convertView.setBackgroundResource(R.drawable.onclick_bg);
			// A new listener is set on each bind so the captured position matches the row now
			// shown. If a key is missing, the detail screen still starts with whatever extras were
			// added before the exception.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent mIntent = new Intent(ctx,Activity_ProductDetials.class);
					try {
						Bundle bd = new Bundle();
						bd.putInt("id", mListData.get(position).getInt("Id"));
						bd.putString("name", mListData.get(position).getString("Name").toString());
						bd.putDouble("UnitPrice", mListData.get(position).getDouble("UnitPrice"));
						bd.putDouble("MemberPrice", mListData.get(position).getDouble("MemberPrice"));
						bd.putDouble("DiscountPrice", mListData.get(position).getDouble("DiscountPrice"));
						bd.putString("img", mListData.get(position).getString("Image"));
						bd.putString("hot", "1");
						mIntent.putExtras(bd);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ctx.startActivity(mIntent);
				}

			});

			return convertView;
		}

		/**
		 * Caches the child views found for one row layout.
		 */
		class AppItem {
			ImageView product_img;
			TextView product_name;
			TextView product_price;
			TextView product_orgin_price;
			TextView product_weight;
			TextView tv_shoplist_jiaobiao;
		}
	}


	@Override
	public void onClick(View v) {
		// Only the cart icon is handled here; a logged-out user goes to login with request code 1.
		switch (v.getId()) {
		case R.id.categroy_list_cart:
			if(AllStaticMessage.loginFlag==true){
				intent.setClass(Activity_ProductList.this, Activity_Cart.class);
				startActivity(intent);
			}else{
				intent=new Intent(this, LoginActivity.class);
				startActivityForResult(intent,1);
			}
			break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login the shared intent, which onClick set to LoginActivity, is
		// pointed at the cart and started.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 1:
				intent.setClass(Activity_ProductList.this, Activity_Cart.class);
				startActivity(intent);
				break;
			}
		}
	}
	
	
}
