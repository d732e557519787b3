/*
 * Exercises the booking, follow, evaluation and share screens end to end under Robolectric. Each
 * test logs in, either as the shared test account or as a freshly registered one, and builds each
 * screen from the intent the previous screen started. Results are fed back by hand with
 * receiveResult, because screens built one by one are not linked to each other. What the screens
 * show is cross-checked by calling the same backend URLs directly through get. Teardown lets
 * pending work settle and then logs out.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.TestBackend;
import com.almelix.adapter.JiuYiAdapter;
import com.almelix.adapter.PingJiaAdapter;
import com.almelix.bean.User;
import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.tools.GsonUtils;
import com.almelix.url.AllStaticMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Appointments, evaluations and patient shares, driven as a user does against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	@Before
	public void setUp() {
		TestBackend.server();
		// A finished booking sets this static order id, which a test below checks, so it is zeroed
		// to keep each test independent of the one before.
		Activity_Myself.start_order_id = 0;
	}

	@After
	public void tearDown() {
		TestBackend.quiesce();
		TestBackend.logout();
	}

	@Test
	public void aHouseCallIsBookedFromHomeThroughTheFilteredDoctorListTheFormWithAPhotoAndItsOrderToTheRecords() throws Exception {
		TestBackend.login();
		// Right after setup, the tab host's current activity is the home tab.
		TabHostActivity main = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.rl_main_refresh_yue).performClick();
		// The doctor list is started for a result, so its intent comes from the for-result queue;
		// it is kept so home can be handed the result at the end.
		Intent toList = shadowOf(home).getNextStartedActivityForResult().intent;
		YueyemianActivity list = Robolectric.buildActivity(YueyemianActivity.class, toList).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.yueyemian_list);
		// The list fills from the backend after setup, so the test waits for rows before it
		// filters.
		TestBackend.waitFor(() -> count(rows) > 0);

		EditText keyword = (EditText) list.findViewById(R.id.et_yueyemian_EditText);
		keyword.setText("失眠");
		// Fires the search the way the keyboard's search key would.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestBackend.waitFor(() -> count(rows) == 2);
		// The department filter narrows the two keyword results to one, so the filters apply
		// together rather than replacing each other.
		list.findViewById(R.id.ll_yuyue_keshi5).performClick(); // 针灸科
		TestBackend.waitFor(() -> count(rows) == 1);
		// Rows are read by asking the adapter for a view, so the checks do not depend on the list
		// being laid out.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("刘志强", text(row, R.id.item_yue_name));
		assertEquals("90元", text(row, R.id.tv_yueyemian_yuan));

		// only Shanghai takes bookings: another city is refused and the list stays
		list.findViewById(R.id.rel_chengshi).performClick();
		// The city picker shows two lists, provinces and cities, both loaded from the backend.
		ListView provinces = (ListView) list.findViewById(R.id.big1), cities = (ListView) list.findViewById(R.id.small1);
		TestBackend.waitFor(() -> count(provinces) > 0 && count(cities) > 0);
		cities.getAdapter().getView(0, null, cities).performClick(); // 北京市
		TestBackend.waitFor(() -> count(rows) == 1);
		assertEquals("对不起，约功能暂时只在上海开放", ShadowToast.getTextOfLatestToast());

		rows.getAdapter().getView(0, null, rows).performClick();
		IntentForResult toDoctor = shadowOf(list).getNextStartedActivityForResult();
		YuexiangqingActivity doctor = Robolectric.buildActivity(YuexiangqingActivity.class, toDoctor.intent).setup().get();
		TestBackend.waitFor(() -> text(doctor, R.id.item_yuexiangqing_name).equals("刘志强"));
		// The screen shows GoodEvaRate times 100 as a double with a percent sign, so a rate of 0.5
		// shows as 50.0%.
		String rate = get(AllStaticMessage.URL_yishengxiangqing + "&Did=5").getJSONObject("Results").getString("GoodEvaRate");
		assertEquals(Double.parseDouble(rate) * 100 + "%", text(doctor, R.id.haopingdu));

		doctor.findViewById(R.id.btn_yuexiangqing_shangmen).performClick();
		IntentForResult toForm = shadowOf(doctor).getNextStartedActivityForResult();
		YuyueActivity form = houseCallForm(toForm.intent);

		// a photo from the gallery, cropped
		form.findViewById(R.id.tv_yuyue_shangchuantupian).performClick();
		// Item 0 of the photo dialog picks from the gallery; the gallery answers with a content
		// URI, and the form then asks for a crop.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop's answer carries the bitmap in the data extra; once the form gets it, a view
		// for the picture becomes visible.
		shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(28, 36, Bitmap.Config.ARGB_8888)));
		assertEquals(View.VISIBLE, form.findViewById(R.id.tv_yuyue_shangchutupian).getVisibility());

		// Submitting uploads the photo and creates the order off the click; peek waits without
		// taking the intent, so the next line can take it.
		form.findViewById(R.id.btn_yuyue_dianji).performClick();
		TestBackend.waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
		IntentForResult toOrder = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), toOrder.intent.getComponent().getClassName());
		// order_id falls back to 0 when the extra is missing, and then the lookup below finds no
		// order.
		int orderId = toOrder.intent.getIntExtra("order_id", 0);
		JSONObject order = get(AllStaticMessage.URL_xianxiaxinxi + "&id=" + orderId).getJSONObject("Results");
		// The stored order shows that the photo was uploaded (its path begins /upload/) and that
		// the address went into RichContent as a JSON string under dizhi.
		assertTrue(order.getString("Img").startsWith("/upload/"));
		assertEquals("上海市静安区南京西路1号", new JSONObject(order.getString("RichContent")).getString("dizhi"));

		PayActivity pay = Robolectric.buildActivity(PayActivity.class, toOrder.intent).setup().get();
		TestBackend.waitFor(() -> text(pay, R.id.iv_order_state).length() > 0);
		assertEquals("订单状态：待支付", text(pay, R.id.iv_order_state));
		assertEquals("订单金额：￥ 300", text(pay, R.id.iv_order_price));
		// Closing the pay screen sets RESULT_OK, which starts the chain of results back to home.
		pay.findViewById(R.id.btn_yuyue_close).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

		// each screen hands the result back and closes, and the records are to open
		shadowOf(form).receiveResult(toOrder.intent, Activity.RESULT_OK, null);
		assertTrue(form.isFinishing());
		// Given RESULT_OK, the form records the new order's id in Activity_Myself.start_order_id.
		assertEquals(orderId, Activity_Myself.start_order_id);
		// Each screen is handed the result code its child set, as Android would deliver it, and
		// each one finishes on RESULT_OK.
		shadowOf(doctor).receiveResult(toForm.intent, shadowOf(form).getResultCode(), null);
		assertTrue(doctor.isFinishing());
		shadowOf(list).receiveResult(toDoctor.intent, shadowOf(doctor).getResultCode(), null);
		assertTrue(list.isFinishing());
		shadowOf(home).receiveResult(toList, shadowOf(list).getResultCode(), null);
		// Home switches the tab host to tab 3, the personal centre, and the records screen is then
		// started.
		assertEquals(3, main.mTabHost.getCurrentTab());
		assertEquals(Activity_Myself.class, main.getLocalActivityManager().getCurrentActivity().getClass());
		assertEquals(ActivityJiuZhengJiLu.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// a second booking, the centre already shown once: it opens the records again when it comes up
		main.findViewById(R.id.radio_btn_shouye).performClick();
		// The kept form intent builds a fresh form for the second booking.
		YuyueActivity second = houseCallForm(toForm.intent);
		// Any intents already queued are dropped, so the next one seen is the one the submit
		// starts.
		shadowOf(second).clearNextStartedActivities();
		second.findViewById(R.id.btn_yuyue_dianji).performClick();
		TestBackend.waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
		// After one submit the button is hidden, so a second tap cannot send the order twice.
		assertEquals("submitted once", View.GONE, second.findViewById(R.id.btn_yuyue_dianji).getVisibility());
		shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivity(), Activity.RESULT_OK, null);
		// This time home is handed RESULT_OK directly, without going back through the list.
		shadowOf(home).receiveResult(toList, Activity.RESULT_OK, null);
		assertEquals(3, main.mTabHost.getCurrentTab());
		assertEquals(ActivityJiuZhengJiLu.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The house-call form, filled in but for a photo: a date, the afternoon, an address, a phone and the complaint. */
	private static YuyueActivity houseCallForm(Intent toForm) {
		YuyueActivity form = Robolectric.buildActivity(YuyueActivity.class, toForm).setup().get();
		assertEquals("挂号费: ￥ 300/次", text(form, R.id.yuyue_guahao_price));
		form.findViewById(R.id.yuyueshijian).performClick();
		// The confirm button writes the date as year-month-day with month and day unpadded, hence
		// the \d+ in the pattern.
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		TestBackend.waitFor(() -> text(form, R.id.yuyueshijian).matches("\\d{4}-\\d+-\\d+"));
		form.findViewById(R.id.yuyueshijianduan).performClick();
		// Item 1 of the time-of-day list is the afternoon.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("下午", text(form, R.id.yuyueshijianduan));
		((EditText) form.findViewById(R.id.et_yuyue_dizhi)).setText("上海市静安区南京西路1号");
		((EditText) form.findViewById(R.id.et_yuyue_dianhua)).setText("13800138000");
		((EditText) form.findViewById(R.id.et_yuyue_bingqingmiaoshu)).setText("腰痛行动不便");
		return form;
	}

	@Test
	public void aDoctorIsFollowedOnTheBookingPageAndUnfollowedOnTheProfile() throws Exception {
		// A fresh user, so the doctor starts out unfollowed and the fan count read next is the
		// baseline.
		loginNewUser();
		Intent intent = new Intent().putExtra("DoctorId", "2").putExtra("Name", "李秀英");
		YuexiangqingActivity booking = Robolectric.buildActivity(YuexiangqingActivity.class, intent).setup().get();
		TestBackend.waitFor(() -> text(booking, R.id.fensishu).length() > 0);
		int fans = Integer.parseInt(text(booking, R.id.fensishu));
		booking.findViewById(R.id.iv_yuexiangqing_guanzhu).performClick();
		// Following adds one fan and swaps the icon to guanzhued.
		TestBackend.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(fans + 1), text(booking, R.id.fensishu));
		assertEquals(R.drawable.guanzhued, icon(booking, R.id.iv_yuexiangqing_guanzhu));

		// The profile is built from the same intent; the follow shows there too, so it was stored
		// by the backend and not only on the booking screen.
		ChaxiangqingActivity profile = Robolectric.buildActivity(ChaxiangqingActivity.class, intent).setup().get();
		assertEquals("李秀英中医诊所", text(profile, R.id.tv_chaxiangqingtitle));
		TestBackend.waitFor(() -> text(profile, R.id.tv_chaxiangqing_fensishu).length() > 0);
		assertEquals(String.valueOf(fans + 1), text(profile, R.id.tv_chaxiangqing_fensishu));
		assertEquals(R.drawable.guanzhued, icon(profile, R.id.iv_chaxiangqing_guanzhu));
		// Unfollowing from the profile brings the count back to the baseline and the icon back to
		// guanzhu.
		profile.findViewById(R.id.iv_chaxiangqing_guanzhu).performClick();
		TestBackend.waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(fans), text(profile, R.id.tv_chaxiangqing_fensishu));
		assertEquals(R.drawable.guanzhu, icon(profile, R.id.iv_chaxiangqing_guanzhu));
	}

	@Test
	public void aProfileShowsTheLatestEvaluationAndAllOfThemLoadPageByPageAndOneOpensInFull() throws Exception {
		String uid = loginNewUser();
		// a clinic visit, paid, and four free questions, all evaluated
		int visit = get(AllStaticMessage.URL_yuyuetijiao + "&Uid=" + uid + "&Did=3&TypeId=3&Tel=13800138000").getJSONObject("Results").getInt("Id");
		TestBackend.server().markPaid(visit);
		for (int i = 0; i < 5; i++) {
			// Iteration 0 evaluates the paid visit; iterations 1 to 4 each create a free question
			// and evaluate it, so this user adds five evaluations.
			int id = i == 0 ? visit : get(AllStaticMessage.URL_online_free + "&keshiId=3&Uid=" + uid + "&content=" + enc("月经不调" + i))
					.getJSONObject("Results").getInt("Id");
			get(AllStaticMessage.URL_pingjia + "&Id=" + id + "&DoctorID=3&Score=30&EvaContent=" + enc("评价" + i));
		}
		ChaxiangqingActivity profile = Robolectric.buildActivity(ChaxiangqingActivity.class,
				new Intent().putExtra("DoctorId", "3")).setup().get();
		TestBackend.waitFor(() -> text(profile, R.id.tv_chaxiangqing_pinluncishu).length() > 0);
		// The count is shown in parentheses, so (12) gives 12; at least six are required so that
		// the first page of five cannot be all of them.
		int all = Integer.parseInt(text(profile, R.id.tv_chaxiangqing_pinluncishu).replaceAll("[()]", ""));
		assertTrue(all >= 6);
		assertTrue(text(profile, R.id.tv_chaxiangqing_pinlun).startsWith("评价"));
		assertEquals("手机用户", text(profile, R.id.tv_chaxiangqing_User));

		profile.findViewById(R.id.ll_chaxiangqing_pingjia).performClick();
		QuanbupinlunActivity evaluations = Robolectric.buildActivity(QuanbupinlunActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) evaluations.findViewById(R.id.quanbupinlun_list);
		// The first page holds five rows.
		TestBackend.waitFor(() -> count(rows) == 5);
		PullToRefreshScrollView more = (PullToRefreshScrollView) evaluations.findViewById(R.id.quanbupinlun_ptrsv);
		// More rows load only from the bottom of the scroll view; if scrolling does not move it, a
		// drag from y 400 up to 100 pulls for more instead.
		more.getRefreshableView().scrollTo(0, 100000);
		if (more.getRefreshableView().getScrollY() == 0) {
			drag(more, 400, 100);
		}
		// The second page brings the list to all, capped at ten: an all of 12 gives 10 rows, an
		// all of 7 gives 7.
		TestBackend.waitFor(() -> count(rows) == Math.min(all, 10));
		List<String> types = new ArrayList<String>();
		for (int i = 0; i < count(rows); i++) {
			types.add(text(rows.getAdapter().getView(i, null, rows), R.id.tv_quanbupinglun_ConsultingType));
		}
		assertTrue(types.contains("门诊") && types.contains("免费咨询"));

		// one evaluation in full, as the doctor page's evaluation list opens it
		JSONArray list = get(AllStaticMessage.URL_dotor_dongtai + "3&type=3").getJSONArray("Results");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; items.isEmpty(); i++) {
			if (list.getJSONObject(i).getString("type").equals("0")) {
				items.add(list.getJSONObject(i));
			}
		}
		// An adapter over that one item reproduces a tap on the doctor page's evaluation list;
		// evaluations serves only as the context that starts the detail screen.
		PingJiaAdapter adapter = new PingJiaAdapter(evaluations, items);
		adapter.getView(0, null, rows).performClick();
		PingjiaxiangqingActivity one = Robolectric.buildActivity(PingjiaxiangqingActivity.class,
				shadowOf(evaluations).getNextStartedActivity()).setup().get();
		assertEquals("免费咨询", text(one, R.id.pj_leibie));
		// The poster's name is shown masked.
		assertEquals("用**", text(one, R.id.pj_name));
		assertEquals(items.get(0).getString("EvaContent"), text(one, R.id.pj_beirong));
		assertEquals(R.drawable.henmanyi, icon(one, R.id.img_pingjia));
	}

	@Test
	public void aTreatmentExperienceIsSharedAndOtherPatientsReadIt() throws Exception {
		loginNewUser();
		JiuyifenxiangActivity share = Robolectric.buildActivity(JiuyifenxiangActivity.class,
				new Intent().putExtra("Did", "4")).setup().get();
		((EditText) share.findViewById(R.id.et_jiuyi_jibing)).setText("小儿厌食");
		((EditText) share.findViewById(R.id.et_jiuyi_fangshi)).setText("推拿");
		EditText story = (EditText) share.findViewById(R.id.et_jiuyi_goucheng);
		story.setText("推拿两周后胃口好转");
		// The two tapped ratings fill the efficacy and attitude lines that the detail screen reads
		// back below.
		share.findViewById(R.id.tv_jiuyi_henmanyi).performClick();
		share.findViewById(R.id.tv_jiuyi_yibanyi).performClick();
		// The submit button is reached by its position next to the story field.
		submit(story).performClick();
		// A successful submit finishes the screen; the toast is read after that.
		TestBackend.waitFor(share::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// the doctor page's share list, newest first: a tap opens the share in full
		JSONArray shares = get(AllStaticMessage.URL_yishengfenxiang + "&page=1&Did=4").getJSONArray("Results");
		List<JSONObject> items = new ArrayList<JSONObject>();
		items.add(shares.getJSONObject(0));
		// A plain Activity hosts the adapter and receives the intent that the row's tap starts.
		Activity doctorPage = Robolectric.setupActivity(Activity.class);
		View row = new JiuYiAdapter(doctorPage, items).getView(0, null, new ListView(doctorPage));
		assertEquals("小儿厌食", text(row, R.id.fx_jibing1));
		row.performClick();
		FengxiangbingqingActivity read = Robolectric.buildActivity(FengxiangbingqingActivity.class,
				shadowOf(doctorPage).getNextStartedActivity()).setup().get();
		assertEquals("小儿厌食", text(read, R.id.fxbq_jibing1));
		assertEquals("很满意", text(read, R.id.fxbq_liaoxiao1));
		assertEquals("一般", text(read, R.id.fxbq_taidu1));
		// The detail screen joins the treatment method and the story into one line.
		assertEquals("看病过程:以推拿的方式治疗,推拿两周后胃口好转", text(read, R.id.et_fxbq_EditText));
	}

	@Test
	public void aFormWithAFieldLeftEmptySaysWhichAndSendsNothing() {
		TestBackend.login();
		JiuyifenxiangActivity share = Robolectric.buildActivity(JiuyifenxiangActivity.class,
				new Intent().putExtra("Did", "4")).setup().get();
		((EditText) share.findViewById(R.id.et_jiuyi_fangshi)).setText("推拿");
		submit((EditText) share.findViewById(R.id.et_jiuyi_goucheng)).performClick();
		// The empty-field check runs on the click with no request, so the toast is read at once.
		assertEquals("所患疾病不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());

		Intent houseCall = new Intent().putExtra("Did", "5").putExtra("TypeId", "5").putExtra("Doctor", "刘志强");
		YuyueActivity form = Robolectric.buildActivity(YuyueActivity.class, houseCall).setup().get();
		((EditText) form.findViewById(R.id.et_yuyue_dianhua)).setText("13800138000");
		form.findViewById(R.id.btn_yuyue_dianji).performClick();
		// The phone is filled but no date was picked, and the date is the field the toast names.
		assertEquals("预约时间不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void theOlderTwinsOpenWhenStarted() throws Exception {
		TestBackend.login();
		String rich = enc("{\"dizhi\":\"上海市徐汇区\"}");
		// OrderTime is the date and the half-day joined by a comma; the visit screen shows the
		// part after the comma.
		int id = get(AllStaticMessage.URL_yuyuetijiao + "&Uid=" + AllStaticMessage.mUser.getUid() + "&Did=5&TypeId=5&Tel=13800138000"
				+ "&OrderTime=" + enc("2030-1-8,上午") + "&richContent=" + rich).getJSONObject("Results").getInt("Id");
		YuezhanshiActivity visit = Robolectric.buildActivity(YuezhanshiActivity.class,
				new Intent().putExtra("id", String.valueOf(id))).setup().get();
		TestBackend.waitFor(() -> text(visit, R.id.tv_yuezhanshi_dizhi).length() > 0);
		assertEquals("中医上门", text(visit, R.id.tv_yuezhanshititle));
		assertEquals("刘志强", text(visit, R.id.item_yue_name));
		assertEquals("上午", text(visit, R.id.tv_yuezhanshi_shijianduan));

		ChayemianActivity doctors = Robolectric.buildActivity(ChayemianActivity.class,
				new Intent().putExtra("title", "付费咨询")).setup().get();
		// The paid-consultation list only has to open: it stays up and has its grid.
		assertFalse(doctors.isFinishing());
		assertTrue(doctors.findViewById(R.id.hospital_gridview) != null);
	}

	/** A user of its own, so that follows and evaluations start from nothing; returns its uid. */
	private static String loginNewUser() throws Exception {
		// The phone comes from the clock: nanoTime in microseconds mod 10^8, zero-padded to eight
		// digits after 139, so 123456789012 µs gives 13956789012.
		String tel = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
		get(AllStaticMessage.URL_get_code + tel + "&type=1");
		get(AllStaticMessage.URL_register + tel + "&password=1&Code=" + TestBackend.server().smsCode(tel));
		JSONObject u = get(AllStaticMessage.URL_login + tel + "&password=1").getJSONArray("Results").getJSONObject(0);
		AllStaticMessage.mUser = GsonUtils.getModelfromJson(u.toString(), User.class);
		AllStaticMessage.loginFlag = true;
		return AllStaticMessage.mUser.getUid();
	}

	/** The share form's submit button, the one after the story field. */
	private static View submit(EditText story) {
		ViewGroup form = (ViewGroup) story.getParent();
		// Returns the sibling right after story in the same parent; if story is the last child,
		// getChildAt returns null.
		return form.getChildAt(form.indexOfChild(story) + 1);
	}

	private static int icon(Activity a, int id) {
		// Icons are compared by the drawable resource id the image was created from.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// A down, two moves and an up 10 ms apart, all at x 50; the move through the midpoint
		// makes the pull continuous rather than a jump.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	private static int count(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with no adapter yet counts as empty, so waits on a list that has not loaded keep
		// polling instead of throwing.
		return a == null ? 0 : a.getCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the whole body and parses it as one JSON object; a body that is not a JSON object
	 * throws and fails the test.
	 */
	private static JSONObject get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
