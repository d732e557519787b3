/*
 * Settings screen for payment and delivery. The address row opens Activity_AddrMngmt, back closes
 * the screen without a result, and the confirm button closes it with RESULT_OK for the caller.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almelix.patient.R;

/**
 * 支付和配送方式设置
 *
 */
public class Activity_Pay_Delivery_Setup extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_delivery_setup);
	}
	/**控件单击事件**/
	public void doclick2(View v){
		switch (v.getId()) {
		/**选择新地址*/
		case R.id.ll_select_address:
			Intent mIntent=new Intent(Activity_Pay_Delivery_Setup.this,Activity_AddrMngmt.class);
			startActivity(mIntent);
			break;
		/**返回*/
		case R.id.login_back:
			// Closing without setResult gives the caller RESULT_CANCELED.
			finish();
			break;
		case R.id.btn_ok:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
}
