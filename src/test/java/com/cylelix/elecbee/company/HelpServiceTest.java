/*
 * Covers the help pages, joining a group by code, submitting feedback typed or dictated, and the
 * customer-service actions that hand off to other apps, dialing and sharing. Server-side results
 * are read back from server.state tables. Package-manager, permission and dialog state come from
 * Robolectric shadows.
 */
package com.cylelix.elecbee.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.FeedBackActivity;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.iflytek.cloud.ui.RecognizerDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.Platform;

/** 帮助、加入群组、意见反馈、客服（问题 8 的 10–13）。 */
public class HelpServiceTest extends LtdCenterTestBase {

	/**
	 * Registers a package with only its name, which is enough for the app's installed-package
	 * checks to see it.
	 */
	private static void installApp(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void helpShowsTheIntroductionAndFoldingFaqAnswersFromTheServerData() {
		MainActivity main = openMain();
		Activity help = open(main, center(main, R.id.help_item));
		final Activity intro = open(help, R.id.introduction);
		// The introduction is the wContent of the help row with type "0"; the test waits until the
		// screen shows it.
		final String introText = (String) server.state.find("help", "type", "0").get("wContent");
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return text(intro, R.id.intro).equals(introText);
			}
		});

		Activity faq = open(help, R.id.normal);
		final ListView list = (ListView) faq.findViewById(R.id.list);
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The FAQ list is expected to show three rows once the server data arrives.
				return list.getChildCount() == 3;
			}
		});
		List<Map<String, Object>> rows = server.state.findAll("help", "type", "1");
		View row = list.getChildAt(1);
		TextView answer = (TextView) row.findViewById(R.id.content);
		// Row 1 on screen must match the second type "1" help row: fContent is the question,
		// wContent the folded answer.
		assertEquals(rows.get(1).get("fContent"), ((TextView) row.findViewById(R.id.question)).getText().toString());
		assertEquals(rows.get(1).get("wContent"), answer.getText().toString());
		assertEquals(View.GONE, answer.getVisibility());
		// Clicking the row toggles its answer open and closed; the unclicked row 0 stays folded.
		list.performItemClick(row, 1, 1);
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.content).getVisibility());
		list.performItemClick(row, 1, 1);
		assertEquals(View.GONE, answer.getVisibility());
	}

	@Test
	public void joinGroupByItsCode() {
		MainActivity main = openMain();
		Activity join = open(main, center(main, R.id.group_item));
		// An empty code is rejected locally with group_code_num_tip.
		assertEquals(string(join, R.string.group_code_num_tip), clickForToast(join, R.id.btn_join));
		setText(join, R.id.group_code, "123456");
		assertEquals("群组编码不存在", clickForToast(join, R.id.btn_join));
		setText(join, R.id.group_code, "888888");
		// The success message names the group matched by code 888888.
		assertEquals("成功加入高新区节能联盟", clickForToast(join, R.id.btn_join));
		assertTrue(join.isFinishing());
		assertEquals(ENT_ID, String.valueOf(server.state.find("groupMembers", "groupCode", "888888").get("entId")));

		Activity again = open(main, center(main, R.id.group_item));
		setText(again, R.id.group_code, "888888");
		assertEquals("已加入该群组", clickForToast(again, R.id.btn_join));
		// Joining again is refused, and no second membership row is added.
		assertEquals(1, server.state.table("groupMembers").size());
		assertSignedAs(USER);
	}

	@Test
	public void feedbackTypedOrDictatedIsSaved() {
		MainActivity main = openMain();
		Activity fb = open(main, center(main, R.id.feedback_item));
		assertEquals(string(fb, R.string.fb_not_null), clickForToast(fb, R.id.commit));
		// The "%" and "&" check that the text reaches the server unchanged.
		setText(fb, R.id.content, "抄表页面希望能 100% 支持扫码&批量录入");
		setText(fb, R.id.contact, "qq: 12345");
		assertEquals("提交成功，感谢您的反馈", clickForToast(fb, R.id.commit));
		assertTrue(fb.isFinishing());
		Map<String, Object> saved = server.state.table("suggestions").get(0);
		assertEquals("抄表页面希望能 100% 支持扫码&批量录入", saved.get("suggestion"));
		assertEquals("qq: 12345", saved.get("contactInfo"));
		// The company name and user name come from the logged-in session, not from the form.
		assertEquals("星河电子科技有限公司", saved.get("entName"));
		assertEquals("张工", saved.get("userName"));

		Activity spoken = open(main, center(main, R.id.feedback_item));
		spoken.findViewById(R.id.voice).performClick();
		// RecognizerDialog.last is the dialog opened by the voice button; deliver pushes
		// recognised text into the content field.
		assertTrue(RecognizerDialog.last.isShowing());
		RecognizerDialog.last.deliver("报表导出很好用");
		assertEquals("报表导出很好用", text(spoken, R.id.content));
		assertEquals("提交成功，感谢您的反馈", clickForToast(spoken, R.id.commit));
		assertEquals("报表导出很好用", server.state.table("suggestions").get(1).get("suggestion"));
	}

	@Test
	public void feedbackThatCannotReachTheServerIsReportedAndKept() {
		MainActivity main = openMain();
		Activity fb = open(main, center(main, R.id.feedback_item));
		setText(fb, R.id.content, "离线时写的意见");
		// Port 1 on localhost refuses connections. The address is changed after the screen is
		// open, so the failure happens at submit time. The next test's @Before restores the
		// property.
		System.setProperty("elecbee.server", "http://127.0.0.1:1");
		assertEquals("提交失败，请检查网络后重试", clickForToast(fb, R.id.commit));
		assertFalse(fb.isFinishing());
		// On failure the screen stays open and keeps the typed text.
		assertEquals("离线时写的意见", text(fb, R.id.content));
	}

	@Test
	public void customerServiceHandsQqCallAndWechatShareToTheSystem() {
		MainActivity main = openMain();
		FeedBackActivity fb = open(main, center(main, R.id.feedback_item));
		fb.findViewById(R.id.comm_qq).performClick();
		// Without the chat app's package installed, the button starts nothing.
		assertNull("未装 QQ 时什么也不做", nextStartedActivity(fb));
		installApp("com.tencent.mobileqq");
		fb.findViewById(R.id.comm_qq).performClick();
		Intent qq = nextStartedActivity(fb);
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + string(fb, R.string.qq_num), qq.getDataString());

		fb.findViewById(R.id.comm_call).performClick();
		// Without the call permission, the click first starts a permission request. A denied
		// result then shows a dialog.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStartedActivity(fb).getAction());
		fb.onRequestPermissionsResult(FeedBackActivity.CALL_PHONE, new String[] { Manifest.permission.CALL_PHONE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		fb.findViewById(R.id.comm_call).performClick();
		Intent call = nextStartedActivity(fb);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + string(fb, R.string.contact_num), call.getDataString());

		Activity csc = open(main, center(main, R.id.csc_item));
		assertTrue(text(csc, R.id.info).startsWith("电蜜蜂："));
		// Cleared so a share left over from earlier cannot satisfy the assertion below.
		Platform.lastShareParams = null;
		csc.findViewById(R.id.share_rl).performLongClick();
		// Without the messaging app's package installed, a long press only shows this toast and
		// shares nothing.
		assertEquals("您的手机未安装微信，无法分享。", latestToast());
		assertNull(Platform.lastShareParams);
		installApp("com.tencent.mm");
		csc.findViewById(R.id.share_ly).performLongClick();
		// The share image is written to the app's save folder before sharing, so the file must
		// exist and be non-empty.
		File image = new File(MyApplication.SAVE_FILE_PATH, "share_dianmifen.png");
		assertEquals(image.getPath(), Platform.lastShareParams.getImagePath());
		assertTrue(image.length() > 0);
		assertEquals(Platform.SHARE_IMAGE, Platform.lastShareParams.getShareType());
		assertEquals("分享电蜜蜂", Platform.lastShareParams.getTitle());
		assertEquals("Wechat", Platform.lastPlatformName);
		csc.findViewById(R.id.share_rl).performLongClick();
		// The other share row uses a different image file.
		assertTrue(Platform.lastShareParams.getImagePath().endsWith("share_wx.png"));
	}
}
