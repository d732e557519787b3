/*
 * Exercises the doctor-finding screens under Robolectric against TestBackend, logged out and with
 * the city forced to Shanghai after the application's own location fix. Lists fill asynchronously,
 * so rows waits for an exact row count, which both synchronizes the test and checks each filter
 * step. tap then builds a row through its adapter and clicks it, and opened checks which screen
 * the click started and returns its intent for the extras. The static text and opened helpers are
 * also used by ConsultBookingTest. Picker rows and dialog items are chosen by position, so the
 * seeded backend data fixes which index means which place or department.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.almelix.TestBackend;
import com.almelix.patient.R;
import com.almelix.url.AllStaticMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding doctors: by area, hospital and department, the search hub, famous doctors, the paid-consult list, a profile. */
@RunWith(RobolectricTestRunner.class)
public class ConsultDoctorsTest {

	@Before
	public void setUp() {
		TestBackend.server();
		// the application's location fix runs first, then the user is in Shanghai
		shadowOf(Looper.getMainLooper()).idle();
		// Set after idle, because the location fix that idle runs sets locCity to its own city and
		// would otherwise overwrite this value.
		AllStaticMessage.locCity = "上海市";
		// Logged out here, so tests that need a user call TestBackend.login themselves.
		TestBackend.logout();
	}

	@After
	public void quiesce() {
		TestBackend.quiesce();
	}

	/** Rows of a list once the app has filled it with n rows. */
	static AbsListView rows(Activity a, int id, int n) {
		AbsListView list = (AbsListView) a.findViewById(id);
		// Waits for an exact count, so a filter that leaves too many or too few rows never
		// satisfies it. A list with no adapter yet counts as not ready.
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	/** Taps a row as the adapter binds it. */
	static void tap(AbsListView list, int position) {
		// getView with no recycled view builds a fresh row. Clicking it fires only the listener
		// the adapter set on that row, not the list's OnItemClickListener.
		list.getAdapter().getView(position, null, list).performClick();
	}

	/** The screen that the tap opened, with its extras. */
	static Intent opened(Activity from, Class<?> screen) {
		// Consumes the next started intent; when nothing was started, the null intent fails here
		// with a NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Looks the view up from the window's decor view, so one helper serves both rows and whole
		// screens.
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void hospitalSearchNarrowsByHospitalDepartmentAndKeywordAndOpensADoctor() {
		Activity a = Robolectric.buildActivity(ActivityFuFeiZixun.class,
				new Intent().putExtra("title", "医院查找").putExtra("flag", "search")).setup().get();
		assertEquals("上海市", text(a, R.id.txt_diqu));
		rows(a, R.id.hospital_gridview, 5);

		a.findViewById(R.id.rel_yiyuan).performClick();
		tap(rows(a, R.id.big, 3), 0); // 上海市中医医院
		// Choosing a hospital cuts the five doctors to four, and the last of them works at that
		// hospital.
		AbsListView grid = rows(a, R.id.hospital_gridview, 4);
		assertEquals("上海市中医医院", text(grid.getAdapter().getView(3, null, grid), R.id.item_myguanzhu_yiyuan));

		a.findViewById(R.id.rel_keshi).performClick();
		rows(a, R.id.big, 4);
		// The department picker shows four top-level groups and two entries under the first;
		// picking one leaves a single doctor.
		tap(rows(a, R.id.small, 2), 0); // 内科 / 心血管内科
		grid = rows(a, R.id.hospital_gridview, 1);
		assertEquals("心血管内科", text(a, R.id.txt_keshi));
		assertEquals("王建国", text(grid.getAdapter().getView(0, null, grid), R.id.item_myguanzhu_name));

		EditText key = (EditText) a.findViewById(R.id.et_chayemian);
		key.setText("颈椎");
		// Calls the editor action directly with IME_ACTION_SEARCH, as pressing search on the
		// keyboard would.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestBackend.waitFor(() -> "暂未查询到医生数据".equals(ShadowToast.getTextOfLatestToast()));
		key.setText("失眠");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		tap(rows(a, R.id.hospital_gridview, 1), 0);
		Intent next = opened(a, ChaxiangqingActivity.class);
		// The row passes the doctor's id under DoctorId.
		assertEquals("1", next.getStringExtra("DoctorId"));
	}

	@Test
	public void searchHubSearchesAKeywordInACityAndOpensInterviews() {
		Activity wz = Robolectric.setupActivity(Activity_Online_Wz.class);
		wz.findViewById(R.id.chazhao_yisheng).performClick();
		Intent next = shadowOf(wz).getNextStartedActivity();
		Activity hub = Robolectric.buildActivity(Activity_ChaZhao_ZhongYi.class, next).setup().get();
		AbsListView interviews = rows(hub, R.id.chazhao_list, 5);
		tap(interviews, 0);
		next = opened(hub, WebViewActivity.class);
		// The first interview row opens the web screen on the interview detail URL for id 6.
		assertEquals(AllStaticMessage.URL_zhuanfang_detail + "6", next.getStringExtra("web"));

		((EditText) hub.findViewById(R.id.wx_key)).setText("失眠");
		hub.findViewById(R.id.chaozhao_search).performClick();
		next = shadowOf(hub).getNextStartedActivity();
		assertEquals("失眠", next.getStringExtra("key"));
		Activity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
		rows(search, R.id.guoji_listview, 3); // two in Shanghai, one in Guangzhou

		search.findViewById(R.id.search_search).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.rel_fufei_zixun_select1).getVisibility());
		// The search button opens the area picker. Picking a province only loads its cities, so
		// the results keep their three rows until a city is picked.
		tap(rows(search, R.id.big1, 31), 8); // 上海市
		assertEquals("the results keep their rows", 3, ((AbsListView) search.findViewById(R.id.guoji_listview)).getAdapter().getCount());
		tap(rows(search, R.id.small1, 1), 0);
		// Picking the city narrows the results to the two Shanghai doctors and closes the picker.
		AbsListView found = rows(search, R.id.guoji_listview, 2);
		assertEquals(View.GONE, search.findViewById(R.id.rel_fufei_zixun_select1).getVisibility());
		assertEquals("王建国", text(found.getAdapter().getView(0, null, found), R.id.item_myguanzhu_name));
	}

	@Test
	public void clinicFinderListsTheCitysClinicDoctorsThenOneClinicsAndOpensAProfile() {
		// Set before the screen is built, so the screen starts with Beijing clinics.
		AllStaticMessage.locCity = "北京市";
		Activity a = Robolectric.setupActivity(ActivityZhenSuoSelect.class);
		rows(a, R.id.refresh_listview, 1); // 东城国医堂's doctor
		a.findViewById(R.id.rel_zhensuo_diqu).performClick();
		tap(rows(a, R.id.big, 31), 8); // 上海市
		tap(rows(a, R.id.small, 1), 0);
		// Shanghai lists five clinic doctors before any single clinic is chosen.
		rows(a, R.id.refresh_listview, 5);
		a.findViewById(R.id.rel_select_zhensuo).performClick();
		// The clinic dialog appears only after its data loads, so the test waits for it before
		// clicking.
		TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 静安国医馆
		AbsListView list = rows(a, R.id.refresh_listview, 3);
		assertEquals("静安国医馆", text(a, R.id.zhensuo_zhenzuo));
		tap(list, 0);
		Intent next = opened(a, ActivityYiShengDetail.class);
		assertEquals("1", next.getStringExtra("id"));
	}

	@Test
	public void famousDoctorsByProvinceShowAProfileItsWebsiteAndApprentices() {
		ActivityGuoJiDoctor a = Robolectric.setupActivity(ActivityGuoJiDoctor.class);
		rows(a, R.id.guoji_listview, 2); // 北京市
		// and the provinces: their request starts in the list's onFinish, which loopj runs before the
		// list's parsed onSuccess, so the loading dialog may already be closed
		TestBackend.waitFor(() -> a.array != null);
		a.findViewById(R.id.guoji_search).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8); // 上海市
		tap(rows(a, R.id.guoji_listview, 1), 0);
		Intent next = shadowOf(a).getNextStartedActivity();

		Activity detail = Robolectric.buildActivity(OldDoctorDetailActivity.class, next).setup().get();
		TestBackend.waitFor(() -> text(detail, R.id.name).equals("王建国"));
		assertEquals("高血压、冠心病、失眠", text(detail, R.id.old_doctor_shanchang_jibing));
		detail.findViewById(R.id.old_doctor_lianxi_web).performClick();
		// The website button opens a web screen on URL_GBase plus the brand page path.
		assertEquals(AllStaticMessage.URL_GBase + "/brand/GuanYuWoMen.aspx",
				shadowOf(detail).getNextStartedActivity().getStringExtra("web"));
		detail.findViewById(R.id.see_tudi).performClick();

		Activity tudi = Robolectric.buildActivity(TuDiActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		AbsListView apprentices = rows(tudi, R.id.tudi_listview, 1);
		assertEquals("何静", text(apprentices.getAdapter().getView(0, null, apprentices), R.id.item_guoji_name));
		tap(apprentices, 0);
		next = shadowOf(tudi).getNextStartedActivity();
		// An apprentice row passes its id as Id, with flag "false".
		assertEquals("12", next.getStringExtra("Id"));
		assertEquals("false", next.getStringExtra("flag"));
	}

	@Test
	public void onlineConsultationOpensThePaidListFilteredByDepartmentAndDisease() {
		Activity wz = Robolectric.setupActivity(Activity_Online_Wz.class);
		wz.findViewById(R.id.wz_online_zixun).performClick();
		Activity a = Robolectric.buildActivity(Pay_ConsultActivity.class, shadowOf(wz).getNextStartedActivity()).setup().get();
		// Five doctors are shown before any filter is applied.
		rows(a, R.id.hospital_gridview, 5);

		a.findViewById(R.id.rel_keshi).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 妇科
		AbsListView grid = rows(a, R.id.hospital_gridview, 1);
		assertEquals("陈慧", text(grid.getAdapter().getView(0, null, grid), R.id.item_myguanzhu_name));

		a.findViewById(R.id.consult_search).performClick();
		// The search bar is a dialog, so its edit field and button are looked up in that dialog
		// rather than in the activity.
		Dialog bar = ShadowDialog.getLatestDialog();
		((EditText) bar.findViewById(R.id.popup_edit)).setText("湿疹");
		bar.findViewById(R.id.popup_btn).performClick();
		// The count is already 1 before the search, so the wait also checks the name; waiting on
		// the count alone would pass at once.
		TestBackend.waitFor(() -> grid.getAdapter().getCount() == 1 && text(grid.getAdapter().getView(0, null, grid), R.id.item_myguanzhu_name).equals("吴婷"));
		tap(grid, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("9", next.getStringExtra("DoctorId"));
		// Both DoctorId and Name travel as extras.
		assertEquals("吴婷", next.getStringExtra("Name"));
	}

	@Test
	public void doctorProfileFollowsAndShowsNewsIntroductionEvaluationsAndShares() {
		// Following needs a user, so this test logs in on top of the logged-out setUp.
		TestBackend.login();
		AllStaticMessage.fenxiangpinglin = 0;
		Activity a = Robolectric.buildActivity(ActivityYiShengDetail.class, new Intent().putExtra("id", "3")).setup().get();
		TestBackend.waitFor(() -> text(a, R.id.yisheng_detail_name).equals("陈慧"));
		assertEquals("￥30", text(a, R.id.yiheng_tuwen_price));
		assertEquals("上海市中医医院", text(a, R.id.yisheng_detail_yiyuan));

		String follow = text(a, R.id.yisheng_btn_guanzhu);
		// The starting follow state is read rather than assumed. 点击关注 means not yet followed, so
		// the tap adds one fan; otherwise it removes one. For example, 12 fans before following
		// gives 13.
		int fans = Integer.parseInt(text(a, R.id.yisheng_detail_fensi));
		a.findViewById(R.id.yisheng_btn_guanzhu).performClick();
		TestBackend.waitFor(() -> !text(a, R.id.yisheng_btn_guanzhu).equals(follow));
		assertEquals(fans + (follow.equals("点击关注") ? 1 : -1), Integer.parseInt(text(a, R.id.yisheng_detail_fensi)));
		// A second tap puts the follow state back, leaving the backend as the test found it.
		a.findViewById(R.id.yisheng_btn_guanzhu).performClick();
		TestBackend.waitFor(() -> text(a, R.id.yisheng_btn_guanzhu).equals(follow));

		a.findViewById(R.id.text_dongtai).performClick();
		rows(a, R.id.yisheng_detail_dongtai, 1);
		a.findViewById(R.id.text_zixunjieshao).performClick();
		TestBackend.waitFor(() -> text(a, R.id.zixunjieshao_techang).equals("月经不调、不孕症、更年期综合征"));

		// the evaluations show, then the shares (the seeded ones are the oldest, at the end)
		a.findViewById(R.id.text_pingjia).performClick();
		AbsListView evaluations = (AbsListView) a.findViewById(R.id.yisheng_detail_pingjia);
		TestBackend.waitFor(() -> evaluations.getAdapter() != null && evaluations.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, evaluations.getVisibility());
		// The share tab sits in the latest popup window, not in the activity's layout.
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popup_feixiang).performClick();
		AbsListView shares = (AbsListView) a.findViewById(R.id.jiuyi_list);
		TestBackend.waitFor(() -> shares.getAdapter() != null && shares.getAdapter().getCount() > 0);
		int last = shares.getAdapter().getCount() - 1;
		assertEquals("月经不调", text(shares.getAdapter().getView(last, null, shares), R.id.fx_jibing1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.b_jiuyifenxiang_Button).getVisibility());
		// Switching to shares takes the evaluation list out of view, whether it becomes invisible
		// or gone.
		assertNotEquals(View.VISIBLE, evaluations.getVisibility());
	}
}
