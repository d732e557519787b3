/*
 * Hosts four tabs, each running an activity from its own Intent, and switches them with four radio
 * buttons; a checked button goes through onCheckedChanged to showPage, which resets every button
 * with reBack, then highlights the chosen one and changes tab, with or without animation. The icon
 * of btn_myself depends on sum and ordersum, which getCount loads from the server when the user is
 * logged in. getUser_2 compares the server's openID and Tels with the cached user and opens
 * LoginActivity when they differ. The static theTabHost lets other code switch tabs through
 * ShowPage, and show_param passes one value to tab 3 that getShowParam reads once.
 */
package com.almelix.oldpractioner;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(9)
public class TabHostActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Stays false until the first onResume, so only later resumes play the left-to-right
	 * transition; onCreate resets it.
	 */
	private boolean firstIn = false;

	private TasckActivity tasckActivity;

	/**
	 * Picks the maintabs_sc layout when true; btn_shangcheng is null-checked in init, reBack and
	 * nextView because findViewById returns null when the inflated layout has no such id.
	 */
	private boolean hasMarket = true;

	// Tab
	public TabHost mTabHost;
	private Intent mAIntent;
	private Intent mBIntent;
	private Intent mCIntent;
	private Intent mDIntent;
	RadioButton btn_shouye, btn_bingli, btn_myself;
	RadioButton btn_shangcheng;
	/**
	 * Indexed by tab number, with the shangcheng button at 2 and myself at 3; an entry is filled
	 * only when its button is first checked, so it can stay null.
	 */
	private CompoundButton[] buttons = new CompoundButton[4];
	/**
	 * Assigned in onCreate; the static ShowPage dereferences it, so ShowPage must not be called
	 * before an instance has been created.
	 */
	public static TabHostActivity theTabHost;

	/**
	 * Written by showPage only for tab 3 and kept until getShowParam reads and clears it.
	 */
	static int show_param;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(hasMarket ? R.layout.maintabs_sc : R.layout.maintabs);
		theTabHost = this;
		firstIn = false;

		overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);

		btn_shouye = (RadioButton) findViewById(R.id.radio_btn_shouye);
		btn_bingli = (RadioButton) findViewById(R.id.radio_btn_bingli);

		btn_shangcheng = (RadioButton) findViewById(R.id.radio_btn_shangcheng);
		btn_myself = (RadioButton) findViewById(R.id.radio_btn_myself);

		// 初始化;
		init();

		// The dialog is created only when logged in; otherwise it stays null, and the null checks
		// in both response handlers skip dismissing it.
		if (AllStaticMessage.loginFlag) {
			dialog = MyTools.createLoadingDialog(this, "");
			dialog.show();
			getCount();
		}

		// Runs whether or not the user is logged in, and builds its URL from
		// AllStaticMessage.mUser.getUid().
		getUser_2();

		// A value of 3 opens tab 3 with animation; resetting the flag to 1 makes the next creation
		// fall back to tab 0.
		if (AllStaticMessage.fanhuigerenzhongxin == 3) {
			showPage(3, 0, true);
			AllStaticMessage.fanhuigerenzhongxin = 1;
		} else {
			// The default path highlights tab 0 directly instead of calling showPage, so reBack is
			// not run and sum and ordersum are not consulted here.
			mTabHost.setCurrentTab(0);

			btn_shouye.setTextColor(getResources().getColor(R.color.lan));
			Drawable drawable = getResources().getDrawable(
					R.drawable.tab_shouye_2);
			btn_shouye.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
					null, null);

			// 加入活动集合;
			tasckActivity = new TasckActivity();
			tasckActivity.addFirstActivity(this);

			// 个人中心改变标记;

			btn_myself.setTextColor(getResources().getColor(
					R.color.text_color));
		}

	}

	/**
	 * showPage changes the tab without changing which radio button is checked, so the old tab's
	 * button is unchecked first; otherwise a tap on an already-checked RadioButton does nothing
	 * and onCheckedChanged would not fire. The switch is not animated, and param is used only when
	 * index is 3.
	 */
	public static void ShowPage(int index, int param) {
		int current = theTabHost.mTabHost.getCurrentTab();
		// the button of the current tab is only known once it has been checked
		if (theTabHost.buttons[current] != null)
			theTabHost.buttons[current].setChecked(false);
		theTabHost.showPage(index, param, false);
	}

	/**
	 * @return current index of tab
	 */
	private int getCurrentTab() {
		return mTabHost.getCurrentTab();
	}

	@Override
	protected void onStart() {
		super.onStart();
		boolean openfire = AllStaticMessage.loginFlag;

	}

	private Dialog dialog;

	/**
	 * The Back_to_shouye flag is cleared on the first focus change that sees it, so nextView runs
	 * once per setting even though focus changes happen often.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (AllStaticMessage.Back_to_shouye) {
			AllStaticMessage.Back_to_shouye = false;
			nextView(mTabHost.getCurrentTab(), 0);
		}

	}

	// TAB
	private void init() {
		// The order in which setupIntent adds these tabs gives them indices 0 to 3, which must
		// match the cases in showPage, nextView and setView.
		mAIntent = new Intent(this, Activity_Shouye.class);
		mBIntent = new Intent(this, Activity_ShiLiaoYangshen.class);
		mCIntent = new Intent(this, Activity_ShangCheng.class);
		mDIntent = new Intent(this, Activity_Myself.class);

		btn_shouye.setOnCheckedChangeListener(this);
		btn_bingli.setOnCheckedChangeListener(this);
		if (btn_shangcheng != null)
			btn_shangcheng.setOnCheckedChangeListener(this);
		btn_myself.setOnCheckedChangeListener(this);

		setupIntent();
	}

	/**
	 * reBack first paints all four buttons in their idle state; each case then repaints btn_myself
	 * and highlights the chosen button. disAnimation true means the switch is animated through
	 * setCurrentTabWithAnim. An index outside 0 to 3 leaves every button idle and does not change
	 * the tab.
	 */
	void showPage(int index, int param, boolean disAnimation) {

		reBack();
		switch (index) {
		case 0: { // 首頁;
			// The badge icon tab_myself_11 is used when either count is positive; for example, sum
			// 0 and ordersum 2 selects tab_myself_11, and both at 0 selects tab_myself_1.
			if(sum<=0&&ordersum<=0){
				btn_myself.setTextColor(this.getResources().getColor(
							R.color.text_color));
					Drawable drawable = getResources().getDrawable(
							R.drawable.tab_myself_1);
					btn_myself.setCompoundDrawablesWithIntrinsicBounds(null,
							drawable, null, null);
					
			}else{
				btn_myself.setTextColor(this.getResources().getColor(
						R.color.text_color));
				Drawable drawable = getResources().getDrawable(
						R.drawable.tab_myself_11);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null,
						drawable, null, null);
				
			}
			btn_shouye.setTextColor(getResources().getColor(R.color.lan));
			Drawable drawable = getResources().getDrawable(
					R.drawable.tab_shouye_2);
			btn_shouye.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
					null, null);
			
			if (disAnimation)
				setCurrentTabWithAnim(0);
			else
				mTabHost.setCurrentTab(0);
			break;

		}
		case 1: {// 病例库;
			if(sum<=0&&ordersum<=0){
				btn_myself.setTextColor(this.getResources().getColor(
							R.color.text_color));
					Drawable drawable = getResources().getDrawable(
							R.drawable.tab_myself_1);
					btn_myself.setCompoundDrawablesWithIntrinsicBounds(null,
							drawable, null, null);
			}else{
				btn_myself.setTextColor(this.getResources().getColor(
						R.color.text_color));
				Drawable drawable = getResources().getDrawable(
						R.drawable.tab_myself_11);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null,
						drawable, null, null);
			}
			
			btn_bingli.setTextColor(getResources().getColor(R.color.lan));
			Drawable drawable = getResources().getDrawable(
					R.drawable.tab_shiliaoys_2);
			btn_bingli.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
			
			if (disAnimation)
				setCurrentTabWithAnim(1);
			else
				mTabHost.setCurrentTab(1);
			break;
		}
		case 2:// 商城
		{
			if(sum<=0&&ordersum<=0){
				btn_myself.setTextColor(this.getResources().getColor(
							R.color.text_color));
					Drawable drawable = getResources().getDrawable(
							R.drawable.tab_myself_1);
					btn_myself.setCompoundDrawablesWithIntrinsicBounds(null,
							drawable, null, null);
			}else{
				btn_myself.setTextColor(this.getResources().getColor(
						R.color.text_color));
				Drawable drawable = getResources().getDrawable(
						R.drawable.tab_myself_11);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null,
						drawable, null, null);
			}
			
			btn_shangcheng.setTextColor(getResources().getColor(R.color.lan));
			Drawable drawable = getResources().getDrawable(
					R.drawable.tab_shangcheng2);
			btn_shangcheng.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
			if (disAnimation)
				setCurrentTabWithAnim(2);
			else
				mTabHost.setCurrentTab(2);
			break;
		}
		case 3: { // 个人中心;

			// Stored before the tab changes, so the value is already set when tab 3 becomes
			// current.
			show_param = param;

			// Both branches switch tabs the same way; they differ only in the highlighted icon,
			// tab_myself_2 or tab_myself_21.
			if(sum<=0&&ordersum<=0){
				btn_myself.setTextColor(this.getResources().getColor(R.color.lan));
				Drawable drawable = getResources().getDrawable(
						R.drawable.tab_myself_2);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null,
						drawable, null, null);
				
				if (disAnimation)
					setCurrentTabWithAnim(3);
				else
					mTabHost.setCurrentTab(3);
			}else{
				btn_myself.setTextColor(this.getResources().getColor(
						R.color.lan));
				Drawable drawable = getResources().getDrawable(
						R.drawable.tab_myself_21);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null,
						drawable, null, null);
				
				if (disAnimation)
					setCurrentTabWithAnim(3);
				else
					mTabHost.setCurrentTab(3);
			}
			break;
		}

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {

		// Unchecked events from the buttons being released are ignored, so each selection triggers
		// exactly one showPage call. The button is also recorded at its tab index so ShowPage can
		// uncheck it later.
		if (isChecked) {
			switch (button.getId()) {
			case R.id.radio_btn_shouye:
				buttons[0] = button;
				showPage(0, 0, true);
				break;

			case R.id.radio_btn_bingli:
				buttons[1] = button;
				showPage(1, 0, true);
				break;
			case R.id.radio_btn_myself:
				buttons[3] = button;
				showPage(3, 0, true);
				break;
			case R.id.radio_btn_shangcheng:
				buttons[2] = button;
				showPage(2, 0, true);
				break;

			default:
				break;
			}

		}

	}

	/**
	 * getCurrentView returns the outgoing view before setCurrentTab and the incoming view after
	 * it. Moving to a lower index plays the left-to-right pair; a higher or equal index plays the
	 * right-to-left pair. For example, going from tab 3 to tab 1 uses out_leftright and then
	 * in_leftright.
	 */
	private void setCurrentTabWithAnim(int index) {
		int currentIndex = mTabHost.getCurrentTab();
		if (currentIndex > index) {
			mTabHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(TabHostActivity.this,
							R.anim.out_leftright));
			mTabHost.setCurrentTab(index);
			mTabHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(TabHostActivity.this,
							R.anim.in_leftright));
		} else {
			mTabHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(TabHostActivity.this,
							R.anim.out_rightleft));
			mTabHost.setCurrentTab(index);
			mTabHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(TabHostActivity.this,
							R.anim.in_rightleft));
		}
	}

	/**
	 * Always sets tab_myself_1 whatever the counts are, so callers that care about the badge must
	 * repaint btn_myself afterwards.
	 */
	private void reBack() {
		// 初始化颜色;
		btn_shouye.setTextColor(this.getResources().getColor(R.color.text_color));
		Drawable drawable_1 = getResources().getDrawable(
				R.drawable.tab_shouye_1);
		btn_shouye.setCompoundDrawablesWithIntrinsicBounds(null, drawable_1,
				null, null);
		btn_bingli.setTextColor(this.getResources().getColor(R.color.text_color));
		Drawable drawable5 = getResources()
				.getDrawable(R.drawable.tab_shiliaoys_1);
		btn_bingli.setCompoundDrawablesWithIntrinsicBounds(null, drawable5,
				null, null);
		if (btn_shangcheng != null) {
			btn_shangcheng.setTextColor(this.getResources().getColor(
					R.color.text_color));
			Drawable drawable3 = getResources().getDrawable(
					R.drawable.tab_shangcheng1);
			btn_shangcheng.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable3, null, null);
		}

		btn_myself.setTextColor(this.getResources()
				.getColor(R.color.text_color));
		Drawable drawable4 = getResources()
				.getDrawable(R.drawable.tab_myself_1);
		btn_myself.setCompoundDrawablesWithIntrinsicBounds(null, drawable4,
				null, null);

	}

	/**
	 * Checks and colors the old tab's button, switches to newview, then lets setView highlight the
	 * new one. setChecked(true) fires onCheckedChanged, and so showPage, only when the button was
	 * not already checked.
	 */
	private void nextView(int oldview, int newview) {
		switch (oldview) {
		case 0:// 首页

			btn_shouye.setChecked(true);
			btn_shouye.setTextColor(getResources().getColor(R.color.lan));
			// 添加默认
			Drawable drawable = getResources().getDrawable(
					R.drawable.tab_shouye_1);
			btn_shouye.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
			break;
		case 1:// 病例库;
			btn_bingli.setChecked(true);
			btn_bingli.setTextColor(getResources().getColor(R.color.lan));
			// 添加默认;
			Drawable drawable5 = getResources().getDrawable(
					R.drawable.tab_shiliaoys_1);
			btn_bingli.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable5, null, null);
			break;
		case 2:// 商城
			// Without a shangcheng button, tab 2 falls back to marking btn_myself.
			if (btn_shangcheng != null) {
				btn_shangcheng.setChecked(true);
				btn_shangcheng.setTextColor(getResources().getColor(
						R.color.lan));
				Drawable drawable4 = getResources().getDrawable(
						R.drawable.tab_shiliaoys_1);
				btn_shangcheng.setCompoundDrawablesWithIntrinsicBounds(
						null, drawable4, null, null);
			} else {
				// 个人中心;
				btn_myself.setChecked(true);
				btn_myself.setTextColor(getResources().getColor(R.color.lan));
				Drawable drawable6 = getResources().getDrawable(
						R.drawable.tab_myself_1);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null,
						drawable6, null, null);
			}
			break;

		case 3:// 个人中心;
			btn_myself.setChecked(true);
			btn_myself.setTextColor(getResources().getColor(R.color.lan));
			Drawable drawable6 = getResources().getDrawable(
					R.drawable.tab_myself_1);
			btn_myself.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable6, null, null);
			break;

		default:
			break;
		}
		mTabHost.setCurrentTab(newview);
		setView(newview);
	}

	/**
	 * Checks and highlights the button for newview; only tab 3 takes sum and ordersum into account
	 * when choosing its icon.
	 */
	private void setView(int newview) {
		switch (newview) {
		case 0:// 首页

			btn_shouye.setChecked(true);
			btn_shouye.setTextColor(getResources().getColor(R.color.lan));
			// 添加默认
			Drawable drawable = getResources().getDrawable(
					R.drawable.tab_shouye_2);
			btn_shouye.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
					null, null);
			break;
		case 1:// 病例库;
			btn_bingli.setChecked(true);
			btn_bingli.setTextColor(getResources().getColor(R.color.lan));
			// 添加默认;
			Drawable drawable5 = getResources().getDrawable(
					R.drawable.tab_shiliaoys_2);
			btn_bingli.setCompoundDrawablesWithIntrinsicBounds(null, drawable5,
					null, null);
			break;
		case 2:// 商城
			btn_shangcheng.setChecked(true);
			btn_shangcheng.setTextColor(getResources().getColor(R.color.lan));
			Drawable drawable6 = getResources().getDrawable(
					R.drawable.tab_shiliaoys_2);
			btn_shangcheng.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable6, null, null);
			break;

		case 3:// 个人中心;
			btn_myself.setChecked(true);
			if(sum<=0&&ordersum<=0){
				btn_myself.setTextColor(this.getResources().getColor(R.color.lan));
				Drawable drawable4 = getResources().getDrawable(
						R.drawable.tab_myself_2);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null,
						drawable4, null, null);
			}else{
				btn_myself.setTextColor(this.getResources().getColor(
						R.color.lan));
				Drawable drawable4 = getResources().getDrawable(
						R.drawable.tab_myself_21);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null,
						drawable4, null, null);
				
			}
			
			break;

		default:
			break;
		}

	}

	/**
	 * Read-once: after ShowPage(3, 5), the first call returns 5 and any later call returns 0 until
	 * showPage stores a new value.
	 */
	public static int getShowParam() {
		int res = show_param;
		show_param = 0;
		return res;
	}

	/**
	 * mTabHost is assigned here and nowhere else, so any use of it before init runs fails. The
	 * tags A_TAB to D_TAB and the order of addTab calls fix the tab indices.
	 */
	private void setupIntent() {
		mTabHost = getTabHost();
		TabHost localTabHost = mTabHost;
		localTabHost.addTab(buildTabSpec("A_TAB", "首页", R.drawable.tab_shouye_1,
				mAIntent));
		localTabHost.addTab(buildTabSpec("B_TAB", "病例库",
				R.drawable.tab_shiliaoys_1, mBIntent));
		localTabHost.addTab(buildTabSpec("C_TAB", "守真堂",
				R.drawable.tab_shiliaoys_1, mCIntent));
		localTabHost.addTab(buildTabSpec("D_TAB", "个人中心",
				R.drawable.tab_myself_1, mDIntent));
	}

	/**
	 * Because the content is an Intent, each tab shows the activity that Intent starts, not a
	 * view.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, String resLabel,
			int resIcon, final Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(resLabel,
				getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onCreate has already set the entry transition, so the first resume only flips the flag.
		if (firstIn) {
			overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
		} else {
			firstIn = true;
		}

	}

	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and shows the exit
	 * toast.
	 */
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, a press at time t shows the toast; a second press at t+1500 finishes
			// and exits the process, while one at t+2500 shows the toast again and restarts the
			// window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				MyTools.showToast(this, getString(R.string.exit));
				mExitTime = System.currentTimeMillis();

			} else {
				this.finish();
				System.exit(0);

			}
			// The back key is consumed in both branches, so the default back handling never runs.
			retValue = true;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}

		return retValue;
	}

	/**
	 * Both stay 0 until getCount succeeds, so until then every path picks the plain tab_myself
	 * icons.
	 */
	private int sum;
	private int ordersum;

	/**
	 * Requests URL_person_count plus the user's uid. On Status "true" it reads Sumcon and Sumorder
	 * from the first entry of Results, stores them in sum and ordersum, and repaints the
	 * btn_myself icon; otherwise it shows the server's Results text in a toast.
	 */
	public void getCount() {
		String url = AllStaticMessage.URL_person_count
				+ AllStaticMessage.mUser.getUid();
		HttpUtil.get(url, this, dialog, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					if (response.getString("Status").equals("true")) {
						String count = response.getJSONArray("Results")
								.getJSONObject(0).getString("Sumcon");
						String Sumorder = response.getJSONArray("Results")
								.getJSONObject(0).getString("Sumorder");

						ordersum = Integer.parseInt(Sumorder);
						sum = Integer.parseInt(count);

						// Repaints only the icon and keeps the idle text color, so btn_myself is
						// not shown as highlighted even when tab 3 is current.
						if (Integer.parseInt(count) <= 0&&ordersum<=0) {

							btn_myself.setTextColor(TabHostActivity.this.getResources().getColor(
									R.color.text_color));
							Drawable drawable = getResources().getDrawable(
									R.drawable.tab_myself_1);
							btn_myself.setCompoundDrawablesWithIntrinsicBounds(
									null, drawable, null, null);
						} else {

							btn_myself.setTextColor(TabHostActivity.this.getResources().getColor(
									R.color.text_color));
							Drawable drawable = getResources().getDrawable(
									R.drawable.tab_myself_11);
							btn_myself.setCompoundDrawablesWithIntrinsicBounds(
									null, drawable, null, null);
						}

					} else {
						Toast.makeText(TabHostActivity.this,
								response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The dialog is dismissed in onSuccess, onFailure and onFinish, so it closes
				// whichever path the request takes.
				if (dialog != null)
					dialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

				Toast.makeText(TabHostActivity.this, "对不起,请稍后重试", 500).show();
				if (dialog != null)
					dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (dialog != null)
					dialog.dismiss();
			}
		});

	}

	/**
	 * Requests URL_UserShuJu plus the uid. The identity check is skipped when the server's openID
	 * is empty or the cached user has no openID. An openID mismatch opens LoginActivity; when the
	 * openIDs match, a Tels mismatch does the same.
	 */
	public void getUser_2() {
		String url = AllStaticMessage.URL_UserShuJu
				+ AllStaticMessage.mUser.getUid();
		HttpUtil.get(url, this, dialog, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// This is the same dialog getCount shows, so whichever response arrives first
				// hides it for both requests.
				if (dialog != null)
					dialog.dismiss();

				try {
					if (response.getString("Status").equals("true")) {

						JSONObject json = response.getJSONObject("Results");

						if (!json.getString("openID").equals("")
								&& AllStaticMessage.mUser != null
								&& AllStaticMessage.mUser.getOpenID() != null) {
							if (!AllStaticMessage.mUser.getOpenID().equals(
									json.getString("openID").toString())) {
								Toast.makeText(TabHostActivity.this, "您的身份不匹配请重新登录", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(TabHostActivity.this, LoginActivity.class);
								startActivity(intent);
							} else if (!AllStaticMessage.mUser.getTels().equals(json.getString("Tels").toString())) {
								Toast.makeText(TabHostActivity.this, "您的身份不匹配请重新登录", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(TabHostActivity.this, LoginActivity.class);
								startActivity(intent);
								
							}
						}

					} else {
						// A Status other than "true" shows the server's Results text as a toast
						// and skips the identity check.
						Toast.makeText(TabHostActivity.this,
								response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (dialog != null)
					dialog.dismiss();
				Toast.makeText(TabHostActivity.this, "对不起,请稍后重试", 500).show();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (dialog != null)
					dialog.dismiss();
			}
		});
	}

}
