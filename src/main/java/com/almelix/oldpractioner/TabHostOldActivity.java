/*
 * Hosts the main screen as a TabActivity with three tabs (home, case library, personal centre)
 * keyed A_TAB, B_TAB and D_TAB, each launching its own activity, and switches tabs when one of
 * three radio buttons becomes checked. Every switch runs through showPage: reBack first paints all
 * buttons unselected, then the chosen button is highlighted and its tab shown, with a slide whose
 * direction comes from comparing tab indices. On creation it asks the server for a count kept in
 * sum, which picks a badge variant of the personal-centre icon, and for the user's record, which
 * sends the user to login when the server's openID or phone number differs from the local one. A
 * static reference to the latest instance lets other screens switch tabs through ShowPage, and a
 * shared flag returns the user to the home tab when window focus comes back.
 */
package com.almelix.oldpractioner;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.tools.ShrefUtil;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class TabHostOldActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always takes the toast branch.
	 */
	private long mExitTime;
	public TabHost mTabHost;
	private Intent mAIntent, mBIntent, mCIntent, mDIntent;
	/**
	 * Stays false until the first onResume, so the entry transition set in onCreate is not
	 * replaced by the back transition.
	 */
	private boolean firstIn = false;
	private Dialog dialog;
	private TasckActivity tasckActivity;
	private ShrefUtil mShrefUtil;

	RadioButton btn_shouye, btn_bingli, btn_myself;

	/**
	 * Count from the server, 0 until getCount's response sets it; any value above 0 switches the
	 * personal-centre icon to its _11 (unselected) or _21 (selected) variant.
	 */
	private int sum;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		// Published so the static ShowPage can reach this instance; before any onCreate it is null
		// and ShowPage would throw a NullPointerException.
		theTabHost = this;
		firstIn = false;
		overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
		mShrefUtil = new ShrefUtil(this, "data");

		btn_shouye = (RadioButton) findViewById(R.id.radio_btn_shouye);
		btn_bingli = (RadioButton) findViewById(R.id.radio_btn_bingli);
		btn_myself = (RadioButton) findViewById(R.id.radio_btn_myself);
		// 初始化视图
		init();

		// The loading dialog exists only when logged in; getUser_2 runs either way and receives
		// the same field, which is then null, hence the null checks in every handler. Both
		// requests share this one dialog, so whichever handler runs first dismisses it.
		if (AllStaticMessage.loginFlag) {
			dialog = MyTools.createLoadingDialog(this, "");
			dialog.show();
			getCount();
		}

		getUser_2();

		// Home is selected and painted directly rather than through showPage, so no reBack pass
		// and no animation happen at startup.
		mTabHost.setCurrentTab(0);
		btn_shouye.setTextColor(getResources().getColor(R.color.tab_dibu));
		Drawable top_qb = getResources().getDrawable(
				R.drawable.tab_shouye_2);
		btn_shouye.setCompoundDrawablesWithIntrinsicBounds(null, top_qb, null,
				null);
		
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
		btn_myself.setTextColor(getResources().getColor(R.color.text_color));
	}

	public static TabHostOldActivity theTabHost;

	/**
	 * Takes the same indices as showPage: 0 for home, 1 for the case library, 3 for the personal
	 * centre.
	 */
	public static void ShowPage(int index, boolean withani) {
		theTabHost.showPage(index, withani);
	}

	@Override
	protected void onStart() {
		super.onStart();
		boolean afterLogin = AllStaticMessage.loginFlag;// 已登录标志
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 如果在myself页面退出登录，让选中项恢复到首页
		if (AllStaticMessage.Back_to_shouye) {
			AllStaticMessage.Back_to_shouye = false;
			nextView(mTabHost.getCurrentTab(), 0);// 当前的，要跳转到的
		}
	}

	private void init() {
		// 创建四个意图，设置关联的页面
		mAIntent = new Intent(this,
				Activity_Shouye.class);
		mBIntent = new Intent(this,
				Activity_ShiLiaoYangshen.class);
		mCIntent = new Intent(this, Activity_ShangCheng.class);
		mDIntent = new Intent(this,
				Activity_Myself.class);

		btn_shouye.setOnCheckedChangeListener(this);
		btn_bingli.setOnCheckedChangeListener(this);
		btn_myself.setOnCheckedChangeListener(this);

		setupIntent();// 初始化tabhost
	}

	/**
	 * Indices map 0 to A_TAB, 1 to B_TAB and 3 to D_TAB; any other index still runs reBack,
	 * leaving every button unselected, but changes no tab. The value 3 only feeds the direction
	 * comparison in setCurrentTabWithAnim; the tab itself is chosen by tag.
	 */
	void showPage(int index, boolean withani) { // 显示指定页面

		reBack();

		int now = mTabHost.getCurrentTab();
		switch (index) {
		case 0: {
			// reBack just reset the personal-centre icon, so its badge is restored here: sum=2
			// gives tab_myself_11, sum=0 gives tab_myself_1.
			if (sum > 0) {
				btn_myself.setTextColor(getResources().getColor(
						R.color.text_color));
				Drawable top_qb = getResources().getDrawable(
						R.drawable.tab_myself_11);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null, top_qb,
						null, null);
			} else {
				btn_myself.setTextColor(getResources().getColor(
						R.color.text_color));
				Drawable top_qb = getResources().getDrawable(
						R.drawable.tab_myself_1);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null, top_qb,
						null, null);
			}
			btn_shouye.setTextColor(getResources().getColor(
					R.color.tab_dibu));
			Drawable top_qb = getResources().getDrawable(
					R.drawable.tab_shouye_2);
			btn_shouye.setCompoundDrawablesWithIntrinsicBounds(null, top_qb,
					null, null);
			// With withani false the tab is switched by tag with no slide.
			if (withani)
				setCurrentTabWithAnim(now, 0, "A_TAB");
			else
				mTabHost.setCurrentTabByTag("A_TAB");
		}
			break;
		case 1:
			if (sum > 0) {
				btn_myself.setTextColor(getResources().getColor(
						R.color.text_color));
				Drawable top_qb = getResources().getDrawable(
						R.drawable.tab_myself_11);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null, top_qb,
						null, null);
			} else {
				btn_myself.setTextColor(getResources().getColor(
						R.color.text_color));
				Drawable top_qb = getResources().getDrawable(
						R.drawable.tab_myself_1);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null, top_qb,
						null, null);
			}
			btn_bingli.setTextColor(getResources().getColor(
					R.color.tab_dibu));
			Drawable top_qb2 = getResources().getDrawable(
					R.drawable.tab_shiliaoys_2);
			btn_bingli.setCompoundDrawablesWithIntrinsicBounds(null, top_qb2,
					null, null);
			if (withani)
				setCurrentTabWithAnim(now, 1, "B_TAB");
			else
				mTabHost.setCurrentTabByTag("B_TAB");
			break;
		case 3:
			// Both branches select D_TAB the same way and differ only in the icon, badged when sum
			// is above 0.
			if (sum > 0) {
				btn_myself.setTextColor(getResources().getColor(
						R.color.tab_dibu));
				Drawable top_qb3 = getResources().getDrawable(
						R.drawable.tab_myself_21);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null, top_qb3,
						null, null);
				if (withani)
					setCurrentTabWithAnim(now, 3, "D_TAB");
				else
					mTabHost.setCurrentTabByTag("D_TAB");
			} else {
				btn_myself.setTextColor(getResources().getColor(
						R.color.tab_dibu));
				Drawable top_qb3 = getResources().getDrawable(
						R.drawable.tab_myself_2);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null, top_qb3,
						null, null);
				if (withani)
					setCurrentTabWithAnim(now, 3, "D_TAB");
				else
					mTabHost.setCurrentTabByTag("D_TAB");
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button that became checked acts; the callback for the button losing its check
		// is ignored, so each selection switches once.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_btn_shouye:
				showPage(0, true);
				break;
			case R.id.radio_btn_bingli:
				showPage(1, true);
				break;
			case R.id.radio_btn_myself:
				// 跳入个人中心页面
				showPage(3, true);
				break;

			default:
				break;
			}
		}
	}

	// 显示动画
	private void setCurrentTabWithAnim(int currentTab, int to, String id) {
		// Example: from the personal tab (getCurrentTab() is 2) to home (to=0), 2>0 slides
		// left-to-right; from home (0) to D_TAB (to=3), 0>3 is false and it slides right-to-left.
		// The out animation plays on the leaving view, then after setCurrentTabByTag
		// getCurrentView returns the arriving view for the in animation.
		if (currentTab > to) {
			mTabHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.out_leftright));
			mTabHost.setCurrentTabByTag(id);
			mTabHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.in_leftright));
		} else {
			mTabHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.out_rightleft));
			mTabHost.setCurrentTabByTag(id);
			mTabHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.in_rightleft));
		}
	}

	// 视图重置
	private void reBack() {
		// Paints all three buttons in the plain text colour with their unselected icons, so
		// showPage only has to highlight the target.
		btn_shouye.setTextColor(getResources().getColor(
				R.color.text_color));
		Drawable top_qb = getResources().getDrawable(R.drawable.tab_shouye_1);
		btn_shouye.setCompoundDrawablesWithIntrinsicBounds(null, top_qb, null,
				null);

		btn_bingli.setTextColor(getResources().getColor(
				R.color.text_color));
		Drawable top_qb2 = getResources().getDrawable(
				R.drawable.tab_shiliaoys_1);
		btn_bingli.setCompoundDrawablesWithIntrinsicBounds(null, top_qb2, null,
				null);

		btn_myself.setTextColor(getResources().getColor(
				R.color.text_color));
		Drawable top_qb4 = getResources().getDrawable(R.drawable.tab_myself_1);
		btn_myself.setCompoundDrawablesWithIntrinsicBounds(null, top_qb4, null,
				null);
	}

	// 跳转页面
	private void nextView(int now, int next) {
		switch (now) {
		case 0:
			btn_shouye.setChecked(true);
			btn_shouye.setTextColor(getResources().getColor(
					R.color.tab_dibu));
			Drawable top_qb = getResources().getDrawable(
					R.drawable.tab_shouye_1);
			btn_shouye.setCompoundDrawablesWithIntrinsicBounds(null, top_qb,
					null, null);

			break;
		case 1:
			btn_bingli.setChecked(true);
			btn_bingli.setTextColor(getResources().getColor(
					R.color.tab_dibu));
			Drawable top_qb2 = getResources().getDrawable(
					R.drawable.tab_shiliaoys_1);
			btn_bingli.setCompoundDrawablesWithIntrinsicBounds(null, top_qb2,
					null, null);
			break;

		case 2:

			btn_myself.setChecked(true);
			btn_myself.setTextColor(getResources().getColor(
					R.color.tab_dibu));
			Drawable top_qb4 = getResources().getDrawable(
					R.drawable.tab_myself_1);
			btn_myself.setCompoundDrawablesWithIntrinsicBounds(null, top_qb4,
					null, null);

			break;
		}

		// Index-based, so 2 here means D_TAB, following the order tabs are added in setupIntent.
		mTabHost.setCurrentTab(next);
		setView(next);
	}

	/**
	 * Uses TabHost indices 0 to 2, unlike showPage where the personal centre is 3; the
	 * personal-centre icon follows sum as in showPage.
	 */
	private void setView(int next) {
		switch (next) {
		case 0: {
			btn_shouye.setChecked(true);
			btn_shouye.setTextColor(getResources().getColor(
					R.color.tab_dibu));
			Drawable top_qb = getResources().getDrawable(
					R.drawable.tab_shouye_2);
			btn_shouye.setCompoundDrawablesWithIntrinsicBounds(null, top_qb,
					null, null);
		}
			break;
		case 1: {
			btn_bingli.setChecked(true);
			btn_bingli.setTextColor(getResources().getColor(
					R.color.tab_dibu));
			Drawable top_qb2 = getResources().getDrawable(
					R.drawable.tab_shiliaoys_2);
			btn_bingli.setCompoundDrawablesWithIntrinsicBounds(null, top_qb2,
					null, null);
		}
			break;
		case 2: {
			btn_myself.setChecked(true);
			if (sum > 0) {

				btn_myself.setTextColor(getResources().getColor(
						R.color.tab_dibu));
				Drawable top_qb4 = getResources().getDrawable(
						R.drawable.tab_myself_21);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null, top_qb4,
						null, null);
			} else {
				btn_myself.setTextColor(getResources().getColor(
						R.color.tab_dibu));
				Drawable top_qb4 = getResources().getDrawable(
						R.drawable.tab_myself_2);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null, top_qb4,
						null, null);
			}
		}
			break;
		}

	}

	/**
	 * 初始化tabHost
	 */
	private void setupIntent() {
		// Tabs are added in the order A, B, D, giving indices 0, 1, 2 that nextView and setView
		// depend on.
		mTabHost = this.getTabHost();
		final TabHost tabHost = mTabHost;
		tabHost.addTab(buildTabSpec("A_TAB", "首页", R.drawable.tab_shouye_1,
				mAIntent));
		tabHost.addTab(buildTabSpec("B_TAB", "病例库",
				R.drawable.tab_shiliaoys_1,
				mBIntent));
		tabHost.addTab(buildTabSpec("D_TAB", "个人中心", R.drawable.tab_myself_1,
				mDIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, String resLabel,
			int resIcon, final Intent content) {
		// Each tab shows the label and icon as its indicator and hosts the activity started by the
		// given intent.
		return mTabHost.newTabSpec(tag)
				.setIndicator(resLabel, getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the first resume so only returns from later screens use the left-to-right
		// transition.
		if (firstIn) {
			overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
		} else {
			firstIn = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: press at t=10000 with mExitTime 0 shows the toast and stores 10000; a press
			// at 11500 is 1500 apart, not above 2000, so the app finishes and the process exits; a
			// press at 12500 instead shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				MyTools.showToast(this, getString(R.string.exit));
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// The back key is consumed in both branches, so the default back handling never runs.
			isConsume = true;
		} else {
			// 如果不是返回键，则执行默认的操作
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}

	/**
	 * Builds the URL from URL_person_count plus the user id. sum changes only inside onSuccess, so
	 * the value returned reflects the response only if the handler ran before this method returns.
	 */
	public int getCount() {
		StringBuilder strBul = new StringBuilder();
		strBul.append(AllStaticMessage.URL_person_count);
		strBul.append(AllStaticMessage.mUser.getUid());

		HttpUtil.get(strBul.toString(), this, dialog,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {

							String state = response.getString("Status");
							if (state.equals("true")) {

								JSONArray ary = response.getJSONArray("Results");

								// Only the first result is read; an empty array throws
								// JSONException, caught below, and sum keeps its old value.
								JSONObject object = ary.getJSONObject(0);

								String count = object.getString("Sumcon");

								// Sumcon must be a decimal integer string; parseInt otherwise
								// throws NumberFormatException, which the JSONException catch does
								// not cover.
								sum = Integer.parseInt(count);
								if (Integer.parseInt(count) > 0) {
									btn_myself.setTextColor(getResources()
											.getColor(R.color.text_color));
									Drawable top_qb = getResources()
											.getDrawable(
													R.drawable.tab_myself_11);
									btn_myself
											.setCompoundDrawablesWithIntrinsicBounds(
													null, top_qb, null, null);
								} else {
									btn_myself.setTextColor(getResources()
											.getColor(R.color.text_color));
									Drawable top_qb = getResources()
											.getDrawable(
													R.drawable.tab_myself_1);
									btn_myself
											.setCompoundDrawablesWithIntrinsicBounds(
													null, top_qb, null, null);
								}

							} else {
								// When Status is not "true", the server's Results text is shown as
								// the message.
								Toast.makeText(
										TabHostOldActivity.this,
										response.getString("Results"),
										500).show();
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// Dismissed here and again in onFinish; the null check covers starts where
						// no dialog was created.
						if (dialog != null) {
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(TabHostOldActivity.this, "对不起,请稍后重试",
								500).show();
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
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});

		return sum;
	}

	/**
	 * Fetches the server's record for the current user by URL_UserShuJu plus uid; mUser must
	 * already be non-null because getUid is called while building the URL.
	 */
	public void getUser_2() {

		StringBuilder strBu = new StringBuilder();
		strBu.append(AllStaticMessage.URL_UserShuJu);
		strBu.append(AllStaticMessage.mUser.getUid());

		HttpUtil.get(strBu.toString(), this, dialog,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Dismissed first since the dialog is shared with getCount's request.
						if (dialog != null) {
							dialog.dismiss();
						}

						try {
							String state = response.getString("Status");
							if (state.equals("true")) {
								JSONObject object = response.getJSONObject("Results");
								// 在判断用户登录的时候，同时判断openID
								if (!object.getString("openID").equals("")
										&& AllStaticMessage.mUser != null) {
									if (AllStaticMessage.mUser.getOpenID() != null) {
										if (!AllStaticMessage.mUser.getOpenID()
												.equals(object.getString(
														"openID").toString())) {
											Toast.makeText(
													TabHostOldActivity.this,
													"您的身份不匹配请重新登录",
													0).show();
											Intent intent = new Intent(
													TabHostOldActivity.this,
													LoginActivity.class);
											// LoginActivity is started on top; this activity is
											// not finished.
											startActivity(intent);
										} else if (!AllStaticMessage.mUser
												.getTels().equals(
														object.getString(
																"Tels")
																.toString())) {
											Toast.makeText(
													TabHostOldActivity.this,
													"您的身份不匹配请重新登录",
													0).show();
											Intent intent = new Intent(
													TabHostOldActivity.this,
													LoginActivity.class);
											startActivity(intent);
										}
									}
								}

							} else {
								Toast.makeText(
										TabHostOldActivity.this,
										response.getString("Results"),
										500).show();
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(TabHostOldActivity.this, "对不起,请稍后重试",
								500).show();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
	}

}
