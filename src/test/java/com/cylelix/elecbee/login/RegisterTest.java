package com.cylelix.elecbee.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.cylelix.elecbee.R;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.activity.login.AgreementDialogActivity;
import com.cylelix.elecbee.ui.activity.login.FinishRegisterActivity;
import com.cylelix.elecbee.ui.activity.login.LoginActivity;
import com.cylelix.elecbee.ui.activity.login.RegisterActivity;
import com.cylelix.elecbee.ui.activity.login.SelectIndustryActivity;
import com.cylelix.elecbee.ui.activity.login.VerifyCodeActivity;
import com.cylelix.elecbee.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Map;

/** 注册：手机号、短信验证码、完善资料（行业、企业联想、省市区）、注册协议，以及注册所依据的规则。 */
public class RegisterTest extends LoginScreensBase {

	private static final String PHONE = "13512345678";

	@Test
	public void newUserRegistersAndLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity register = follow(nextOf(login, R.id.register_btn));
		type(register, R.id.register_phone, PHONE);
		VerifyCodeActivity verify = follow(nextOf(register, R.id.next_step));
		assertEquals(PHONE, text(verify, R.id.phone_number));
		type(verify, R.id.verify_code, server.lastCode(PHONE));
		FinishRegisterActivity finish = follow(nextOf(verify, R.id.next_step));
		assertEquals(PHONE, text(finish, R.id.tv_phone_number));

		type(finish, R.id.et_userName, "陈新");
		type(finish, R.id.et_password, "abc123");
		// 行业类型弹出框：工业
		finish.findViewById(R.id.tv_industry1).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = (ListView) popup.getContentView();
		types.performItemClick(null, 1, 1);
		assertEquals("工业", text(finish, R.id.tv_industry1));
		// 行业：两级列表里选 制造业 / 电气机械和器材制造业
		Intent pick = nextOf(finish, R.id.tv_industry);
		SelectIndustryActivity select = follow(pick);
		Activity picked = pickChild(select, "制造业", "电气机械和器材制造业");
		shadowOf(finish).receiveResult(pick, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
		assertEquals("电气机械和器材制造业", text(finish, R.id.tv_industry));
		// 企业名联想：输入一部分，点联想出的企业
		tapToType(finish, R.id.et_userEnterprise);
		type(finish, R.id.et_userEnterprise, "星河");
		final FrameLayout pop = (FrameLayout) finish.findViewById(R.id.pop);
		await(() -> pop.getChildCount() > 0);
		ListView names = (ListView) pop.getChildAt(0);
		assertEquals(1, names.getAdapter().getCount());
		names.performItemClick(null, 0, 0);
		assertEquals("星河电子科技有限公司", text(finish, R.id.et_userEnterprise));
		assertEquals(0, pop.getChildCount());
		// 省 / 市 / 区
		choose(finish, R.id.province, "浙江省");
		choose(finish, R.id.city, "杭州市");
		choose(finish, R.id.area, "滨江区");
		type(finish, R.id.et_userAddress, "江南大道1号");

		Intent back = nextOf(finish, R.id.tv_finish_register);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(finish.isFinishing() && register.isFinishing() && verify.isFinishing() && login.isFinishing());
		LoginActivity again = follow(back);
		assertEquals(PHONE, text(again, R.id.login_phonenumber));
		assertEquals("abc123", text(again, R.id.login_password));
		Intent main = nextOf(again, R.id.login_btn);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Context c = RuntimeEnvironment.getApplication();
		assertEquals(ENT_ID, PreferenceUtils.getString(c, "entId"));
		assertEquals(ORG_RELATION_ID, PreferenceUtils.getString(c, "orgRelationId"));
		assertEquals("陈新", PreferenceUtils.getString(c, "userName"));
		assertEquals("杭州市", PreferenceUtils.getString(c, "city"));
		assertEquals("330108", PreferenceUtils.getString(c, "areaCode"));
		assertEquals("江南大道1号", PreferenceUtils.getString(c, "address"));
		assertNoPasswordInUrls();
	}

	@Test
	public void agreementOpensAndCloses() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		AgreementDialogActivity agreement = follow(nextOf(register, R.id.argee));
		agreement.findViewById(R.id.ok).performClick();
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void phoneAndCodeAreChecked() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View next = register.findViewById(R.id.next_step);
		assertEquals(register.getString(R.string.phone_empty), toastOf(next));
		type(register, R.id.register_phone, "1351234567");
		assertEquals("手机号码格式不正确!", toastOf(next));
		type(register, R.id.register_phone, PHONE);
		((CheckBox) register.findViewById(R.id.checkBox)).setChecked(false);
		assertEquals("你还没有同意电蜜蜂注册协议", toastOf(next));
		((CheckBox) register.findViewById(R.id.checkBox)).setChecked(true);
		type(register, R.id.register_phone, USER);
		assertEquals("该手机号已注册", toastOf(next));
		assertFalse(register.isFinishing());

		// 验证码：空、错的、发给另一个号码的，都不放行
		type(register, R.id.register_phone, "13512340001");
		VerifyCodeActivity verify = follow(nextOf(register, R.id.next_step));
		type(register, R.id.register_phone, "13512340002");
		follow(nextOf(register, R.id.next_step));
		View check = verify.findViewById(R.id.next_step);
		assertEquals(verify.getString(R.string.verify_code_null_tip), toastOf(check));
		String code = server.lastCode("13512340001");
		type(verify, R.id.verify_code, code.equals("000000") ? "000001" : "000000");
		assertEquals("验证码错误", toastOf(check));
		String other = server.lastCode("13512340002");
		if (!other.equals(code)) {
			type(verify, R.id.verify_code, other);
			assertEquals("验证码错误", toastOf(check));
		}
		assertTrue(shadowOf(verify).peekNextStartedActivity() == null);
	}

	@Test
	public void finishRegisterChecksItsFields() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishRegisterActivity.class);
		intent.putExtra("phone", PHONE);
		FinishRegisterActivity finish = Robolectric.buildActivity(FinishRegisterActivity.class, intent).setup().get();
		View done = finish.findViewById(R.id.tv_finish_register);
		assertEquals(finish.getString(R.string.name_empty), toastOf(done));
		type(finish, R.id.et_userName, "陈新");
		assertEquals(finish.getString(R.string.password_empty), toastOf(done));
		type(finish, R.id.et_password, "abc123");
		assertEquals(finish.getString(R.string.industry_empty), toastOf(done));
		assertEquals("请先选择行业类型！", toastOf(finish.findViewById(R.id.tv_industry)));
		// 未选行业就输入企业名：提示并清空
		tapToType(finish, R.id.et_userEnterprise);
		type(finish, R.id.et_userEnterprise, "星河");
		idle();
		assertEquals("请先选择企业相关行业", latestToast());
		assertEquals("", text(finish, R.id.et_userEnterprise));
	}

	@Test
	public void reopeningIndustryTypeLeavesTheEnterprisePickAlone() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishRegisterActivity.class);
		intent.putExtra("phone", PHONE);
		FinishRegisterActivity finish = Robolectric.buildActivity(FinishRegisterActivity.class, intent).setup().get();
		finish.findViewById(R.id.tv_industry1).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.performItemClick(null, 1, 1);
		Intent pick = nextOf(finish, R.id.tv_industry);
		shadowOf(finish).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("industryName", "电气机械和器材制造业").putExtra("industryCode", "C38"));
		tapToType(finish, R.id.et_userEnterprise);
		type(finish, R.id.et_userEnterprise, "星河");
		final FrameLayout pop = (FrameLayout) finish.findViewById(R.id.pop);
		await(() -> pop.getChildCount() > 0);
		// 联想列表出来后再打开行业类型框、不选就关上，然后点联想出的企业
		finish.findViewById(R.id.tv_industry1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		((ListView) pop.getChildAt(0)).performItemClick(null, 0, 0);
		assertEquals("星河电子科技有限公司", text(finish, R.id.et_userEnterprise));
		assertEquals("工业", text(finish, R.id.tv_industry1));
		assertEquals("电气机械和器材制造业", text(finish, R.id.tv_industry));
	}

	@Test
	public void industrySearchFiltersAndAClearedSearchShowsTheTreeAgain() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectIndustryActivity.class);
		intent.putExtra("industry_code", "1");
		SelectIndustryActivity select = Robolectric.buildActivity(SelectIndustryActivity.class, intent).setup().get();
		final ListView list = (ListView) select.findViewById(R.id.listview);
		await(() -> list.getAdapter().getCount() == 2);
		// 搜索的应答未到就清空了搜索：只显示最后一次请求的结果
		type(select, R.id.et_search, "餐饮");
		type(select, R.id.et_search, "");
		final long until = System.currentTimeMillis() + 2000;
		await(() -> System.currentTimeMillis() > until);
		assertEquals(2, list.getAdapter().getCount());
		type(select, R.id.et_search, "餐饮");
		await(() -> list.getAdapter().getCount() == 2 && "住宿和餐饮业".equals(list.getAdapter().getItem(0)));
		type(select, R.id.et_search, "");
		await(() -> list.getAdapter().getCount() == 2 && !"住宿和餐饮业".equals(list.getAdapter().getItem(0)));
		// 清空搜索后点一级行业行：不再按已清空的搜索结果取值
		list.performItemClick(null, 0, 0);
		assertFalse(select.isFinishing());
		type(select, R.id.et_search, "餐饮");
		await(() -> list.getAdapter().getCount() == 2 && "住宿和餐饮业".equals(list.getAdapter().getItem(0)));
		list.performItemClick(null, 1, 1);
		assertTrue(select.isFinishing());
		assertEquals("H62", shadowOf(select).getResultIntent().getStringExtra("industryCode"));
		assertEquals("餐饮业", shadowOf(select).getResultIntent().getStringExtra("industryName"));
	}

	@Test
	public void serverRegistersOncePerPhoneAndCreatesNewEnterprises() throws Exception {
		String phone = "13611112222";
		JSONObject reg = call("appDMFLoginAction/register.do", phone, registration("新能制造有限公司"));
		assertEquals("请先验证手机号", reg.getString("msg"));
		assertTrue(call("appDMFLoginAction/sendCaptcha.do", phone, params("phone", phone)).getBoolean("status"));
		assertEquals("验证码错误", call("appDMFLoginAction/validateCaptcha.do", phone,
				params("phone", "13512340000", "sRand", server.lastCode(phone))).getString("msg"));
		assertTrue(call("appDMFLoginAction/validateCaptcha.do", phone,
				params("phone", phone, "sRand", server.lastCode(phone))).getBoolean("status"));
		assertTrue(call("appDMFLoginAction/register.do", phone, registration("新能制造有限公司")).getBoolean("status"));
		assertEquals("该手机号已注册", call("appDMFLoginAction/register.do", phone,
				registration("新能制造有限公司")).getString("msg"));
		JSONObject info = call("appDMFLoginAction/login.do", phone, params("password", "pw1")).getJSONObject("info");
		assertEquals("新能制造有限公司", info.getString("entName"));
		assertEquals("燃气生产和供应业", info.getString("industryName"));
		assertEquals(info.getString("userId"), info.getString("orgRelationId"));
		assertFalse(info.getString("entId").equals(ENT_ID));
		JSONObject found = call("appDMFLoginAction/queryEntByName.do", "13000000000",
				params("entName", "新能", "industryCode", "")).getJSONArray("info").getJSONObject(0);
		assertEquals(info.getString("entId"), found.getString("entId"));
		assertEquals("电力、热力、燃气及水生产和供应业", found.getString("firstIndustryName"));
	}

	/** FinishRegisterActivity 发的注册参数（名称、地址像 app 一样先编码一次）。 */
	private static Map<String, Object> registration(String ent) throws Exception {
		return params("userName", URLEncoder.encode("周", "UTF-8"), "password", "pw1", "industryCode", "D45",
				"userEnterprise", URLEncoder.encode(ent, "UTF-8"), "userProvince", "", "userCity", "", "userArea", "",
				"userAddress", "");
	}

	/** 在行业两级列表里点 parent 下的 child，返回已设结果并关闭的页面。 */
	private static Activity pickChild(SelectIndustryActivity select, String parent, String child) {
		final ListView list = (ListView) select.findViewById(R.id.listview);
		await(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (parent.equals(text(row, R.id.industry_list))) {
				ListView children = (ListView) row.findViewById(R.id.listview_child);
				for (int j = 0; j < children.getAdapter().getCount(); j++) {
					if (child.equals(children.getAdapter().getItem(j))) {
						children.performItemClick(null, j, j);
						assertTrue(select.isFinishing());
						return select;
					}
				}
			}
		}
		throw new AssertionError("没有 " + parent + " / " + child);
	}

	private static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	/** 在下拉框里选中文字为 name 的一项（像用户选择那样触发 onItemSelected）。 */
	private static void choose(Activity a, int id, String name) {
		Spinner s = (Spinner) a.findViewById(id);
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			if (name.equals(s.getAdapter().getItem(i))) {
				s.setSelection(i);
				idle();
				assertEquals(name, s.getSelectedItem());
				return;
			}
		}
		throw new AssertionError("没有 " + name);
	}
}
