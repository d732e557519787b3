/*
 * Base screen that slides each new screen in right to left, plays the left-to-right pair on every
 * resume after the first, reports resume and pause to MobclickAgent, and keeps one loading dialog
 * that subclasses show, close and pass to requests.
 */
package com.almelix.oldpractioner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.umeng.analytics.MobclickAgent;

/**
 * 基础类
 */
public class BaseActivity extends Activity {
	private boolean firstIn = false;
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// firstIn is false only on the first resume, which directly follows the onCreate
		// animation.
		if (firstIn) {
			overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
		} else {
			firstIn = true;
		}
	}
	
	protected void showDialog(Context mContext,String message) {
		// The message is used only when the dialog is built; closeDialog nulls the field, so the
		// next call builds a fresh dialog.
		if (null==dialog) {
			dialog=MyTools.createLoadingDialog(mContext, message);
		}
		dialog.show();
    }
    protected void closeDialog() {
    	if (null!=dialog) {
    		dialog.dismiss();
    		dialog=null;
		}
    }
    protected Dialog returnDialog() {
    	return dialog;
    }
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
