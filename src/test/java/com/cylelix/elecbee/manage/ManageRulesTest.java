/*
 * Checks the server's rules for meter types, devices and energy-consumption units by posting
 * signed form requests straight to the server, without going through any screen. call builds each
 * request from a fresh timestamp, its encrypted signature and the seeded enterprise identifiers,
 * then parses the JSON reply into a map. msg, devNums and ids reduce a reply to a short string
 * that the assertions compare. Where a reply does not show an effect, the tests read the server's
 * stored rows through server.state instead.
 */
package com.cylelix.elecbee.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cylelix.elecbee.util.AESOperator;
import com.google.gson.Gson;

import org.junit.Test;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** 后端替身上表计、设备、用能单元的规则（问题 9 的作业所依赖的）：直接发签名请求。 */
public class ManageRulesTest extends ManageTestBase {

	/** 以种子管理员（企业 101）身份 POST appEntCenterAction/path；kv 为额外参数。 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> call(String path, String... kv) throws Exception {
		// The signature encrypts this same timestamp joined to the user code by a hyphen, so both
		// must come from one value. SignedRequestTest shows that a signature made for any other
		// timestamp is refused.
		String ts = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		StringBuilder body = new StringBuilder("timesTamp=" + ts + "&userCode=" + USER + "&signature="
				+ AESOperator.encrypt(ts + "-" + USER) + "&entId=" + ENT_ID + "&orgRelationId=" + ORG_RELATION_ID);
		// kv is read as name, value pairs, so an odd count throws on kv[i + 1]. For example,
		// call("x", "meterId", "1") appends "&meterId=1". Only values are encoded, not names.
		for (int i = 0; i < kv.length; i += 2) {
			// A value that already went through enc is encoded a second time here, matching fields
			// the app encodes itself before the form encoding.
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/dmf/appEntCenterAction/" + path)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		// Gson turns every JSON number into a Double, which is why totals are compared to 4.0 and
		// ids go through Number.intValue. An HTTP error status makes getInputStream throw, which
		// fails the test.
		return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), Map.class);
	}

	/** app 自己先 URL 编码一次的字段（名称等）。 */
	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	static String msg(Map<String, Object> m) {
		// A missing status field would fail when the null is unboxed.
		return (Boolean) m.get("status") ? "OK" : (String) m.get("msg");
	}

	@SuppressWarnings("unchecked")
	static String devNums() throws Exception {
		List<String> out = new ArrayList<String>();
		// The result keeps the server's order, so the seed data reads "电:4 水:1 天然气:1".
		for (Map<String, Object> meter : (List<Map<String, Object>>) call("queryMeterInfo.do").get("info")) {
			out.add(meter.get("meterName") + ":" + meter.get("devNum"));
		}
		return String.join(" ", out);
	}

	@SuppressWarnings("unchecked")
	static List<Object> ids(Map<String, Object> info, String key) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> row : (List<Map<String, Object>>) info.get(key)) {
			// A Gson id of 6.0 becomes "6", and it is paired with the row's energy type, giving
			// for example "6:2".
			out.add(((Number) row.get("id")).intValue() + ":" + row.get("eneType"));
		}
		return out;
	}

	@Test
	public void devicesAreCountedPerTypeAndDeletedWithTheirSubtree() throws Exception {
		assertEquals("电:4 水:1 天然气:1", devNums());
		// pDevId 2 places the new device under an existing electricity device, raising the
		// electricity count from 4 to 5.
		assertEquals("OK", msg(call("saveDevInfo.do", "meterId", "1", "devName", enc("1号车间照明"), "pDevId", "2")));
		assertEquals("电:5 水:1 天然气:1", devNums());
		// Device 5 is a water device (it reads back as "5:1" further down), so meter 1 has no
		// parent with that id.
		assertEquals("上级表不存在", msg(call("saveDevInfo.do", "meterId", "1", "devName", enc("x"), "pDevId", "5")));
		// A name of only a space counts as empty. pDevId 0 is used for a device with no parent.
		assertEquals("设备名称不能为空", msg(call("saveDevInfo.do", "meterId", "1", "devName", enc(" "), "pDevId", "0")));
		assertEquals("表计类型不存在", msg(call("saveDevInfo.do", "meterId", "4", "devName", enc("x"), "pDevId", "0")));
		// 上级不能是自己的下级；换到另一个顶级设备下可以
		assertEquals("上级表不能是它自己或它的下级",
				msg(call("updateDevInfo.do", "devId", "1", "devName", enc("总进线柜"), "pDevId", "8")));
		// Device 8 is in device 1's subtree, which is why the move before this one is refused.
		assertEquals("OK", msg(call("updateDevInfo.do", "devId", "3", "devName", enc("2号车间配电柜"), "pDevId", "4")));

		// 一次删除两个：各连同全部下级；别的企业的设备删不了
		assertEquals("设备不存在", msg(call("deleteDevInfo.do", "meterId", "4", "devId", "7")));
		// The ids go comma-separated in one request. A total of 4 is three electricity devices
		// (device 1 with its subtree, including 8) plus water device 5: electricity drops from 5
		// to 2 and water from 1 to 0.
		Map<String, Object> gone = call("deleteDevInfo.do", "meterId", "1", "devId", "1,5");
		assertEquals(4.0, gone.get("total"));
		assertEquals("电:2 水:0 天然气:1", devNums());
		assertNull(server.state.find("devices", "id", 8L));

		// 表计类型：每种能源一个，指标须属于该能源；删除时连同设备
		assertEquals("该能源类型的表计已存在", msg(call("saveMeterInfo.do", "eneType", "1", "paramId", "5", "meterName", enc("水"))));
		// Indicator 1 does not belong to energy type 3. MetersTest stores steam with indicator 8.
		assertEquals("请选择监测指标", msg(call("saveMeterInfo.do", "eneType", "3", "paramId", "1", "meterName", enc("蒸汽"))));
		assertEquals("OK", msg(call("deleteMeterInfo.do", "meterId", "1")));
		assertEquals("水:0 天然气:1", devNums());
		// Deleting a meter type also removes every device stored under meterId 1, not only the
		// list entry.
		assertEquals(0, server.state.findAll("devices", "meterId", 1L).size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void anEccsDevicesAreSavedAndReadBack() throws Exception {
		assertEquals("OK", msg(call("saveEccInfo.do", "eccName", enc("锅炉房"), "person", enc("王芳"), "devIds", "6,3",
				"cycle", "2", "formatFormName", "工业生产", "formatFormId", "1", "eccArea", "50")));
		// The new unit's id is assigned by the server, so it is looked up by name before reading
		// the unit back.
		Map<String, Object> saved = server.state.find("eccs", "eccName", "锅炉房");
		Map<String, Object> info = (Map<String, Object>) call("queryEccInfoById.do", "eccId",
				String.valueOf(saved.get("id"))).get("info");
		// Devices come back in the order given ("6,3"). The unit's energy types are the distinct
		// device types in ascending order: 2 and 0 become "0,2", with names in that same order.
		assertEquals("[6:2, 3:0]", ids(info, "devInfo").toString());
		assertEquals("0,2", info.get("eneType"));
		assertEquals("电,天然气", info.get("eneTypeName"));
		assertEquals("王芳", info.get("person"));
		assertEquals("2", info.get("cycle"));

		assertEquals("用能单元名称已存在", msg(call("saveEccInfo.do", "eccName", enc("一号生产车间"), "person", enc("李"),
				"devIds", "1")));
		// Device 7 is refused because it belongs to another enterprise. An empty devIds gets the
		// same message.
		assertEquals("请选择本企业的设备", msg(call("saveEccInfo.do", "eccName", enc("别家"), "person", enc("李"),
				"devIds", "1,7")));
		assertEquals("请选择本企业的设备", msg(call("saveEccInfo.do", "eccName", enc("空"), "person", enc("李"),
				"devIds", "")));

		// 修改后读回新设备；失败的修改不改动原值
		assertEquals("OK", msg(call("updateEccInfo.do", "eccId", "1", "eccName", enc("一号生产车间"), "person", enc("张工"),
				"devIds", "5", "cycle", "1")));
		info = (Map<String, Object>) call("queryEccInfoById.do", "eccId", "1").get("info");
		assertEquals("[5:1]", ids(info, "devInfo").toString());
		// The update sent no remark, so the stored remark survives.
		assertEquals("SMT产线", info.get("remark"));
		assertEquals("用能单元名称已存在", msg(call("updateEccInfo.do", "eccId", "1", "eccName", enc("锅炉房"),
				"person", enc("张工"), "devIds", "4")));
		// The refused rename left devIds at "5", the value from the previous successful update.
		assertEquals("5", server.state.find("eccs", "id", 1L).get("devIds"));
		assertEquals("OK", msg(call("deleteEccInfo.do", "eccId", "1")));
		assertEquals("用能单元不存在", msg(call("queryEccInfoById.do", "eccId", "1")));
	}
}
