/*
 * Tests Activity_Myself, the personal centre, against the test backend. Logged out, it shows its
 * defaults, and each entry opens login with its own request code. After an OK result it opens the
 * entry first asked for and loads the user's counts from the server. The customer-service entry
 * fetches a token, connects, and opens the chat, including after a logout and a failed connection.
 * setUp clears the static user, token, connection status and start_order_id the screen reads,
 * since these persist across tests.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.almelix.TestBackend;
import com.almelix.patient.R;
import com.almelix.url.AllStaticMessage;

import io.rong.imkit.RongIM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.URLEncoder;

/** The personal centre (个人中心): profile and counts, its entries, and the customer-service chat. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	@Before
	public void setUp() {
		TestBackend.server();
		TestBackend.logout();
		AllStaticMessage.token = "";
		Activity_Myself.rongCloudStatus = 0;
		Activity_Myself.start_order_id = 0;
		RongIM.getInstance().opened.clear();
	}

	@After
	public void quiesce() {
		TestBackend.quiesce();
	}

	/**
	 * Reads the current text of a TextView looked up by id.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The entry's tap, and the screen it starts (with its request code, or -1 without one). */
	private static IntentForResult tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/**
	 * requestCode is -1 when the screen was started with startActivity rather than for a result.
	 */
	private static void assertOpens(Class<?> screen, int requestCode, IntentForResult started) {
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
	}

	@Test
	public void loggedOutEntriesAskForLoginAndAfterItTheCountsShowAndEntriesOpen() throws Exception {
		// Logged out, the profile shows the placeholder name, the logged-out block is visible, and
		// the records entry goes to login with request code 2.
		Activity_Myself centre = Robolectric.setupActivity(Activity_Myself.class);
		assertEquals("中医宝", text(centre, R.id.truename));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.liner_false).getVisibility());
		IntentForResult login = tap(centre, R.id.rel_myself_jiuzhenjilu);
		assertOpens(LoginActivity.class, 2, login);

		// The user is logged in directly and then given one followed doctor and one free
		// consultation, so the reloaded counts have known values.
		PersonalRecordsTest.newUser();
		String uid = AllStaticMessage.mUser.getUid();
		PersonalRecordsTest.call(AllStaticMessage.URL_Isguanzhu + uid + "&Did=4");
		PersonalRecordsTest.call(AllStaticMessage.URL_online_free + "&Uid=" + uid + "&keshiId=3&content=" + URLEncoder.encode("头痛", "UTF-8"));
		// Returning OK under request code 2 must open the consultation records screen the tap
		// first asked for.
		shadowOf(centre).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertOpens(ActivityJiuZhengJiLu.class, -1, shadowOf(centre).getNextStartedActivityForResult());
		// Counts arrive asynchronously, so the test waits for the consultation count before
		// checking it. It must show one unevaluated consultation with the red dot, no medical
		// records, one follow, one doctor, and the Uid.
		TestBackend.waitFor(() -> text(centre, R.id.zixun_count).length() > 0);
		assertEquals("未评价(1)", text(centre, R.id.zixun_count));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.img_red_dot).getVisibility());
		assertEquals("0", text(centre, R.id.bingli_count));
		assertEquals("1", text(centre, R.id.guanzhu_count));
		assertEquals("我的医生(1)", text(centre, R.id.tv_myself_doctor));
		assertEquals("Id:" + uid, text(centre, R.id.userId));

		// Only the avatar uses a request code, 1, here; the other entries are started without
		// expecting a result.
		assertOpens(SinglePersonActivity.class, 1, tap(centre, R.id.myself_touxiang));
		IntentForResult records = tap(centre, R.id.rel_myself_bingliben);
		assertOpens(Activity_My_BingLi.class, -1, records);
		assertEquals("no", records.intent.getStringExtra("flag"));
		assertOpens(ActivityMyGuanZhuActivity.class, -1, tap(centre, R.id.rel_myself_myguanzhu));
		assertOpens(Activity_My_ShopOrder.class, -1, tap(centre, R.id.rel_myorder));
		assertOpens(Activity_My_AttentionDoctor.class, -1, tap(centre, R.id.tv_myself_doctor));
		assertOpens(SettingActivity.class, -1, tap(centre, R.id.rel_myself_shezhi));
	}

	@Test
	public void customerServiceChatConnectsWithTheServersTokenAndTheDoctorChatOpensTheMessages() throws Exception {
		Activity_Myself centre = Robolectric.setupActivity(Activity_Myself.class);
		// the logged-out start asks for a token too; its refusal lets the next request through
		TestBackend.waitFor(() -> Activity_Myself.rongCloudStatus == 0);
		// The customer-service entry uses request code 16 for its login.
		IntentForResult login = tap(centre, R.id.rel_myself_kefu);
		assertOpens(LoginActivity.class, 16, login);

		PersonalRecordsTest.newUser();
		shadowOf(centre).receiveResult(login.intent, Activity.RESULT_OK, null);
		// After the login result the screen fetches a token whose part before the first colon is
		// the Uid, connects, and on the next tap opens the customer-service conversation.
		TestBackend.waitFor(() -> Activity_Myself.rongCloudStatus == 2);
		assertEquals(AllStaticMessage.mUser.getUid(), AllStaticMessage.token.split(":")[0]);
		centre.findViewById(R.id.rel_myself_kefu).performClick();
		assertEquals("customerService:KEFU1437455491363:客服聊天", RongIM.getInstance().opened.get(0));

		// from a consultation's detail, "和医生聊天" opens the message list once connected
		String uid = AllStaticMessage.mUser.getUid();
		// A consultation is created on the server so its detail screen can be opened with a real
		// Id.
		String id = PersonalRecordsTest.call(AllStaticMessage.URL_online_free + "&Uid=" + uid + "&keshiId=3&content=x")
				.getJSONObject("Results").getString("Id");
		ZiXunDetailActivity detail = Robolectric.buildActivity(ZiXunDetailActivity.class,
				new Intent().putExtra("id", id).putExtra("state", "待评价").putExtra("type", "0")).setup().get();
		detail.findViewById(R.id.b_zixun_detail_liaotian).performClick();
		Intent talk = shadowOf(detail).getNextStartedActivity();
		// The token is cleared before TalkActivity starts, so the chat screen must get a token and
		// connect on its own before it opens the conversation list as the second open.
		AllStaticMessage.token = "";
		Robolectric.buildActivity(TalkActivity.class, talk).setup();
		TestBackend.waitFor(() -> RongIM.getInstance().opened.size() == 2);
		assertEquals("conversationList", RongIM.getInstance().opened.get(1));

		// logged out and in again: the login asks for its own token and the chat opens
		Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.setting_tuichu).performClick();
		// After logout the entry asks for login again with code 16. The new login must fetch a
		// token for its user and open the chat a third time.
		login = tap(centre, R.id.rel_myself_kefu);
		assertOpens(LoginActivity.class, 16, login);
		TestBackend.login();
		shadowOf(centre).receiveResult(login.intent, Activity.RESULT_OK, null);
		TestBackend.waitFor(() -> Activity_Myself.rongCloudStatus == 2);
		assertEquals(AllStaticMessage.mUser.getUid(), AllStaticMessage.token.split(":")[0]);
		centre.findViewById(R.id.rel_myself_kefu).performClick();
		assertEquals(3, RongIM.getInstance().opened.size());

		// a connection that failed keeps its token (status back to 0): the next tap connects again
		Activity_Myself.rongCloudStatus = 0;
		centre.findViewById(R.id.rel_myself_kefu).performClick();
		TestBackend.waitFor(() -> Activity_Myself.rongCloudStatus == 2);
	}
}
