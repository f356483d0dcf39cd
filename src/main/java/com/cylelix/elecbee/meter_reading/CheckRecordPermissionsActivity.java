/*
 * Base activity for the voice-input screens. On creation it checks the record-audio permission and
 * asks for it when it is missing, and it shows a short toast if the answer comes back denied or
 * empty. It also passes activity results on to each added fragment, but only for request codes the
 * activity started itself. Codes with any of the upper 16 bits set are left to FragmentActivity's
 * own dispatch in super.
 */
package com.cylelix.elecbee.meter_reading;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.cylelix.elecbee.ui.activity.BaseActivity;

import java.util.List;

/**
 * 语音录入页面（抄表、足迹、二维码抄表、历史）的基类：
 * 进入时检查录音权限，没有就向用户申请；并把 onActivityResult 转给其中的 Fragment。
 */
public class CheckRecordPermissionsActivity extends BaseActivity {

	/** 申请录音权限的请求码 */
	private static final int REQUEST_RECORD_AUDIO = 0x52;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses get this check through super.onCreate, and nothing is asked when the
		// permission is already granted.
		checkRecordPermission();
	}

	/** 没有录音权限时申请 */
	private void checkRecordPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO },
					REQUEST_RECORD_AUDIO);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_RECORD_AUDIO) {
			// An empty grantResults array means the request was interrupted, so it is treated the
			// same as a denial.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "未获得录音权限，语音输入不可用", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fragment 自己发起的请求由 FragmentActivity 分发；
	 * 由 Activity 发起的请求再转给当前的每个 Fragment。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests started by a fragment carry an index in the upper 16 bits and were already
		// dispatched by super; forwarding them here would call that fragment's onActivityResult a
		// second time.
		if ((requestCode & 0xffff0000) != 0) {
			return;
		}
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// A null list leaves nothing to forward to.
		if (fragments == null) {
			return;
		}
		for (Fragment fragment : fragments) {
			// The list may hold null slots or fragments no longer attached, and only added
			// fragments receive the result.
			if (fragment != null && fragment.isAdded()) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
