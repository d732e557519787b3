/*
 * Robolectric tests for the launcher's tab host and the home screen. They cover tab switching and
 * the Back-press exit hint, the personal-centre tab icon as the server's counts change, the banner
 * pager, and the paged interview list with pull-to-refresh and read counts. They also cover the
 * chat icon's login and token handling, and the tiles that open other screens. Each test starts
 * logged out with no chat token. Data is seeded straight on the backend over HTTP through get. The
 * screens are then driven by clicks and synthetic touch events and checked through Robolectric's
 * shadows for started intents, toasts, drawables and results.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.almelix.TestBackend;
import com.almelix.bean.User;
import com.almelix.patient.R;
import com.almelix.tools.GsonUtils;
import com.almelix.url.AllStaticMessage;

import io.rong.imkit.RongIM;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Resets the static login, token and connection-status fields the screens share; they outlive
	 * every activity, so without this one test's login or connection would decide how the next
	 * one's screens behave. RongIM's opened list is cleared so each test counts only the
	 * conversation opens it caused itself.
	 */
	@Before
	public void loggedOutWithoutChat() {
		TestBackend.server();
		TestBackend.logout();
		AllStaticMessage.token = "";
		Activity_Shouye.rongCloudStatus = 0;
		Activity_Myself.rongCloudStatus = 0;
		RongIM.getInstance().opened.clear();
	}

	@After
	public void quiesce() {
		TestBackend.quiesce();
	}

	/**
	 * The launch intent must resolve to TabHostActivity, which has to come up on tab 0 with the
	 * home screen hosted before any button is pressed.
	 */
	@Test
	public void launcherOpensOnHomeTabsSwitchAndFirstBackHintsExit() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(TabHostActivity.class.getName(), launch.getComponent().getClassName());
		TabHostActivity main = Robolectric.buildActivity(TabHostActivity.class, launch).setup().get();
		assertTab(main, 0, Activity_Shouye.class);

		// The two arrays pair by index: clicking buttons[i] must show screens[i]. The order ends
		// on the home button so the loop finishes where it started.
		int[] buttons = { R.id.radio_btn_bingli, R.id.radio_btn_shangcheng, R.id.radio_btn_myself, R.id.radio_btn_shouye };
		Class<?>[] screens = { Activity_ShiLiaoYangshen.class, Activity_ShangCheng.class, Activity_Myself.class, Activity_Shouye.class };
		for (int i = 0; i < 4; i++) {
			RadioButton button = (RadioButton) main.findViewById(buttons[i]);
			button.performClick();
			// The expected index is (i + 1) % 4 because the buttons are visited from tab 1 onward:
			// i = 0 expects tab 1, and i = 3 wraps to tab 0 for the home screen. The checked
			// button's text must also turn to R.color.lan.
			assertTab(main, (i + 1) % 4, screens[i]);
			assertEquals(main.getResources().getColor(R.color.lan), button.getCurrentTextColor());
		}

		// A single Back press must not leave the app; it only raises the hint toast, so a second
		// press is needed to exit.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A fresh user is built from "139" plus the first 8 digits of nanoTime, giving an 11-digit
	 * number unlikely to clash with earlier runs. One free consultation is posted so the server
	 * reports something awaiting the user's evaluation.
	 */
	@Test
	public void personalCentreIconShowsTheBadgeFromTheServersCounts() throws Exception {
		// a new user with one free question waiting for the user's evaluation
		String tel = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		get(AllStaticMessage.URL_get_code + tel + "&type=1");
		get(AllStaticMessage.URL_register + tel + "&Code=" + TestBackend.server().smsCode(tel) + "&password=123456");
		// Storing the logged-in User and setting loginFlag is what the screens read as being
		// logged in; no login screen is involved.
		AllStaticMessage.mUser = GsonUtils.getModelfromJson(get(AllStaticMessage.URL_login + tel + "&password=123456").getJSONArray("Results")
				.getJSONObject(0).toString(), User.class);
		AllStaticMessage.loginFlag = true;
		get(AllStaticMessage.URL_online_free + "&Uid=" + AllStaticMessage.mUser.getUid() + "&keshiId=1&content=headache");

		final TabHostActivity main = Robolectric.setupActivity(TabHostActivity.class);
		// The counts arrive asynchronously, so the test waits for the unselected icon with the
		// badge. Selecting the personal-centre tab must swap to tab_myself_21, and going back home
		// must restore tab_myself_11.
		TestBackend.waitFor(() -> icon(main) == R.drawable.tab_myself_11);
		main.findViewById(R.id.radio_btn_myself).performClick();
		assertEquals(R.drawable.tab_myself_21, icon(main));
		main.findViewById(R.id.radio_btn_shouye).performClick();
		assertEquals(R.drawable.tab_myself_11, icon(main));
	}

	/**
	 * The set of live threads is captured before the screen starts so the end of the test can tell
	 * whether the screen's myThreadRun thread stops when it is destroyed.
	 */
	@Test
	public void bannersLoadAndATapOpensTheProductOrTheEventPage() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<Activity_Shouye> screen = Robolectric.buildActivity(Activity_Shouye.class).setup();
		Activity_Shouye home = screen.get();
		final ViewPager banners = (ViewPager) home.findViewById(R.id.viewPager);
		// The adapter is set only once the banner reply has arrived, so the count can be checked
		// only after this wait; the backend serves two banners.
		TestBackend.waitFor(() -> banners.getAdapter() != null);
		assertEquals(2, banners.getAdapter().getCount());

		// A tap on the first banner must open the product page, carrying id 1 and hot "3" as
		// extras.
		tap(banners);
		Intent product = shadowOf(home).getNextStartedActivity();
		assertEquals(Activity_ProductDetials.class.getName(), product.getComponent().getClassName());
		assertEquals(1, product.getIntExtra("id", 0));
		assertEquals("3", product.getStringExtra("hot"));

		// The second banner is an event, so the same tap must open the web page with its title and
		// the ZhuangFang URL for id 1.
		banners.setCurrentItem(1);
		tap(banners);
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("国医大师专访", page.getStringExtra("title"));
		assertEquals(AllStaticMessage.URL_GBase + "/ZhuangFang.aspx?id=1", page.getStringExtra("web"));
		// Destroying the screen through its controller must end the myThreadRun thread started
		// since the snapshot.
		TestBackend.assertThreadEndsOnDestroy(screen, before, Activity_Shouye.myThreadRun.class);
	}

	/**
	 * The backend's first page fills five rows; reaching the bottom appends one more, so six rows
	 * in all means a second page was fetched and appended rather than replacing the first.
	 */
	@Test
	public void interviewsPageByPullAndTheReadCountRefreshesAfterReading() throws Exception {
		Activity_Shouye home = Robolectric.setupActivity(Activity_Shouye.class);
		final ListView list = (ListView) home.findViewById(R.id.main_list);
		TestBackend.waitFor(() -> list.getChildCount() == 5);

		// scrolled to the bottom: the next page is appended
		home.mScrollView.scrollTo(0, 100000);
		// Scrolling far past any content height puts the view at its bottom edge, which is what
		// triggers the next-page request.
		TestBackend.waitFor(() -> list.getChildCount() == 6);

		// pulled down: page 1 again, and the refresh ends when it has answered
		home.mScrollView.scrollTo(0, 0);
		// Pending main-looper work, such as posted scroll callbacks, runs here before the drag
		// starts; otherwise the pull could begin while the view still believes it is at the
		// bottom.
		settle();
		// Dragging from y = 100 to 400 pulls down by 300 px. The list must drop back to the five
		// rows of page 1.
		drag(home.mRefreshScrollView, 100, 400);
		TestBackend.waitFor(() -> list.getChildCount() == 5);
		settle();
		// After the reply and another second of idle time, the header must be scrolled back to 0
		// and its hint reset to the pull-to-refresh text, which shows the refresh was closed.
		assertEquals(0, home.mRefreshScrollView.getScrollY());
		TextView hint = (TextView) home.findViewById(R.id.pull_to_refresh_header_hint_textview);
		assertEquals("下拉可以刷新", hint.getText().toString());

		View row = list.getChildAt(0);
		final TextView reads = (TextView) row.findViewById(R.id.yueduliang);
		// The read count is taken before opening the row so the reload after reading can be
		// compared with before + 1.
		int before = Integer.parseInt(reads.getText().toString());
		row.performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		// The first row carries interview id 6, and the detail URL is built by appending the id
		// and "&type=app".
		assertEquals(AllStaticMessage.URL_zhuanfang_detail + "6&type=app", open.getStringExtra("web"));

		// the web view reads the page, then Back returns to the list
		Activity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		get(shadowOf((android.webkit.WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
		// Robolectric's WebView only records the URL it was given, so the test fetches that URL
		// itself before pressing Back. The web screen's result code is handed to home's result
		// handler, which must reload the list so the count shows one more read.
		web.findViewById(R.id.web_back).performClick();
		shadowOf(home).receiveResult(open, shadowOf(web).getResultCode(), null);
		TestBackend.waitFor(() -> reads.getText().toString().equals(String.valueOf(before + 1)));
	}

	/**
	 * The first tap on the message icon while logged out must ask for login. Once login returns
	 * OK, the screen fetches a token, and rongCloudStatus reaching 2 marks the connection.
	 */
	@Test
	public void messageIconAsksForLoginThenConnectsAndOpensTheConversations() {
		Activity_Shouye home = Robolectric.setupActivity(Activity_Shouye.class);
		View icon = home.findViewById(R.id.xiaoxi);
		icon.performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		TestBackend.login();
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
		TestBackend.waitFor(() -> Activity_Shouye.rongCloudStatus == 2);
		// The token must begin with the user's Uid and a colon.
		assertTrue(AllStaticMessage.token.startsWith(AllStaticMessage.mUser.getUid() + ":"));
		icon.performClick();
		assertEquals("conversationList", RongIM.getInstance().opened.get(0));

		// logged out and in again: the login asks for a new token, and the icon opens the conversations
		String first = AllStaticMessage.token;
		// The settings logout button is pressed on a separate screen, so the home screen only
		// notices the change through the shared static state.
		Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.setting_tuichu).performClick();
		icon.performClick();
		Intent again = shadowOf(home).getNextStartedActivity();
		TestBackend.login();
		shadowOf(home).receiveResult(again, Activity.RESULT_OK, null);
		// The second login must fetch a token of its own, not reuse the first one; the count of 2
		// proves the icon opened the conversations again.
		TestBackend.waitFor(() -> Activity_Shouye.rongCloudStatus == 2 && !AllStaticMessage.token.isEmpty());
		assertNotEquals(first, AllStaticMessage.token);
		icon.performClick();
		assertEquals(2, RongIM.getInstance().opened.size());

		// connected from the personal centre: the home icon opens the conversations too
		AllStaticMessage.token = "";
		// Only the home screen's status is cleared. The connection is made from Activity_Myself,
		// and the home icon must still open the conversations, which makes the third entry.
		Activity_Shouye.rongCloudStatus = 0;
		Robolectric.setupActivity(Activity_Myself.class);
		TestBackend.waitFor(() -> Activity_Myself.rongCloudStatus == 2);
		Robolectric.setupActivity(Activity_Shouye.class).findViewById(R.id.xiaoxi).performClick();
		assertEquals(3, RongIM.getInstance().opened.size());

		// a failed token request lets the next tap ask again
		AllStaticMessage.token = "";
		Activity_Shouye.rongCloudStatus = 0;
		Activity_Myself.rongCloudStatus = 0;
		String url = AllStaticMessage.URL_getToken;
		// The token URL is pointed at an endpoint that gives no token, so the request fails and
		// shows the retry toast. The finally block restores the shared static URL even if the wait
		// times out; otherwise later tests would inherit the broken endpoint.
		AllStaticMessage.URL_getToken = AllStaticMessage.URL_Base + "/User.ashx?model=none&Uid=";
		try {
			icon.performClick();
			TestBackend.waitFor(() -> "对不起,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			AllStaticMessage.URL_getToken = url;
		}
		// After the failure, the next tap must ask for a token again and connect.
		icon.performClick();
		TestBackend.waitFor(() -> Activity_Shouye.rongCloudStatus == 2);
	}

	@Test
	public void tilesOpenTheirScreensAskingForLoginWhereNeeded() {
		Activity_Shouye home = Robolectric.setupActivity(Activity_Shouye.class);
		// Logged out, the booking tile opens login, while the search tile opens ActivityFuFeiZixun
		// in search mode. Two different tiles both lead to the international doctors screen.
		assertEquals(LoginActivity.class, tap(home, R.id.rl_main_refresh_yue));
		Intent search = tapIntent(home, R.id.main_rel_chazhao);
		assertEquals(ActivityFuFeiZixun.class.getName(), search.getComponent().getClassName());
		assertEquals("医院查找", search.getStringExtra("title"));
		assertEquals("search", search.getStringExtra("flag"));
		assertEquals(ActivityGuoJiDoctor.class, tap(home, R.id.main_guoji_doctor));
		assertEquals(ActivityGuoJiDoctor.class, tap(home, R.id.shouye_guoji));

		// online consultation after logging in
		Intent login = tapIntent(home, R.id.main_rel_zaixianwenzhen);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		TestBackend.login();
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(Activity_Online_Wz.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Activity_Online_Wz.class, tap(home, R.id.main_rel_zaixianwenzhen));
		// 去约 after logging in opens the booking list
		TestBackend.logout();
		Intent yue = tapIntent(home, R.id.rl_main_refresh_yue);
		TestBackend.login();
		shadowOf(home).receiveResult(yue, Activity.RESULT_OK, null);
		assertEquals(YueyemianActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(YueyemianActivity.class, tap(home, R.id.rl_main_refresh_yue));
	}

	@Test
	public void olderTwinsOpen() throws Exception {
		// The older tab host must also start on the home screen. The older home screen must fill
		// its list and stop its own myThreadRun thread on destroy.
		TabHostOldActivity old = Robolectric.setupActivity(TabHostOldActivity.class);
		assertEquals(Activity_Shouye.class, old.getLocalActivityManager().getCurrentActivity().getClass());
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<Activity_Shouye_bak> screen = Robolectric.buildActivity(Activity_Shouye_bak.class).setup();
		final ListView list = (ListView) screen.get().findViewById(R.id.main_list);
		TestBackend.waitFor(() -> list.getChildCount() > 0);
		TestBackend.assertThreadEndsOnDestroy(screen, before, Activity_Shouye_bak.myThreadRun.class);
	}

	/**
	 * Checks both the tab index and the activity the LocalActivityManager actually hosts, since a
	 * tab index alone can match while the wrong screen is hosted.
	 */
	private static void assertTab(TabHostActivity main, int tab, Class<?> screen) {
		assertEquals(tab, main.mTabHost.getCurrentTab());
		assertEquals(screen, main.getLocalActivityManager().getCurrentActivity().getClass());
	}

	/**
	 * getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon drawn above
	 * the button text. The shadow reports which drawable resource it was created from.
	 */
	private static int icon(TabHostActivity main) {
		return shadowOf(((RadioButton) main.findViewById(R.id.radio_btn_myself)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/**
	 * Turns the started intent into its class so a test can compare it with a class literal. A
	 * missing class is rethrown as an AssertionError so the test fails instead of needing a
	 * checked exception.
	 */
	private static Class<?> tap(Activity activity, int id) {
		try {
			return Class.forName(tapIntent(activity, id).getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * getNextStartedActivity gives null when the click started nothing, and callers then fail with
	 * a NullPointerException on getComponent.
	 */
	private static Intent tapIntent(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Sends a down and an up 50 ms apart at (50, 50), so the pager sees a short tap on its current
	 * page rather than a swipe or a long press.
	 */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	/**
	 * Sends one move a tenth of the way, then one to the end point, and releases there. For 100 to
	 * 400, the moves go to y = 130 and y = 400, and the up event is at 400.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/**
	 * Advances the paused main looper by one second of its clock, running anything posted with
	 * delays up to that.
	 */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Returns null when the body is not a JSON object, so callers that only need the request made
	 * can ignore the reply. Only the login reply is read here.
	 */
	private static JSONObject get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return body.startsWith("{") ? new JSONObject(body) : null;
		}
	}
}
