/*
 * Builds a shop home screen with a banner carousel and a paged product list, both inside one
 * pull-to-refresh scroll view, each filled by its own JSON request. onCreate shows a loading
 * dialog, finds the views and then starts both requests. When the banner request succeeds, it
 * builds the indicator dots and calls initViewPage, which fills the pager and starts a background
 * thread that posts the next page index to pageHandler. position, isContinue and destroyed are
 * shared by that thread, the touch and page listeners, and onDestroy. Product rows pile up in
 * mList, which the list adapter reads directly, so a pull-down clears it before reloading page 1.
 */
package com.almelix.oldpractioner;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.Cart;
import com.almelix.bean.CartItem;
import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.tools.DownImg;
import com.almelix.tools.MyTools;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.My_ListView;
import com.almelix.view.My_ViewPager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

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
 * 商城
 */

public class Activity_ShangCheng extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Registered through addFirstActivity in onCreate and released through exitFirstActivity in
	 * onDestroy, after which it is set to null.
	 */
	private TasckActivity tasckActivity;
	private RelativeLayout mLayout;
	ScrollView mScrollView;
	private My_ViewPager viewPager;
	PullToRefreshScrollView mRefreshScrollView;
	private Intent mIntent;
	private MyAdapter viewpageAdapter;
	private My_ListView mListView;
	private ImageView cart;
	private LinearLayout mLinearLayout;
	private Dialog dialog;
	/**
	 * Page number sent by first_tuijian; pull-down resets it to 1 and pull-up increments it before
	 * each request.
	 */
	private int pageNo = 1;
	private MyListAdapter mAdapter;
	/**
	 * Cleared while a finger drags the pager and set again on up or cancel; the banner thread
	 * sleeps and advances only while this is true.
	 */
	private boolean isContinue = true;
	/**
	 * volatile so the banner thread, which reads it on every pass, sees the write made on the main
	 * thread in onDestroy.
	 */
	private volatile boolean destroyed;// 轮播线程随页面销毁而结束
	/**
	 * Milliseconds the banner thread waits between two auto-advances.
	 */
	private int sleepTime = 5000;
	/**
	 * The same list object is handed to MyListAdapter, so appending here and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private List<JSONObject> mList;
	/**
	 * Banner records from the last successful adSearch; record i belongs to page mImageViews[i]
	 * and dot imgs[i].
	 */
	JSONArray jsonArray_ad = null;
	/**
	 * mImageViews holds the pager pages and imgs the indicator dots; adSearch and initViewPage
	 * give both arrays the banner count as length.
	 */
	private ImageView[] mImageViews, imgs;
	/**
	 * Two-digit-year pattern used for the pull-to-refresh "last updated" label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
	private TextView tv_cartgoodsnum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangcheng);
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
		dialog = MyTools.createLoadingDialog(this, "");
		dialog.show();
		mList = new ArrayList<JSONObject>();
		// initData must run before onStart, which writes to tv_cartgoodsnum; findView must run
		// before the requests, whose callbacks use the pager, dot strip, list and refresh view.
		initData();
		findView();
		adSearch();
		first_tuijian("1");
	}

	private void initData() {
		mIntent = new Intent();
		tv_cartgoodsnum=(TextView) findViewById(R.id.tv_cartgoodsnum);
	
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sums buy_count over every cart item; with an empty cart the total stays 0 and the badge
		// is hidden. onStart also runs on return from other screens, so the badge follows cart
		// changes made there.
		int totalBuynum1 = 0;
		if (Cart.theCart.items.size() == 0) {
		} else {
			for (CartItem goods : Cart.theCart.items) {
				totalBuynum1 += goods.buy_count;
			}
		}
		if (totalBuynum1 > 0) {
			tv_cartgoodsnum.setVisibility(View.VISIBLE);
		} else {
			tv_cartgoodsnum.setVisibility(View.GONE);
		}
		String str_totalBuynum=totalBuynum1+"";
		// The text is capped: 3 items of 40 each total 120, which shows as "99+", while 42 shows
		// as "42".
		if (totalBuynum1 > 99) {
			str_totalBuynum="99+";
		}
		tv_cartgoodsnum.setText(str_totalBuynum);

	}

	/** 获取广告轮播数据 */
	public void adSearch() {
		// Asks for the category 1 banners. On failure only the dialog is dismissed, so no dots,
		// pages or carousel thread are created.
		String url = AllStaticMessage.URL_FirstPic + "&category=1";
		HttpUtil.get(url, this,  dialog, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject response) {
				super.onSuccess(arg0, arg1, response);
				try {
					jsonArray_ad = response.getJSONArray("Results");
					// An empty Results array skips everything, leaving viewpageAdapter null so a
					// later pull-down retries adSearch.
					if (jsonArray_ad.length() > 0) {
						imgs = new ImageView[jsonArray_ad.length()];
						for (int i = 0; i < imgs.length; i++) {
							ImageView imageView = new ImageView(Activity_ShangCheng.this);
							imageView.setPadding(10, 0, 10, 5);
							// Dot 0 starts highlighted to match page 0, which initViewPage
							// selects.
							if (i == 0) {
								imageView.setBackgroundResource(R.drawable.new_bannerdian);
							} else {
								imageView.setBackgroundResource(R.drawable.new_bannerdianwhtie);
							}
							imgs[i] = imageView;
							// Dots are appended to the strip, so each successful call adds another
							// set to any dots already there.
							mLinearLayout.addView(imageView);
						}
						initViewPage();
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
			}
		});

	}


	/** 广告获取轮播图片 */
	private void inImg() {
		// One full-size ImageView per banner, loaded asynchronously from URL_GBase plus
		// ActivityPic. On a JSONException the blank view is still stored, so index i stays aligned
		// with the banner records.
		for (int i = 0; i < jsonArray_ad.length(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				String infUrl = AllStaticMessage.URL_GBase
						+ jsonArray_ad.getJSONObject(i).getString("ActivityPic").toString();
				DisplayImageOptions options = DownImg.createOptions(R.drawable.white);
				DownImg.initImageLoader(this);
				ImageLoader.getInstance().displayImage(infUrl, imageView, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mImageViews[i] = imageView;
		}
	}

	private int position = 0;//定义当前页面的数值
	private void initViewPage() {
		// 这个是要显示的内容，包括页面主图和底部小点
		mImageViews = new ImageView[jsonArray_ad.length()];
		inImg();
		// The adapter is built and attached only once; later calls reuse it and just report the
		// new pages.
		if (viewpageAdapter == null) {
			viewpageAdapter = new MyAdapter();
			viewPager.setAdapter(viewpageAdapter);
		} else {
			viewpageAdapter.notifyDataSetChanged();
		}
		// 注册viewpager监听器
		viewPager.setOnPageChangeListener(this);
		// 设置初始化时显示的图片
		viewPager.setCurrentItem(0);
		// Kept equal to the page set on the line above, so a tap before any swipe opens banner 0.
		position = 0;

		/** ViewPager点击事件处理 */
		viewPager.setOnSingleTouchListener(new My_ViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				try {
					// position is kept in step with the visible banner by onPageSelected.
					String detailUrl = jsonArray_ad.getJSONObject(position).getString("DetailURL");
					// A DetailURL with the product-page prefix opens the product screen: for
					// "...?id=42" the split on "?id=" gives "42", which is passed as id with hot
					// "4". Any other URL opens the web view with ActiveName as the title and
					// URL_GBase plus Account as the page.
					if (detailUrl.startsWith("/Activity/ShowProduct.aspx?id=")) {
						String[] s = detailUrl.split("\\?id=");
						int banid = Integer.valueOf(s[1]);
						mIntent = new Intent(Activity_ShangCheng.this, Activity_ProductDetials.class);
						Bundle bd = new Bundle();
						bd.putString("hot", "4");
						bd.putInt("id", banid);
						mIntent.putExtras(bd);
						startActivity(mIntent);
					} else {
						mIntent = new Intent(Activity_ShangCheng.this, WebViewActivity.class);
						mIntent.putExtra("title", jsonArray_ad.getJSONObject(position).getString("ActiveName"));
						mIntent.putExtra("web", AllStaticMessage.URL_GBase
								+ jsonArray_ad.getJSONObject(position).getString("Account"));
						mIntent.putExtra("flag", "");
						startActivity(mIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Dragging the pager pauses auto-advance; lifting the finger, or the enclosing scroll view
		// taking the drag over, resumes it. Returning
		// false leaves the event to the pager so swiping still works.
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:// 移动中
					isContinue = false;
					break;

				case MotionEvent.ACTION_UP:// 松开
				case MotionEvent.ACTION_CANCEL:// 拖动被外层滚动接手
					isContinue = true;
					break;
				}
				return false;
			}
		});

		// Each call starts a new carousel thread; each thread stops only when destroyed is set.
		new Thread(new myThreadRun()).start();
	}
	
	/**
	 * Runs on a background thread until the screen is destroyed and only posts page indexes. pageHandler is created with the
	 * activity on the main thread, so setCurrentItem runs on the UI thread.
	 */
	class myThreadRun implements Runnable {
		@Override
		public void run() {
			while (!destroyed) {
				if (isContinue) {
					try {
						// With 4 banners and position 3, the message sent after this sleep carries
						// (3 + 1) % 4 = 0, wrapping to the first banner.
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Every 5000 ms the next banner modulo the banner count is shown. position
					// stays the banner in view (onPageSelected sets it), so a tap opens that one.
					pageHandler.sendEmptyMessage((position + 1) % mImageViews.length);
				}
			}
		}
	}

	/**
	 * Every message sent here falls to the default branch and is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				return;
			}
		}
	};

	/**
	 * msg.what is the page index. setCurrentItem then triggers onPageSelected, which updates
	 * position and the dots that the next tick reads.
	 */
	Handler pageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Pages are the prebuilt ImageViews from mImageViews; getCount is the banner count, so the
	 * pager does not scroll past the last banner.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (jsonArray_ad.length() > 3) {
				((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
			}
		}

		/**
		 * 载入图片进去，用当前的position 除以 图片数组长度取余数是关键
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			// Any exception from addView, such as re-adding an ImageView that is still attached,
			// is caught and ignored, and the same view is returned.
			try {
				if (mImageViews.length == 1) {
					((ViewPager) container).addView(mImageViews[0], 0);
				} else {
					((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
				}
			} catch (Exception e) {
			}
			return mImageViews.length == 1 ? mImageViews[0] : mImageViews[position % mImageViews.length];
		}
	}

	private void findView() {
		mRefreshScrollView = (PullToRefreshScrollView) this.findViewById(R.id.main_scroll);
		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Banners are refetched only when no pager adapter exists yet, that is, when the
				// earlier banner load failed or returned nothing.
				if (viewpageAdapter == null) {
					adSearch();
				}
				// Resets to page 1 and empties the shared list. The adapter is dropped so that the
				// success callback of first_tuijian builds and attaches a new one.
				pageNo = 1;
				if (mList != null) {
					mList.clear();
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					mAdapter = null;
				}
				first_tuijian(String.valueOf(pageNo));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up asks for the next page. After 400 ms the footer is closed and an
				// end-of-list toast is shown.
				pageNo++;
				first_tuijian(String.valueOf(pageNo));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mRefreshScrollView.onPullUpRefreshComplete();
						Toast.makeText(Activity_ShangCheng.this, "已经结束了哦", 500).show();
					}
				}, 400);
			}

		});
		mRefreshScrollView.setPullLoadEnabled(true);
		mRefreshScrollView.setScrollLoadEnabled(true);
		mScrollView = mRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		// The header layout is looked up through its own root because it joins the view tree only
		// when it is added to mScrollView below; the cart icon belongs to the activity layout and
		// is found directly.
		View view = LayoutInflater.from(this).inflate(R.layout.main_refresh_shangcheng, null);
		mListView = (My_ListView) view.findViewById(R.id.main_list);
		viewPager = (My_ViewPager) view.findViewById(R.id.viewPager);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.yuandian);
		mLayout = (RelativeLayout) view.findViewById(R.id.liner_second);
		/** 跳转到购物车 */
		cart = (ImageView) findViewById(R.id.shangcheng_iv_cart);
		cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in user goes straight to the cart. Otherwise login opens with request
				// code 2, and onActivityResult opens the cart after a RESULT_OK from login.
				if (AllStaticMessage.loginFlag) {
					mIntent = new Intent(Activity_ShangCheng.this, Activity_Cart.class);
					mIntent.putExtra("state", 1);
					startActivity(mIntent);
				} else {
					mIntent = new Intent(Activity_ShangCheng.this, LoginActivity.class);
					startActivityForResult(mIntent, 2);

				}
			}
		});
		// 按屏幕尺寸设置图片区域宽高
		WindowManager manager = getWindowManager();
		int height = manager.getDefaultDisplay().getHeight();
		int width = manager.getDefaultDisplay().getWidth();
		// The full display width and height are passed to MyTools.setLayoutHight, which sizes the
		// banner area.
		MyTools.setLayoutHight(mLayout, width, height, this);
		mScrollView.addView(view);
		mScrollView.smoothScrollTo(0, 20);
		mListView.setFocusable(false);
	}

	public void first_tuijian(String page) {

		// The page number is appended to the list URL; page "1" starts a fresh list.
		String url = AllStaticMessage.URL_remai_list + "&page=" + page;
		Log.d("123", "推荐"+url);
		HttpUtil.get(url, this,  dialog, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject response) {
				super.onSuccess(arg0, arg1, response);
				try {
					// Rows are appended only when Status is "true", so pages add up in mList in
					// request order and a failed or false reply leaves the list unchanged.
					if (response.getString("Status").equals("true")) {
						JSONArray jsonArray = response.getJSONArray("Results");
						Log.d("123", "array.toString()---" + jsonArray.toString());
						for (int i = 0; i < jsonArray.length(); i++) {
							mList.add(jsonArray.getJSONObject(i));
						}
						// The adapter is null on first load and after a pull-down reset; in both
						// cases a new one is built over mList.
						if (mAdapter == null) {
							mAdapter = new MyListAdapter(Activity_ShangCheng.this, mList, false);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the label is stamped and both
				// refresh indicators close either way.
				setLastUpdateTime();
				mRefreshScrollView.onPullDownRefreshComplete();
				mRefreshScrollView.onPullUpRefreshComplete();
			}
		});

	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; any other value is formatted with mDateFormat.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshScrollView.setLastUpdatedLabel(text);
	}

	/** 商品加适配器 */
	public static class MyListAdapter extends BaseAdapter {
		Context ctx;
		List<JSONObject> mListData = new ArrayList<JSONObject>();
		AppItem appItem;
		boolean editable = false;

		/**
		 * Keeps the caller's list reference, so rows the activity appends show after
		 * notifyDataSetChanged. editable selects the alternate row layout.
		 */
		public MyListAdapter(Context ctx, List<JSONObject> mLis, boolean editable) {
			this.ctx = ctx;
			mListData = mLis;
			this.editable = editable;
			options = MyTools.createOptions(R.drawable.icon);
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from mListData; this method always returns null.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		DisplayImageOptions options;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row inflates its layout and stores its views in an AppItem tag; a recycled row
			// reuses that tag. The appItem field is reassigned on every call.
			if (convertView == null) {
				View v = LayoutInflater.from(ctx).inflate(
						editable ? R.layout.item_main_list_product_editable : R.layout.item_main_list_product, null);
				appItem = new AppItem();
				appItem.product_img = (ImageView) v.findViewById(R.id.product_item_img);
				appItem.product_name = (TextView) v.findViewById(R.id.product_item_name);
				appItem.product_price = (TextView) v.findViewById(R.id.product_item_price);
				appItem.product_orgin_price = (TextView) v.findViewById(R.id.product_item_origin_price);
				appItem.product_weight = (TextView) v.findViewById(R.id.product_item_weight);

				appItem.tv_shoplist_jiaobiao = (TextView) v.findViewById(R.id.tv_shoplist_jiaobiao);
				v.setTag(appItem);
				convertView = v;
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			appItem.product_orgin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加删除线
			try {
				String ImgUrl = mListData.get(position).getString("Image").toString();
				ImageLoader.getInstance().displayImage(ImgUrl, appItem.product_img, options);
				appItem.product_name.setText(mListData.get(position).getString("Name").toString());

				String yuanjia = mListData.get(position).getString("UnitPrice").toString();
				String zhekou = mListData.get(position).getString("DiscountPrice").toString();
				appItem.product_orgin_price.setText(yuanjia);
				appItem.product_price.setText(zhekou);
				String soldcount = mListData.get(position).getString("SoldCount").toString();
				String storagecount = mListData.get(position).getString("StorageCount").toString();
				// Only the text before the first "." is parsed, so "12.0" gives 12. A stock of 0
				// shows the sold-out text; otherwise the integer part of SoldCount is shown with
				// the bought-count suffix, e.g. "35.00" becomes "35".
				int sc = Integer.valueOf(storagecount.substring(0, storagecount.indexOf(".")));
				if (sc == 0) {
					appItem.product_weight.setText("已售光");
				} else {
					appItem.product_weight
							.setText(soldcount.substring(0, soldcount.indexOf(".")) + "人" + "已购买");

				}
				// The badge is DiscountPrice / UnitPrice × 10 with one decimal: 68 / 80 × 10 =
				// 8.5, shown as "8.5折".
				DecimalFormat df = new DecimalFormat("######0.0");

				float zk = Float.valueOf(zhekou);
				float yj = Float.valueOf(yuanjia);
				float jb = zk / yj * 10;
				appItem.tv_shoplist_jiaobiao.setText(df.format(jb) + "折");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			convertView.setBackgroundResource(R.drawable.onclick_bg);
			// The listener is set again on every bind and captures this call's final position, so
			// a recycled row opens its current product.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(ctx, Activity_ProductDetials.class);
					// The detail screen gets the id, name, three prices, image and hot "2"; if a
					// field is missing, the intent still starts with the extras put so far.
					try {
						Bundle bd = new Bundle();
						bd.putInt("id", mListData.get(position).getInt("Id"));
						bd.putString("name", mListData.get(position).getString("Name").toString());
						bd.putDouble("UnitPrice", mListData.get(position).getDouble("UnitPrice"));
						bd.putDouble("MemberPrice", mListData.get(position).getDouble("MemberPrice"));
						bd.putDouble("DiscountPrice", mListData.get(position).getDouble("DiscountPrice"));
						bd.putString("img", mListData.get(position).getString("Image"));
						bd.putString("hot", "2");
						mIntent.putExtras(bd);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ctx.startActivity(mIntent);
				}
			});

			return convertView;
		}

		class AppItem {
			ImageView product_img;
			TextView product_weight;
			TextView product_name;
			TextView product_price;
			TextView product_orgin_price;
			TextView tv_shoplist_jiaobiao;
		}
	}

	// 跳转
	public void doclick(View v) {
		switch (v.getId()) {
		/** 返回键 */
		case R.id.online_wz_back:
			finish();
			break;
		// Each category button sets categry_code to N and MyTools.tag to "0N" before opening the
		// product list; the intent carries no extras, so the choice is left only in these static
		// fields.
		case R.id.cate01:
			MyTools.tag = "01";
			AllStaticMessage.categry_code = "1";
			mIntent = new Intent(Activity_ShangCheng.this, Activity_ProductList.class);
			startActivity(mIntent);

			break;
		case R.id.cate02:
			AllStaticMessage.categry_code = "2";
			MyTools.tag = "02";
			mIntent = new Intent(Activity_ShangCheng.this, Activity_ProductList.class);
			startActivity(mIntent);

			break;
		case R.id.cate03:
			AllStaticMessage.categry_code = "3";
			MyTools.tag = "03";
			mIntent = new Intent(Activity_ShangCheng.this, Activity_ProductList.class);
			startActivity(mIntent);

			break;
		case R.id.cate04:
			AllStaticMessage.categry_code = "4";
			MyTools.tag = "04";
			mIntent = new Intent(Activity_ShangCheng.this, Activity_ProductList.class);
			startActivity(mIntent);

			break;
		case R.id.cate05:
			AllStaticMessage.categry_code = "5";
			MyTools.tag = "05";
			mIntent = new Intent(Activity_ShangCheng.this, Activity_ProductList.class);
			startActivity(mIntent);

			break;
		case R.id.cate06:
			AllStaticMessage.categry_code = "6";
			MyTools.tag = "06";
			mIntent = new Intent(Activity_ShangCheng.this, Activity_ProductList.class);
			startActivity(mIntent);

			break;
		case R.id.cate07:
			AllStaticMessage.categry_code = "7";
			MyTools.tag = "07";
			mIntent = new Intent(Activity_ShangCheng.this, Activity_ProductList.class);
			startActivity(mIntent);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results act; request code 2 is the login that the cart icon starts.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				mIntent = new Intent(Activity_ShangCheng.this, FreeZixunActivity.class);
				mIntent.putExtra("type", "free");

				startActivity(mIntent);
				break;
			case 2:
				mIntent = new Intent(Activity_ShangCheng.this, Activity_Cart.class);
				mIntent.putExtra("state", 1);
				startActivity(mIntent);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library can time the visit.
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
		// The carousel thread checks this flag at the start of each pass and then leaves its loop.
		destroyed = true;
		if (tasckActivity != null) {
			tasckActivity.exitFirstActivity(this);
			tasckActivity = null;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pageIndex) {
		/**
		 * 同步当前位置并更新底部小点
		 */
		for (int i = 0; i < imgs.length; i++) {
			// Only the dot matching the selected page is highlighted. position is set here, so
			// taps and the next auto-advance start from the banner in view.
			if (i == pageIndex % mImageViews.length) {
				position = i;
				imgs[i].setBackgroundResource(R.drawable.new_bannerdian);
			} else {
				imgs[i].setBackgroundResource(R.drawable.new_bannerdianwhtie);
			}
		}
	}

	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first back press always shows the toast. A second
			// press within 2000 ms finishes the screen, reports the exit to MobclickAgent and ends
			// the process.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				// 提示用户再按一次退出
				MyTools.showToast(this, getString(R.string.exit));
				mExitTime = System.currentTimeMillis();
			} else {
				this.finish();
				MobclickAgent.onKillProcess(this);
				// 杀进程
				System.exit(0);
			}
			// The back key is consumed in both branches; other keys go to the default handling.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
