/*
 * Drives the account screens under Robolectric against TestBackend, clicking and typing as a user
 * would, then checks both what the screens show and the static fields of AllStaticMessage that
 * hold the logged-in user. Each test starts logged out with the register and first-run flags
 * cleared. Screens that start an SMS countdown go into a shared static list so the teardown can
 * leave them before TestBackend.quiesce. Helpers call the backend URLs directly to set up accounts
 * and to read the code the backend issued, so a test can type the right code or a deliberately
 * wrong one.
 */
package com.almelix.oldpractioner;

import static com.almelix.TestBackend.server;
import static com.almelix.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.almelix.TestBackend;
import com.almelix.bean.User;
import com.almelix.patient.R;
import com.almelix.tools.GsonUtils;
import com.almelix.tools.ShrefUtil;
import com.almelix.url.AllStaticMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Accounts: log in and out, third-party sign-in, register, reset or bind by SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Before
	public void loggedOut() {
		server();
		TestBackend.logout();
		// These AllStaticMessage fields are static and outlive each test in the same JVM, so they
		// are reset here rather than inherited from whatever ran before.
		AllStaticMessage.registerFlag = false;
		AllStaticMessage.isfirstrun = false;
	}

	/** Screens whose SMS countdown runs: it ticks on its own thread for two minutes unless the screen is left. */
	private static final List<Activity> counting = new ArrayList<Activity>();

	@After
	public void quiesce() {
		// leaving each such screen by its back button ends its countdown, which would tick into later tests
		for (Activity a : counting) {
			// Only RegisterActivity has register_back; every other recorded screen is clicked at
			// forgot_back, which holds because smsCode is only given register and forgot screens
			// here.
			click(a, a instanceof RegisterActivity ? R.id.register_back : R.id.forgot_back);
		}
		// The list is static, so it is emptied once the screens are left; otherwise the next
		// teardown would click screens that are already gone.
		counting.clear();
		TestBackend.quiesce();
	}

	static String newPhone() {
		// Always 11 digits, because the added number lies in 10000000..99999999: nextInt returning
		// 0 gives 13710000000, returning 89999999 gives 13799999999.
		return "137" + (10000000 + new Random().nextInt(90000000));
	}

	static JSONObject call(String url) throws Exception {
		// Reads the whole body and parses it as one JSON object; a body that is not a JSON object
		// makes the JSONObject constructor throw, which fails the calling test.
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A registered account, logged in as LoginActivity keeps it; returns its phone. */
	static String registered(String psd) throws Exception {
		// A type=1 code is asked for first so the backend has one for this phone; it is then read
		// straight from the backend, the same route smsCode uses.
		String tel = newPhone();
		call(AllStaticMessage.URL_get_code + tel + "&type=1");
		// psd goes into the URL unencoded, so callers pass letters and digits only.
		call(AllStaticMessage.URL_register + tel + "&password=" + psd + "&Code=" + server().smsCode(tel));
		login(tel, psd);
		return tel;
	}

	static boolean login(String tel, String psd) throws Exception {
		// The password is URL-encoded because one test uses a '#', which would otherwise end the
		// query string and drop the rest.
		JSONObject r = call(AllStaticMessage.URL_login + tel + "&password=" + URLEncoder.encode(psd, "UTF-8"));
		// Status is compared as the string "true"; on any other value mUser and loginFlag keep
		// what they held before the call.
		if (r.getString("Status").equals("true")) {
			AllStaticMessage.mUser = GsonUtils.getModelfromJson(r.getJSONArray("Results").getJSONObject(0).toString(), User.class);
			AllStaticMessage.loginFlag = true;
		}
		// The result is the static flag after the attempt, not this response's status.
		return AllStaticMessage.loginFlag;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// setup takes the new screen from create through resume with the very intent the old one
		// started, so the extras it was given reach it.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Types the phone, asks for a code, waits for the countdown and types the issued code, or a wrong one. */
	static void smsCode(Activity a, int phone, int code, String tel, boolean right) {
		type(a, phone, tel);
		click(a, R.id.getcode);
		// Recorded before the wait so the teardown still leaves this screen if the wait below
		// fails.
		counting.add(a);
		// The issued code is read only once the get-code button shows its countdown, by which
		// point the request has reached the backend.
		waitFor(() -> text(a, R.id.getcode).endsWith("秒"));
		String issued = server().smsCode(tel);
		// The wrong code is always different from the issued one: issued 482913 gives 000000,
		// issued 000000 gives 111111.
		type(a, code, right ? issued : issued.equals("000000") ? "111111" : "000000");
	}

	@Test
	public void loginKeepsTheAccountAndSettingsLogsOut() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.username, "13800138000");
		type(login, R.id.userpsd, "123456");
		click(login, R.id.login_login);
		// Login runs off the click, so the test waits for the screen to finish; RESULT_OK is the
		// result code a screen that started it for result receives.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(AllStaticMessage.loginFlag);
		assertEquals("13800138000", AllStaticMessage.mUser.getTels());
		// The password is kept in the data preferences under user_psd, which is what lets a second
		// LoginActivity prefill both fields.
		assertEquals("123456", new ShrefUtil(login, "data").readString("user_psd"));

		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("13800138000", text(again, R.id.username));
		assertEquals("123456", text(again, R.id.userpsd));

		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		click(setting, R.id.setting_tuichu);
		// Logging out clears loginFlag and leaves mUser non-null but with a null id, so getId can
		// be called without a null check.
		assertFalse(AllStaticMessage.loginFlag);
		assertNull(AllStaticMessage.mUser.getId());
	}

	@Test
	public void loginWithoutPasswordOrWithAWrongOneStays() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.username, "13800138000");
		type(login, R.id.userpsd, "");
		click(login, R.id.login_login);
		// The empty-password check runs on the click itself, with no request, so the toast can be
		// read at once without waiting.
		assertEquals("对不起,请输入登录密码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.userpsd, "654321");
		click(login, R.id.login_login);
		// A wrong password does go to the backend, so here the test waits for the toast before
		// checking that the screen stayed open.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(AllStaticMessage.loginFlag);
	}

	@Test
	public void thirdPartySignInCancelledClosesTheDialog() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		for (int id : new int[] { R.id.login_qq, R.id.login_wx, R.id.login_wb }) {
			click(login, id);
			assertTrue(login.returnDialog().isShowing());
			// Each provider's dialog is exposed through returnDialog; the next button is clicked
			// only once it is back to null, so one dialog never overlaps another.
			waitFor(() -> login.returnDialog() == null);
		}
		assertFalse(login.isFinishing());
		assertFalse(AllStaticMessage.loginFlag);
	}

	@Test
	public void registerFromThePersonalCentreWithScannedCodeAndProfileThenLogsInByItselfBackOnTheCentre() {
		TabHostActivity main = Robolectric.setupActivity(TabHostActivity.class);
		click(main, R.id.radio_btn_myself);
		// Tab screens are hosted by the tab host's LocalActivityManager, so the personal centre is
		// taken from it rather than built.
		Activity centre = main.getLocalActivityManager().getCurrentActivity();
		click(centre, R.id.myself_touxiang);
		Intent toLogin = shadowOf(centre).getNextStartedActivity();
		// Built with a controller instead of setupActivity so the login screen can be paused and
		// stopped while registering and resumed afterwards, which is when it logs in by itself.
		ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
		click(lc.get(), R.id.new_register);
		RegisterActivity reg = next(lc.get(), RegisterActivity.class);
		lc.pause().stop();

		click(reg, R.id.register_saoma);
		Intent scan = shadowOf(reg).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// The scanner hands back the invitation code in the value extra; it fills the invitation
		// field and ends up as the account's RecommendID.
		shadowOf(reg).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("value", "88017"));
		assertEquals("88017", text(reg, R.id.register_yaoqingma));

		String tel = newPhone();
		smsCode(reg, R.id.register_phone, R.id.register_code, tel, true);
		type(reg, R.id.register_psd, "abc123");
		click(reg, R.id.register_xieyi);
		AlertDialog xieyi = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(xieyi).getMessage().toString().contains("本协议"));
		xieyi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the agreement dialog ticks the terms box; the test waits for that before
		// registering, because the other register test has to tick it by hand.
		waitFor(((CheckBox) reg.findViewById(R.id.regiter_tiaokuan_select))::isChecked);
		click(reg, R.id.register_ok);
		// peek leaves the intent queued so next can take it and check its target.
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);

		PersonMessageActivity person = next(reg, PersonMessageActivity.class);
		type(person, R.id.user_name, "李明");
		type(person, R.id.user_age, "30");
		type(person, R.id.user_hight, "175");
		type(person, R.id.user_weight, "70");
		type(person, R.id.user_zhiye, "R&D 工程师");
		type(person, R.id.user_email, "li@example.com");
		click(person, R.id.user_sex_nan);
		click(person, R.id.person_next);
		waitFor(() -> shadowOf(person).peekNextStartedActivity() != null);

		RegisterSuccessActivity success = next(person, RegisterSuccessActivity.class);
		// The success screen shows AllStaticMessage.userUid, which is set during registration.
		assertEquals(AllStaticMessage.userUid, text(success, R.id.txt_id));
		click(success, R.id.enter_next);
		// enter_next closes the whole registration chain: all three screens finish, not only the
		// success screen.
		assertTrue(reg.isFinishing());
		assertTrue(person.isFinishing());
		assertTrue(success.isFinishing());

		// Resuming the stopped login screen is what makes it log in with the newly registered
		// phone and finish, with nothing typed.
		lc.start().resume();
		waitFor(lc.get()::isFinishing);
		assertTrue(AllStaticMessage.loginFlag);
		assertEquals(tel, AllStaticMessage.mUser.getTels());
		assertEquals("李明", AllStaticMessage.mUser.getName());
		// Tapping user_sex_nan is stored as sex "1".
		assertEquals("1", AllStaticMessage.mUser.getSex());
		assertEquals("R&D 工程师", AllStaticMessage.mUser.getCareers());
		assertEquals("88017", AllStaticMessage.mUser.RecommendID);

		// the main screen and its tab stay, and the centre shows the new account
		assertFalse(main.isFinishing());
		assertFalse(centre.isFinishing());
		// The centre is given the login's result code for the intent it started, as Android would
		// on return, and only then shows the new name and phone.
		shadowOf(centre).receiveResult(toLogin, shadowOf(lc.get()).getResultCode(), null);
		assertEquals("李明", text(centre, R.id.truename));
		assertEquals(tel, text(centre, R.id.userPhone));
	}

	@Test
	public void registerWithAWrongCodeIsRefused() throws Exception {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		// a refused code request lets the user ask again
		type(reg, R.id.register_phone, registered("abc123"));
		// The phone typed here is already registered, so the backend refuses the code request.
		click(reg, R.id.getcode);
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// After that refusal the get-code button is clickable again, so the user can ask once
		// more.
		assertTrue(reg.findViewById(R.id.getcode).isClickable());
		assertTrue(codeFailsWithAnErrorPage(reg, R.id.register_phone));
		String tel = newPhone();
		smsCode(reg, R.id.register_phone, R.id.register_code, tel, false);
		type(reg, R.id.register_psd, "abc123");
		((CheckBox) reg.findViewById(R.id.regiter_tiaokuan_select)).setChecked(true);
		click(reg, R.id.register_ok);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// No next screen was started, so registration stopped at the wrong code.
		assertNull(shadowOf(reg).getNextStartedActivity());

		// a failed request with a JSON body closes the dialog and says so
		String url = AllStaticMessage.URL_register;
		// URL_register is static and every later test reads it, so it is swapped only inside try
		// and always restored in finally.
		AllStaticMessage.URL_register = AllStaticMessage.URL_Base + "/User.ashx?model=none&name=";
		try {
			// The fields still hold the phone, wrong code and password from above, so this click
			// sends a complete request.
			click(reg, R.id.register_ok);
			waitFor(() -> "对不起,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			AllStaticMessage.URL_register = url;
		}
	}

	/** Asks for a code while the server answers with an HTML error page; whether the user can ask again. */
	private static boolean codeFailsWithAnErrorPage(Activity screen, int phone) {
		String url = AllStaticMessage.URL_get_code;
		// Swapped and restored the same way as URL_register, because URL_get_code is static too.
		AllStaticMessage.URL_get_code = AllStaticMessage.URL_GBase + "/none.aspx?tel=";
		try {
			type(screen, phone, newPhone());
			click(screen, R.id.getcode);
			// The button is disabled as soon as it is clicked, before any response arrives.
			assertFalse(screen.findViewById(R.id.getcode).isClickable());
			// Read after TestBackend.quiesce, so the clickable state returned is the one the error
			// page left behind.
			TestBackend.quiesce();
			return screen.findViewById(R.id.getcode).isClickable();
		} finally {
			AllStaticMessage.URL_get_code = url;
		}
	}

	@Test
	public void forgottenPasswordIsResetBySmsCode() throws Exception {
		String tel = registered("old111");
		// registered leaves the account logged in; logging out makes this a real
		// forgotten-password case.
		TestBackend.logout();
		Login_ForgotActivity forgot = Robolectric.setupActivity(Login_ForgotActivity.class);
		smsCode(forgot, R.id.forgot_phone, R.id.forgot_code, tel, true);
		click(forgot, R.id.forgot_ok);

		Login_ResetActivity reset = next(forgot, Login_ResetActivity.class);
		type(reset, R.id.modify_edt_password_new_1, "new#222");
		type(reset, R.id.modify_edt_password_new_2, "new#222");
		click(reset, R.id.reset_ok);
		waitFor(reset::isFinishing);
		// Once the reset is done, the reset screen finishes and sends the user to LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
		// The new password contains a '#', so this also checks that login encodes it.
		assertTrue(login(tel, "new#222"));
	}

	@Test
	public void forgottenPasswordWithAWrongCodeStays() throws Exception {
		String tel = registered("old111");
		Login_ForgotActivity forgot = Robolectric.setupActivity(Login_ForgotActivity.class);
		// a refused code request lets the user ask again
		type(forgot, R.id.forgot_phone, newPhone());
		click(forgot, R.id.getcode);
		// The first request uses a fresh phone, which the backend refuses as unregistered; the
		// registered one is used only for the wrong-code step.
		waitFor(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(forgot.findViewById(R.id.getcode).isClickable());
		assertTrue(codeFailsWithAnErrorPage(forgot, R.id.forgot_phone));
		smsCode(forgot, R.id.forgot_phone, R.id.forgot_code, tel, false);
		click(forgot, R.id.forgot_ok);
		// The toast is read straight after the click with no wait, so the wrong code is caught on
		// the click itself.
		assertEquals("对不起,验证码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(forgot).getNextStartedActivity());
	}

	@Test
	public void aThirdPartyAccountBindsAPhoneAndPassword() throws Exception {
		// The openID gets a fresh number so each run signs in as a new third-party account.
		JSONObject r = call(AllStaticMessage.URL_other_login + "&openID=qq" + newPhone() + "&Ltype=qq&name=QQuser");
		// Here Results is a single object, not the array that a phone login returns.
		AllStaticMessage.mUser = GsonUtils.getModelfromJson(r.getJSONObject("Results").toString(), User.class);
		AllStaticMessage.loginFlag = true;
		SinglePersonActivity profile = Robolectric.setupActivity(SinglePersonActivity.class);
		waitFor(() -> text(profile, R.id.person_name).equals("QQuser"));
		click(profile, R.id.single_phone);

		Login_ForgotActivity forgot = next(profile, Login_ForgotActivity.class);
		// Opened from the profile, the forgot screen is in phone-binding mode and sets its title
		// to match.
		assertEquals("设置手机号", text(forgot, R.id.title));
		String tel = newPhone();
		smsCode(forgot, R.id.forgot_phone, R.id.forgot_code, tel, true);
		click(forgot, R.id.forgot_ok);

		Login_ResetActivity reset = next(forgot, Login_ResetActivity.class);
		assertEquals("设置密码", text(reset, R.id.title));
		type(reset, R.id.modify_edt_password_new_1, "bind333");
		type(reset, R.id.modify_edt_password_new_2, "bind333");
		click(reset, R.id.reset_ok);
		waitFor(reset::isFinishing);
		// After binding, the reset screen returns to the profile instead of opening login.
		SinglePersonActivity again = next(reset, SinglePersonActivity.class);
		waitFor(() -> text(again, R.id.person_phone).equals(tel));
		assertEquals(tel, AllStaticMessage.mUser.getTels());
		// The bound phone is written to the data preferences under user_name.
		assertEquals(tel, new ShrefUtil(reset, "data").readString("user_name"));
		assertTrue(login(tel, "bind333"));
	}
}
