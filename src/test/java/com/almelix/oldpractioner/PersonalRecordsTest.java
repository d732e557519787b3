/*
 * Tests the personal centre's record screens: followed doctors and QR-scan follows, paged "my
 * doctors", medical records with a photo and the record picker, and the consultation and booking
 * history tabs. Every test begins with newUser, which registers a new phone number over HTTP and
 * puts the logged-in User into AllStaticMessage the way the screens read it. Server data is seeded
 * with call before a screen is started, and the lists are then checked through their adapters.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.almelix.TestBackend;
import com.almelix.bean.User;
import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.tools.GsonUtils;
import com.almelix.url.AllStaticMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The personal centre's records: follows, my doctors, medical records, consultation and booking records. */
@RunWith(RobolectricTestRunner.class)
public class PersonalRecordsTest {

	/**
	 * Incremented for each new user so each phone number is unique within a run: the first is
	 * 13712000001.
	 */
	private static int phones;

	/**
	 * back_list_refresh is static and the toast shadow keeps its last toast, so both are reset to
	 * stop one test's leftovers from satisfying another's waits.
	 */
	@Before
	public void setUp() throws Exception {
		newUser();
		AllStaticMessage.back_list_refresh = false;
		ShadowToast.reset();
	}

	@After
	public void quiesce() {
		TestBackend.quiesce();
	}

	/** A user of the test's own, logged in as LoginActivity keeps it. */
	static void newUser() throws Exception {
		// The order matters: a code is requested, registration uses the SMS code the test server
		// recorded for that number, and only then can the login succeed.
		TestBackend.server();
		String tel = String.format("1371200%04d", ++phones);
		call(AllStaticMessage.URL_get_code + tel + "&type=1");
		call(AllStaticMessage.URL_register + tel + "&password=123456&Code=" + TestBackend.server().smsCode(tel));
		JSONObject user = call(AllStaticMessage.URL_login + tel + "&password=123456").getJSONArray("Results").getJSONObject(0);
		AllStaticMessage.mUser = GsonUtils.getModelfromJson(user.toString(), User.class);
		AllStaticMessage.loginFlag = true;
	}

	/**
	 * Unlike HomeTest's get, a body that is not a JSON object makes JSONObject throw, so every
	 * call made through here must get a JSON reply.
	 */
	static JSONObject call(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static void follow(int doctor) throws Exception {
		call(AllStaticMessage.URL_Isguanzhu + AllStaticMessage.mUser.getUid() + "&Did=" + doctor);
	}

	/**
	 * Gives 0 while no adapter is set, so waits can poll before the first reply arrives.
	 */
	private static int rows(AdapterView<?> list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/**
	 * Builds the row view straight from the adapter with no recycled view, so it works for rows
	 * the layout has not put on screen.
	 */
	private static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void followedDoctorsListAndAScannedDoctorIsFollowedOnceOnly() throws Exception {
		// Doctor 2 is followed before the screen opens, so the first load holds exactly one row.
		follow(2);
		ActivityMyGuanZhuActivity screen = Robolectric.setupActivity(ActivityMyGuanZhuActivity.class);
		final AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.hospital_gridview);
		TestBackend.waitFor(() -> rows(grid) == 1);
		assertEquals("李秀英", ((TextView) row(grid, 0).findViewById(R.id.item_myguanzhu_name)).getText().toString());

		// the doctor's QR code holds what the server's ErWeiMa gives as Content
		String qr = call(AllStaticMessage.URL_Erweima + 3).getJSONObject("Results").getString("Content");
		screen.findViewById(R.id.my_guanzhu_saoma).performClick();
		Intent scan = shadowOf(screen).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("value", qr));
		TestBackend.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Two seconds of main-looper time are run after the success toast so the list reload that
		// follows can start before the test waits for the second row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestBackend.waitFor(() -> rows(grid) == 2);

		// The newest follow comes first, so row 0 is doctor 3, and its DoctorId extra is "3".
		row(grid, 0).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChaxiangqingActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("DoctorId"));

		// a doctor already in the list is not sent to the server again
		ShadowToast.reset();
		// Doctor 2 is already in the list, so the screen answers with its own toast at once. The
		// server's follow count (Sumatt) staying at 2 shows no follow request was sent.
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("value", "2"));
		assertEquals("您已经关注该医生!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, call(AllStaticMessage.URL_person_count + AllStaticMessage.mUser.getUid()).getJSONArray("Results")
				.getJSONObject(0).getInt("Sumatt"));
	}

	@Test
	public void myDoctorsLoadPageByPage() throws Exception {
		// Seven doctors are followed in order 1 to 7. With five rows to a page, the first load
		// shows doctors 7 to 3.
		for (int d = 1; d <= 7; d++) {
			follow(d);
		}
		Activity_My_AttentionDoctor screen = Robolectric.setupActivity(Activity_My_AttentionDoctor.class);
		final AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.shangcheng_list);
		TestBackend.waitFor(() -> rows(list) == 5);

		// scrolled to the end, the list loads the next page
		((PullToRefreshScrollView) screen.findViewById(R.id.my_doctor_scroll)).getRefreshableView().scrollTo(0, 100000);
		// The second page adds the remaining two. Newest first puts doctor 2 at row 5 and doctor 1
		// at row 6, so row 6 opens DoctorId "1".
		TestBackend.waitFor(() -> rows(list) == 7);
		// newest follow first: the second page holds the first two doctors followed
		assertEquals("李秀英", ((TextView) row(list, 5).findViewById(R.id.item_myguanzhu_name)).getText().toString());
		assertEquals("王建国", ((TextView) row(list, 6).findViewById(R.id.item_myguanzhu_name)).getText().toString());

		row(list, 6).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChaxiangqingActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("DoctorId"));
	}

	@Test
	public void medicalRecordAddedWithAPhotoIsListedUnderItsMemberShownAndPicked() throws Exception {
		// Flag "no" opens the records for browsing. Choosing the member button before adding
		// passes that member's name to the add screen.
		Activity_My_BingLi records = Robolectric.buildActivity(Activity_My_BingLi.class,
				new Intent().putExtra("flag", "no")).setup().get();
		final AdapterView<?> list = (AdapterView<?>) records.findViewById(R.id.bingli_list);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		records.findViewById(R.id.btn_aren).performClick();
		records.findViewById(R.id.bl_add).performClick();
		Intent add = shadowOf(records).getNextStartedActivity();
		assertEquals("爱人", add.getStringExtra("typename"));

		ActivityUpBingLi up = Robolectric.buildActivity(ActivityUpBingLi.class, add).setup().get();
		// an empty title is refused before anything is sent
		((EditText) up.findViewById(R.id.up_bingli_text)).setText("咳嗽三天");
		up.findViewById(R.id.up_bingli_ok).performClick();
		assertEquals("请输入病历标题和内容", ShadowToast.getTextOfLatestToast());
		assertFalse(up.isFinishing());

		// A real 40 by 30 PNG is written to the cache directory, and its file URI is returned as
		// the picked photo, so the upload has an image to read.
		File photo = new File(up.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		up.findViewById(R.id.up_bingli_photo).performClick();
		shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		((EditText) up.findViewById(R.id.up_bingli_title)).setText("感冒");
		up.findViewById(R.id.up_bingli_ok).performClick();
		// Saving with both fields filled uploads the record and finishes the add screen with
		// RESULT_OK.
		TestBackend.waitFor(up::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());

		// After the result, the list shows the default member, which has no records, so it reloads
		// with 0 rows. The next add defaults to that member.
		shadowOf(records).receiveResult(add, Activity.RESULT_OK, null);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		assertEquals(0, rows(list));
		// the next record is written for the member whose records are shown again
		records.findViewById(R.id.bl_add).performClick();
		assertEquals("自己", shadowOf(records).getNextStartedActivity().getStringExtra("typename"));
		// Switching back to the member the record was written for shows the one new record. Its
		// detail must show the title, the content and one photo.
		records.findViewById(R.id.btn_aren).performClick();
		TestBackend.waitFor(() -> rows(list) == 1);
		assertEquals("感冒", ((TextView) row(list, 0).findViewById(R.id.bingli_item_title)).getText().toString());
		row(list, 0).performClick();
		Intent open = shadowOf(records).getNextStartedActivity();

		BingLiDetailActivity detail = Robolectric.buildActivity(BingLiDetailActivity.class, open).setup().get();
		final TextView title = (TextView) detail.findViewById(R.id.bingli_detail_title);
		TestBackend.waitFor(() -> title.getText().length() > 0);
		assertEquals("感冒", title.getText().toString());
		assertEquals("咳嗽三天", ((TextView) detail.findViewById(R.id.bingli_detail_context)).getText().toString());
		assertEquals(1, rows((AdapterView<?>) detail.findViewById(R.id.binglidetail_gridview)));


		// picking a record for a consultation returns it
		Activity_My_BingLi pick = Robolectric.buildActivity(Activity_My_BingLi.class, new Intent().putExtra("flag", "yes")).setup().get();
		final AdapterView<?> picks = (AdapterView<?>) pick.findViewById(R.id.bingli_list);
		TestBackend.waitFor(() -> "请新建病历".equals(ShadowToast.getTextOfLatestToast()));
		pick.findViewById(R.id.btn_aren).performClick();
		TestBackend.waitFor(() -> rows(picks) == 1);
		// Tapping a row's select control must finish the picker, returning the record's title and
		// the same id the detail screen was opened with.
		row(picks, 0).findViewById(R.id.select).performClick();
		assertTrue(pick.isFinishing());
		assertEquals("感冒", shadowOf(pick).getResultIntent().getStringExtra("title"));
		assertEquals(open.getStringExtra("id"), shadowOf(pick).getResultIntent().getStringExtra("id"));
	}

	@Test
	public void consultationAndBookingRecordsOpenTheirDetailAndOrder() throws Exception {
		String uid = AllStaticMessage.mUser.getUid();
		// One consultation and one booking with doctor 5 and TypeId 3 are created, so the first
		// two tabs each hold one row.
		call(AllStaticMessage.URL_online_free + "&Uid=" + uid + "&keshiId=3&content=" + java.net.URLEncoder.encode("月经不调", "UTF-8"));
		long booking = call(AllStaticMessage.URL_yuyuetijiao + "&Uid=" + uid + "&DoctorID=5&TypeId=3&Tel=13900000000")
				.getJSONObject("Results").getLong("Id");

		ActivityJiuZhengJiLu screen = Robolectric.setupActivity(ActivityJiuZhengJiLu.class);
		final AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.jiuzheng_tuwen);
		TestBackend.waitFor(() -> rows(grid) == 1);
		View consult = row(grid, 0);
		assertEquals("月经不调", ((TextView) consult.findViewById(R.id.text_title)).getText().toString());
		assertEquals("待评价", ((TextView) consult.findViewById(R.id.text_status)).getText().toString());
		// A consultation awaiting evaluation shows that status and a red point, and its detail
		// screen receives the status as the "state" extra.
		assertEquals(View.VISIBLE, consult.findViewById(R.id.iv_my_log_redpoint).getVisibility());
		consult.performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ZiXunDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("待评价", detail.getStringExtra("state"));

		screen.findViewById(R.id.btn_seg2).performClick();
		TestBackend.waitFor(() -> rows(grid) == 1);
		assertEquals("预约门诊 - 刘志强", ((TextView) row(grid, 0).findViewById(R.id.text_top_title)).getText().toString());
		row(grid, 0).performClick();
		Intent order = shadowOf(screen).getNextStartedActivity();
		assertEquals(YuyueActivity.class.getName(), order.getComponent().getClassName());
		// The booking row opens the order screen with the server's booking Id as order_id;
		// getIntExtra's int widens to long for the comparison.
		assertEquals(booking, order.getIntExtra("order_id", 0));
		assertEquals("3", order.getStringExtra("TypeId"));

		// The third tab has no data, so it shows an empty list, and nothing was started by the
		// earlier checks.
		screen.findViewById(R.id.btn_seg3).performClick();
		TestBackend.waitFor(() -> grid.getAdapter() != null);
		assertEquals(0, rows(grid));
		assertNull(shadowOf(screen).getNextStartedActivity());

		// tabs switched before their replies come: only the last tab's rows show
		screen.findViewById(R.id.btn_seg1).performClick();
		screen.findViewById(R.id.btn_seg2).performClick();
		TestBackend.quiesce();
		assertEquals(1, rows(grid));
		assertEquals("预约门诊 - 刘志强", ((TextView) row(grid, 0).findViewById(R.id.text_top_title)).getText().toString());
	}
}
