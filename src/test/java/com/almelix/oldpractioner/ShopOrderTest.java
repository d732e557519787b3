/*
 * Drives the shop's order screens end to end under Robolectric against the TestBackend server.
 * Each test seeds its own user, addresses, cart items or orders through ShopTest's static helpers.
 * It then builds each activity from the intent the previous screen started, clicks its views, and
 * waits for the asynchronous loads with TestBackend.waitFor. The server's order list, read through
 * orders(), is what the screens are checked against. Cart.theCart and the AllStaticMessage fields
 * are static and outlive a test, so every test starts with a new cart and a newly registered user,
 * and TestBackend.quiesce() runs after each test.
 */
package com.almelix.oldpractioner;

import static com.almelix.oldpractioner.ShopTest.address;
import static com.almelix.oldpractioner.ShopTest.get;
import static com.almelix.oldpractioner.ShopTest.newUser;
import static com.almelix.oldpractioner.ShopTest.order;
import static com.almelix.oldpractioner.ShopTest.put;
import static com.almelix.oldpractioner.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.almelix.TestBackend;
import com.almelix.bean.Cart;
import com.almelix.patient.R;
import com.almelix.url.AllStaticMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop's orders: submitting and paying, my orders, an order's details, evaluations. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {

	@Before
	public void reset() throws Exception {
		// Called first so the backend exists before newUser() sends its registration and login
		// requests to it.
		TestBackend.server();
		// A user of its own per test keeps orders and addresses made by other tests out of the
		// lists asserted here.
		newUser();
		// Cart.theCart is static; without a fresh cart, items put by an earlier test would show up
		// in this test's rows and totals.
		Cart.theCart = new Cart();
	}

	@After
	public void quiesce() {
		TestBackend.quiesce();
	}

	@Test
	public void submittedOrderStaysUnpaidWhenTheBillingServiceHasNotPaid() throws Exception {
		address("幸福路1号");
		put(2, "玫瑰花茶", 29.9, 38, 1);
		put(8, "益母草红糖", 25, 32, 2);
		// State 1 opens the cart with no item ticked, which is why the first submit below only
		// warns.
		Activity_Cart cart = Robolectric.buildActivity(Activity_Cart.class, new Intent().putExtra("state", 1)).setup().get();
		ListView rows = (ListView) cart.findViewById(R.id.lv_cart_list);
		// Both the address and the rows load asynchronously, so clicking before both have arrived
		// would submit against a half-filled screen.
		TestBackend.waitFor(() -> text(cart, R.id.tv_address).equals("幸福路1号") && rows.getChildCount() == 2);
		cart.findViewById(R.id.btn_to_submit).performClick();
		assertEquals("请勾选需要的商品", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Ticks the second item, price 25 with count 2, so the order is 25 × 2 = 50.0, which is at
		// or above 35 and adds no postage.
		rows.getChildAt(1).performClick();
		cart.findViewById(R.id.btn_to_submit).performClick();
		// The pay screen is started only after the order request returns, hence the wait rather
		// than an immediate read.
		TestBackend.waitFor(() -> shadowOf(cart).peekNextStartedActivityForResult() != null);
		Intent pay = shadowOf(cart).getNextStartedActivityForResult().intent;
		assertEquals(Activity_Order_PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(50.0, pay.getDoubleExtra("Price", 0), 0);
		// the unticked item stays in the cart
		assertEquals(1, Cart.theCart.items.size());
		assertEquals(1, rows.getAdapter().getCount());

		// The pay screen is built from the exact intent the cart started, so it sees the price and
		// order extras the cart put in.
		Activity_Order_PayActivity paying = Robolectric.buildActivity(Activity_Order_PayActivity.class, pay).setup().get();
		paying.findViewById(R.id.bt_order_pay_finish).performClick();
		// The server has not marked the order paid, so finishing the payment must only warn; the
		// screen stays open and the order stays unpaid.
		TestBackend.waitFor(() -> "支付未完成，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(paying.isFinishing());
		assertEquals("待支付", orders().getJSONObject(0).getString("State"));
	}

	@Test
	public void paidOrderShowsThePaymentResultPage() throws Exception {
		// Product 8 at 25 plus the postage of 8 for the helper's city gives the 33.0 passed as
		// Price below.
		int id = order(address("幸福路1号"), 8, 1);
		TestBackend.server().markPaid(id);
		// AllStaticMessage.paystatus is static and is set by hand here, together with markPaid on
		// the server, so the pay screen takes the paid path.
		AllStaticMessage.paystatus = 2;
		// The extras mirror what the cart passes, with the pre-payment values "未支付" and "待支付" that
		// the result page is then checked not to show.
		Intent pay = new Intent().putExtra("order", "02").putExtra("Tip", "订单已提交，请尽快支付").putExtra("OrderState", "待支付")
				.putExtra("Id", id).putExtra("PayComment", "未支付").putExtra("OrderNo", "S1").putExtra("Price", 33.0).putExtra("order_id", id);
		Activity_Order_PayActivity paying = Robolectric.buildActivity(Activity_Order_PayActivity.class, pay).setup().get();
		paying.findViewById(R.id.bt_order_pay_finish).performClick();
		// Finishing is asynchronous after the server is asked about the payment, so the result
		// code and the next activity are read only once it is finishing.
		TestBackend.waitFor(paying::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(paying).getResultCode());
		Intent result = shadowOf(paying).getNextStartedActivity();
		assertEquals(Activity_Shop_PayActivity.class.getName(), result.getComponent().getClassName());

		// the page shows the order as paid, not the cart's extras from before the payment
		Activity_Shop_PayActivity page = Robolectric.buildActivity(Activity_Shop_PayActivity.class, result).setup().get();
		// The order's amount and code are taken from the server, not from the intent, so the page
		// is checked against what was really stored.
		JSONObject held = orders().getJSONObject(0);
		assertEquals(held.getDouble("Amount") + "元", text(page, R.id.tv_pay_money));
		assertEquals(held.getString("Code"), text(page, R.id.tv_pay_order_number));
		assertEquals("待发货", text(page, R.id.tv_pay_status));
		assertNotEquals("未支付", text(page, R.id.tv_pay_method));
		// The phone row opens a popup, its OK opens a dialog, and that dialog's negative button
		// places the call, so the three steps must run in this order.
		page.findViewById(R.id.ll_pay_phone).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.tv_phone_ok).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("400-555-0100", shadowOf(call).getMessage().toString());
		call.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestBackend.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		// The dial intent carries the number with its dashes removed.
		assertEquals("tel:4005550100", shadowOf(page).getNextStartedActivity().getDataString());
		// Closing the page opens the order list and finishes the page.
		page.findViewById(R.id.bt_pay_close).performClick();
		assertEquals(Activity_My_ShopOrder.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void myOrdersShowTheirStateAndAreReceivedOrDeleted() throws Exception {
		int where = address("幸福路1号");
		// The unpaid order is made first and the shipped one second; the list shows the newest
		// first, so the shipped order is row 0.
		order(where, 8, 1);
		int shipped = order(where, 1, 1);
		TestBackend.server().markPaid(shipped);
		// An order must be paid before it can be shipped, so the two server calls keep this order.
		TestBackend.server().ship(shipped);
		Activity_My_ShopOrder mine = Robolectric.setupActivity(Activity_My_ShopOrder.class);
		ListView rows = (ListView) mine.findViewById(R.id.shangcheng_list);
		TestBackend.waitFor(() -> rows.getChildCount() == 2);
		View first = rows.getChildAt(0), second = rows.getChildAt(1);
		assertEquals("已发货", text(first, R.id.tv_myorder_status));
		assertEquals("确认收货", text(first, R.id.btn_pay_now));
		// A shipped order offers receipt confirmation and hides delete; only the unpaid row is
		// deleted further down.
		assertEquals(View.GONE, first.findViewById(R.id.btn_delete_order).getVisibility());
		assertEquals("待支付", text(second, R.id.tv_myorder_status));
		// 33.0 is product 8 at 25 plus the postage of 8 shown in the next line.
		assertEquals("￥33.0", text(second, R.id.tv_myorder_list_moeny));
		assertEquals("（含运费￥8）", text(second, R.id.tv_my_order_item_yunfei));

		first.findViewById(R.id.btn_pay_now).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认收货吗？", shadowOf(ask).getMessage().toString());
		// On this dialog the negative button is the cancel choice, so the state read from the
		// server must still be the shipped one.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("已发货", orders().getJSONObject(0).getString("State"));
		first.findViewById(R.id.btn_pay_now).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After confirming, the row is rebound from the server, and its button changes from
		// confirming receipt to evaluating.
		TestBackend.waitFor(() -> "去评价".equals(text(rows.getChildAt(0), R.id.btn_pay_now)));
		assertEquals("已完成", text(rows.getChildAt(0), R.id.tv_myorder_status));

		// Row 1 is the unpaid order, the only one whose delete button is visible.
		rows.getChildAt(1).findViewById(R.id.btn_delete_order).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> rows.getChildCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After the delete, the only order left on the server is the shipped one.
		assertEquals(shipped, orders().getJSONObject(0).getInt("Id"));
		assertEquals(1, orders().length());
	}

	@Test
	public void orderDetailsOfferPaymentWhileUnpaid() throws Exception {
		// Two product lines with quantities 1 and 2; the detail page's count of 2 below counts
		// lines, not units.
		int unpaid = order(address("幸福路1号"), 8, 1, 9, 2);
		Activity_My_ShopOrder mine = Robolectric.setupActivity(Activity_My_ShopOrder.class);
		ListView rows = (ListView) mine.findViewById(R.id.shangcheng_list);
		TestBackend.waitFor(() -> rows.getChildCount() == 1);
		rows.getChildAt(0).performClick();
		// The list starts the detail screen for a result, passing the order id as "id".
		Intent open = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(unpaid, open.getIntExtra("id", 0));

		Activity_MyOrderDetials detail = Robolectric.buildActivity(Activity_MyOrderDetials.class, open).setup().get();
		TestBackend.waitFor(() -> text(detail, R.id.tv_myorder_detials_people).equals("张三"));
		assertEquals("幸福路1号", text(detail, R.id.tv_myorder_detials_address));
		// These fields are filled from the detail request, so they are read only after the wait
		// above has seen the contact name arrive.
		assertEquals("共2件，总额", text(detail, R.id.tv_myorder_detials_utit));
		assertEquals("￥：81.0", text(detail, R.id.tv_myorder_detials_amount));
		ListView lines = (ListView) detail.findViewById(R.id.order_detials_list);
		TestBackend.waitFor(() -> lines.getChildCount() == 2);
		// The second line is product 9 with quantity 2.
		assertEquals("x2个", text(lines.getChildAt(1), R.id.tv_myorder_detials_number));
		detail.findViewById(R.id.btn_myorder_detials_ok).performClick();
		Intent pay = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Activity_Order_PayActivity.class.getName(), pay.getComponent().getClassName());
		// Paying from the details hands the same order id to the pay screen as "order_id".
		assertEquals(unpaid, pay.getIntExtra("order_id", 0));

		TestBackend.server().markPaid(unpaid);
		// Rebuilding from the same intent makes the screen load the order again, now paid, and the
		// pay button is then hidden.
		Activity_MyOrderDetials paid = Robolectric.buildActivity(Activity_MyOrderDetials.class, open).setup().get();
		TestBackend.waitFor(() -> text(paid, R.id.tv_myorder_detials_people).equals("张三"));
		assertEquals(View.GONE, paid.findViewById(R.id.btn_myorder_detials_ok).getVisibility());
	}

	@Test
	public void receivedOrderIsEvaluatedProductByProduct() throws Exception {
		// Two product lines, so the evaluation list waited for in evaluation() has exactly two
		// rows.
		int id = order(address("幸福路1号"), 8, 1, 9, 1);
		TestBackend.server().markPaid(id);
		// Paid then shipped: the only order to which the receipt request below applies.
		TestBackend.server().ship(id);
		get(AllStaticMessage.URL_address_goods + "&uid=" + AllStaticMessage.mUser.getUid() + "&Id=" + id);
		// pjId "01" opens the screen for writing evaluations; "02" further down opens the one that
		// shows them.
		Activity_GoodsAssess assess = evaluation(id, "01");
		ListView rows = (ListView) assess.findViewById(R.id.lv_assess_list);
		View second = rows.getChildAt(1);
		// An empty content field is rejected locally with a toast, and no request is sent.
		second.findViewById(R.id.rl_assess_commit).performClick();
		assertEquals("请输入评价内容！", ShadowToast.getTextOfLatestToast());
		((EditText) second.findViewById(R.id.et_assess_content)).setText("决明子茶不错");
		second.findViewById(R.id.rl_assess_commit).performClick();
		TestBackend.waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the evaluated row is disabled; the other row can still be submitted.
		assertFalse(second.findViewById(R.id.rl_assess_commit).isEnabled());
		assertTrue(rows.getChildAt(0).findViewById(R.id.rl_assess_commit).isEnabled());
		((EditText) rows.getChildAt(0).findViewById(R.id.et_assess_content)).setText("红糖很好");
		rows.getChildAt(0).findViewById(R.id.rl_assess_commit).performClick();
		// The order's IsEvaluated flag on the server turns to 1 only once both products have been
		// evaluated.
		TestBackend.waitFor(() -> orders().optJSONObject(0).optInt("IsEvaluated") == 1);

		rows = (ListView) evaluation(id, "02").findViewById(R.id.lv_assess_list);
		// Each row shows the content saved for its own product, in the order of the order's lines.
		assertEquals("红糖很好", text(rows.getChildAt(0), R.id.et_assess_content));
		assertEquals("决明子茶不错", text(rows.getChildAt(1), R.id.et_assess_content));
		assertFalse(rows.getChildAt(1).findViewById(R.id.rl_assess_commit).isEnabled());
	}

	@Test
	public void confirmationPageOpensTheDeliverySettings() {
		// This screen needs no extras and no server data; every step below is checked
		// synchronously.
		Activity_Submit submit = Robolectric.setupActivity(Activity_Submit.class);
		submit.findViewById(R.id.ll_pay_delivery_setup).performClick();
		Intent settings = shadowOf(submit).getNextStartedActivity();
		assertEquals(Activity_Pay_Delivery_Setup.class.getName(), settings.getComponent().getClassName());
		Activity_Pay_Delivery_Setup setup = Robolectric.buildActivity(Activity_Pay_Delivery_Setup.class, settings).setup().get();
		setup.findViewById(R.id.ll_select_address).performClick();
		assertEquals(Activity_AddrMngmt.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
		setup.findViewById(R.id.btn_ok).performClick();
		// Confirming the delivery settings returns RESULT_OK to the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		submit.findViewById(R.id.btn_to_submit).performClick();
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
	}

	/**
	 * Opens the evaluation screen for an order and waits for its list; it assumes the order has
	 * exactly two product lines, or the wait never succeeds.
	 */
	private static Activity_GoodsAssess evaluation(int id, String pjId) {
		Intent i = new Intent().putExtra("id", id).putExtra("pjId", pjId);
		Activity_GoodsAssess assess = Robolectric.buildActivity(Activity_GoodsAssess.class, i).setup().get();
		ListView rows = (ListView) assess.findViewById(R.id.lv_assess_list);
		TestBackend.waitFor(() -> rows.getChildCount() == 2);
		return assess;
	}

	/** The user's orders, newest first, as the stand-in lists them. */
	private static JSONArray orders() {
		// get already wraps network failures, but getJSONArray throws the checked JSONException;
		// wrapping it lets orders() be called inside waitFor lambdas.
		try {
			return get(AllStaticMessage.URL_get_order_list + "&uid=" + AllStaticMessage.mUser.getUid()).getJSONArray("Results");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
