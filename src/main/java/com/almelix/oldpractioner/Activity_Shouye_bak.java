/*
 * Builds the home screen: a pull-to-refresh scroll view that holds an auto-advancing image
 * carousel filled by one HTTP request and a list of article rows filled by another, plus buttons
 * that lead to login-gated screens and a chat entry backed by RongCloud. The carousel state
 * (jsonArray_ad, mImageViews, imgs, position) is shared by the adSearch callback, the page
 * listener, the touch handlers and a background thread that posts page indexes to pageHandler.
 * adSearch must succeed before initViewPage runs, since the page listener and adapter read the dot
 * and image arrays it sizes. The static rongCloudStatus gates getRongCloudToken so only one token
 * request and connection is in flight at a time.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
 * Implements the page-change listener so that onPageSelected can move the highlighted dot and
 * record the shown page in position.
 */
public class Activity_Shouye_bak extends BaseActivity implements ViewPager.OnPageChangeListener{

	ScrollView mScrollView;// 滚动视图
	private Intent mIntent;
	// 轮播
	private ImageView[] imgs;// 轮播原点
	private My_ViewPager viewPager;// 轮播控件(自定义)
	JSONArray jsonArray_ad=null;// ad---轮播数据
	private LinearLayout mLinearLayout;// 用于原点显示
	/**
	 * Its length is both the adapter's page count and the modulus used to wrap page indexes.
	 */
	private ImageView[] mImageViews;// 根据jsonArray_ad的大小来设置ImageView轮播图片
	private MyAdapter viewpageAdapter;
	/**
	 * Written by the carousel thread and by onPageSelected, and read by the single-touch handler
	 * to pick which ad entry to open.
	 */
	private int position = 0;// 轮播图position
	private int sleepTime = 5000;// 子线程轮播休眠时间（5秒)
	/**
	 * Cleared on ACTION_MOVE and set again on ACTION_UP or ACTION_CANCEL; the carousel thread only
	 * posts and sleeps while it is true.
	 */
	private boolean isContinue = true;// 是否自动轮播
	/**
	 * Set in onDestroy; the carousel thread checks it on each pass and stops once it is true.
	 */
	private volatile boolean destroyed;// 轮播线程随页面销毁而结束
	private RelativeLayout mLayout;// 轮播布局
	// 消息
	private ImageView mImageView;// 消息

	// 首页下刷新功能
	PullToRefreshScrollView mRefreshScrollView;
	/**
	 * Two-digit year, then month, day, hour and minute, for the pull-to-refresh "last updated"
	 * label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yy-MM-dd HH:mm");

	private MyListAdapter mAdapter;
	private My_ListView mListView;
	private List<JSONObject> mList;
	/**
	 * Reset to 1 on each pull-down before the list is reloaded.
	 */
	private int pageNo = 1;
	//Rong云消息回调
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mImageView.setImageResource(R.drawable.xiaoxi_3);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Static, so it is shared by every instance; getRongCloudToken starts work only at 0, sets 1
	 * while requesting, the connect callback sets 2, and every failure path shown resets it to 0
	 * so a later tap can retry.
	 */
	public static int rongCloudStatus=0;//rongCloud连接的状态，0未连接，1正在连接，2连接成功
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		RongCloudEvent.init(this,handler);//回调初始化
		mList = new ArrayList<JSONObject>();
		findView();
		adSearch();
		first_tuijian("1");
		initRongIntnet();
	}
	private void findView() {
		mImageView = (ImageView) findViewById(R.id.xiaoxi);	
		// 下拉刷新
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.main_scroll);
		mRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Ads are re-requested only while the carousel was never built, because
						// adSearch appends a fresh set of dots to mLinearLayout on each success.
						if(viewpageAdapter==null)
						adSearch();
						pageNo=1;
						if (mList != null) {
							mList.clear();
						}
						// The adapter is notified with the now-empty list and then dropped, so
						// first_tuijian's success builds a new adapter and sets it on the list
						// view.
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
							mAdapter = null;
						}
						first_tuijian(String.valueOf(pageNo));
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// No more pages are requested; after 400 ms the pull-up just ends and a
						// toast says there is no more data.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// 没有更多的数据，上拉只结束加载并提示
								mRefreshScrollView.onPullUpRefreshComplete();
								Toast.makeText(Activity_Shouye_bak.this, "已经结束了哦", 500).show();
							}
						}, 400);
					}
				});
		mRefreshScrollView.setPullLoadEnabled(true);
		mRefreshScrollView.setScrollLoadEnabled(true);
		mScrollView = mRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		// The inflated layout, holding the carousel and the list, becomes the scroll view's
		// content.
		View view = LayoutInflater.from(this).inflate(R.layout.main_refresh,
				null);
		mListView = (My_ListView) view.findViewById(R.id.main_list);
		viewPager = (My_ViewPager) view.findViewById(R.id.viewPager);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.yuandian);
		mLayout = (RelativeLayout) view.findViewById(R.id.liner_second);
		// 动态设置轮播图片的大小
		WindowManager manager = this.getWindowManager();
		int height = manager.getDefaultDisplay().getHeight();
		int width = manager.getDefaultDisplay().getWidth();
		// The carousel layout is sized by MyTools from the screen width and height read just
		// above.
		MyTools.setLayoutHight(mLayout, width, height, this);
		mScrollView.addView(view);
		mScrollView.smoothScrollTo(0, 20);
		mListView.setFocusable(false);
	}
	/**
	 * 设置最后更新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshScrollView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero timestamp yields an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}


	// 初始化轮播
	private void initViewPage() {
		// 初始化imageviews，
		mImageViews = new ImageView[jsonArray_ad.length()];
		inImg();
		// 设置适配器对象
		if (viewpageAdapter == null) {
			viewpageAdapter = new MyAdapter();
			viewPager.setAdapter(viewpageAdapter);
		} else {
			viewpageAdapter.notifyDataSetChanged();
		}
		// 添加页面改变监听器
		viewPager.setOnPageChangeListener(this);
		// 设置页面跳转至第0页
		viewPager.setCurrentItem(0);
		// Resets position so the thread, the dots and the single-touch handler all start on page
		// 0.
		position = 0;
		// 设置轮播图连接
		viewPager.setOnSingleTouchListener(new My_ViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				try {
					Intent mIntent = new Intent(Activity_Shouye_bak.this,
							WebViewActivity.class);
					mIntent.putExtra("title", jsonArray_ad.getJSONObject(position).getString("ActiveName"));
					mIntent.putExtra("web",AllStaticMessage.URL_GBase + jsonArray_ad.getJSONObject(position).getString("Account"));
					mIntent.putExtra("flag", "");
					startActivity(mIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// 拖动时暂停自动轮播，抬起后继续
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isContinue = true;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				}
				// Returning false leaves the swipe to the ViewPager; MOVE pauses auto-play and UP or
				// CANCEL resumes it.
				return false;// 不消费事件
			}
		});
		// Starts the auto-advance thread, which keeps running until destroyed is set.
		new Thread(new myThreadRun()).start();
	}
	// 初始化轮播的显示图片
	private void inImg() {
		// Creates one stretched ImageView per ad, loading URL_GBase plus "ActivityPic" through
		// ImageLoader, with a white placeholder.
		for (int i = 0; i < jsonArray_ad.length(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				String infUrl = AllStaticMessage.URL_GBase
						+ jsonArray_ad.getJSONObject(i).getString("ActivityPic")
								.toString();
				DisplayImageOptions options = DownImg
						.createOptions(R.drawable.white);
				DownImg.initImageLoader(this);
				ImageLoader.getInstance()
						.displayImage(infUrl, imageView, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mImageViews[i] = imageView;
		}
	}
	// 轮播数据
	public void adSearch() {
		String url =AllStaticMessage.URL_FirstPic;
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					jsonArray_ad=response.getJSONArray("Results");
					if(jsonArray_ad.length()>0){
						imgs = new ImageView[jsonArray_ad.length()];
						for (int i = 0; i < imgs.length; i++) {
							ImageView imgCircleView = new ImageView(
									Activity_Shouye_bak.this);
							imgCircleView.setPadding(10, 0, 10, 5);
							// The first dot gets the selected drawable (second_view6) and the
							// others the unselected one (second_view5), matching the reset to page
							// 0.
							if (i == 0) {
								imgCircleView
								.setBackgroundResource(R.drawable.second_view6);
							} else {
								imgCircleView
								.setBackgroundResource(R.drawable.second_view5);
							}
							imgs[i] = imgCircleView;
							mLinearLayout.addView(imgCircleView);
						}					
						// Runs after imgs is filled, because initViewPage makes page 0 current and
						// onPageSelected indexes imgs.
						initViewPage();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * When "Status" is "true", each object in "Results" is appended to mList, the list the adapter
	 * also holds. The adapter is created on the first load and only notified after that.
	 */
	public void first_tuijian(String page){
		String url=AllStaticMessage.URL_zhuanfang_list;
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// closeDialog is called on both success and failure.
				closeDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeDialog();
				try {
					if(response.getString("Status").equals("true")){
						JSONArray temp_array=response.getJSONArray("Results");
						for (int i = 0; i < temp_array.length(); i++) {
							JSONObject jsonObject=temp_array.getJSONObject(i);
							mList.add(jsonObject);
						}
						if(mAdapter==null){
							mAdapter=new MyListAdapter(mList);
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
				// onFinish runs after success or failure, so the pull-down spinner always stops
				// once the list request ends.
				super.onFinish();
				// 下拉刷新在列表返回后结束
				mRefreshScrollView.onPullDownRefreshComplete();
			}
		});
	}
	// 开始问诊方法
	void doWen() {
		String url = AllStaticMessage.URL_UserKeShi;
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
 
			@Override
			public void onFinish() {
				super.onFinish();
			}
 
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				closeDialog();
			}
 
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeDialog();
				try {
					if (response.getString("Status").equals("true")) {
						
						ArrayList<String> keshiname = new ArrayList<String>();
						ArrayList<String> keshiid = new ArrayList<String>();
						JSONArray temp_array = response.getJSONArray("Results");
						for (int i = 0; i < temp_array.length(); i++) {
							keshiname.add(temp_array.getJSONObject(i).getString(
									"name"));
							keshiid.add(temp_array.getJSONObject(i).getString("Id"));
						}
						mIntent = new Intent(Activity_Shouye_bak.this, WenyemianActivity.class);
						if (keshiname != null) {
							mIntent.putStringArrayListExtra("keshiname",
									keshiname);
							mIntent.putStringArrayListExtra("keshiId", keshiid);
						}
						startActivity(mIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Routes taps by view id. A screen that needs login sends the user to LoginActivity with
	 * request code 1, 2 or 3, which onActivityResult uses to resume the intended action.
	 */
	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.xiaoxi:// 消息
			// With no token, one is fetched. With a token and a live connection, the conversation
			// list opens. With a token but no connection, only a toast is shown here, while the
			// login-return path in onActivityResult fetches again.
			if (AllStaticMessage.loginFlag) {
				if(AllStaticMessage.token==null||AllStaticMessage.token.equals("")){
					//没有token,就去获取
					getRongCloudToken();
				}else{
					//有token
					if (rongCloudStatus==2){
						RongIM.getInstance().startConversationList(Activity_Shouye_bak.this);
					}else{
						Toast.makeText(Activity_Shouye_bak.this, "登入聊天服务器失败", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				mIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(mIntent, 1);
			}
			break;
		case R.id.main_rel_zaixianwenzhen:// 跳转到去问页
			if (AllStaticMessage.loginFlag) {
				doWen();
			} else {
				mIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(mIntent, 2);
			}
			break;
		case R.id.main_rel_chazhao:// 跳转到医院查找页
			mIntent = new Intent(this, ActivityFuFeiZixun.class);
			mIntent.putExtra("title", "医院查找");
			mIntent.putExtra("flag", "search");
			startActivity(mIntent);
			break;
		case R.id.rl_main_refresh_yue:// 跳转到去约页
			if (AllStaticMessage.loginFlag) {
				mIntent=new Intent(this,YueyemianActivity.class);
				// The layout id serves as the request code, so onActivityResult can tell this
				// return apart from the login codes 1 to 3.
				startActivityForResult(mIntent, R.layout.activity_yueyemian);
			} else {
				mIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(mIntent, 3);
			}
			break;
		case R.id.shouye_guoji:
		case R.id.main_guoji_doctor:// 跳转到国际医生页
			mIntent = new Intent(this, ActivityGuoJiDoctor.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called from onCreate and onResume; fetches a chat token only when logged in, the user id is
	 * present and no token is stored yet.
	 */
	private void initRongIntnet() {
		if (AllStaticMessage.loginFlag) {
			if (AllStaticMessage.mUser.getUid()!=null) {
				//未连接RongCloud
				if(AllStaticMessage.token==null||AllStaticMessage.token.equals("")){
					//没有token,就去获取
					getRongCloudToken();
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 从登录返回,即去RongCloud会话
				if(AllStaticMessage.token==null||AllStaticMessage.token.equals("")){
					//没有token,就去获取
					getRongCloudToken();
				}else{
					//有Token
					if (rongCloudStatus==2){
						RongIM.getInstance().startConversationList(Activity_Shouye_bak.this);
					}else{
						getRongCloudToken();
					}
				}
				break;
			case 2:// 从登录返回，即跳转去问页面
				if (AllStaticMessage.loginFlag) {
					doWen();
				} 
				break;
			case 3:// 从登录返回（去约）
				if (AllStaticMessage.loginFlag) {

				}
				break;
			case R.layout.activity_yueyemian:
				TabHostActivity.ShowPage(3,1);
				break;
			default:
				break;
			}
		}
	}
	//获取rongCloudToken并连接
	public void getRongCloudToken() {
		if(rongCloudStatus==0){
			rongCloudStatus=1;
			String oldTextString=AllStaticMessage.URL_getToken + AllStaticMessage.mUser.getUid();
			HttpUtil.get(oldTextString, this, null,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							closeDialog();
							try {
								if (response.getString("code").equals("200")) {
									AllStaticMessage.token = response.getString(
											"token").toString();
									RongIM.connect(AllStaticMessage.token,
											new RongIMClient.ConnectCallback() {
												@Override
												public void onSuccess(String userId) {
													if(rongCloudStatus!=2){
														rongCloudStatus=2;
														RongCloudEvent.getInstance().setOtherListener();//监听未读消息
													}
													RongIM.getInstance().startConversationList(Activity_Shouye_bak.this);
													mImageView.setImageResource(R.drawable.xiaoxi_1);
												}
												@Override
												public void onError(RongIMClient.ErrorCode errorCode) {
													rongCloudStatus=0;// 允许重新请求
													Toast.makeText(Activity_Shouye_bak.this, "连接数据,请稍后重试", 500).show();
												}
												@Override
												public void onTokenIncorrect() {
													rongCloudStatus=0;// 允许重新请求
													Toast.makeText(Activity_Shouye_bak.this, "聊天口令无效", 500).show();
												}
											});
								} else {
									rongCloudStatus=0;// 允许重新请求
									Toast.makeText(Activity_Shouye_bak.this, "获取数据失败,请稍后重试", 500).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							closeDialog();
							rongCloudStatus=0;// 允许重新请求
							Toast.makeText(Activity_Shouye_bak.this, "对不起,请稍后重试", 500).show();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// The JSON-body failure goes to the string overload, so both kinds of
							// failure share the dialog close, status reset and toast.
							onFailure(statusCode, headers, (String) null, throwable);
						}
					});
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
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
		destroyed = true;
	}
	/**
	 * Time of the last back press that showed the exit prompt.
	 */
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two presses within 2000 ms exit. For example, a press sets mExitTime and a second
			// press 1500 ms later finishes the activity and ends the process, while a second press
			// 2500 ms later only shows the prompt again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				MyTools.showToast(this, getString(R.string.exit));
				mExitTime = System.currentTimeMillis();
			} else {
				// 结束Activity、通知统计SDK后退出进程
				this.finish();
				MobclickAgent.onKillProcess(this);
				System.exit(0);
			}
			isReturn = true;
		} else {
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}
	/**
	 * viewpage轮播图方法---start--------------
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Wraps the index by the image count and highlights that dot. For example, with 3 images,
	 * index 4 gives 4 % 3 = 1, so dot 1 is selected and position becomes 1.
	 */
	@Override
	public void onPageSelected(int index) {
		for (int i = 0; i < imgs.length; i++) {
			if (i == index % mImageViews.length) {
				position = i;// 修改viewpager当前位置
				imgs[i].setBackgroundResource(R.drawable.second_view6);
			} else {
				imgs[i].setBackgroundResource(R.drawable.second_view5);
			}
		}
	}
	// 轮播适配器，显示mImageViews中的图片
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// 图片多于三张时才移除
			if (jsonArray_ad.length() > 3) {
				((ViewPager) container).removeView(mImageViews[position
						% mImageViews.length]);
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			try {
				// The try block absorbs the exception addView throws when the view is already
				// attached, which happens when destroyItem kept it, so the existing view is reused
				// as the page.
				if (mImageViews.length == 1) {
					((ViewPager) container).addView(mImageViews[0], 0);
				} else {
					((ViewPager) container).addView(mImageViews[position
							% mImageViews.length], 0);
				}
			} catch (Exception e) {
			}

			return mImageViews.length == 1 ? mImageViews[0]
					: mImageViews[position % mImageViews.length];

		}
	}
	/**
	 * 轮播图方法-end
	 * */
	/**
	 * 轮播使用的线程
	 * */
	class myThreadRun implements Runnable {

		@Override
		public void run() {
			// Posts the current index to the main thread, then advances it modulo the image count
			// after the pause, so onPageSelected's update comes first, e.g. with 3 images: 0, 1, 2,
			// 0, … every 5000 ms. The thread ends once the screen is destroyed.
			while (!destroyed) {
				if (isContinue) {
					pageHandler.sendEmptyMessage(position);
					try {
						Thread.sleep(sleepTime);
						// 设置下一张
						position = (position + 1) % mImageViews.length;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Created on the main thread with the activity, so the index posted by the carousel thread in
	 * msg.what is applied to the pager on the UI thread.
	 */
	Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// viewPage 切换到某一页
			viewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	/**
	 * Row view holder, kept in each row view's tag so reused rows skip the findViewById lookups.
	 */
	class AppItem {
		ImageView AppImg;
		TextView AppText_title;
		TextView AppText_time;
		TextView AppText_rerong;
	}
	/**
	 * Holds the same list object the activity fills, since the constructor replaces the
	 * initialized field, so appending in first_tuijian and notifying is enough to show new rows.
	 */
	private class MyListAdapter extends BaseAdapter{
		List<JSONObject> mList=new ArrayList<JSONObject>();
		AppItem appItem;
		DisplayImageOptions options;
		public MyListAdapter(List<JSONObject> mList) {
			super();
			this.mList = mList;
			options = MyTools.createOptions(R.drawable.load_1);
		}
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// A new row is inflated and its holder built only when no recycled view is offered;
			// otherwise the holder comes from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(Activity_Shouye_bak.this).inflate(R.layout.item_zhuanfang_list, null);
				appItem = new AppItem();
				appItem.AppImg = (ImageView)convertView.findViewById(R.id.item_zhuanfang_img);
				appItem.AppText_title = (TextView)convertView.findViewById(R.id.item_zhuanfang_title);
				appItem.AppText_time = (TextView)convertView.findViewById(R.id.item_zhuanfang_time);
				appItem.AppText_rerong = (TextView)convertView.findViewById(R.id.main_item_rerong);
				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			try {
				// Each row shows the image at URL_GBase plus "Img" and the "NTitle", "CreateTime"
				// and "Abstract" text. A missing key stops the filling at that field.
				String ImgUrl =AllStaticMessage.URL_GBase+ mList.get(position).getString("Img").toString();
				ImageLoader.getInstance().displayImage(ImgUrl,appItem.AppImg, options);
				appItem.AppText_title.setText(mList.get(position).getString("NTitle").toString());
				appItem.AppText_time.setText(mList.get(position).getString("CreateTime").toString());
				String content=mList.get(position).getString("Abstract").toString();
				appItem.AppText_rerong.setText(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			convertView.setBackgroundResource(R.drawable.onclick_bg);
			// The listener is set again on every bind so the captured position matches the row now
			// shown; a tap opens URL_zhuanfang_detail plus the row's "Id" in the web view.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						mIntent = new Intent(Activity_Shouye_bak.this, WebViewActivity.class);
						mIntent.putExtra("title", mList.get(position).getString("NTitle").toString());
						String url =AllStaticMessage.URL_zhuanfang_detail+mList.get(position).getString("Id").toString();
						mIntent.putExtra("web", url);
						mIntent.putExtra("flag", "");
						startActivity(mIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}
}
