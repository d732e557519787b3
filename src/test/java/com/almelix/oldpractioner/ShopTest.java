/*
 * Drives the shop's browsing and address screens under Robolectric against TestBackend: the shop
 * tab, a category's list, a product's details, the cart and the address book. The static helpers
 * at the end are shared with ShopOrderTest. They seed the backend directly over HTTP (newUser,
 * address, order), read it back (get, addresses), and fill the static Cart.theCart the way the
 * detail page does (put). Tests then build activities, click through them, and follow the intents
 * they start, waiting for asynchronous loads with TestBackend.waitFor. Static state in Cart and
 * AllStaticMessage is reset before each test, and TestBackend.quiesce() runs after each.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.almelix.TestBackend;
import com.almelix.bean.Cart;
import com.almelix.bean.CartItem;
import com.almelix.bean.User;
import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.tools.GsonUtils;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/** The shop: its tab, a category's products, a product's details, the cart and the delivery addresses. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@Before
	public void reset() {
		TestBackend.server();
		// Logs the shared test user in; tests that need a clean order or address list call
		// newUser() on top of this.
		TestBackend.login();
		Cart.theCart = new Cart();
		// AllStaticMessage.add_address is static and one test sets it to "1", so it is cleared for
		// the others.
		AllStaticMessage.add_address = "";
	}

	@After
	public void quiesce() {
		TestBackend.quiesce();
	}

	@Test
	public void shopTabShowsBannersHotProductsAndCategories() throws Exception {
		// A count of 3 is what the cart badge on the tab shows.
		put(2, "玫瑰花茶", 29.9, 38, 3);
		// The threads alive before the screen is built, so the thread it starts can be told apart
		// when it must end on destroy.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<Activity_ShangCheng> screen = Robolectric.buildActivity(Activity_ShangCheng.class).setup();
		Activity_ShangCheng shop = screen.get();
		assertEquals("3", text(shop, R.id.tv_cartgoodsnum));
		ListView rows = (ListView) shop.findViewById(R.id.main_list);
		LinearLayout dots = (LinearLayout) shop.findViewById(R.id.yuandian);
		// Five hot-product rows and two banner dots make the first page; the rows are read only
		// after both have loaded.
		TestBackend.waitFor(() -> rows.getChildCount() == 5 && dots.getChildCount() == 2);
		// the seed's 56 plus what other tests have paid for: the server's count
		long sold = (long) get(AllStaticMessage.URL_remai_list + "&page=1").getJSONArray("Results").getJSONObject(0).getDouble("SoldCount");
		assertEquals(sold + "人已购买", text(rows.getChildAt(0), R.id.product_item_weight));
		// scrolled to the end, the next page of hot products comes
		ScrollView scroll = (ScrollView) ((PullToRefreshScrollView) shop.findViewById(R.id.main_scroll)).getRefreshableView();
		// Scrolling the inner ScrollView to its content's full height reaches the end and loads
		// the next page, one more row.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		TestBackend.waitFor(() -> rows.getChildCount() == 6);
		assertEquals("已售光", text(rows.getChildAt(5), R.id.product_item_weight));

		// The banner pager is tapped through touch events, since it reacts to its touch handling
		// rather than to performClick.
		tap(shop.findViewById(R.id.viewPager));
		Intent banner = shadowOf(shop).getNextStartedActivity();
		assertEquals(Activity_ProductDetials.class.getName(), banner.getComponent().getClassName());
		assertEquals(3, banner.getIntExtra("id", 0));
		shop.findViewById(R.id.cate05).performClick();
		assertEquals(Activity_ProductList.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		// Choosing a category goes through the static AllStaticMessage.categry_code, which the
		// list screen reads, not through an intent extra.
		assertEquals("5", AllStaticMessage.categry_code);
		shop.findViewById(R.id.shangcheng_iv_cart).performClick();
		assertEquals(1, shadowOf(shop).getNextStartedActivity().getIntExtra("state", 0));
		// Destroys the screen through its controller and checks that its myThreadRun thread,
		// absent from the earlier snapshot, has ended.
		TestBackend.assertThreadEndsOnDestroy(screen, before, Activity_ShangCheng.myThreadRun.class);
	}

	@Test
	public void categoryListsItsProductsAndOpensOneWithItsPrices() {
		// The list screen reads its category from these two static fields, so they are set before
		// it is built.
		AllStaticMessage.categry_code = "1";
		MyTools.tag = "01";
		Activity_ProductList list = Robolectric.setupActivity(Activity_ProductList.class);
		ListView rows = (ListView) list.findViewById(R.id.shangcheng_list);
		TestBackend.waitFor(() -> rows.getChildCount() == 2);
		assertEquals("女性调理", text(list, R.id.tv_title));
		View first = rows.getChildAt(0);
		assertEquals("阿胶红枣膏", text(first, R.id.product_item_name));
		assertEquals("7.7折", text(first, R.id.tv_shoplist_jiaobiao));
		first.performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(Activity_ProductDetials.class.getName(), detail.getComponent().getClassName());
		// The list passes the discounted price in the intent, and that is what ends up in the cart
		// below.
		assertEquals(98.0, detail.getDoubleExtra("DiscountPrice", 0), 0);

		Activity_ProductDetials page = Robolectric.buildActivity(Activity_ProductDetials.class, detail).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		TestBackend.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/Activity/ShowProduct.aspx?id=1"));
		// logged out: the page waits for the login, then adds the product
		TestBackend.logout();
		page.findViewById(R.id.btn_add_to_cart).performClick();
		Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(page.isFinishing());
		TestBackend.login();
		// Delivering RESULT_OK as the login's result is what makes the page carry on and add the
		// product.
		shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(1, Cart.theCart.items.size());
		assertEquals(98.0, Cart.theCart.items.get(0).product_discount_price, 0);
	}

	@Test
	public void productGoesToTheCartWithItsQuantityOrIsBoughtAtOnce() {
		Activity_ProductDetials page = detail(2);
		page.findViewById(R.id.btn_add).performClick();
		page.findViewById(R.id.btn_add).performClick();
		page.findViewById(R.id.btn_reduce).performClick();
		page.findViewById(R.id.btn_add).performClick();
		// The count starts at 1, so add, add, reduce, add gives 1 + 1 + 1 − 1 + 1 = 3.
		assertEquals("3", text(page, R.id.commodity_amount));
		page.findViewById(R.id.btn_add_to_cart).performClick();
		assertTrue(page.isFinishing());
		assertEquals("商品已经成功加入购物车！", ShadowToast.getTextOfLatestToast());
		CartItem item = Cart.theCart.items.get(0);
		assertEquals(3, item.buy_count);
		assertEquals(29.9, item.product_discount_price, 0);

		// buy now, for a product new to a cart that is not empty
		page = detail(8);
		page.findViewById(R.id.btn_buy).performClick();
		assertTrue(page.isFinishing());
		Intent cart = shadowOf(page).getNextStartedActivity();
		assertEquals(Activity_Cart.class.getName(), cart.getComponent().getClassName());
		// Buying at once opens the cart with state 2, where the items come ticked, unlike state 1
		// from the tab.
		assertEquals(2, cart.getIntExtra("state", 0));
		assertEquals(2, Cart.theCart.items.size());
		assertEquals(1, Cart.theCart.items.get(1).buy_count);
	}

	@Test
	public void cartTicksItemsChangesQuantitiesAndAddsPostageBelow35() throws Exception {
		newUser();
		address("幸福路1号");
		put(2, "玫瑰花茶", 29.9, 38, 1);
		put(8, "益母草红糖", 25, 32, 1);
		// With state 2 both items start ticked: 29.9 + 25 = 54.9, which is at least 35, so the
		// postage is 0.
		Activity_Cart cart = Robolectric.buildActivity(Activity_Cart.class, new Intent().putExtra("state", 2)).setup().get();
		TestBackend.waitFor(() -> text(cart, R.id.tv_address).equals("幸福路1号"));
		ListView rows = (ListView) cart.findViewById(R.id.lv_cart_list);
		TestBackend.waitFor(() -> rows.getChildCount() == 2);
		assertEquals("共 2 件", text(cart, R.id.tv_cart_jian));
		// The price is split over two views, so the text is checked as their concatenation.
		assertEquals("￥ 54.9", text(cart, R.id.tv_total_price) + text(cart, R.id.tv_total_price1));
		assertEquals("￥0.0)", text(cart, R.id.tv_car_yunfei));

		// Unticking row 0 (state 1) leaves only 25; that is below 35, so the postage of 8 is
		// added: 25 + 8 = 33.0.
		rows.getChildAt(0).performClick();
		assertEquals(1, Cart.theCart.items.get(0).state);
		assertEquals("共 1 件", text(cart, R.id.tv_cart_jian));
		assertEquals("￥ 33.0", text(cart, R.id.tv_total_price) + text(cart, R.id.tv_total_price1));
		assertEquals("￥8.0)", text(cart, R.id.tv_car_yunfei));

		// Raising row 1 to 2 gives 25 × 2 = 50.0, back at or above 35, so the postage returns to
		// 0.
		rows.getChildAt(1).findViewById(R.id.tv_car_add).performClick();
		assertEquals("2", text(rows.getChildAt(1), R.id.tv_car_number));
		assertEquals("￥ 50.0", text(cart, R.id.tv_total_price) + text(cart, R.id.tv_total_price1));
		assertEquals("￥0.0)", text(cart, R.id.tv_car_yunfei));

		// rows bound again as the list scrolls show their own tick and count
		View recycled = rows.getAdapter().getView(0, rows.getChildAt(1), rows);
		assertEquals(R.drawable.iconfont_weixuanzhong, shadowOf(((ImageView) recycled.findViewById(R.id.iv_xuanzhong)).getDrawable()).getCreatedFromResId());
		// A freshly inflated view for position 1 shows the raised count of 2, so the count is kept
		// in the item and not only in the view.
		assertEquals("2", text(rows.getAdapter().getView(1, null, rows), R.id.tv_car_number));
	}

	@Test
	public void addressIsSetUpFromTheCartOnceTheFormIsRight() throws Exception {
		newUser();
		AllStaticMessage.add_address = "1"; // an address was edited before
		put(2, "玫瑰花茶", 29.9, 38, 1);
		Activity_Cart cart = Robolectric.setupActivity(Activity_Cart.class);
		// The default-address request must have come back empty before the placeholder text can be
		// asserted.
		TestBackend.quiesce(); // the default address is asked for, and there is none
		assertEquals("请设置收货地址", text(cart, R.id.tv_address));
		cart.findViewById(R.id.btn_to_submit).performClick();
		assertEquals("填写收货地址", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		cart.findViewById(R.id.ll_address_result).performClick();
		Intent setup = shadowOf(cart).getNextStartedActivityForResult().intent;
		Activity_AddressSetup form = Robolectric.buildActivity(Activity_AddressSetup.class, setup).setup().get();
		// The delete button is hidden for a new address; it appears only when an existing one is
		// edited.
		assertEquals(View.GONE, form.findViewById(R.id.tv_delete).getVisibility());

		form.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		// Choosing a city comes first because without one the form rejects the save, as the toast
		// above shows.
		pickCity(form, 2, "石家庄市");
		((EditText) form.findViewById(R.id.et_add_address_detailed)).setText("中山路8号");
		((EditText) form.findViewById(R.id.et_add_address_people)).setText("李四");
		((EditText) form.findViewById(R.id.et_add_address_phone_number)).setText("1390000");
		form.findViewById(R.id.btn_ok).performClick();
		// Seven digits are rejected, so the form checks the length of the phone number; the
		// 11-digit number below is accepted.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_add_address_phone_number)).setText("13900000000");
		form.findViewById(R.id.btn_ok).performClick();
		TestBackend.waitFor(form::isFinishing);

		// Hands the form's own result intent to the cart, as the system would, so the cart shows
		// and loads the new address.
		shadowOf(cart).receiveResult(setup, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		TestBackend.waitFor(() -> text(cart, R.id.tv_address).equals("中山路8号"));
		assertEquals("李四", text(cart, R.id.tv_people));
		JSONObject saved = addresses().getJSONObject(0);
		assertEquals("石家庄市", saved.getString("City"));
	}

	@Test
	public void addressIsEditedAndDeletedInTheAddressBook() throws Exception {
		newUser();
		address("幸福路1号");
		int office = address("科技园2号");
		Activity_Manage_Address book = Robolectric.setupActivity(Activity_Manage_Address.class);
		ListView rows = (ListView) book.findViewById(R.id.shangcheng_list);
		TestBackend.waitFor(() -> rows.getChildCount() == 2);

		// Clicking row 1 opens the second address, the one whose id is kept in office.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent edit = shadowOf(book).getNextStartedActivityForResult().intent;
		Activity_AddressSetup form = Robolectric.buildActivity(Activity_AddressSetup.class, edit).setup().get();
		assertEquals("科技园2号", ((EditText) form.findViewById(R.id.et_add_address_detailed)).getText().toString());
		pickCity(form, 2, "石家庄市");
		// Going from province index 2 back to index 0 checks that AllStaticMessage.ProvinceId
		// follows the last pick, here 1.
		pickCity(form, 0, "北京市");
		assertEquals(1, AllStaticMessage.ProvinceId);
		((EditText) form.findViewById(R.id.et_add_address_detailed)).setText("科技园3号");
		form.findViewById(R.id.btn_ok).performClick();
		TestBackend.waitFor(form::isFinishing);
		JSONArray saved = addresses();
		assertEquals(2, saved.length());
		// Editing keeps the address's id and its place in the list and changes only its text.
		assertEquals(office, saved.getJSONObject(1).getInt("Id"));
		assertEquals("科技园3号", saved.getJSONObject(1).getString("Address"));

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		form = Robolectric.buildActivity(Activity_AddressSetup.class, shadowOf(book).getNextStartedActivityForResult().intent).setup().get();
		// The delete button is shown only because this form edits an existing address.
		assertEquals(View.VISIBLE, form.findViewById(R.id.tv_delete).getVisibility());
		form.findViewById(R.id.tv_delete).performClick();
		TestBackend.waitFor(form::isFinishing);
		// Deleting finishes the form with RESULT_OK, so the caller knows to reload.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		saved = addresses();
		assertEquals(1, saved.length());
		assertEquals(office, saved.getJSONObject(0).getInt("Id"));
	}

	@Test
	public void addressChosenForTheOrderBecomesTheDefault() throws Exception {
		newUser();
		address("幸福路1号");
		int office = address("科技园2号");
		for (int i = 3; i <= 6; i++) {
			address("花园路" + i + "号");
		}
		Activity_AddrMngmt choose = Robolectric.setupActivity(Activity_AddrMngmt.class);
		ListView rows = (ListView) choose.findViewById(R.id.shangcheng_list);
		// The adapter is set only when the first page arrives, so it is checked for null before
		// its count.
		TestBackend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
		// scrolled to the end, the second page comes below the first
		ScrollView scroll = ((PullToRefreshScrollView) choose.findViewById(R.id.address_list_scroll)).getRefreshableView();
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		// Six addresses: five on the first page and the sixth on the next page, appended after the
		// scroll.
		TestBackend.waitFor(() -> rows.getAdapter().getCount() == 6);
		choose.findViewById(R.id.btn_add_addr).performClick();
		assertEquals(Activity_Manage_Address.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());

		rows.performItemClick(rows.getChildAt(1), 1, 1);
		// Choosing an address finishes the screen at once with a result; the default is then set
		// on the server in the background.
		assertTrue(choose.isFinishing());
		Intent chosen = shadowOf(choose).getResultIntent();
		assertEquals(office, chosen.getIntExtra("id", 0));
		// Every address from address() is in city 3, whose postage is 8.
		assertEquals(8.0, chosen.getDoubleExtra("postage", 0), 0);
		TestBackend.waitFor(() -> addresses().optJSONObject(1).optInt("IsDefault") == 1);

		Activity_Cart cart = Robolectric.setupActivity(Activity_Cart.class);
		// The cart asks for the default address, so it shows the one just chosen.
		TestBackend.waitFor(() -> text(cart, R.id.tv_address).equals("科技园2号"));
	}

	/** Picks a city as a user does: the province row unless it is the first, shown already, then the city's row. */
	private static void tap(View view) {
		// A down and an up at the same point, 50 ms apart, go through the view's touch handling,
		// which performClick would skip.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	private static void pickCity(Activity_AddressSetup form, int province, String city) {
		// Opening the picker loads the provinces; with province 0 the first province's cities are
		// already shown, so no province row is clicked.
		form.findViewById(R.id.ll_add_address_city).performClick();
		ListView provinces = (ListView) form.findViewById(R.id.list_big), cities = (ListView) form.findViewById(R.id.list_small);
		TestBackend.waitFor(() -> provinces.getChildCount() > province);
		if (province > 0) {
			provinces.getChildAt(province).performClick();
		}
		// The city list can still hold the previous province's cities for a moment, so the wait is
		// for the expected city in the first row, not just for any row.
		TestBackend.waitFor(() -> cities.getChildCount() > 0 && city.equals(text(cities.getChildAt(0), R.id.item_kemu_text)));
		cities.getChildAt(0).performClick();
		// The picked city is written into the form asynchronously; returning earlier would let a
		// save run without it.
		TestBackend.waitFor(() -> city.equals(text(form, R.id.et_add_address_province)));
	}

	private static Activity_ProductDetials detail(int id) {
		// The "hot" and "id" extras are what the detail page reads to load product id.
		Intent i = new Intent().putExtra("hot", "3").putExtra("id", id);
		Activity_ProductDetials page = Robolectric.buildActivity(Activity_ProductDetials.class, i).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The web view's URL is set once the product has loaded, which makes it a sign that the
		// page is ready to use.
		TestBackend.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		return page;
	}

	/** An item as the detail page puts it in the cart. */
	static void put(int id, String name, double price, double unitPrice, int count) {
		// The same price goes into both discount fields; unitPrice is kept as the original price.
		CartItem item = new CartItem();
		item.product_id = id;
		item.product_name = name;
		item.product_discount_price = price;
		item.product_zhe_price = price;
		item.product_orgin_price = unitPrice;
		item.buy_count = count;
		Cart.theCart.addProduct(item);
	}

	static String text(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// activity has no such view.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static JSONObject get(String url) {
		// Reads the whole response as UTF-8 and parses it as one JSON object; the stream is closed
		// even when parsing fails.
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Failures become an unchecked exception so that callers, including lambdas passed to
			// waitFor, need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** A newly registered user, logged in as LoginActivity keeps it. */
	static void newUser() throws Exception {
		// "137" plus eight digits from the clock in microseconds gives 11 digits; for example, a
		// nanoTime of 123456789012345 gives 123456789012 µs, modulo 10^8 is 56789012, so the
		// number is 13756789012.
		String tel = "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
		get(AllStaticMessage.URL_get_code + tel + "&type=1");
		get(AllStaticMessage.URL_register + tel + "&password=123456&Code=" + TestBackend.server().smsCode(tel));
		JSONObject user = get(AllStaticMessage.URL_login + tel + "&password=123456").getJSONArray("Results").getJSONObject(0);
		// The logged-in user and the login flag are static and are read by the screens, just as
		// after a real login.
		AllStaticMessage.mUser = GsonUtils.getModelfromJson(user.toString(), User.class);
		AllStaticMessage.loginFlag = true;
	}

	/** The user's addresses, as the stand-in keeps them. */
	static JSONArray addresses() {
		try {
			// getJSONArray throws the checked JSONException, which is wrapped so that waitFor
			// lambdas can call this.
			return get(AllStaticMessage.URL_get_address_list + "&uid=" + AllStaticMessage.mUser.getUid()).getJSONArray("Results");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new address of the user in 上海市 (postage 8); returns its id. */
	static int address(String detail) throws Exception {
		// The detail and the contact name are URL-encoded because they are not ASCII; the id comes
		// back in Results.Id.
		return get(AllStaticMessage.URL_add_address + "&uid=" + AllStaticMessage.mUser.getUid() + "&cityid=3&address="
				+ URLEncoder.encode(detail, "UTF-8") + "&contact=" + URLEncoder.encode("张三", "UTF-8") + "&phone=13900000000")
				.getJSONObject("Results").getInt("Id");
	}

	/** An order of the user, productId and quantity pairs, to the address; returns its id. */
	static int order(int addressId, int... products) throws Exception {
		// Products come as pairs; for example, (8, 1, 9, 2) gives two lines, product 8 × 1 and
		// product 9 × 2. An odd count fails on products[i + 1].
		JSONArray lines = new JSONArray();
		for (int i = 0; i < products.length; i += 2) {
			lines.put(new JSONObject().put("productId", products[i]).put("quantity", products[i + 1]));
		}
		JSONObject data = new JSONObject().put("uid", AllStaticMessage.mUser.getUid()).put("addressId", addressId).put("orderProducts", lines);
		// The whole order is sent as one URL-encoded JSON value in the data parameter, and the new
		// order's id is read from Results.Id.
		return get(AllStaticMessage.URL_commit_order + "&data=" + URLEncoder.encode(data.toString(), "UTF-8")).getJSONObject("Results").getInt("Id");
	}
}
