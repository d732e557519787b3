/*
 * Home screen that shows a pull-to-refresh page with an auto-rotating banner pager and a paged
 * list of recommended interview articles, and routes the entry buttons and chat connection.
 * onCreate wires the views in findView, then starts three requests: adSearch fills jsonArray_ad
 * and builds the pager, first_tuijian appends articles to mList, and initRongIntnet asks for a
 * chat token when logged in without one. The list adapter holds the same mList instance, so later
 * appends and edits show after notifyDataSetChanged. The static rongCloudStatus gates token
 * requests (0 idle, 1 requesting, 2 connected). Returning from an article with request code 5
 * refetches that article's read count through yuduliang.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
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

import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.rongyu.RongCloudEvent;
import com.almelix.tools.DownImg;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.My_ListView;
import com.almelix.view.My_ViewPager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pager listener so onPageSelected can move the highlighted dot and keep the
 * rotation index in step with the page the user chose.
 */
public class Activity_Shouye extends BaseActivity implements ViewPager.OnPageChangeListener{
/** 轮播图 滚动栏 */
	private ImageView[] imgs;
	/**
	 * Sized in findView by MyTools.setLayoutHight from the screen width and height.
	 */
	private RelativeLayout mLayout;
	/**
	 * Its inner ScrollView holds the main_refresh layout inflated in findView, which contains the
	 * list, the pager and the dot row.
	 */
	PullToRefreshScrollView mRefreshScrollView;
	ScrollView mScrollView;
	private My_ListView mListView;
	private MyListAdapter mAdapter;
	/**
	 * Article rows as raw JSON objects: appended one page at a time, cleared on pull-down, and
	 * passed by reference into MyListAdapter.
	 */
	private List<JSONObject> mList;
	/**
	 * Stays null until adSearch succeeds; initViewPage, inImg and the banner tap handler all read
	 * it.
	 */
	JSONArray jsonArray_ad = null;// 存放广告栏的图片信息
	private My_ViewPager viewPager;// 广告栏
	private LinearLayout linearLayout;// 广告栏
	/**
	 * One ImageView per banner entry; its length is the pager count and the modulus for both
	 * rotation and page-to-dot mapping.
	 */
	private ImageView[] imageViews; // Viewpager数组
	/**
	 * Shared by the rotation thread, onPageSelected and the banner tap handler; the thread
	 * advances it as (position + 1) % length, so with 3 banners it runs 0, 1, 2, 0.
	 */
	private int position = 0;// 图片位置
	/**
	 * Milliseconds the rotation thread sleeps between automatic page changes.
	 */
	private int sleepTime = 5000;
	/**
	 * Cleared on a drag move and set again on up or cancel; the rotation thread posts and sleeps
	 * only while it is true.
	 */
	private boolean isContinue = true;
	private volatile boolean destroyed;// 轮播线程随页面销毁而结束
	/**
	 * Static so doclick and onActivityResult read one shared chat connection state; doclick also
	 * checks Activity_Myself's own flag.
	 */
	public static int rongCloudStatus=0;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
	/**
	 * Page requested by first_tuijian; pull-down resets it to 1 and pull-up increments it before
	 * requesting.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Stored so the static resetRongCloud can reach this activity; it must run before anything
		// calls resetRongCloud.
		instance = this;
		// The handler passed here receives message 1, which swaps the message icon to its unread
		// image.
		RongCloudEvent.init(this,handler);
		// Created before first_tuijian so its success callback has a list to append to.
		mList = new ArrayList<JSONObject>();
		findView();
		adSearch();
		first_tuijian(pageNo + "");
		initRongIntnet();
	}

	/** 推荐专访 adapter */
	private class MyListAdapter extends BaseAdapter {
		/**
		 * Holder for the row being bound; it is reassigned on each getView call, so it is only
		 * valid inside that call.
		 */
		AppItem appItem;
		DisplayImageOptions options;
		List<JSONObject> mList = new ArrayList<JSONObject>();

		/**
		 * Keeps the caller's list itself rather than a copy, replacing the empty list from the
		 * field initializer; load_1 is the placeholder while a row image loads.
		 */
		public MyListAdapter(List<JSONObject> mlist) {
			this.mList = mlist;
			// 本地加载图片时的默认图片
			options = MyTools.createOptions(R.drawable.load_1);
		}
		@Override
		public int getCount() {
			// Row count follows the shared list, so new rows appear only after setAdapter or
			// notifyDataSetChanged.
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {// 首行一定要加这个判断，否则程序滚动时会新建多个 view！
				convertView = LayoutInflater.from(Activity_Shouye.this).inflate(R.layout.item_zhuanfang_list, null);
				appItem = new AppItem();
				appItem.AppImg = (ImageView) convertView.findViewById(R.id.item_zhuanfang_img);
				appItem.AppText_title = (TextView) convertView.findViewById(R.id.item_zhuanfang_title);
				appItem.AppText_time = (TextView) convertView.findViewById(R.id.item_zhuanfang_time);
				appItem.AppText_rerong = (TextView) convertView.findViewById(R.id.main_item_rerong);
				appItem.yueduliang = (TextView) convertView.findViewById(R.id.yueduliang);
				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			// A missing key throws JSONException part way through, so fields after it keep
			// whatever a recycled row last showed.
			try {
				 String ImgUrl = AllStaticMessage.URL_GBase + mList.get(position).getString("Img").toString();
		         ImageLoader.getInstance().displayImage(ImgUrl, appItem.AppImg, options);
		         appItem.AppText_title.setText(mList.get(position).getString("NTitle").toString());
		         appItem.AppText_time.setText(mList.get(position).getString("CreateTime").toString());
		         String  content=mList.get(position).getString("Abstract").toString();                      
		         // The abstract is passed through MyTools.replace before display.
		         content =MyTools.replace(content);
		         appItem.AppText_rerong.setText(content);
		         appItem.yueduliang.setText(mList.get(position).getString("ReadCount").toString());
			} catch (JSONException e) { e.printStackTrace(); }
			// 设置点击整行背景颜色变化
			convertView.setBackgroundResource(R.drawable.onclick_bg);
			// A new listener is set on every bind so it captures this row's position rather than
			// the one the recycled view first had.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// Remembered so yuduliang can fetch this article's read count when the
						// detail screen returns with request code 5.
						zhuanfangId = mList.get(position).getString("Id").toString();
						String datilTitle = mList.get(position).getString("NTitle").toString();
						mIntent = new Intent(Activity_Shouye.this,WebViewActivity.class);
						mIntent.putExtra("title", datilTitle);
						String url = AllStaticMessage.URL_zhuanfang_detail + mList.get(position).getString("Id").toString();
						String ImgUrl = AllStaticMessage.URL_GBase+ mList.get(position).getString("Img").toString();
						Log.i("data","aa"+ImgUrl);
						mIntent.putExtra("ImgUrl", ImgUrl);
						// web carries the detail URL with "&type=app" appended, web1 the bare URL.
						mIntent.putExtra("web", url + "&type=app");
						mIntent.putExtra("web1", url);
						mIntent.putExtra("flag","");
						// Request code 5 makes onActivityResult call yuduliang on RESULT_OK.
						startActivityForResult(mIntent, 5);
					} catch (JSONException e) { e.printStackTrace(); }
				}
			});
			return convertView;
		}
	}

	/**
	 * View holder stored as the row tag so recycled rows skip the findViewById lookups.
	 */
	class AppItem {
		ImageView AppImg;
		TextView AppText_title;
		TextView AppText_time;
		TextView AppText_rerong;
		TextView yueduliang;
	}

	/**
	 * Time of the last back press; onKeyDown compares against it for the double-press exit.
	 */
	private long mExitTime;
	private ImageView mImageView;
	/**
	 * Static handle set in onCreate and used by resetRongCloud.
	 */
	static Activity_Shouye instance;
	/**
	 * Reused for every screen launch from this activity.
	 */
	private Intent mIntent;

	/**
	 * Looks up the views, installs the refresh listener and inflates main_refresh as the scroll
	 * view's content.
	 */
	private void findView() {
		mIntent = new Intent();
		mImageView = (ImageView) findViewById(R.id.xiaoxi);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.main_scroll);
	     mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
	         @Override
	         public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
	             // The banner is reloaded only if no pager adapter exists yet, meaning
	             // initViewPage never ran.
	             if(viewpageAdapter==null){
	            	 adSearch();
	             }
	             // Reset to page 1, empty the list and drop the adapter so first_tuijian builds a
	             // fresh adapter and sets it on the list.
	             pageNo=1;
	             if(mList!=null){
	            	 mList.clear();
	             }
	             if(mAdapter!=null){
	            	 mAdapter.notifyDataSetChanged();
	            	 mAdapter=null;
	             }
	             first_tuijian(pageNo + "");
	         }
	         @Override
	         public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
	             // Pull-up loads the next page and appends it to mList.
	             pageNo++;
	             first_tuijian(pageNo + "");
	             // The pull-up state ends after 400 ms whether or not the page request has
	             // returned; the toast shows only when the list is empty then.
	             new Handler().postDelayed(new Runnable(){
	                 @Override
	                 public void run() {
	                     mRefreshScrollView.onPullUpRefreshComplete();
	                     if(mList.size()==0){
	                         Toast.makeText(Activity_Shouye.this, "已经结束了哦", 500).show();
	                     }
	                 }
	             }, 400);
	         }
	     });
	     mRefreshScrollView.setPullLoadEnabled(true);
	     mRefreshScrollView.setScrollLoadEnabled(true);
	     mScrollView = mRefreshScrollView.getRefreshableView();
	     mScrollView.setVerticalScrollBarEnabled(false);
	     // Inflated without a parent, then added as the ScrollView's child below.
	     View view = LayoutInflater.from(this).inflate(R.layout.main_refresh, null);
	     mListView = (My_ListView) view.findViewById(R.id.main_list);
		viewPager = (My_ViewPager) view.findViewById(R.id.viewPager);
		linearLayout = (LinearLayout) view.findViewById(R.id.yuandian);
		mLayout = (RelativeLayout) view.findViewById(R.id.liner_second);
		// Screen width and height feed MyTools.setLayoutHight to size the banner container.
		WindowManager wm = this.getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();
		int width = wm.getDefaultDisplay().getWidth();
		MyTools.setLayoutHight(mLayout, width, height, this);
		mScrollView.addView(view);
		mScrollView.smoothScrollTo(0, 20);
		mListView.setFocusable(false);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshScrollView.setLastUpdatedLabel(text);
	}
	/**
	 * Returns an empty string for 0, otherwise the time formatted with mDateFormat.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/** 初始化广告栏并开始自动轮播 */
	private void initViewPage() {
		imageViews = new ImageView[jsonArray_ad.length()];
		inImg();
		// 设置Viewpager
		if (viewpageAdapter == null) {
			viewpageAdapter = new MyAdapter();
			viewPager.setAdapter(viewpageAdapter);
		} else {
			viewpageAdapter.notifyDataSetChanged();
		}
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
		// Resets the shared index so rotation and taps start from the first banner.
		position = 0;
		// 广告栏监听
		viewPager.setOnSingleTouchListener(new My_ViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				try {
					String str = jsonArray_ad.getJSONObject(position).getString("DetailURL");
					if (str.startsWith("/Activity/ShowProduct.aspx?id=")) {
						 int banid=  Integer.valueOf(str.split("\\?id=")[1]);
						 mIntent=new Intent(Activity_Shouye.this, Activity_ProductDetials.class);
						 Bundle bd=new Bundle();
						 bd.putString("hot","3");
						 bd.putInt("id", banid);
						 mIntent.putExtras(bd);
						 startActivity(mIntent);
					} else { 
					 mIntent=new Intent(Activity_Shouye.this, WebViewActivity.class);
					 mIntent.putExtra("title", jsonArray_ad.getJSONObject(position).getString("ActiveName"));
					 mIntent.putExtra("web",  AllStaticMessage.URL_GBase+jsonArray_ad.getJSONObject(position).getString("Account"));
					 mIntent.putExtra("web1", AllStaticMessage.URL_GBase+jsonArray_ad.getJSONObject(position).getString("Account"));
					 mIntent.putExtra("ImgUrl", AllStaticMessage.URL_GBase+jsonArray_ad.getJSONObject(position).getString("ActivityPic").toString());
					 mIntent.putExtra("flag", "");
				 startActivity(mIntent);
					}
			} catch (JSONException e) { e.printStackTrace(); }
			}
		});

		// Pauses rotation during a drag; returning false leaves the event to the pager, so swiping
		// still works.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isContinue = true;
					break;
				default:
					break;
				}
				return false;
			}
		});
		// The thread runs until onDestroy sets destroyed.
		new Thread(new myThreadRun()).start();
	}

	/**
	 * Created on the main thread, so setCurrentItem runs on the UI thread; the rotation thread
	 * sends the target page index as msg.what.
	 */
	Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	/** 加载广告栏图片 */
	private void inImg() {
		for (int i = 0; i < (jsonArray_ad.length()); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				String infUrl = AllStaticMessage.URL_GBase + jsonArray_ad.getJSONObject(i).getString("ActivityPic").toString();
				DisplayImageOptions options = DownImg.createOptions(R.drawable.white);
				// The image loader is set up through DownImg before each display call.
				DownImg.initImageLoader(Activity_Shouye.this);
				ImageLoader.getInstance().displayImage(infUrl, imageView, options);
			} catch (JSONException e) { e.printStackTrace(); }
				imageViews[i] = imageView;
		}
	}

	/**
	 * Posts the current index, sleeps sleepTime, then advances the index.
	 */
	class myThreadRun implements Runnable {
		@Override
		public void run() {
			while (!destroyed) {
				// While a drag is in progress the loop keeps spinning without posting or sleeping,
				// until ACTION_UP or ACTION_CANCEL sets isContinue back to true. It ends once the screen is destroyed.
				if (isContinue) {
					pageHandler.sendEmptyMessage(position);
					try {
						Thread.sleep(sleepTime);
						// imageViews has at least one element here because initViewPage runs only
						// with a non-empty banner array.
						position = (position + 1) % imageViews.length;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Passed to RongCloudEvent; only message 1 is handled, other message codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 switch (msg.what) {
			case 1:
				mImageView.setImageResource(R.drawable.xiaoxi_3);
				break;
			}
		}
	};
	/**
	 * Registers this activity and handler again through RongCloudEvent.reset.
	 */
	void _resetRongcloud(){
		RongCloudEvent.reset(this,handler);
	}
	/**
	 * Relies on onCreate having set instance.
	 */
	static void resetRongCloud(){
		instance._resetRongcloud();
	}

	/** 广告栏适配器 */
	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.length;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the ImageView itself.
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			// Views are detached only when there are more than 3 banners; with fewer they stay
			// attached.
			if(jsonArray_ad.length()>3){
				((ViewPager) container).removeView(imageViews[position % imageViews.length]);
			}
		}
		@Override
		public Object instantiateItem(View container, int position) {
			// Pages index imageViews modulo its length; with one banner slot 0 is used. addView
			// throws if the view still has a parent, and the empty catch ignores that so the same
			// view is still returned.
			try {
				if(imageViews.length==1){
					((ViewPager) container).addView(imageViews[0], 0);
				}else{
				   ((ViewPager) container).addView(imageViews[position % imageViews.length], 0);
				}
			} catch (Exception e) {
			}
			if(imageViews.length==1){
				 return imageViews[0];
			}else{
			  return imageViews[position % imageViews.length];
			}
		}
	}
	/**
	 * Null until the first initViewPage; pull-down checks it to decide whether to reload banners.
	 */
	private MyAdapter viewpageAdapter;

	/**
	 * onClick target for the home buttons, dispatched by view id.
	 */
	public void doclick(View view) {
		switch (view.getId()) {
		case R.id.xiaoxi:
			if (AllStaticMessage.loginFlag) {// 是否登陆
				if (AllStaticMessage.token == null || AllStaticMessage.token.equals("")) {
					// Logged in without a token: request one; getRongCloudToken itself skips it
					// unless its state is 0.
					getRongCloudToken();
				} else {
					// A token exists but no connection is up. Only a toast is shown here; no new
					// connection is tried. 个人中心连上的融云也算已连接
					if (rongCloudStatus != 2 && Activity_Myself.rongCloudStatus != 2) {
						Toast.makeText(this, "登入聊天服务器失败", Toast.LENGTH_SHORT).show();
					} else {
						RongIM.getInstance().startConversationList(this);
						// Opening the conversation list resets the message icon to its normal
						// image.
						mImageView.setImageResource(R.drawable.xiaoxi_1);
					}
				}
			} else {
				mIntent = new Intent(this, LoginActivity.class);
				// Request codes 1, 2 and 3 tell onActivityResult which action to resume after a
				// successful login.
				startActivityForResult(mIntent, 1);
			}
			break;
		case R.id.main_rel_zaixianwenzhen: // 在线问诊
			if (AllStaticMessage.loginFlag) {
				doWen();
			} else {
				mIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(mIntent, 2);
			}
			break;
		case R.id.main_rel_chazhao: // 医院查找
			mIntent = new Intent(this, ActivityFuFeiZixun.class);
			mIntent.putExtra("title", "医院查找");
			mIntent.putExtra("flag", "search");
			startActivity(mIntent);
			break;
		case R.id.rl_main_refresh_yue:
			if (AllStaticMessage.loginFlag) {
				mIntent = new Intent(this, YueyemianActivity.class);
				// The layout id doubles as the request code; onActivityResult matches it to switch
				// tabs.
				startActivityForResult(mIntent, R.layout.activity_yueyemian);
			} else {
				mIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(mIntent, 3);
			}
			break;
		case R.id.main_guoji_doctor: // 国际名医
		case R.id.shouye_guoji: // 国际名医
			mIntent = new Intent(this, ActivityGuoJiDoctor.class);
			startActivity(mIntent);
			break;
		}
	}

	void doWen() {
		mIntent = new Intent(this, Activity_Online_Wz.class);
		startActivity(mIntent);
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	/**
	 * Maps the pager index into banner range and stores it in position so rotation continues from
	 * the chosen page; with 3 banners page 4 maps to 4 % 3 = 1 and lights dot 1.
	 */
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < imgs.length; i++) {
			if (i == position % imageViews.length) {
				this.position = i;
				imgs[i].setBackgroundResource(R.drawable.new_bannerdian);
			} else {
				imgs[i].setBackgroundResource(R.drawable.new_bannerdianwhtie);
			}
		}
	}

	/**
	 * Requests a token only when logged in with a uid and no token is held yet.
	 */
	private void initRongIntnet(){
		if(AllStaticMessage.loginFlag&&AllStaticMessage.mUser.getUid()!=null){			 
			if(AllStaticMessage.token==null||AllStaticMessage.token.equals("")){
				getRongCloudToken();
			}
		}
	}
	
	/**
	 * Only RESULT_OK results are acted on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 登入
				// After login a token request is made when there is no token or no live
				// connection; otherwise the conversation list opens.
				if (AllStaticMessage.token == null || AllStaticMessage.token.equals("")) {
					getRongCloudToken();
				} else {
					if (rongCloudStatus != 2) {
						getRongCloudToken();
					} else {
						RongIM.getInstance().startConversationList(this);
					}
				}
				break;
			case 2: // 在线问诊
				if (AllStaticMessage.loginFlag) {
					doWen();
				} 
				break;
			case 3: // 去约
				if (AllStaticMessage.loginFlag) {
					mIntent = new Intent(this, YueyemianActivity.class);
					startActivityForResult(mIntent, R.layout.activity_yueyemian);
				}
				break;
			case R.layout.activity_yueyemian:
				// Returning OK from the appointment screen switches the tab host with arguments 3
				// and 1.
				TabHostActivity.ShowPage(3, 1);
				break;
			case 5:  // 专访详情返回后刷新阅读量
				yuduliang();
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); //统计时长
		// Each resume retries getting a chat token if one is still missing.
		initRongIntnet();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the rotation thread's loop.
		destroyed = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isback;
		if (keyCode == KeyEvent.KEYCODE_BACK) {            
			if (System.currentTimeMillis() - mExitTime > 2000) {
				MyTools.showToast(Activity_Shouye.this, getString(R.string.exit));
				mExitTime = System.currentTimeMillis();
			} else {
				this.finish();
				MobclickAgent.onKillProcess(this);
				System.exit(0);
			}
			isback = true;
		} else {
			isback = super.onKeyDown(keyCode, event);
		}
		return isback;
	}

	public void getRongCloudToken() {
			// rongCloudStatus: 0 means no request made, 1 means a token request has started, 2
			// means connected; a failure sets it back to 0. A token request is sent only from state 0, so repeated calls from
			// onResume, the message icon and login results start at most one request.
			if(rongCloudStatus==0){
			rongCloudStatus=1;
			// Token URL is URL_getToken followed by the user's uid; a "200" code stores the token
			// and connects with it.
			String url = AllStaticMessage.URL_getToken+ AllStaticMessage.mUser.getUid();
			HttpUtil.get(url, this, null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					closeDialog();
					try {
						String  status=response.getString("code");
						if(status.equals("200")){
							AllStaticMessage.token = response.getString("token").toString();
							RongIM.connect(AllStaticMessage.token, new RongIMClient.ConnectCallback() {
								@Override
								public void onSuccess(String userId) {
									// Guards against registering the extra listener twice when
									// already connected.
									if (rongCloudStatus != 2) {
										rongCloudStatus = 2;
										RongCloudEvent.getInstance().setOtherListener();
									}
								}
								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {
									rongCloudStatus=0;// 允许重新请求
									Toast.makeText(Activity_Shouye.this,"连接数据,请稍后重试",500).show();
									 Log.i("data",errorCode.toString());
								}
								@Override
								public void onTokenIncorrect() {
									 rongCloudStatus=0;// 允许重新请求
									 Toast.makeText(Activity_Shouye.this,"聊天口令无效",500).show();
								}
							});
						}else{
							rongCloudStatus=0;// 允许重新请求
							Toast.makeText(Activity_Shouye.this,"获取数据失败,请稍后重试",500).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,throwable);
					closeDialog();
					rongCloudStatus=0;// 允许重新请求
					Toast.makeText(Activity_Shouye.this,"对不起,请稍后重试",500).show();					
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// The JSON-body failure is routed into the string overload so the state also
					// resets to 0 and the toast shows.
					onFailure(statusCode, headers, (String) null, throwable);
				}
			});
			}
	}

	/**
	 * Failure is ignored, leaving any earlier banner data; a non-empty Results array builds one
	 * dot per banner (the first highlighted), then initViewPage; an empty array changes nothing.
	 */
	public void adSearch() {
		// 获取广告栏图片信息
		String url = AllStaticMessage.URL_FirstPic;
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					jsonArray_ad = response.getJSONArray("Results");
					if (jsonArray_ad.length() > 0) {
						// 实例化广告圆点
						imgs = new ImageView[jsonArray_ad.length()];
						// 动态生成圆点
						for (int i = 0; i < imgs.length; i++) {
							ImageView imageView = new ImageView(Activity_Shouye.this);
							imageView.setPadding(10, 0, 10, 5);
							// 第一个图片选中
							if (i == 0) {
								imageView.setBackgroundResource(R.drawable.new_bannerdian);
							} else {
								imageView.setBackgroundResource(R.drawable.new_bannerdianwhtie);
							}
							// 把图片加载进容器中
							imgs[i] = imageView;
							linearLayout.addView(imageView);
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

	/**
	 * @Description: 首页推荐专访
	 */
	public void first_tuijian(String pageno) {
		String url = AllStaticMessage.URL_zhuanfang_list + "&page=" + pageno;
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				closeDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeDialog();
				try {
					String status = response.getString("Status");
					if (status.equals("true")) {
						JSONArray ary = response.getJSONArray("Results");
							for (int i = 0; i < ary.length(); i++) {
								JSONObject jsonObject = ary.getJSONObject(i);
								mList.add(jsonObject);
							}
							if (mAdapter == null) {
								mAdapter = new MyListAdapter(mList);
								mListView.setAdapter(mAdapter);
							}else{
								mAdapter.notifyDataSetChanged();
							}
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
				// 下拉刷新在列表返回后结束
				mRefreshScrollView.onPullDownRefreshComplete();
			}
		});
	}
	/**
	 * Id of the last opened article, set in the row click handler and read by yuduliang.
	 */
	private String zhuanfangId;

	/**
	 * @Description: 浏览量
	 */
	public void yuedu(String  id) {
		String url = AllStaticMessage.URL_yuedu+ id;
		
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				closeDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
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
	 * @Description: 查看浏览量 
	 */
	public void yuduliang() {
		String url = AllStaticMessage.URL_yueduliang+ zhuanfangId;
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				closeDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeDialog();
				try {
					String status = response.getString("Status");
					if (status.equals("true")) {
						JSONObject ary = response.getJSONObject("Results");		
						int readCount=ary.getInt("ReadCount");
						for (int i = 0; i < mList.size(); i++) {
							JSONObject object=mList.get(i);
							// get returns the parsed JSON value, so the match holds only when Id
							// was parsed as an Integer equal to zhuanfangId.
							if(object.get("Id").equals(Integer.parseInt(zhuanfangId))){   
								object.put("ReadCount",String.format("%d", readCount));
								break;
							}
						}
						if (mAdapter == null) {
							mAdapter = new MyListAdapter(mList);
							mListView.setAdapter(mAdapter);
						}else{
							mAdapter.notifyDataSetChanged();
						}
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
}
