/*
 * Payment-result screen filled from Intent extras, showing order number, status, amount and, for
 * one set of extras, a tip and a payment method. onCreate registers the screen through
 * TasckActivity.addFirstActivity, then initData reads one of two key sets chosen by the "order"
 * extra. Tapping the phone row opens a bottom popup whose two buttons route back to this onClick;
 * confirming shows a dialog that can start a phone call. The close button opens the order list and
 * finishes this screen.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almelix.patient.R;
import com.almelix.tools.TasckActivity;

/**
 * 支付成功－客服电话
 *
 */
public class Activity_Shop_PayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created on the first phonePopwindow call and reused afterwards.
	 */
	private PopupWindow popupWindow;
	String OrderNo;
	String OrderState;
	String PayComment;
	/**
	 * Holds the amount as a double; the "01" path reads an int extra and widens it, so 30 shows as
	 * "30.0".
	 */
	double Price;
	String tip;
	int id;
	private ImageView iv_pay_bank;
	private TextView tv_pay_direction,tv_pay_method,tv_pay_money,tv_pay_status,tv_pay_order_number;
	private LinearLayout rl_pay_phone,ll_pay_phone;
	private Button bt_pay_close;
	private TasckActivity tasckActivity;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_pay);
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
		initData();

	}

	private void initData() {
		// A reusable Intent; only the close button sets its target class.
		intent = new Intent();
		iv_pay_bank = (ImageView) findViewById(R.id.iv_pay_bank);
		iv_pay_bank.setOnClickListener(this);
		bt_pay_close = (Button) findViewById(R.id.bt_pay_close);
		bt_pay_close.setOnClickListener(this);
		ll_pay_phone = (LinearLayout) findViewById(R.id.ll_pay_phone);
		ll_pay_phone.setOnClickListener(this);
		tv_pay_direction = (TextView) findViewById(R.id.tv_pay_direction);
		tv_pay_method = (TextView) findViewById(R.id.tv_pay_method);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		tv_pay_status = (TextView) findViewById(R.id.tv_pay_status);
		tv_pay_order_number = (TextView) findViewById(R.id.tv_pay_order_number);
		rl_pay_phone = (LinearLayout) findViewById(R.id.rl_pay_phone);

		// The extras must be non-null and contain "order". "01" uses lowercase keys and an int
		// amount and leaves the direction and method text unset. "02" uses capitalized keys and a
		// double Price. Any other value leaves every field unset.
		if (getIntent().getExtras().getString("order").equals("01")) {
			id = getIntent().getExtras().getInt("id");
			OrderNo = getIntent().getExtras().getString("ordernumber");
			OrderState = getIntent().getExtras().getString("status");
			Price = getIntent().getExtras().getInt("money");
			tv_pay_order_number.setText(OrderNo);
			tv_pay_status.setText(OrderState);
			// Price is shown with the yuan suffix, for example 30 becomes "30.0元".
			tv_pay_money.setText(Price + "元");
		} else if (getIntent().getExtras().getString("order").equals("02")) {
			tip = getIntent().getExtras().getString("Tip");
			id = getIntent().getExtras().getInt("Id");
			PayComment = getIntent().getExtras().getString("PayComment");
			OrderNo = getIntent().getExtras().getString("OrderNo");
			OrderState = getIntent().getExtras().getString("OrderState");
			// For example, a Price of 12.5 shows as "12.5元".
			Price = getIntent().getExtras().getDouble("Price");
			tv_pay_direction.setText(tip);
			tv_pay_method.setText(PayComment);
			tv_pay_order_number.setText(OrderNo);
			tv_pay_status.setText(OrderState);
			tv_pay_money.setText(Price + "元");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pay_bank:
			finish();
			break;
		case R.id.ll_pay_phone:
			phonePopwindow();
			break;
		case R.id.bt_pay_close:
			intent.setClass(this, Activity_My_ShopOrder.class);
			startActivity(intent);
			finish();
			break;
			
			
		// These two ids belong to the popup layout; phonePopwindow attaches this listener to them.
		case R.id.tv_phone_ok:
			phoneDialog();
			break;
		case R.id.tv_phone_cancel:
			// popupWindow is non-null here, because its buttons exist only after phonePopwindow
			// has created it.
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * The positive button is labelled cancel and only dismisses. The negative button is labelled
	 * call and starts an ACTION_CALL intent with a tel: URI, which the platform allows only with
	 * the CALL_PHONE permission.
	 */
	private void phoneDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    dialog.setMessage("400-555-0100");
	    dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	    dialog.setNegativeButton("呼叫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent= new Intent("android.intent.action.CALL",Uri.parse("tel:4005550100"));
				startActivity(intent);
			}
		});
	    dialog.show();
	}
	private void phonePopwindow() {
		// A fresh content view is inflated on each call and its listeners attached again, while
		// the window itself is reused.
		View view = getLayoutInflater().inflate(
				R.layout.item_order_phone_number, null);
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			// The semi-transparent ColorDrawable set further down replaces this background and is
			// the one used.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 支持获取焦点
			popupWindow.setFocusable(true);
			// 点击popupwindow外面就会消失
			popupWindow.setOutsideTouchable(true);
			// 设置popupwindow的背景
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
			popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		}
		view.findViewById(R.id.tv_phone_ok).setOnClickListener(this);
		view.findViewById(R.id.tv_phone_cancel).setOnClickListener(this);
		popupWindow.setContentView(view);
		// rl_pay_phone supplies the window to attach to; the popup itself is placed at the bottom
		// of the screen with no offset.
		popupWindow.showAtLocation((View) findViewById(R.id.rl_pay_phone),
				Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

}
