/*
 * Resolves the manifest's MAIN/LAUNCHER activity through the package manager, requires exactly
 * one, launches it, and checks that the phone field, password field and visible "登录" button are
 * present.
 */
package com.cylelix.elecbee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** 清单里的 LAUNCHER 打开后显示登录表单。 */
public class LauncherTest extends AppTestSupport {

	@Test
	public void launcherShowsLoginForm() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		assertEquals(1, found.size());
		// The class comes from the resolved activity name rather than a fixed class, so the test
		// follows whatever the manifest declares.
		Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls).setup().get();

		assertTrue(a.findViewById(R.id.login_phonenumber) instanceof EditText);
		assertTrue(a.findViewById(R.id.login_password) instanceof EditText);
		TextView login = (TextView) a.findViewById(R.id.login_btn);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals("登录", login.getText().toString());
	}
}
