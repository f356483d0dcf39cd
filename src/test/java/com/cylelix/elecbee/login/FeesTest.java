package com.cylelix.elecbee.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelix.elecbee.R;
import com.cylelix.elecbee.ui.activity.ComEleFeesActivity;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.activity.SearchEntActivity;
import com.cylelix.elecbee.ui.activity.login.RegisterActivity;
import com.cylelix.elecbee.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 搜企业（SearchEntActivity）与比电费（ComEleFeesActivity），以及服务器的平均电费计算。 */
public class FeesTest extends LoginScreensBase {

	@Test
	public void searchListsHighlightedMatchesAndReturnsThePick() {
		loginThroughScreen();
		SearchEntActivity search = Robolectric.buildActivity(SearchEntActivity.class).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.listview);
		type(search, R.id.et_search, "不存在的公司");
		await(() -> search.findViewById(R.id.linearlayout_search).getVisibility() == View.VISIBLE
				&& list.getVisibility() == View.GONE && list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, search.findViewById(R.id.register_btn).getVisibility());
		// 注册入口：即使之前找回过密码，打开的也是注册（不是密码找回）
		PreferenceUtils.setBoolean(search, "forgetpassword", true);
		SearchEntActivity other = Robolectric.buildActivity(SearchEntActivity.class).setup().get();
		RegisterActivity register = follow(nextOf(other, R.id.register_btn));
		assertEquals("注册", text(register, R.id.tv_title));

		type(search, R.id.et_search, "电");
		await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);
		assertEquals(View.GONE, search.findViewById(R.id.linearlayout_search).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		TextView name = (TextView) row.findViewById(R.id.tv_entname);
		assertEquals("星河电子科技有限公司", name.getText().toString());
		assertEquals("制造业", ((TextView) row.findViewById(R.id.tv_first_industryname)).getText().toString());
		Spanned marked = (Spanned) name.getText();
		ForegroundColorSpan[] spans = marked.getSpans(0, marked.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals("电", marked.subSequence(marked.getSpanStart(spans[0]), marked.getSpanEnd(spans[0])).toString());
		assertEquals(0xeaa01c, spans[0].getForegroundColor() & 0xffffff);

		list.performItemClick(row, 2, 2);
		assertTrue(search.isFinishing());
		assertEquals(10, shadowOf(search).getResultCode());
		assertEquals("105", shadowOf(search).getResultIntent().getStringExtra("enterpriseId"));
	}

	@Test
	public void aNewSearchEmptiesTheListAndLeavesNoSpinner() {
		loginThroughScreen();
		SearchEntActivity search = Robolectric.buildActivity(SearchEntActivity.class).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.listview);
		type(search, R.id.et_search, "电");
		await(() -> list.getAdapter().getCount() == 3);
		// 换个词：应答到达前，列表不再列出已清空的上次结果
		type(search, R.id.et_search, "电子");
		assertEquals(0, list.getCount());
		// 前一个查询还没返回又改了字：所有加载框最后都关掉
		type(search, R.id.et_search, "星河");
		final long until = System.currentTimeMillis() + 2000;
		await(() -> System.currentTimeMillis() > until);
		advance(600);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void ownFeesAreCheckedComparedAndMainOpens() throws Exception {
		MainActivity main = follow(loginThroughScreen());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComEleFeesActivity.class);
		intent.putExtra("entName", "星河电子科技有限公司");
		intent.putExtra("industryAvgBill", "0.75");
		intent.putExtra("industryName", "电气机械和器材制造业");
		intent.putExtra("isback", "1");
		ComEleFeesActivity fees = Robolectric.buildActivity(ComEleFeesActivity.class, intent).setup().get();
		assertEquals("星河电子科技有限公司", text(fees, R.id.company_name));
		for (int id : new int[] { R.id.company_name, R.id.et_total_ele, R.id.et_total_electric_charge,
				R.id.tv_compare_elecharge }) {
			assertOnScreen(fees.findViewById(id));
		}
		View compare = fees.findViewById(R.id.tv_compare_elecharge);
		assertEquals("总电量不能为空！", toastOf(compare));
		type(fees, R.id.et_total_ele, "10000");
		assertEquals("总电费不能为空！", toastOf(compare));
		for (String bad : new String[] { "09", "1.2.3", "-5" }) {
			type(fees, R.id.et_total_electric_charge, bad);
			assertEquals("数据输入有误,请重新输入", toastOf(compare));
		}
		type(fees, R.id.et_total_electric_charge, "9000");
		Intent next = nextOf(fees, R.id.tv_compare_elecharge);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10000", next.getStringExtra("enterprisePower"));
		assertEquals("9000", next.getStringExtra("enterpriseElectr"));
		assertTrue(fees.isFinishing() && main.isFinishing());

		// 服务器按最新数字算：本企业 9000/10000 = 0.9，同行业 0.8、0.7 → 平均 0.8，最低 0.7，高出 12.5%
		JSONObject info = call("appElectrfeesAction/queryThanElectricity.do", "10000000000",
				params("enterpriseId", ENT_ID)).getJSONArray("info").getJSONObject(0);
		assertEquals(0.9, info.getDouble("enterpriseAvgBill"), 1e-9);
		assertEquals(0.8, info.getDouble("industryAvgBill"), 1e-9);
		assertEquals(0.7, info.getDouble("industryMinAvgBill"), 1e-9);
		assertEquals(0.125, info.getDouble("thanTheSameIndustry"), 1e-9);
		assertEquals("电气机械和器材制造业", info.getString("industryName"));
		// 其它企业看到的行业数字含本企业；没有数字的企业平均电费为 0；数字不对、企业不存在被拒
		info = call("appElectrfeesAction/queryThanElectricity.do", "10000000000",
				params("enterpriseId", "105")).getJSONArray("info").getJSONObject(0);
		assertEquals(-0.125, info.getDouble("thanTheSameIndustry"), 1e-9);
		info = call("appElectrfeesAction/queryThanElectricity.do", "10000000000",
				params("enterpriseId", "103")).getJSONArray("info").getJSONObject(0);
		assertEquals(0, info.getDouble("enterpriseAvgBill"), 0);
		assertFalse(call("appElectrfeesAction/queryThanElectricity.do", "10000000000",
				params("enterpriseId", "104", "enterprisePower", "0", "enterpriseElectr", "5")).getBoolean("status"));
		assertEquals("企业不存在", call("appElectrfeesAction/queryThanElectricity.do", "10000000000",
				params("enterpriseId", "3575")).getString("msg"));
	}
}
