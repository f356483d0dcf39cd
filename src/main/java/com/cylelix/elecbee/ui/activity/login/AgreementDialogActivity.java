/*
 * Shows the agreement layout and closes when either its confirm button or its back button is
 * clicked; any other click goes to BaseActivity's handling.
 */
package com.cylelix.elecbee.ui.activity.login;

import android.os.Bundle;
import android.view.View;

import com.cylelix.elecbee.R;
import com.cylelix.elecbee.ui.activity.BaseActivity;

/**
 * 注册协议：显示协议全文，点“我已阅读并同意”或返回关闭。
 */
public class AgreementDialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_dialog);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
		case R.id.back:
			finish();
			break;
		default:
			// Handing other ids to super keeps the shared title bar's back and login closing
			// behaviour.
			super.onClick(v);
			break;
		}
	}
}
