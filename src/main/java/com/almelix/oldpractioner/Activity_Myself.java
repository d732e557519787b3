/*
 * Runs the personal-center screen. When AllStaticMessage.loginFlag is set it fills the profile
 * block from AllStaticMessage.mUser and calls getCount to load the badge numbers; when it is not
 * set it shows placeholders. A tap that needs a login opens LoginActivity with a request code, and
 * onActivityResult maps that code to the screen the user wanted. The customer-service chat depends
 * on the static rongCloudStatus and AllStaticMessage.token, which getRongCloudToken sets by
 * fetching a token and then connecting RongIM. Pressing back twice within two seconds ends the
 * process.
 */
package com.almelix.oldpractioner;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.rongyu.RongCloudEvent;
import com.almelix.tools.MyTools;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 * 
 */
public class Activity_Myself extends BaseActivity implements View.OnClickListener {
	private ImageView mImageView, iv_myorder_hot_point;// 用户头像
	private String URl_img = "";
	private TextView mText_name, mText_id, mText_phone, mText_zixun, mText_bingli, mText_guanzhu;// 用户昵称
	private LinearLayout mLinear_true, mLinear_false;
	private Intent mIntent;
	/**
	 * Loading dialog. It is created only in onActivityResult, so it stays null until a result
	 * arrives. It is passed to HttpUtil.get, and every response path dismisses it behind a null
	 * check.
	 */
	private Dialog dialog;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
	 * the first press always shows the toast.
	 */
	private long mExitTime;
	private TasckActivity tasckActivity;// 结束程序
	private Map<String, String> maps = new HashMap<String, String>();
	private TextView tv_myself_doctor, tv_myself_attention;// 我 的医生 关注
	/** 打开或关闭融云服务器的标识(0:没连接,1:连接中,2:连接成功) */
	public static int rongCloudStatus = 0;
	/**
	 * One-shot request to open the visit records when this tab comes up; onResume resets it to 0
	 * before acting, so it fires only once per value set.
	 */
	public static int start_order_id = 0;
	//是否显示小红点
	private ImageView mRedDotImageView;
	/** 头像显示配置 */
	DisplayImageOptions options;

	/**
	 * No message types are handled, so every message falls to default and returns.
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

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself);
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);// 退出程序
		options = MyTools.createOptions(R.drawable.icon);
		findView();
		// Starts the chat login early so a later service tap can find status 2. The call returns
		// at once if a request is pending or a connection is already up.
		getRongCloudToken();// 获取融云token
	}

	/***
	 * 初始化控件
	 */

	private void findView() {
		mLinear_true = (LinearLayout) findViewById(R.id.liner_true);
		mLinear_false = (LinearLayout) findViewById(R.id.liner_false);
		mImageView = (ImageView) findViewById(R.id.myself_touxiang);
		mRedDotImageView = (ImageView) findViewById(R.id.img_red_dot);
		mText_name = (TextView) findViewById(R.id.truename);
		mText_id = (TextView) findViewById(R.id.userId);
		mText_phone = (TextView) findViewById(R.id.userPhone);

		mText_zixun = (TextView) findViewById(R.id.zixun_count);
		mText_bingli = (TextView) findViewById(R.id.bingli_count);
		mText_guanzhu = (TextView) findViewById(R.id.guanzhu_count);
		iv_myorder_hot_point = (ImageView) findViewById(R.id.iv_myorder_hot_point);

		tv_myself_doctor = (TextView) findViewById(R.id.tv_myself_doctor);
		tv_myself_attention = (TextView) findViewById(R.id.tv_myself_attention);

		tv_myself_doctor.setOnClickListener(this);
		tv_myself_attention.setOnClickListener(this);

		// onResume repeats this block for both states, so the view follows login changes while
		// this tab stays alive.
		if (AllStaticMessage.loginFlag) {
			mLinear_true.setVisibility(View.VISIBLE);
			mLinear_false.setVisibility(View.GONE);

			mText_name.setText(AllStaticMessage.mUser.getName().toString());
			mText_id.setText("Id:" + AllStaticMessage.mUser.getUid().toString());
			mText_phone.setText(AllStaticMessage.mUser.getTels().toString());
			// getCount is asynchronous, so the badge texts fill in later from its response.
			getCount();
			
			URl_img = AllStaticMessage.mUser.getImg();

			ImageLoader.getInstance().displayImage(URl_img, mImageView, options);

		}

	}

	protected void onStart() {
		super.onStart();

	}

	// 点击事件
	public void doclick(View v) {
		// When logged in, a protected entry opens its screen directly. Otherwise it opens
		// LoginActivity with a request code: 1 profile, 2 visit records, 3 case book, 5 orders, 4
		// follows, 16 service. onActivityResult uses that code to open the intended screen after
		// login.
		switch (v.getId()) {
		case R.id.myself_touxiang:// 用户头像
			if (AllStaticMessage.loginFlag) {
				mIntent = new Intent(Activity_Myself.this, SinglePersonActivity.class);
				startActivityForResult(mIntent, 1);
			} else {
				mIntent = new Intent(Activity_Myself.this, LoginActivity.class);
				startActivityForResult(mIntent, 1);
			}
			break;
		case R.id.rel_myself_jiuzhenjilu:// 就诊记录
			if (AllStaticMessage.loginFlag) {
				mIntent = new Intent(Activity_Myself.this,ActivityJiuZhengJiLu.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(Activity_Myself.this, LoginActivity.class);
				startActivityForResult(mIntent, 2);
			}
			break;
		case R.id.rel_myself_bingliben:// 病历本
			if (AllStaticMessage.loginFlag) {
				mIntent = new Intent(Activity_Myself.this,Activity_My_BingLi.class);
				mIntent.putExtra("flag", "no");
				startActivity(mIntent);
			} else {
				mIntent = new Intent(Activity_Myself.this, LoginActivity.class);
				startActivityForResult(mIntent, 3);
			}
			break;
		case R.id.rel_myorder:// 我的订单
			if (AllStaticMessage.loginFlag) {
				mIntent = new Intent(Activity_Myself.this,Activity_My_ShopOrder.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(Activity_Myself.this, LoginActivity.class);
				startActivityForResult(mIntent, 5);
			}
			break;
		case R.id.rel_myself_myguanzhu:// 我的关注
			if (AllStaticMessage.loginFlag) {
				mIntent = new Intent(Activity_Myself.this, ActivityMyGuanZhuActivity.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(Activity_Myself.this, LoginActivity.class);
				startActivityForResult(mIntent, 4);
			}
			break;
		// Settings opens without any login check.
		case R.id.rel_myself_shezhi:// 设置
			mIntent = new Intent(Activity_Myself.this, SettingActivity.class);
			startActivity(mIntent);
			break;

		case R.id.rel_myself_kefu:// 融云在线客服
			if (AllStaticMessage.loginFlag) {
				// An empty or null token means no fetch has succeeded yet, and status 0 with a token
				// means the last connect failed. This tap only starts a fetch and does not open the
				// chat, so the user has to tap again once connected.
				if (AllStaticMessage.token == null || AllStaticMessage.token.equals("") || rongCloudStatus == 0) {
					getRongCloudToken();// 连接不成功重新连接一次
				} else {
					// Status 1 means a fetch or connect is still in progress. It lands in the else
					// branch and shows the failure toast, so the user has to try again later.
					if (rongCloudStatus == 2) {// 融云已登入
						RongIM.getInstance().startCustomerServiceChat(this,
								"KEFU1437455491363", "客服聊天");
					} else {
						Toast.makeText(Activity_Myself.this, "登入聊天服务器失败",Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				mIntent = new Intent(Activity_Myself.this, LoginActivity.class);
				startActivityForResult(mIntent, 16);
			}
			break;

		default:
			break;
		}
	}

	/***
	 * 识别码获取融云token
	 * 
	 * */

	public void getToken() {

		// Uses the same endpoint as getRongCloudToken, but this version never touches
		// rongCloudStatus and opens the chat with KeFu_seviceId as soon as the connection
		// succeeds. Its only caller is case 7 of onActivityResult, which creates and shows the
		// dialog first.
		String url = AllStaticMessage.URL_getToken + AllStaticMessage.mUser.getUid();

		HttpUtil.get(url, Activity_Myself.this,dialog,  new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String code = response.getString("code");
					// The code is compared as a string; any value other than "200" shows the busy
					// toast instead of connecting.
					if (code.equals("200")) {
						AllStaticMessage.token = response.getString("token").toString();

						try {
							RongIM.connect(AllStaticMessage.token, new RongIMClient.ConnectCallback() {
								/**
								 * Token 错误。可以从下面两点检查： 1. Token 是否过期，如果过期您需要向 App Server 重新请求一个新的 Token
								 * 2. token 对应的 appKey 和工程里设置的 appKey 是否一致
								 */
								@Override
								public void onTokenIncorrect() {
								}

								/**
								 * 连接融云成功
								 * 
								 * @param userid
								 *            当前用户 id
								 */
								@Override
								public void onSuccess(String userid) {
									if (dialog != null) {
										dialog.dismiss();
									}
									RongIM.getInstance().startCustomerServiceChat(Activity_Myself.this,
											AllStaticMessage.KeFu_seviceId, "在线客服");
								}

								/**
								 * 连接融云失败
								 * 
								 * @param errorCode
								 *            错误码，可到官网 查看错误码对应的注释
								 */
								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {
									if (dialog != null) {
										dialog.dismiss();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();

							if (dialog != null) {
								dialog.dismiss();
							}
						}
					} else {
						Toast.makeText(Activity_Myself.this, "客服正忙,请稍后...", 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs once the response has been handled in any branch, including after a
				// JSONException.
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
				super.onFailure(statusCode, headers, errorResponse, e);
				Toast.makeText(Activity_Myself.this, "对不起,请稍后重试", 500).show();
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
			}
		});
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onResume(this); // 统计时长
	}

	/**
	 * 按登录状态刷新个人信息
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
		MobclickAgent.onResume(this);
		if (AllStaticMessage.loginFlag) {

			mLinear_true.setVisibility(View.VISIBLE);
			mLinear_false.setVisibility(View.GONE);
			mText_name.setText(AllStaticMessage.mUser.getName().toString());
			mText_id.setText("Id:" + AllStaticMessage.mUser.getUid().toString());
			mText_phone.setText(AllStaticMessage.mUser.getTels().toString());
			getCount();
			URl_img = AllStaticMessage.mUser.getImg();
			// A one-shot flag. When it is set, the bitmap already held in mBit_touxiang is shown
			// and the flag is cleared, so later resumes load the avatar from URl_img through
			// ImageLoader.
			if (AllStaticMessage.touxiang == true) {
				AllStaticMessage.touxiang = false;
				mImageView.setImageBitmap(AllStaticMessage.mBit_touxiang);
			} else {
				ImageLoader.getInstance().displayImage(URl_img, mImageView, options);
			}
			if (dialog != null) {
				dialog.dismiss();
			}

		} else {
			mLinear_true.setVisibility(View.GONE);
			mLinear_false.setVisibility(View.VISIBLE);
			//改变显示数值
			mText_zixun.setText("");
			mText_bingli.setText("");
			mText_guanzhu.setText("");
			
			// Placeholder profile shown while logged out; the counts are blanked above.
			mText_name.setText("中医宝");
			mText_id.setText("Id:xxxxxx");
			mText_phone.setText("xxxxxx");
			mImageView.setImageResource(R.drawable.icon);
		}
		// 每次显示本页时检查
		if (start_order_id != 0) {// 有待打开的订单时启动就诊记录
			// The flag is cleared before acting so that a later resume does not open the records
			// again. When logged out, request code 2 makes onActivityResult open the records after
			// login.
			start_order_id = 0;
			if (AllStaticMessage.loginFlag) {
				mIntent = new Intent(Activity_Myself.this,ActivityJiuZhengJiLu.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(Activity_Myself.this, LoginActivity.class);
				startActivityForResult(mIntent, 2);
			}
		}
		
		// When the value from TabHostActivity is 2, the order list opens on this resume.
		int showP = TabHostActivity.getShowParam();
		if (showP == 2) {
			mIntent = new Intent(this,Activity_My_ShopOrder.class);
			startActivity(mIntent);
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		// Drops ImageLoader's in-memory bitmaps when this screen is destroyed.
		ImageLoader.getInstance().clearMemoryCache();
	}

	/***
	 * 页面返回
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only on RESULT_OK is the user treated as logged in and the profile refreshed. The
		// request code tells which tap needed a login, so the intended screen opens afterwards.
		if (resultCode == RESULT_OK) {
			URl_img = AllStaticMessage.mUser.getImg();
			ImageLoader.getInstance().displayImage(URl_img, mImageView, options);
			// The dialog is shown before getCount so that the count request's callbacks can
			// dismiss it.
			dialog = MyTools.createLoadingDialog(Activity_Myself.this, "");
			dialog.show();
			
			mText_name.setText(AllStaticMessage.mUser.getName().toString());
			mText_id.setText("Id:" + AllStaticMessage.mUser.getUid().toString());
			mText_phone.setText(AllStaticMessage.mUser.getTels().toString());
			getCount();
			// Code 1111 only rewrites the profile texts. Codes 1 to 5 and 32 reopen the screen
			// that needed a login, 6 opens the feedback screen, 7 fetches a token via getToken,
			// and 16 opens customer service.
			switch (requestCode) {
			case 1111:
				mText_name.setText(AllStaticMessage.mUser.getName().toString());
				mText_id.setText("Id:" + AllStaticMessage.mUser.getUid().toString());
				mText_phone.setText(AllStaticMessage.mUser.getTels().toString());
				break;
			case 1:// 我的资料
				mIntent = new Intent(Activity_Myself.this, SinglePersonActivity.class);
				startActivity(mIntent);
				break;
			case 2:// 就诊记录
				mIntent = new Intent(Activity_Myself.this,ActivityJiuZhengJiLu.class);
				startActivity(mIntent);
				break;
			case 3:// 病历本
				mIntent = new Intent(Activity_Myself.this,Activity_My_BingLi.class);
				mIntent.putExtra("flag", "no");
				startActivity(mIntent);
				break;
			case 4:// 我的关注
				mIntent = new Intent(Activity_Myself.this, ActivityMyGuanZhuActivity.class);
				startActivity(mIntent);
				break;
			case 5:// 我的订单
				mIntent = new Intent(Activity_Myself.this,Activity_My_ShopOrder.class);
				startActivity(mIntent);
				break;

			case 6:
				mIntent = new Intent(Activity_Myself.this, WentifankuiActivity.class);
				startActivity(mIntent);
				break;

			case 7:
				dialog = MyTools.createLoadingDialog(Activity_Myself.this, "");
				dialog.show();
				getToken();// 获取识别码
				break;
			case 32://我的医生

				mIntent = new Intent(Activity_Myself.this, Activity_My_AttentionDoctor.class);
				startActivity(mIntent);

				break;
			case 16: // 客服中心
				// Unlike doclick, case 16 also covers a token with status 1, sending it to
				// getRongCloudToken, which returns at once while the status is 1.
				if (AllStaticMessage.token == null || AllStaticMessage.token.equals("")) {
					getRongCloudToken();// 连接不成功重新连接一次
				} else {
					if (rongCloudStatus == 2) {// 融云已登入
						RongIM.getInstance().startCustomerServiceChat(this,
								"KEFU1437455491363", "客服聊天");
					} else {
						getRongCloudToken();// 重新获取融云token
					}
				}
				break;

			default:
				break;
			}

			// This runs as soon as the requests above have been started, before their responses
			// arrive.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 获取个人中心数量
	 */
	public void getCount() {
		// Expects Status "true" and a Results array whose first object holds Sumcon, Sumorder,
		// Sumatt and Sumcase, all read as strings.
		String url = AllStaticMessage.URL_person_count + AllStaticMessage.mUser.getUid();

		HttpUtil.get(url,Activity_Myself.this,dialog,  new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String status = response.getString("Status");
					if (status.equals("true")) {
						String count = response.getJSONArray("Results").getJSONObject(0).getString("Sumcon");
						String ordercount=response.getJSONArray("Results").getJSONObject(0).getString("Sumorder");
						
						String doctorSum =response.getJSONArray("Results").getJSONObject(0).getString("Sumatt");
						// The doctor count reads Sumatt, the same field shown in mText_guanzhu
						// further down.
						tv_myself_doctor.setText("我的医生("+doctorSum+")");
						// A count above zero shows the matching red dot. For example, Sumcon "0"
						// hides it and Sumorder "2" shows the order dot.
						mRedDotImageView.setVisibility(Integer.parseInt(count) > 0 ? View.VISIBLE : View.INVISIBLE);
						iv_myorder_hot_point.setVisibility(Integer.parseInt(ordercount) > 0 ? View.VISIBLE : View.INVISIBLE);
						
						// Example: Sumcon "3" gives "未评价(3)" in red, while "0" is shown as plain
						// "0". The red colour is only ever set here, never set back.
						if (Integer.parseInt(count) > 0) {
							mText_zixun.setText("未评价(" + count + ")");
						} else {
							mText_zixun.setText(count);
						}
						if (!TextUtils.isEmpty(count) && Integer.parseInt(count) > 0) {
							mText_zixun.setTextColor(Color.RED);
						}
						mText_bingli.setText(response.getJSONArray("Results").getJSONObject(0).getString("Sumcase")
								.toString());
						mText_guanzhu.setText(response.getJSONArray("Results").getJSONObject(0).getString("Sumatt")
								.toString());
					} else {
						// When Status is not "true", the Results field holds the message text
						// shown in the toast.
						Toast.makeText(Activity_Myself.this, response.getString("Results"), 500).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
				super.onFailure(statusCode, headers, errorResponse, e);
				Toast.makeText(Activity_Myself.this, "对不起,请稍后重试", 500).show();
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
				// onFinish dismisses the dialog again, after either success or failure.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 点击回退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Example: a press at time t shows the toast and stores t. A second press before
			// t+2000 ms finishes the activity and calls System.exit(0); a later press just starts
			// a new two-second window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				MyTools.showToast(this, getString(R.string.exit));

				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取融云在线客服token
	 */
	public void getRongCloudToken() {
		// Status 1 means a request is in flight and 2 means connected. Only 0 goes on, and the
		// status is set to 1 before the request so that repeated taps return here.
		if (rongCloudStatus != 0) {
			return;
		}
		rongCloudStatus = 1;// 为1时表示正在请求
		String url = AllStaticMessage.URL_getToken + AllStaticMessage.mUser.getUid();
		// No dialog is passed, so this background login shows no loading dialog of its own.
		HttpUtil.get(url, Activity_Myself.this, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeDialog();

				try {
					String code = response.getString("code");
					if (code.equals("200")) {
						AllStaticMessage.token = response.getString("token").toString();

						// Every failure path below, like the HTTP and JSON failures, sets the
						// status back to 0 so the next service tap or launch can retry.
						RongIM.connect(AllStaticMessage.token, new RongIMClient.ConnectCallback() {
							/**
							 * Token 错误。可以从下面两点检查： 1. Token 是否过期，如果过期您需要向 App Server 重新请求一个新的 Token
							 * 2. token 对应的 appKey 和工程里设置的 appKey 是否一致
							 */
							@Override
							public void onTokenIncorrect() {
								rongCloudStatus = 0;// 允许重新请求
								Toast.makeText(Activity_Myself.this, "聊天口令无效", 500).show();
							}

							/**
							 * 连接融云成功
							 * 
							 * @param meg_obj
							 *            当前用户 id
							 */
							@Override
							public void onSuccess(String meg_obj) {
								// The check keeps setOtherListener from being registered again if
								// the connection succeeds more than once.
								if (rongCloudStatus != 2) {
									rongCloudStatus = 2;
									RongCloudEvent.getInstance().setOtherListener();
								}
							}

							/**
							 * 连接融云失败
							 * 
							 * @param errorCode
							 *            错误码，可到官网 查看错误码对应的注释
							 */
							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
								rongCloudStatus = 0;// 允许重新请求
								Toast.makeText(Activity_Myself.this, "连接数据,请稍后重试", 500).show();
								Log.i("data", errorCode.toString());
							}
						});
					} else {
						rongCloudStatus = 0;// 允许重新请求
						Toast.makeText(Activity_Myself.this, "获取数据失败,请稍后重试", 500).show();
					}
				} catch (JSONException e) {
					rongCloudStatus = 0;// 允许重新请求
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
				super.onFailure(statusCode, headers, errorResponse, e);
				rongCloudStatus = 0;// 允许重新请求
				closeDialog();
				Toast.makeText(Activity_Myself.this, "对不起,请稍后重试", 500).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Handles the two text views wired up in findView. The doctor entry needs a login and uses
		// request code 32; the attention entry only shows a "not open yet" toast.
		switch(v.getId()){
			case R.id.tv_myself_doctor:
				if (AllStaticMessage.loginFlag) {
					
					mIntent=new Intent(Activity_Myself.this, Activity_My_AttentionDoctor.class);
					startActivity(mIntent);
					
				} else {
					mIntent = new Intent(Activity_Myself.this, LoginActivity.class);
					startActivityForResult(mIntent, 32);
				}
				break;
			case R.id.tv_myself_attention:
				
				Toast.makeText(this, "暂未开通", 300).show();
				
				break;
		}
	}

}
