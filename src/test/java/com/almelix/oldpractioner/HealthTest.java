/*
 * Drives the regimen screens under Robolectric against TestBackend, logged out unless a test logs
 * in. Each test opens a screen with open, follows a tap to the next screen with next, and reads
 * rows through row and group. next checks the started intent's target and builds that screen from
 * it. row and group wait until the asynchronously filled adapter is large enough before building
 * the view. Detail screens are read only after their title arrives or their rel_meng view is
 * hidden. Tests that change static state in AllStaticMessage or OnekeyShare reset or restore it
 * themselves.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.almelix.TestBackend;
import com.almelix.patient.R;
import com.almelix.patient.ZhongyishiwenActivity;
import com.almelix.url.AllStaticMessage;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * The regimen area: diet therapy, medicinal cuisine, acupuncture and learn-TCM by category and
 * entry, against the backend stand-in and its seeded articles.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

	@Before
	public void startServer() {
		TestBackend.server();
		TestBackend.logout();
	}

	@After
	public void quiesce() {
		TestBackend.quiesce();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// A null intent is allowed for screens that need no extras.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that the activity started last, opened with the intent it was given. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Consumes the next started intent, so a second call sees the one after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The row the list's adapter gives for a position, as the list would show it. */
	static View row(final AdapterView<?> list, int position) {
		// Waits for more than position rows, so position 1 needs at least two, then builds the row
		// without a recycled view.
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		return list.getAdapter().getView(position, null, list);
	}

	/** A group header of the medicinal-cuisine list, once the list has that group. */
	static View group(AdapterView<?> grid, final int position) {
		// All groups live inside one expandable list held by row 0 of the grid, so the group count
		// is polled on that nested adapter.
		final ExpandableListView groups = (ExpandableListView) row(grid, 0).findViewById(R.id.item_yaoshan_expand);
		TestBackend.waitFor(() -> groups.getExpandableListAdapter().getGroupCount() > position);
		return groups.getExpandableListAdapter().getGroupView(position, true, null, groups);
	}

	@Test
	public void recommendedEntriesShowTheirReadCountRefreshedOnReturn() {
		Activity_ShiLiaoYangshen tab = open(Activity_ShiLiaoYangshen.class, null);
		AdapterView<?> list = (AdapterView<?>) tab.findViewById(R.id.yangzhen_list);
		View first = row(list, 0);
		assertEquals("秋梨银耳羹", text(first, R.id.item_shiliao_cai_name));
		// The read count is parsed before the tap so that the refreshed row can be compared with
		// count + 1.
		int count = Integer.parseInt(text(first, R.id.item_shiliao_yuedu));
		first.performClick();

		Intent intent = shadowOf(tab).getNextStartedActivity();
		final ShiLiaoDetailActivity entry = open(ShiLiaoDetailActivity.class, intent);
		TestBackend.waitFor(() -> text(entry, R.id.shiliao_detail_title).equals("秋梨银耳羹"));
		entry.findViewById(R.id.shiliao_detail_back).performClick();
		// The back button sets a result code. Handing it to the tab with the intent that started
		// the entry leads the tab to show the count one higher.
		shadowOf(tab).receiveResult(intent, shadowOf(entry).getResultCode(), null);
		TestBackend.waitFor(() -> text(row(list, 0), R.id.item_shiliao_yuedu).equals(String.valueOf(count + 1)));
	}

	@Test
	public void searchFindsEntriesOfAnyTypeAndOpensOne() {
		Activity_ShiLiaoYangshen tab = open(Activity_ShiLiaoYangshen.class, null);
		EditText key = (EditText) tab.findViewById(R.id.yangshen_key);
		key.setText("银耳");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		YangshenSelectActivity results = next(tab, YangshenSelectActivity.class);
		AdapterView<?> list = (AdapterView<?>) results.findViewById(R.id.guoji_listview);
		assertEquals("秋梨银耳羹", text(row(list, 0), R.id.item_shiliao_cai_name));
		// Exactly one entry matches.
		assertEquals(1, list.getAdapter().getCount());
		row(list, 0).performClick();
		// The result row passes the entry id "1".
		assertEquals("1", shadowOf(results).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void anEmptySearchAsksForAKeyAndOpensNothing() {
		Activity_ShiLiaoYangshen tab = open(Activity_ShiLiaoYangshen.class, null);
		((EditText) tab.findViewById(R.id.yangshen_key)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty key gives a toast and starts no screen.
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tab).getNextStartedActivity());
	}

	@Test
	public void dietTherapyAfterLoginCategoryListAndEntry() {
		Activity_ShiLiaoYangshen tab = open(Activity_ShiLiaoYangshen.class, null);
		tab.findViewById(R.id.img_shiliao).performClick();
		// While logged out, the diet button starts login first.
		Intent login = shadowOf(tab).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		TestBackend.login();
		// Logging in on the backend and returning RESULT_OK makes the tab go on to the category
		// screen.
		shadowOf(tab).receiveResult(login, Activity.RESULT_OK, null);

		ShiLiaoActivity categories = next(tab, ShiLiaoActivity.class);
		AdapterView<?> list = (AdapterView<?>) categories.findViewById(R.id.shiliao_scroll);
		assertEquals("体质调养", text(row(list, 1), R.id.item_shiliao_text));
		// performItemClick goes through the list's item listener, unlike the row clicks elsewhere;
		// the view is null, and both position and id are 1.
		list.performItemClick(null, 1, 1);

		ShiliaoFileActivity recipes = next(categories, ShiliaoFileActivity.class);
		assertEquals("体质调养", text(recipes, R.id.text_shiliao_title));
		View first = row((AdapterView<?>) recipes.findViewById(R.id.guoji_listview), 0);
		assertEquals("山药100克、小米50克", text(first, R.id.item_xue_zhongyi_name));
		first.performClick();

		final ShiLiaoDetailActivity entry = next(recipes, ShiLiaoDetailActivity.class);
		TestBackend.waitFor(() -> text(entry, R.id.shiliao_detail_title).equals("山药小米粥"));
		assertEquals("山药去皮切丁，与小米同煮成粥。", text(entry, R.id.shiliao_detail_zuofa));
		assertEquals("健脾益气", text(entry, R.id.shiliao_detail_gongxiao));
	}

	@Test
	public void medicinalCuisineByCategoryAndEntry() {
		YaoShanActivity screen = open(YaoShanActivity.class, null);
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.hospital_gridview);
		assertEquals("补气类", text(group(grid, 0), R.id.group_name));
		assertEquals("补益药膳", text(screen, R.id.leibie));

		screen.findViewById(R.id.select_leibie).performClick();
		// Row 1 of the first-level picker switches the category and hides the picker.
		row((AdapterView<?>) screen.findViewById(R.id.yaoshan_first), 1).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.rel_leibie).getVisibility());
		assertEquals("祛病药膳", text(screen, R.id.leibie));
		assertEquals("安神类", text(group(grid, 1), R.id.group_name));
		ExpandableListView groups = (ExpandableListView) row(grid, 0).findViewById(R.id.item_yaoshan_expand);
		View child = groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups);
		assertEquals("酸枣仁粥", text(child, R.id.item_shiliao_cai_name));
		// The child at group 1, position 0 is clicked through the expandable list by its flat
		// position, so the list's child-click handling runs.
		groups.performItemClick(child, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);

		final YaoshanDetailActivity entry = next(screen, YaoshanDetailActivity.class);
		// The entry is read only once rel_meng is hidden.
		TestBackend.waitFor(() -> entry.findViewById(R.id.rel_meng).getVisibility() == View.GONE);
		assertEquals("酸枣仁粥", text(entry, R.id.yaoshan_detail_title));
		assertEquals("养心益肝、安神敛汗", text(entry, R.id.yaoshan_detail_zhuzhi));
		assertEquals("枣仁粥", text(entry, R.id.yaoshan_detail_bieming));

		// an entry whose request fails with a JSON body closes its loading dialog and says so
		String url = AllStaticMessage.URL_Shiliao_detail;
		// Points the static detail URL at a request the backend answers as a failure with a JSON
		// body. The finally block puts it back, since later tests share the field.
		AllStaticMessage.URL_Shiliao_detail = AllStaticMessage.URL_Base + "/User.ashx?model=none&type=";
		try {
			open(YaoshanDetailActivity.class, new Intent().putExtra("id", "5"));
			TestBackend.waitFor(() -> "对不起,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			// The loading dialog must be closed even when the request fails.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			AllStaticMessage.URL_Shiliao_detail = url;
		}
	}

	@Test
	public void acupunctureByCategoryAndEntry() {
		ZhenjiuActivity screen = open(ZhenjiuActivity.class, null);
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.hospital_gridview);
		assertEquals("百会穴", text(row(list, 0), R.id.item_xue_zhongyi_name));

		screen.findViewById(R.id.select_leibie).performClick();
		row((AdapterView<?>) screen.findViewById(R.id.yaoshan_first), 1).performClick();
		// The category change is detected through the first row's name, because the row count may
		// stay the same.
		TestBackend.waitFor(() -> list.getAdapter() != null && text(row(list, 0), R.id.item_xue_zhongyi_name).equals("足三里"));
		assertEquals("躯干四肢穴位", text(screen, R.id.leibie));
		row(list, 1).performClick();

		final ZhenjiuDetailActivity entry = next(screen, ZhenjiuDetailActivity.class);
		TestBackend.waitFor(() -> entry.findViewById(R.id.rel_meng).getVisibility() == View.GONE);
		assertEquals("合谷穴", text(entry, R.id.zhenjiu_detail_xuewei));
		assertEquals("手背第一、二掌骨间", text(entry, R.id.zhenjiu_detail_dingwei));
		assertEquals("直刺0.5-1寸，孕妇慎用", text(entry, R.id.zhenjiu_detail_cijiufa));
	}

	@Test
	public void learnTcmByCategoryTabAndEntry() {
		XueZhongYiActivity screen = open(XueZhongYiActivity.class, null);
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.guoji_listview);
		assertEquals("什么是阴阳", text(row(list, 0), R.id.item_xue_zhongyi_name));
		assertEquals("养生知识", text(screen, R.id.xue_zhongyi_btn_3));

		screen.findViewById(R.id.xue_zhongyi_btn_2).performClick();
		row(list, 1).performClick();

		final XuezhongyiDetailActivity entry = next(screen, XuezhongyiDetailActivity.class);
		TestBackend.waitFor(() -> text(entry, R.id.xuezhongyi_detail_title).equals("脉诊入门"));
		assertTrue(text(entry, R.id.xuezhongyi_detail_neirong).startsWith("切脉分寸、关、尺三部"));
	}

	@Test
	public void shareAnEntrySendsItsTextImageAndPageLink() throws Exception {
		// Cleared first so that a value left by an earlier test cannot satisfy the assertion.
		OnekeyShare.shown = null;
		Intent intent = new Intent().putExtra("id", "5");
		final YaoshanDetailActivity entry = open(YaoshanDetailActivity.class, intent);
		TestBackend.waitFor(() -> entry.findViewById(R.id.rel_meng).getVisibility() == View.GONE);
		entry.findViewById(R.id.yaoshan_detail_share).performClick();

		String link = AllStaticMessage.URL_share_yaoshan + "5";
		// The recorded share holds the two texts, an image URL under URL_GBase and the page link,
		// in that order.
		assertArrayEquals(new String[] { "中医宝分享", "主治功效:补中益气、固表止汗", AllStaticMessage.URL_GBase + "/img/article.png", link },
				OnekeyShare.shown);
		// Fetches the shared link to show that it serves this entry's page.
		try (InputStream page = new URL(link).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>黄芪炖鸡</h3>"));
		}
	}

	@Test
	public void selfTestQuestionnaireLoadsTheUsersPageAndBackCloses() {
		TestBackend.login();
		Activity_ShiLiaoYangshen tab = open(Activity_ShiLiaoYangshen.class, null);
		tab.findViewById(R.id.you).performClick();
		ZhongyishiwenActivity page = next(tab, ZhongyishiwenActivity.class);
		WebView web = (WebView) page.findViewById(R.id.wv_zhongyishiwen);
		// The page loads the self-test URL with the user's uid appended, which is why this test
		// logs in above.
		assertEquals(AllStaticMessage.URL_zhongyishiwen + AllStaticMessage.mUser.getUid(), shadowOf(web).getLastLoadedUrl());
		// Calling doclick with a null view closes the page.
		page.doclick(null);
		assertTrue(page.isFinishing());
	}
}
