/*
 * Drives the consultation screens end to end under Robolectric against TestBackend. Each test
 * builds a screen from an intent, taps its views, hands results back by hand where one screen
 * opens another, and then checks a toast, the intent that was started, or what the backend stored.
 * setUp starts the backend, drains the main looper and logs in, so every test acts as the
 * logged-in AllStaticMessage.mUser. The helpers work in a chain: start builds a screen,
 * chooseInDialog answers its latest dialog, tapDay picks a calendar cell, and get and
 * newestConsult read back the record the app just created.
 */
package com.almelix.oldpractioner;

import static com.almelix.oldpractioner.ConsultDoctorsTest.opened;
import static com.almelix.oldpractioner.ConsultDoctorsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almelix.TestBackend;
import com.almelix.patient.R;
import com.almelix.patient.ZixunpingjiaActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.view.CalendarView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** Consultations: asking, booking a call, a plan or a clinic slot, paying, and rating. */
@RunWith(RobolectricTestRunner.class)
public class ConsultBookingTest {

	@Before
	public void setUp() {
		TestBackend.server();
		// Draining the main looper here runs the application's queued startup work, such as the
		// location fix that sets AllStaticMessage.locCity, before the test logs in.
		shadowOf(Looper.getMainLooper()).idle();
		TestBackend.login();
	}

	@After
	public void quiesce() {
		TestBackend.quiesce();
	}

	/**
	 * Runs the screen through the full create, start and resume cycle with the given intent and
	 * returns the live instance.
	 */
	static Activity start(Class<? extends Activity> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen went on to pay this price for this service. */
	static void assertPays(Activity a, String price, String type) {
		// opened checks that the next started intent targets ZhiFuActivity and consumes it, so a
		// second call would see the intent after it.
		Intent pay = opened(a, ZhiFuActivity.class);
		// Prices are compared as strings: the phone, plan and clinic flows expect the currency
		// sign stripped, while the paid question keeps it.
		assertEquals(price, pay.getStringExtra("price"));
		assertEquals(type, pay.getStringExtra("type"));
	}

	/**
	 * Answers the newest alert dialog. clickOnItem selects the row, and the positive button is
	 * pressed only when the dialog has one, because single-choice dialogs wait for OK while plain
	 * item lists act on the click.
	 */
	static void chooseInDialog(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Click handlers may post their work, so idling the looper runs it before the caller's
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void submitAfterDelay() {
		// Advances the main looper's clock by 500 ms so that work posted with a delay up to that
		// long runs; a plain idle() would leave delayed messages queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A backend call of the test's own, e.g. to see what the app sent. */
	static JSONObject get(String url) throws Exception {
		// Reads the whole body as UTF-8 and parses it as one JSON object. Try-with-resources
		// closes the stream even when parsing throws, and a body that is not JSON fails the test
		// with a JSONException.
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The logged-in user's newest consultation, as its detail reads it. */
	static JSONObject newestConsult() throws Exception {
		// Takes the ID of the first record in the user's record list, treated as the newest, then
		// loads that record's detail. An empty list throws a JSONException here.
		String id = get(AllStaticMessage.URL_Base + "/User.ashx?model=recordList&Uid=" + AllStaticMessage.mUser.getUid())
				.getJSONArray("Results").getJSONObject(0).getString("ID");
		return get(AllStaticMessage.URL_zixun_User + id).getJSONObject("Results");
	}

	/** The first such weekday of next month. */
	static Calendar nextMonth(int weekday) {
		// Keeps the current time of day; only the date moves.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.MONTH, 1);
		// Setting the 1st after adding the month makes a starting day like the 31st harmless: add
		// clamps it to the next month's last day, and this line resets it anyway.
		day.set(Calendar.DAY_OF_MONTH, 1);
		// For example, if the 1st is a Thursday and MONDAY is asked for, the loop runs four times
		// and returns the 5th.
		while (day.get(Calendar.DAY_OF_WEEK) != weekday) {
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return day;
	}

	/** Taps a day of next month on the time screen's calendar, then waits for its periods. */
	static void tapDay(Activity times, Calendar day) {
		CalendarView calendar = (CalendarView) times.findViewById(R.id.calendar);
		// Waits until the calendar has a width, since the cell size comes from its width and
		// height, and until the morning label has text.
		TestBackend.waitFor(() -> calendar.getWidth() > 0 && text(times, R.id.mon_time).length() > 0);
		// If the header still shows the current month, written as the year, 年, the unpadded month
		// number and 月, the next-month arrow is tapped once so that a day from nextMonth is on the
		// shown page.
		if (text(times, R.id.time_year).equals(Calendar.getInstance().get(Calendar.YEAR) + "年" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月")) {
			times.findViewById(R.id.time_after).performClick();
		}
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Gives the cell index in a seven-column grid that starts on Sunday, where the DAY_OF_WEEK
		// of the 1st minus one counts the blank lead-in cells. For example, if the 1st is a
		// Wednesday (4) and the day is the 10th, the cell is 3 + 9 = 12, which is column 5 of week
		// row 1.
		int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
		// The view is split into seven equal rows, and the touch aims at the centre of the cell
		// one row further down. For cell 12 that is x = 5.5w and y = 2.5h.
		float w = calendar.getWidth() / 7f, h = calendar.getHeight() / 7f;
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (cell % 7 + .5f) * w, (cell / 7 + 1.5f) * h, 0));
		// Waits for the newest dialog to close before callers read the period labels.
		TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static String date(Calendar day) {
		// Formats the date as a four-digit year, two-digit month and two-digit day joined by
		// dashes, the form the screens put in front of the period label.
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	@Test
	public void paidQuestionWithAPhotoIsSentAndGoesToPayment() throws Exception {
		// The intent gives type fufei, the doctor and department ids, and a price that already has
		// the currency sign. The screen fills in department, name and sex from these and from the
		// logged-in user.
		Activity a = start(FreeZixunActivity.class, new Intent().putExtra("type", "fufei").putExtra("doctorId", "3")
				.putExtra("keshiId", "3").putExtra("money", "￥30"));
		assertEquals("妇科", text(a, R.id.free_keshi));
		assertEquals("测试用户", text(a, R.id.name));
		assertEquals("男", text(a, R.id.free_select_sex));
		a.findViewById(R.id.free_select_who).performClick();
		chooseInDialog(0);
		((EditText) a.findViewById(R.id.name)).setText("测试 用户");
		((EditText) a.findViewById(R.id.zhiye)).setText("退休 会计");
		((EditText) a.findViewById(R.id.shuoming)).setText("月经推迟两周，小腹隐痛，想请医生看看。");

		// The photo flow takes two results: first the picker's content URI, after which the screen
		// starts a crop intent, then the crop's bitmap in the data extra.
		a.findViewById(R.id.free_zixun_img).performClick();
		chooseInDialog(0); // 选择本地图片
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(280, 360, Bitmap.Config.ARGB_8888)));

		a.findViewById(R.id.free_zixun_ok).performClick();
		// The submit is handled after a delay, so the looper clock must move before the test can
		// wait for the screen to finish.
		submitAfterDelay();
		TestBackend.waitFor(a::isFinishing);
		assertPays(a, "￥30", "图文咨询");
		// Read back from the backend: the description, the name as typed with its space, an image
		// path ending in free_phone.jpg, and an order state waiting for payment.
		JSONObject sent = newestConsult();
		assertEquals("月经推迟两周，小腹隐痛，想请医生看看。", sent.getString("Content"));
		assertEquals("测试 用户", get(AllStaticMessage.URL_Base + "/User.ashx?model=recordList&Uid=" + AllStaticMessage.mUser.getUid())
				.getJSONArray("Results").getJSONObject(0).getString("name"));
		assertTrue(sent.getString("Img").endsWith("free_phone.jpg"));
		assertEquals("待支付", sent.getString("OrderState"));
	}

	@Test
	public void freeQuestionRefusesAShortDescriptionThenIsSent() {
		// Reaches the question screen through the online-consult hub, so the test uses the intent
		// the hub builds.
		Activity wz = Robolectric.setupActivity(Activity_Online_Wz.class);
		wz.findViewById(R.id.wz_online_free).performClick();
		Activity a = start(FreeZixunActivity.class, shadowOf(wz).getNextStartedActivity());
		a.findViewById(R.id.free_select_kehsi).performClick();
		chooseInDialog(11); // 康复科
		a.findViewById(R.id.free_select_who).performClick();
		chooseInDialog(0);
		EditText text = (EditText) a.findViewById(R.id.shuoming);
		// Four characters is below the ten-character minimum, so the submit is refused with a
		// toast and the screen stays open.
		text.setText("头痛三天");
		a.findViewById(R.id.free_zixun_ok).performClick();
		submitAfterDelay();
		assertEquals("内容不能小于10个字", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// Seventeen characters passes the minimum, and the screen closes after the success toast.
		text.setText("头痛三天，晚上睡不好，白天没精神。");
		a.findViewById(R.id.free_zixun_ok).performClick();
		submitAfterDelay();
		TestBackend.waitFor(() -> "免费咨询成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
	}

	@Test
	public void phoneConsultationTakesATimeAndARecordThenGoesToPayment() {
		// The price is passed with the sign, but assertPays below expects 50 without it.
		Activity a = start(PhoneZixunActivity.class, new Intent().putExtra("id", "1").putExtra("price", "￥50"));
		a.findViewById(R.id.phone_select_time).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// A flag of "true" opens the time screen for a phone call; the clinic test opens it with
		// "false".
		assertEquals("true", pick.getStringExtra("flag"));
		Activity times = start(ActivityTimeSelect.class, pick);
		Calendar monday = nextMonth(Calendar.MONDAY);
		tapDay(times, monday);
		times.findViewById(R.id.time_select_mon).performClick();
		assertTrue(times.isFinishing());
		// Robolectric does not pass one built activity's result to another, so the time screen's
		// result intent is handed back by hand together with the intent that started it.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(times).getResultIntent());
		assertEquals(date(monday) + "上午8:00-11:30", text(a, R.id.up_bingli_time));

		a.findViewById(R.id.phone_select_bingli).performClick();
		Bundle record = new Bundle();
		record.putString("id", "1");
		record.putString("title", "高血压复诊");
		// The record picker is not run. Its result is given as a bundle with an id and a title,
		// and the screen shows that title as the record name.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtras(record));
		assertEquals("高血压复诊", text(a, R.id.up_bingli_name));
		((EditText) a.findViewById(R.id.tel_zixun_phone)).setText("13800138000");
		a.findViewById(R.id.phone_zhifu).performClick();
		TestBackend.waitFor(a::isFinishing);
		assertEquals("提交成功，请完成支付", ShadowToast.getTextOfLatestToast());
		assertPays(a, "50", "电话咨询");
	}

	@Test
	public void privateDoctorPlanFromTheProfileGoesToPayment() {
		Activity profile = start(ActivityYiShengDetail.class, new Intent().putExtra("id", "1"));
		// Waits for the profile's plan price so that the tap acts on a loaded profile.
		TestBackend.waitFor(() -> text(profile, R.id.yiheng_siren_price).equals("￥300"));
		profile.findViewById(R.id.private_doctor).performClick();
		// Lets 200 ms of delayed main-looper work run, then waits until some screen has been
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		TestBackend.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);

		Activity a = start(PrivateDoctorActivity.class, shadowOf(profile).getNextStartedActivity());
		TestBackend.waitFor(() -> text(a, R.id.text_month_price).equals("1000元"));
		// Chooses the monthly plan, whose 1000元 label becomes the price 1000 passed on to payment.
		a.findViewById(R.id.buy_yue).performClick();
		a.findViewById(R.id.btn_zhifu).performClick();
		TestBackend.waitFor(a::isFinishing);
		assertPays(a, "1000", "私人医生");
	}

	@Test
	public void clinicSlotRefusesAFullDayThenIsBookedAndGoesToPayment() {
		// A flag of "false" opens the time screen for a clinic slot with doctor 3 at ￥100.
		Activity times = start(ActivityTimeSelect.class, new Intent().putExtra("doctorId", "3").putExtra("price", "￥100")
				.putExtra("flag", "false"));
		times.findViewById(R.id.menzheng_xuzhi).performClick();
		// The notice dialog's message must mention the booking type that payment is later asked
		// for.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("预约加诊"));

		tapDay(times, nextMonth(Calendar.TUESDAY)); // no clinic that day
		// A day with no clinic shows the morning as full, and tapping that slot starts no screen.
		assertEquals("已满", text(times, R.id.mon_count));
		times.findViewById(R.id.time_select_mon).performClick();
		assertNull(shadowOf(times).getNextStartedActivity());
		Calendar monday = nextMonth(Calendar.MONDAY);
		tapDay(times, monday);
		// Monday shows an empty count, and its morning slot opens the booking form directly.
		assertEquals("", text(times, R.id.mon_count));
		times.findViewById(R.id.time_select_mon).performClick();

		Activity a = start(YuYue_JiuZhengActivity.class, shadowOf(times).getNextStartedActivity());
		assertEquals(date(monday) + "上午8:00-11:30", text(a, R.id.menzheng_time));
		assertEquals("测试用户", text(a, R.id.menzhen_name));
		((EditText) a.findViewById(R.id.menzhen_miaoshu)).setText("失眠多梦一个月");
		a.findViewById(R.id.menzhen_ok).performClick();
		// The booking form does not close before payment opens, so the test waits for the started
		// intent instead of isFinishing.
		TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertPays(a, "100", "预约加诊");
	}

	@Test
	public void paymentIsAnsweredUnpaidAndTheScreenSaysSo() {
		// The price arrives without the sign, and the screen adds ￥ for display.
		Activity a = start(ZhiFuActivity.class, new Intent().putExtra("price", "50").putExtra("type", "电话咨询"));
		assertEquals("￥50", text(a, R.id.zhifu_money));
		a.findViewById(R.id.zhifu_zhifubao).performClick();
		// The zhifubao button gets back an unpaid answer; the screen reports it in a toast and
		// does not close.
		TestBackend.waitFor(() -> "支付未完成，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	/** The resource of a rating button's icon. */
	static int icon(Activity a, int id) {
		// Index 1 of getCompoundDrawables is the top drawable, and the shadow records the resource
		// id it was loaded from.
		return shadowOf(((TextView) a.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void consultationDetailLeadsToItsRating() throws Exception {
		// Creates a free consultation directly through the backend for department 12 and takes the
		// returned Id, so the detail screen has a record to show.
		String id = get(AllStaticMessage.URL_online_free + "&Uid=" + AllStaticMessage.mUser.getUid() + "&keshiId=12&content=%E4%B8%AD%E9%A3%8E%E5%90%8E%E6%89%8B%E9%BA%BB")
				.getJSONObject("Results").getString("Id");
		Activity detail = start(ZiXunDetailActivity.class, new Intent().putExtra("id", id).putExtra("state", "待评价").putExtra("type", "0"));
		TestBackend.waitFor(() -> text(detail, R.id.zixun_detail_doctor).equals("何静"));
		detail.findViewById(R.id.ll_assess_status).performClick();

		Activity a = start(ZixunpingjiaActivity.class, shadowOf(detail).getNextStartedActivity());
		TestBackend.waitFor(() -> text(a, R.id.item_pingjia_name).equals("何静"));
		a.findViewById(R.id.btn_pingjia_henmanyi1).performClick();
		assertEquals(R.drawable.pingjia_manyi_1, icon(a, R.id.btn_pingjia_manyi1));
		((EditText) a.findViewById(R.id.edt_pingjia_content)).setText("耐心细致");
		a.findViewById(R.id.btn_pingjia_ok).performClick();
		TestBackend.waitFor(a::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// The rated record is the newest one, and rating moves it to finished.
		assertEquals("已完成", newestConsult().getString("OrderState"));
	}

	@Test
	public void paidPhoneConsultationDetailIsRatedOnce() throws Exception {
		get(AllStaticMessage.URL_phone_zixun + "x&DoctorID=5&Uid=" + AllStaticMessage.mUser.getUid()
				+ "&Dprice=50&CasehistoryID=1&Ordertime=&Tel=13800138000");
		// The record just created is the newest. markPaid then marks it paid, so the detail screen
		// treats it as a paid phone consultation.
		String id = newestConsult().getString("ID");
		TestBackend.server().markPaid(Long.parseLong(id));
		// the records list opens a consultation's detail, which hands a phone consultation on
		Activity record = start(ZiXunDetailActivity.class, new Intent().putExtra("id", id).putExtra("state", "待评价").putExtra("type", "0"));
		// With type 0 the detail screen closes and starts the phone detail, and the test reuses
		// that intent.
		TestBackend.waitFor(record::isFinishing);
		Activity a = start(ZiXun_TelDetailActivity.class, opened(record, ZiXun_TelDetailActivity.class));
		TestBackend.waitFor(() -> text(a, R.id.zixun_detail_status).equals("已完成"));
		assertEquals("刘志强", text(a, R.id.zixun_detail_doctor));
		assertEquals(View.VISIBLE, a.findViewById(R.id.liner_pingjia).getVisibility());
		a.findViewById(R.id.btn_pingjia_manyi).performClick();
		assertEquals(R.drawable.pingjia_henmanyi_1, icon(a, R.id.btn_pingjia_henmanyi));
		a.findViewById(R.id.btn_pingjia_ok).performClick();
		TestBackend.waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the rating succeeds, the screen opens TabHostActivity.
		opened(a, TabHostActivity.class);

		// Reopening the same record with type 2 shows it finished with the rating button hidden,
		// so a consultation can be rated only once.
		Activity again = start(ZiXun_TelDetailActivity.class, new Intent().putExtra("id", id).putExtra("type", "2"));
		TestBackend.waitFor(() -> text(again, R.id.zixun_detail_status).equals("已完成"));
		assertEquals(View.GONE, again.findViewById(R.id.btn_pingjia_ok).getVisibility());
	}
}
