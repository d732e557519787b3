/*
 * Robolectric tests of the profile, avatar, password and feedback screens against the local test
 * server. Each test starts logged out, with a freshly registered account whose password is psd111
 * and whose phone is kept in tel. Helpers from AccountsTest drive clicks, typing and the next
 * started activity, and waitFor covers the asynchronous replies before assertions.
 */
package com.almelix.oldpractioner;

import static com.almelix.TestBackend.server;
import static com.almelix.TestBackend.waitFor;
import static com.almelix.oldpractioner.AccountsTest.click;
import static com.almelix.oldpractioner.AccountsTest.login;
import static com.almelix.oldpractioner.AccountsTest.next;
import static com.almelix.oldpractioner.AccountsTest.registered;
import static com.almelix.oldpractioner.AccountsTest.text;
import static com.almelix.oldpractioner.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.almelix.TestBackend;
import com.almelix.patient.R;
import com.almelix.tools.ShrefUtil;
import com.almelix.url.AllStaticMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Accounts: the profile and its avatar, the password change and feedback from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsProfileTest {

	private String tel;

	@Before
	public void newAccount() throws Exception {
		server();
		TestBackend.logout();
		// registered returns the new account's phone, which the profile screen shows once it has
		// loaded.
		tel = registered("psd111");
	}

	@After
	public void quiesce() {
		TestBackend.quiesce();
	}

	@Test
	public void aProfileFieldIsEditedAndShown() {
		SinglePersonActivity profile = Robolectric.setupActivity(SinglePersonActivity.class);
		// The phone field matching tel marks that the profile data has arrived.
		waitFor(() -> text(profile, R.id.person_phone).equals(tel));
		click(profile, R.id.single_name);
		// peek leaves the intent queued and keeps it for receiveResult later.
		Intent edit = shadowOf(profile).peekNextStartedActivity();
		Modify_single_Activity modify = next(profile, Modify_single_Activity.class);
		assertEquals("修改名字", text(modify, R.id.myself_modify_title));
		type(modify, R.id.edt_text, "王芳");
		click(modify, R.id.modify_save);
		waitFor(modify::isFinishing);

		// Robolectric does not return results on its own, so the edit screen's result code and
		// data are handed to the profile by hand.
		shadowOf(profile).receiveResult(edit, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertEquals("王芳", text(profile, R.id.person_name));
		// The shared user model changes asynchronously, hence waitFor rather than a plain
		// assertion.
		waitFor(() -> "王芳".equals(AllStaticMessage.mUser.getName()));
	}

	@Test
	public void aProfileNumberThatIsNotOneIsRefused() {
		// Built directly with the extras the profile would send, title 修改年龄 and an empty current
		// value, so no profile screen is needed.
		Modify_single_Activity modify = Robolectric.buildActivity(Modify_single_Activity.class,
				new Intent().putExtra("title", "修改年龄").putExtra("name", "")).setup().get();
		type(modify, R.id.edt_text, "三十");
		click(modify, R.id.modify_save);
		// The refusal is checked right after the click, without waiting, and the screen stays
		// open.
		assertEquals("请输入年龄", ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());
	}

	@Test
	public void aPickedPhotoBecomesTheAvatar() throws Exception {
		// Clearing the flag first lets the wait below see it turn true for this upload.
		AllStaticMessage.touxiang = false;
		String before = AllStaticMessage.mUser.getImg();
		SinglePersonActivity profile = Robolectric.setupActivity(SinglePersonActivity.class);
		waitFor(() -> text(profile, R.id.person_phone).equals(tel));
		click(profile, R.id.setting_touxiang);
		// getNextStartedActivity takes the picker intent off the queue so it can be answered
		// below.
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The content URI is mapped to a PNG file, so the activity reads the picked image through
		// its ContentResolver.
		shadowOf(profile.getContentResolver()).registerInputStream(photo, new FileInputStream("stubs/server/user.png"));
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		// Success needs both the flag and a changed image path in the user model.
		waitFor(() -> AllStaticMessage.touxiang && !AllStaticMessage.mUser.getImg().equals(before));
		assertNotNull(AllStaticMessage.mBit_touxiang);
	}

	private Dialog passwordDialog(String old, String new1, String new2) {
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		click(setting, R.id.rel_myself_modify_psd);
		// The change-password form is a dialog, so it is taken from ShadowDialog rather than from
		// an activity.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.modify_edt_password_old)).setText(old);
		((EditText) d.findViewById(R.id.modify_edt_password_new_1)).setText(new1);
		((EditText) d.findViewById(R.id.modify_edt_password_new_2)).setText(new2);
		d.findViewById(R.id.modify_psd_ok).performClick();
		// The dialog is returned after the OK click so tests can check whether it closed.
		return d;
	}

	@Test
	public void thePasswordIsChangedInTheSettings() throws Exception {
		Dialog d = passwordDialog("psd111", "psd222", "psd222");
		waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.isShowing());
		// The new password is also stored in the data preferences under user_psd.
		assertEquals("psd222", new ShrefUtil(d.getContext(), "data").readString("user_psd"));
		TestBackend.logout();
		// Logging in again with psd222 after logout shows the server accepted the change.
		assertTrue(login(tel, "psd222"));
	}

	@Test
	public void aWrongOldPasswordIsRefused() {
		Dialog d = passwordDialog("psd999", "psd222", "psd222");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// With a wrong old password, the dialog stays open.
		assertTrue(d.isShowing());
	}

	private WentifankuiActivity feedback(String neirong, String email) {
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		ArrayList<View> rows = new ArrayList<View>();
		// The feedback row is found by its visible text, and the click goes to the text's parent
		// view.
		setting.getWindow().getDecorView().findViewsWithText(rows, "意见反馈", View.FIND_VIEWS_WITH_TEXT);
		((View) rows.get(0).getParent()).performClick();
		WentifankuiActivity fankui = next(setting, WentifankuiActivity.class);
		type(fankui, R.id.fankui_neirong, neirong);
		type(fankui, R.id.fankui_email, email);
		click(fankui, R.id.yijian_tijiao);
		return fankui;
	}

	@Test
	public void feedbackIsSentFromTheSettings() {
		WentifankuiActivity fankui = feedback("预约页面打不开", "user@example.com");
		// Sending succeeded once the screen finishes; only then is the toast checked.
		waitFor(fankui::isFinishing);
		assertEquals("您的问题已提交,我们将及时为您解决", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackWithABadEmailStays() {
		WentifankuiActivity fankui = feedback("预约页面打不开", "user.example.com");
		// A malformed email is refused at once: the toast is there without waiting, and the screen
		// stays open.
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		assertFalse(fankui.isFinishing());
	}
}
