package stubserver;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 抄表：表计类型、设备、读数（meterManageAction、appEntCenterAction 的设备部分）。
 * 读数存在表 readings，一个参数一行：{id, devId, meterId, devParamId, origData, dataDate, receiveTime, userCode[, range]}。
 */
public class ReadingApi {

	private static final String M = "meterManageAction/";

	static void register(StubServer s) {
		// 企业的表计类型及抄表率（今天读过的设备 / 该类型的设备数）
		s.route(M + "queryMeterPercent.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				String today = today();
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> meter : r.state.findAll("meters", "entId", ent(r))) {
					List<Map<String, Object>> devs = r.state.findAll("devices", "meterId", meter.get("meterId"));
					int read = 0;
					for (Map<String, Object> dev : devs) {
						if (today.equals(lastDate(r.state, dev.get("id")))) {
							read++;
						}
					}
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("meterId", State.str(meter.get("meterId")));
					m.put("name", meter.get("meterName"));
					m.put("value", (devs.isEmpty() ? 0 : Math.round(100.0 * read / devs.size())) + "%");
					m.put("eneType", meter.get("eneType"));
					list.add(m);
				}
				return StubServer.ok("查询成功", "list", list);
			}
		});

		// 录入（或按时间改写）一台设备的读数；flag 1/2/3 时不保存
		s.route(M + "insertMeterData.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				return insert(r);
			}
		});

		// 按时间段的抄表记录，分页
		s.route(M + "queryMeterDatasByDate.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				List<Map<String, Object>> rows = records(r);
				Map<String, Object> m = StubServer.ok("查询成功");
				if (rows.isEmpty()) {
					return m;
				}
				long pageSize = Math.max(1, r.num("pageSize", 10));
				long page = Math.max(1, r.num("page", 1));
				int from = (int) Math.min(rows.size(), (page - 1) * pageSize);
				int to = (int) Math.min(rows.size(), page * pageSize);
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("list", new ArrayList<Map<String, Object>>(rows.subList(from, to)));
				data.put("totalRowCount", rows.size());
				data.put("endIndex", to);
				m.put("meterData", data);
				return m;
			}
		});

		// 抄表足迹：企业最近抄过的设备（最近的在前，至多 10 台），每个参数一行
		s.route(M + "queryHisMeterRead.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				State st = r.state;
				String ent = ent(r);
				List<Map<String, Object>> readings = new ArrayList<Map<String, Object>>(st.table("readings"));
				Collections.sort(readings, new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return State.str(b.get("receiveTime")).compareTo(State.str(a.get("receiveTime")));
					}
				});
				List<String> devIds = new ArrayList<String>();
				List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> rd : readings) {
					String devId = State.str(rd.get("devId"));
					Map<String, Object> dev = st.find("devices", "id", devId);
					Map<String, Object> meter = dev == null ? null : st.find("meters", "meterId", dev.get("meterId"));
					if (meter == null || !State.same(meter.get("entId"), ent) || devIds.contains(devId) || devIds.size() >= 10) {
						continue;
					}
					devIds.add(devId);
					for (Map<String, Object> p : ManageApi.params(st, meter)) {
						Map<String, Object> m = new LinkedHashMap<String, Object>();
						m.put("devId", devId);
						m.put("paramNm", p.get("paramName"));
						m.put("paramId", State.str(p.get("paramId")));
						m.put("eneType", meter.get("eneType"));
						m.put("devName", dev.get("devName"));
						m.put("devXS", dev.get("devXs"));
						m.put("insertDataTime", lastDate(st, devId).replace("-", ""));
						m.put("meterId", State.str(meter.get("meterId")));
						info.add(m);
					}
				}
				return StubServer.ok("查询成功", "info", info);
			}
		});

		// 各设备在时间段内的用量：相邻两次读数之差 × 倍率（表计类型的第一个参数）
		s.route(M + "queryMeterSumData.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				return StubServer.ok("查询成功", "list", totals(r));
			}
		});

		// 导出 Excel：mark 0 抄表记录，1 统计报表
		s.route(M + "exportExcel.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				HSSFWorkbook wb = new HSSFWorkbook();
				String name;
				if ("0".equals(r.p("mark"))) {
					name = "records.xls";
					Sheet sheet = wb.createSheet("抄表记录");
					row(sheet, 0, "设备名称", "参数", "读数", "单位", "抄表时间");
					int i = 1;
					for (Map<String, Object> rec : records(r)) {
						row(sheet, i++, rec.get("devNm"), rec.get("devParamName"), rec.get("origData"),
								rec.get("devParamUnit"), rec.get("receiveTime"));
					}
				} else if ("1".equals(r.p("mark"))) {
					name = "statistics.xls";
					Sheet sheet = wb.createSheet("统计报表");
					row(sheet, 0, "设备名称", "用量", "单位");
					int i = 1;
					for (Map<String, Object> t : totals(r)) {
						row(sheet, i++, t.get("dev_name"), t.get("orig_data"), t.get("unit"));
					}
				} else {
					wb.close();
					return StubServer.fail("mark 错误");
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				wb.write(out);
				wb.close();
				return new StubServer.Download(name, out.toByteArray());
			}
		});

		// 扫码：一台设备及其参数（每个参数一行）
		s.route("eneManageAction/queryDevInfoByDevId.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				State st = r.state;
				Map<String, Object> dev = st.find("devices", "id", r.p("devId"));
				Map<String, Object> meter = dev == null ? null : st.find("meters", "meterId", dev.get("meterId"));
				if (meter == null || !State.same(meter.get("entId"), ent(r))) {
					return StubServer.fail("未查到该表计");
				}
				List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : ManageApi.params(st, meter)) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("devId", State.str(dev.get("id")));
					m.put("meterId", State.str(meter.get("meterId")));
					m.put("devName", dev.get("devName"));
					m.put("paramId", State.str(p.get("paramId")));
					m.put("paramNm", p.get("paramName"));
					m.put("paramUnit", p.get("paramUnit"));
					m.put("eneType", meter.get("eneType"));
					m.put("insertDataTime", lastDate(st, dev.get("id")).replace("-", ""));
					m.put("devXS", dev.get("devXs"));
					info.add(m);
				}
				return StubServer.ok("查询成功", "info", info);
			}
		});
	}

	// ---------- 录入 ----------

	static Object insert(Req r) {
		State st = r.state;
		Map<String, Object> dev = st.find("devices", "id", r.p("devId"));
		Map<String, Object> meter = dev == null ? null : st.find("meters", "meterId", dev.get("meterId"));
		if (meter == null || !State.same(meter.get("entId"), ent(r))) {
			return StubServer.fail("设备不存在");
		}
		String time = r.text("receiveTime").trim();
		if (time.length() == 16) {
			time = time + ":00";
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setLenient(false);
			f.parse(time);
		} catch (ParseException e) {
			return StubServer.fail("抄表时间有误");
		}
		String[] ids = r.p("devParamIds").split(",");
		String[] vals = r.p("origDatas").split(",");
		BigDecimal range = null;
		int n = Math.min(ids.length, vals.length);
		try {
			for (int i = 0; i < n; i++) {
				if (new BigDecimal(vals[i].trim()).signum() < 0) {
					return StubServer.fail("读数有误");
				}
			}
			if (r.p("range").trim().length() > 0) {
				range = new BigDecimal(r.p("range").trim());
			}
		} catch (NumberFormatException e) {
			return StubServer.fail("读数有误");
		}
		// 与同一参数的上一次、下一次读数比较
		for (int i = 0; i < n; i++) {
			BigDecimal v = new BigDecimal(vals[i].trim());
			Map<String, Object> prev = neighbour(st, dev.get("id"), ids[i].trim(), time, true);
			Map<String, Object> next = neighbour(st, dev.get("id"), ids[i].trim(), time, false);
			String flag = "0";
			if (range != null) {
				// 给了量程：表走满一圈后从 0 重新计数，只要量程不小于上一次读数即接受
				if (prev != null && range.compareTo(value(prev)) < 0) {
					flag = "3";
				}
			} else if (prev != null && v.compareTo(value(prev)) < 0) {
				flag = "1";
			} else if (next != null && v.compareTo(value(next)) > 0) {
				flag = "2";
			}
			if (!"0".equals(flag)) {
				Map<String, Object> m = StubServer.fail("读数超出范围");
				m.put("flag", flag);
				return m;
			}
		}
		for (int i = 0; i < n; i++) {
			Map<String, Object> row = null;
			for (Map<String, Object> rd : st.findAll("readings", "devId", dev.get("id"))) {
				if (State.same(rd.get("devParamId"), ids[i].trim()) && time.equals(State.str(rd.get("receiveTime")))) {
					row = rd;
				}
			}
			if (row == null) {
				row = st.insert("readings", State.row("id", st.nextId("readings", "id"), "devId", dev.get("id"),
						"meterId", dev.get("meterId"), "devParamId", Long.parseLong(ids[i].trim())));
			}
			row.put("origData", vals[i].trim());
			row.put("dataDate", time.substring(0, 10));
			row.put("receiveTime", time);
			row.put("userCode", r.p("userCode"));
			if (range != null) {
				row.put("range", range.toPlainString());
			} else {
				row.remove("range");
			}
		}
		return StubServer.ok("抄表成功", "flag", "0");
	}

	/** 同一设备、参数在 time 之前最近（before）或之后最近的读数。 */
	static Map<String, Object> neighbour(State st, Object devId, String paramId, String time, boolean before) {
		Map<String, Object> best = null;
		for (Map<String, Object> rd : st.findAll("readings", "devId", devId)) {
			if (!State.same(rd.get("devParamId"), paramId)) {
				continue;
			}
			String t = State.str(rd.get("receiveTime"));
			int c = t.compareTo(time);
			if (before ? c < 0 : c > 0) {
				String b = best == null ? null : State.str(best.get("receiveTime"));
				if (b == null || (before ? t.compareTo(b) > 0 : t.compareTo(b) < 0)) {
					best = rd;
				}
			}
		}
		return best;
	}

	// ---------- 查询 ----------

	/** 请求的企业：entId，或 userEnterid，或由 orgRelationId 找到的用户所在企业。 */
	static String ent(Req r) {
		if (r.p("entId").length() > 0) {
			return r.p("entId");
		}
		if (r.p("userEnterid").length() > 0) {
			return r.p("userEnterid");
		}
		Map<String, Object> user = r.state.find("users", "orgRelationId", r.p("orgRelationId"));
		return user == null ? "" : State.str(user.get("entId"));
	}

	/** 设备最近一次抄表日期（yyyy-MM-dd），没有则 ""。 */
	static String lastDate(State st, Object devId) {
		String last = "";
		for (Map<String, Object> rd : st.findAll("readings", "devId", devId)) {
			String d = State.str(rd.get("dataDate"));
			if (d.compareTo(last) > 0) {
				last = d;
			}
		}
		return last;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static BigDecimal value(Map<String, Object> reading) {
		return new BigDecimal(State.str(reading.get("origData")).trim());
	}

	/** 时间段内的读数（新的在前），按能源类型、表计类型、设备筛选；企业由请求定，未给企业时须给设备。 */
	static List<Map<String, Object>> records(Req r) {
		State st = r.state;
		String ent = ent(r);
		String start = r.p("startTime");
		String end = r.p("endTime");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (ent.length() == 0 && r.p("devId").length() == 0) {
			return rows;
		}
		for (Map<String, Object> rd : st.table("readings")) {
			Map<String, Object> dev = st.find("devices", "id", rd.get("devId"));
			Map<String, Object> meter = dev == null ? null : st.find("meters", "meterId", dev.get("meterId"));
			String d = State.str(rd.get("dataDate"));
			if (meter == null || (ent.length() > 0 && !State.same(meter.get("entId"), ent))
					|| (r.p("eneType").length() > 0 && !State.same(meter.get("eneType"), r.p("eneType")))
					|| (r.p("meterId").length() > 0 && !State.same(meter.get("meterId"), r.p("meterId")))
					|| (r.p("devId").length() > 0 && !State.same(dev.get("id"), r.p("devId")))
					|| d.compareTo(start) < 0 || d.compareTo(end) > 0) {
				continue;
			}
			Map<String, Object> p = st.find("devParams", "paramId", rd.get("devParamId"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", State.str(rd.get("id")));
			m.put("devId", State.str(dev.get("id")));
			m.put("devNm", dev.get("devName"));
			m.put("origData", State.str(rd.get("origData")));
			m.put("eneType", meter.get("eneType"));
			m.put("devParamId", State.str(rd.get("devParamId")));
			m.put("devParamName", p == null ? "" : p.get("paramName"));
			m.put("devParamUnit", p == null ? "" : p.get("paramUnit"));
			m.put("dataDate", d);
			m.put("receiveTime", State.str(rd.get("receiveTime")));
			m.put("devXS", dev.get("devXs"));
			m.put("meterId", State.str(meter.get("meterId")));
			rows.add(m);
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = State.str(b.get("receiveTime")).compareTo(State.str(a.get("receiveTime")));
				if (c == 0) {
					c = Long.compare(Long.parseLong(State.str(a.get("devId"))), Long.parseLong(State.str(b.get("devId"))));
				}
				if (c == 0) {
					c = Long.compare(Long.parseLong(State.str(a.get("devParamId"))), Long.parseLong(State.str(b.get("devParamId"))));
				}
				return c;
			}
		});
		return rows;
	}

	/**
	 * 各设备在 [startTime, endTime] 内的用量：期内每次读数减去它的前一次读数（可在期前），
	 * 读数变小且当时给了量程时按走满一圈计（量程 - 前值 + 现值），再乘倍率 devXs。期内没有读数的设备不列出。
	 */
	static List<Map<String, Object>> totals(Req r) {
		State st = r.state;
		String start = r.p("startTime");
		String end = r.p("endTime");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> meter : st.findAll("meters", "entId", ent(r))) {
			if (r.p("eneType").length() > 0 && !State.same(meter.get("eneType"), r.p("eneType"))) {
				continue;
			}
			List<Map<String, Object>> params = ManageApi.params(st, meter);
			if (params.isEmpty()) {
				continue;
			}
			Map<String, Object> param = params.get(0);
			for (Map<String, Object> dev : st.findAll("devices", "meterId", meter.get("meterId"))) {
				List<Map<String, Object>> rds = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> rd : st.findAll("readings", "devId", dev.get("id"))) {
					if (State.same(rd.get("devParamId"), param.get("paramId"))) {
						rds.add(rd);
					}
				}
				Collections.sort(rds, new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return State.str(a.get("receiveTime")).compareTo(State.str(b.get("receiveTime")));
					}
				});
				BigDecimal sum = BigDecimal.ZERO;
				boolean any = false;
				for (int i = 0; i < rds.size(); i++) {
					String d = State.str(rds.get(i).get("dataDate"));
					if (d.compareTo(start) < 0 || d.compareTo(end) > 0) {
						continue;
					}
					any = true;
					if (i == 0) {
						continue;
					}
					BigDecimal cur = value(rds.get(i));
					BigDecimal prev = value(rds.get(i - 1));
					if (cur.compareTo(prev) >= 0) {
						sum = sum.add(cur.subtract(prev));
					} else if (rds.get(i).get("range") != null) {
						sum = sum.add(new BigDecimal(State.str(rds.get(i).get("range"))).subtract(prev).add(cur));
					}
				}
				if (!any) {
					continue;
				}
				BigDecimal xs;
				try {
					xs = new BigDecimal(State.str(dev.get("devXs")).trim());
				} catch (NumberFormatException e) {
					xs = BigDecimal.ONE;
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", State.str(dev.get("id")));
				m.put("dev_name", dev.get("devName"));
				m.put("orig_data", plain(sum.multiply(xs)));
				m.put("unit", param.get("paramUnit"));
				list.add(m);
			}
		}
		return list;
	}

	static String plain(BigDecimal d) {
		return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
	}

	private static void row(Sheet sheet, int i, Object... cells) {
		Row row = sheet.createRow(i);
		for (int c = 0; c < cells.length; c++) {
			row.createCell(c).setCellValue(State.str(cells[c]));
		}
	}
}
