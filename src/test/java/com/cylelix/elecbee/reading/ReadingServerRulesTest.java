/*
 * Checks the server's reading rules over HTTP directly, without the app's screens. call() builds a
 * signed GET and returns content type and body; json() and insert() wrap it for JSON answers and
 * for one reading of the first device's first parameter. The tests pin the flag values for
 * readings outside their neighbours and for wrapped meters, the paging of records, and period
 * totals that count a wrap by its stored range and multiply by the ratio. They also cover the
 * Excel export in both of its modes.
 */
package com.cylelix.elecbee.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylelix.elecbee.util.AESOperator;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

/** 后端替身的抄表规则：flag 与量程、分页、期间用量、导出。 */
public class ReadingServerRulesTest extends ReadingTestBase {

	/** 签名的 GET；kv 为成对的参数名、值。返回 [Content-Type, 正文]。 */
	static Object[] call(String path, String... kv) throws Exception {
		// A fixed time stamp; the signature is the AESOperator encryption of "stamp-user", which
		// the server checks, as the rejected request at the end shows.
		String ts = "20240601120000";
		StringBuilder q = new StringBuilder("timesTamp=" + ts + "&userCode=" + USER + "&signature="
				+ AESOperator.encrypt(ts + "-" + USER));
		// Pairs are read two at a time and a trailing unpaired name is ignored; values are
		// URL-encoded, names are not.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/dmf/" + path + "?" + q).openConnection();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		// The whole body is buffered until the end of the stream, so binary exports can be
		// returned as bytes as well as JSON.
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		// Content type comes first so callers can tell JSON from a spreadsheet.
		return new Object[] { c.getContentType(), out.toByteArray() };
	}

	static JSONObject json(String path, String... kv) throws Exception {
		// Decodes the body as UTF-8 JSON, so a non-JSON body throws.
		return new JSONObject(new String((byte[]) call(path, kv)[1], "UTF-8"));
	}

	/** 给总进线柜（80 倍）的正向有功总电能录一个读数，返回应答。 */
	static JSONObject insert(String time, String value, String range) throws Exception {
		// dataDate is the first ten characters of time, its date part.
		return json("meterManageAction/insertMeterData.do", "entId", ENT_ID, "devId", "1", "meterId", "1",
				"devParamIds", "1", "origDatas", value, "range", range, "dataDate", time.substring(0, 10),
				"receiveTime", URLEncoder.encode(time, "UTF-8"));
	}

	@Test
	public void flagRuleAndRangeOverride() throws Exception {
		// 种子：05-01 08:30 = 1200.5，05-02 08:30 = 1250
		assertEquals("1", insert("2024-05-01 12:00", "1200", "").getString("flag"));
		assertEquals("2", insert("2024-05-01 12:00", "1250.1", "").getString("flag"));
		JSONObject ok = insert("2024-05-01 12:00", "1250", "");
		assertEquals("0", ok.getString("flag"));
		assertTrue(ok.getBoolean("status"));
		// 同一时间再录一次是改写，不新增
		assertEquals("0", insert("2024-05-01 12:00", "1220", "").getString("flag"));
		assertEquals(Arrays.asList("2024-05-01 08:30:00=1200.5", "2024-05-01 12:00:00=1220", "2024-05-02 08:30:00=1250"),
				readings(1, 1));

		// 表走满一圈：小于上次须给量程，量程小于上次读数时 flag 3
		assertEquals("1", insert("2024-05-03 08:00", "30", "").getString("flag"));
		JSONObject small = insert("2024-05-03 08:00", "30", "1000");
		assertEquals("3", small.getString("flag"));
		assertFalse(small.getBoolean("status"));
		assertEquals("0", insert("2024-05-03 08:00", "30", "9999.9").getString("flag"));
		assertEquals("2024-05-03 08:00:00=30", readings(1, 1).get(3));

		// 格式不对、别家企业的设备：不带 flag 地拒绝，什么也不存
		JSONObject bad = insert("2024-05-04 08:00", "1a2", "");
		assertFalse(bad.getBoolean("status"));
		assertFalse(bad.has("flag"));
		JSONObject other = json("meterManageAction/insertMeterData.do", "entId", ENT_ID, "devId", "7", "meterId", "4",
				"devParamIds", "1", "origDatas", "5", "range", "", "dataDate", "2024-05-04", "receiveTime",
				"2024-05-04 08:00");
		assertFalse(other.has("flag"));
		assertEquals(4, readings(1, 1).size());
		assertEquals(0, readings(7, 1).size());
		// 两个参数、只给一个值（收起的卡片）：只存第一个参数
		JSONObject one = json("meterManageAction/insertMeterData.do", "entId", ENT_ID, "devId", "4", "meterId", "1",
				"devParamIds", "1,2", "origDatas", "77", "range", "", "dataDate", "2024-05-04", "receiveTime",
				"2024-05-04 08:00");
		assertEquals("0", one.getString("flag"));
		assertEquals(1, readings(4, 1).size());
		assertEquals(0, readings(4, 2).size());
	}

	@Test
	public void recordsArePagedAndFiltered() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Twelve hourly readings from 400 to 411 at 00:00 to 11:00 for one device.
			putReading(5, 2, 5, String.valueOf(400 + i), String.format("2024-06-01 %02d:00:00", i));
		}
		// Each entry is rows on the page and endIndex: pageSize 5 over 12 rows gives 5, 5, 2 with
		// endIndex 5, 10, 12.
		int[][] pages = { { 5, 5 }, { 5, 10 }, { 2, 12 } };
		for (int p = 0; p < 3; p++) {
			JSONObject data = json("meterManageAction/queryMeterDatasByDate.do", "orgRelationId", ORG_RELATION_ID,
					"startTime", "2024-06-01", "endTime", "2024-06-01", "eneType", "1", "meterId", "", "devId", "",
					"page", String.valueOf(p + 1), "pageSize", "5").getJSONObject("meterData");
			assertEquals(12, data.getInt("totalRowCount"));
			assertEquals(pages[p][1], data.getInt("endIndex"));
			JSONArray list = data.getJSONArray("list");
			assertEquals(pages[p][0], list.length());
			// 新的在前
			assertEquals(String.valueOf(411 - 5 * p), list.getJSONObject(0).getString("origData"));
			assertEquals("总水表", list.getJSONObject(0).getString("devNm"));
			assertEquals("t", list.getJSONObject(0).getString("devParamUnit"));
		}
		// 别的能源、别的设备、另一企业：没有 meterData
		assertFalse(json("meterManageAction/queryMeterDatasByDate.do", "orgRelationId", ORG_RELATION_ID,
				"startTime", "2024-06-01", "endTime", "2024-06-01", "eneType", "0", "page", "1", "pageSize", "10")
				.has("meterData"));
		assertFalse(json("meterManageAction/queryMeterDatasByDate.do", "orgRelationId", ORG_RELATION_ID,
				"startTime", "2024-06-01", "endTime", "2024-06-01", "eneType", "1", "devId", "6", "page", "1",
				"pageSize", "10").has("meterData"));
		assertFalse(json("meterManageAction/queryMeterDatasByDate.do", "orgRelationId", "2101",
				"startTime", "2024-06-01", "endTime", "2024-06-01", "eneType", "1", "page", "1", "pageSize", "10")
				.has("meterData"));
	}

	@Test
	public void periodTotalsAndTheirExport() throws Exception {
		// 总进线柜：期前 05-02 1250；期内 1260、回绕到 10（量程 9999 → 9999 - 1260 + 10）
		putReading(1, 1, 1, "1260", "2024-05-10 08:00:00");
		putReading(1, 1, 1, "10", "2024-05-11 08:00:00");
		// The range is set on the last stored reading, the wrapped 10, so the sum can count the
		// wrap.
		server.state.table("readings").get(server.state.table("readings").size() - 1).put("range", "9999");
		// 期后的读数不计
		putReading(1, 1, 1, "50", "2024-06-01 08:00:00");
		JSONArray list = json("meterManageAction/queryMeterSumData.do", "userEnterid", ENT_ID, "orgRelationId",
				ORG_RELATION_ID, "startTime", "2024-05-10", "endTime", "2024-05-31", "eneType", "0").getJSONArray("list");
		assertEquals(1, list.length());
		JSONObject row = list.getJSONObject(0);
		assertEquals("总进线柜", row.getString("dev_name"));
		// (10 + 8749) × 80
		assertEquals("700720", row.getString("orig_data"));
		assertEquals("kWh", row.getString("unit"));
		// 第二天起：只有回绕的一次
		assertEquals("699920", json("meterManageAction/queryMeterSumData.do", "userEnterid", ENT_ID, "startTime",
				"2024-05-11", "endTime", "2024-05-11", "eneType", "0").getJSONArray("list").getJSONObject(0)
				.getString("orig_data"));

		Object[] xls = call("meterManageAction/exportExcel.do", "userEnterid", ENT_ID, "orgRelationId",
				ORG_RELATION_ID, "startTime", "2024-05-01", "endTime", "2024-05-31", "eneType", "0", "mark", "1");
		// A spreadsheet answer carries a non-JSON content type.
		assertFalse(String.valueOf(xls[0]).contains("json"));
		try (HSSFWorkbook wb = new HSSFWorkbook(new java.io.ByteArrayInputStream((byte[]) xls[1]))) {
			Sheet s = wb.getSheetAt(0);
			assertEquals("统计报表", s.getSheetName());
			// 05-01 起：总进线柜 (1250 - 1200.5) + 10 + 8749 = 8808.5 × 80
			assertEquals("704680", s.getRow(1).getCell(1).getStringCellValue());
		}
		try (HSSFWorkbook wb = new HSSFWorkbook(new java.io.ByteArrayInputStream((byte[]) call(
				"meterManageAction/exportExcel.do", "userEnterid", ENT_ID, "orgRelationId", ORG_RELATION_ID,
				"startTime", "2024-05-01", "endTime", "2024-05-31", "eneType", "0", "mark", "0")[1]))) {
			// 抄表记录：05 月电的 6 条
			assertEquals(6, wb.getSheetAt(0).getLastRowNum());
		}
		// 旧的导出地址（签名为空、粘在 Rid 上）被拒绝，答 JSON
		HttpURLConnection c = (HttpURLConnection) new URL(server.url()
				+ "/dmf/meterManageAction/exportExcel.do?startTime=2024-05-01&mark=1&userCode=" + USER
				+ "&timesTamp=20240601120000&signature=&Rid=11" + AESOperator.encrypt("20240601120000-" + USER))
				.openConnection();
		// The refusal comes back as JSON, not as a spreadsheet.
		assertTrue(c.getContentType().contains("json"));
	}
}
