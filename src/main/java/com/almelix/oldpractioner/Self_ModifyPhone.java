/*
 * Shows the self_modifyphone layout as a screen built on BaseActivity, with no logic of its own.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;

import com.almelix.patient.R;

public class Self_ModifyPhone extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_modifyphone);
	}
}
