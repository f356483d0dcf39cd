package stubserver;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 用能：用能单元及其数据、用能分析（eneManageAction 等）。
 * <p>
 * 能耗的来源：设备的抄表读数（同一设备同一能耗参数相邻两次读数之差 × 设备倍率 devXs，记在后一次读数的日期），
 * 以及为用能单元录入的数据（表 eccData：某单元某日某能源的用量和当日产量）。某单元某日某能源录入过数据时，
 * 以录入值为准，否则取该单元所含设备（eccs.devIds）的读数之差。企业总能耗只取各能源的顶级设备（parentId 0）。
 * 能源 "6"（综合）按折标系数折成吨标准煤（tce）。
 */
public class EnergyApi {

	private static final String M = "eneManageAction/";

	/** 折标系数：kgce / 能源单位（电 kWh、水 t、天然气 m³、蒸汽 t、热水 t、压缩空气 m³）。 */
	static final Map<String, Double> KGCE = new HashMap<String, Double>();

	static {
		KGCE.put("0", 0.1229);
		KGCE.put("1", 0.0857);
		KGCE.put("2", 1.2143);
		KGCE.put("3", 128.6);
		KGCE.put("4", 5.71);
		KGCE.put("5", 0.04);
	}

	static void register(StubServer s) {
		// 用能单元某能源在时段内的趋势：按单元周期（1 日、2 周、3 月）汇总，产量与之对齐
		s.route(M + "queryEccDataByDate.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> ecc = ecc(r);
				LocalDate from = date(r.p("startTime")), to = date(r.p("endTime"));
				if (ecc == null) {
					return StubServer.fail("用能单元不存在");
				}
				if (from == null || to == null) {
					return StubServer.fail("日期格式有误");
				}
				String cycle = r.p("cycle").isEmpty() ? State.str(ecc.get("cycle")) : r.p("cycle");
				TreeMap<String, Double> energy = buckets(eccUse(r.state, ecc, r.p("eneType"), from, to), cycle);
				TreeMap<String, Double> output = buckets(outputs(r.state, ecc, from, to), cycle);
				if (energy.isEmpty()) {
					return StubServer.fail("暂无数据");
				}
				List<Map<String, Object>> energyList = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> outPutList = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> simpleList = new ArrayList<Map<String, Object>>();
				for (Map.Entry<String, Double> e : energy.entrySet()) {
					double out = output.containsKey(e.getKey()) ? output.get(e.getKey()) : 0;
					energyList.add(State.row("name", e.getKey(), "value", round(e.getValue())));
					outPutList.add(State.row("name", e.getKey(), "value", round(out)));
					simpleList.add(State.row("name", e.getKey(), "value", round(out > 0 ? e.getValue() / out : 0)));
				}
				Map<String, Object> m = StubServer.ok("查询成功");
				m.put("energyList", energyList);
				m.put("outPutList", outPutList);
				m.put("simpleEnergyList", simpleList);
				putStats(m, energy.values());
				return m;
			}
		});

		// 企业各用能单元在时段内某能源的用量与费用（用量 × 该能源表计类型的单价），排序后分页
		s.route(M + "queryEnergyUnitRanking.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				LocalDate from = date(r.p("startTime")), to = date(r.p("endTime"));
				if (from == null || to == null) {
					return StubServer.fail("日期格式有误");
				}
				String type = r.p("eneType");
				double price = 0;
				for (Map<String, Object> meter : r.state.findAll("meters", "entId", r.p("entId"))) {
					if (State.same(meter.get("eneType"), type)) {
						price = parse(meter.get("rateValue"));
						break;
					}
				}
				final List<Object[]> ranked = new ArrayList<Object[]>();
				for (Map<String, Object> ecc : r.state.findAll("eccs", "entId", r.p("entId"))) {
					Map<LocalDate, Double> use = eccUse(r.state, ecc, type, from, to);
					ranked.add(new Object[] { ecc, use.isEmpty() ? null : sum(use.values()) });
				}
				final boolean asc = "1".equals(r.p("sequence"));
				Collections.sort(ranked, new Comparator<Object[]>() {
					@Override
					public int compare(Object[] a, Object[] b) {
						double va = a[1] == null ? 0 : (Double) a[1], vb = b[1] == null ? 0 : (Double) b[1];
						int c = asc ? Double.compare(va, vb) : Double.compare(vb, va);
						return c != 0 ? c : Long.compare(id(a), id(b));
					}

					private long id(Object[] o) {
						return (long) parse(((Map<?, ?>) o[0]).get("id"));
					}
				});
				int page = (int) Math.max(1, r.num("page", 1)), size = (int) Math.max(1, r.num("pageSize", 20));
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (int i = (page - 1) * size; i < Math.min(ranked.size(), page * size); i++) {
					Double use = (Double) ranked.get(i)[1];
					Map<?, ?> ecc = (Map<?, ?>) ranked.get(i)[0];
					list.add(State.row("eccId", ecc.get("id"), "eccName", ecc.get("eccName"), "energyConsumption",
							use == null ? "" : fmt(use), "cost", fmt2(use == null ? 0 : use * price)));
				}
				Map<String, Object> info = State.row("list", list, "total", ranked.size(), "page", page);
				return StubServer.ok("查询成功", "info", info);
			}
		});

		// 用能单元报表：时段内按周期汇总的各能源用量与产量，Excel（.xls）；出错时返回 JSON
		s.route(M + "exportExcel.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				Map<String, Object> ecc = r.state.find("eccs", "id", r.p("eccId"));
				LocalDate from = date(r.p("startTime")), to = date(r.p("endTime"));
				if (ecc == null) {
					return StubServer.fail("用能单元不存在");
				}
				if (from == null || to == null || from.isAfter(to)) {
					return StubServer.fail("日期格式有误");
				}
				String cycle = r.p("cycle").isEmpty() ? State.str(ecc.get("cycle")) : r.p("cycle");
				List<String> types = types(State.str(ecc.get("eneType")));
				List<TreeMap<String, Double>> cols = new ArrayList<TreeMap<String, Double>>();
				TreeMap<String, Boolean> keys = new TreeMap<String, Boolean>();
				for (String t : types) {
					TreeMap<String, Double> col = buckets(eccUse(r.state, ecc, t, from, to), cycle);
					cols.add(col);
					for (String k : col.keySet()) {
						keys.put(k, true);
					}
				}
				if (keys.isEmpty()) {
					return StubServer.fail("所选时段暂无数据");
				}
				TreeMap<String, Double> output = buckets(outputs(r.state, ecc, from, to), cycle);
				HSSFWorkbook wb = new HSSFWorkbook();
				HSSFSheet sheet = wb.createSheet(State.str(ecc.get("eccName")));
				sheet.createRow(0).createCell(0).setCellValue(State.str(ecc.get("eccName")) + " " + from + "至" + to);
				HSSFRow head = sheet.createRow(1);
				head.createCell(0).setCellValue("日期");
				for (int i = 0; i < types.size(); i++) {
					String[] f = field(r.state, types.get(i)).split(",");
					head.createCell(i + 1).setCellValue(f[1] + "(" + f[2] + ")");
				}
				head.createCell(types.size() + 1).setCellValue("产量(" + State.str(ecc.get("productUnit")) + ")");
				int n = 2;
				for (String k : keys.keySet()) {
					HSSFRow row = sheet.createRow(n++);
					row.createCell(0).setCellValue(k);
					for (int i = 0; i < cols.size(); i++) {
						if (cols.get(i).containsKey(k)) {
							row.createCell(i + 1).setCellValue(round(cols.get(i).get(k)));
						}
					}
					row.createCell(types.size() + 1).setCellValue(output.containsKey(k) ? round(output.get(k)) : 0);
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				wb.write(out);
				wb.close();
				return new StubServer.Download("ecc_" + ecc.get("id") + ".xls", out.toByteArray());
			}
		});

		// 企业某能源的每日总能耗（顶级设备读数），附平均、最大、最小
		s.route(M + "queryEntAllEnergyByDate.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				LocalDate from = date(r.p("startTime")), to = date(r.p("endTime"));
				if (from == null || to == null) {
					return StubServer.fail("日期格式有误");
				}
				String type = r.p("eneType");
				Map<LocalDate, Double> use = entUse(r.state, r.p("entId"), type, from, to);
				String paramId = "";
				for (Map<String, Object> meter : r.state.findAll("meters", "entId", r.p("entId"))) {
					if (State.same(meter.get("eneType"), type)) {
						paramId = energyParam(r.state, meter);
						break;
					}
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map.Entry<LocalDate, Double> e : new TreeMap<LocalDate, Double>(use).entrySet()) {
					list.add(State.row("devParamId", paramId, "eneName", e.getKey().toString(), "eneValue",
							round(e.getValue())));
				}
				Map<String, Object> m = StubServer.ok("查询成功");
				m.put("list", list);
				putStats(m, use.values());
				return m;
			}
		});

		// 企业在时段内各能源的总量及占比（占比按折标后的吨标准煤计算）
		s.route(M + "queryEntAllEnergy.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				LocalDate from = date(r.p("startTime")), to = date(r.p("endTime"));
				if (from == null || to == null) {
					return StubServer.fail("日期格式有误");
				}
				Map<String, Double> totals = new LinkedHashMap<String, Double>();
				Map<String, String> params = new HashMap<String, String>();
				double tce = 0;
				for (Map<String, Object> meter : r.state.findAll("meters", "entId", r.p("entId"))) {
					String type = State.str(meter.get("eneType"));
					if (!totals.containsKey(type)) {
						double v = sum(entUse(r.state, r.p("entId"), type, from, to).values());
						if (v > 0) {
							totals.put(type, v);
							params.put(type, energyParam(r.state, meter));
							tce += v * coef(type);
						}
					}
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map.Entry<String, Double> e : totals.entrySet()) {
					double pct = tce > 0 ? e.getValue() * coef(e.getKey()) * 100 / tce : 0;
					list.add(State.row("devParamId", params.get(e.getKey()), "eneName",
							field(r.state, e.getKey()).split(",")[1], "eneValue", round(e.getValue()), "eneType",
							e.getKey(), "eneValuePercent", fmt2(pct) + "%"));
				}
				return StubServer.ok("查询成功", "list", list);
			}
		});

		// 用能单元录入过的数据：[{日期: [{energy, field, eneType, outPut}, ...], ...}]，没有时为 []
		s.route(M + "queryEccHistoryData.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> ecc = ecc(r);
				LocalDate from = date(r.p("startTime")), to = date(r.p("endTime"));
				if (ecc == null) {
					return StubServer.fail("用能单元不存在");
				}
				if (from == null || to == null) {
					return StubServer.fail("日期格式有误");
				}
				List<String> types = types(State.str(ecc.get("eneType")));
				TreeMap<String, List<Map<String, Object>>> byDate = new TreeMap<String, List<Map<String, Object>>>();
				for (Map<String, Object> row : r.state.findAll("eccData", "eccId", ecc.get("id"))) {
					LocalDate d = date(State.str(row.get("dataDate")));
					if (d != null && !d.isBefore(from) && !d.isAfter(to)) {
						String k = d.toString();
						if (!byDate.containsKey(k)) {
							byDate.put(k, new ArrayList<Map<String, Object>>());
						}
						byDate.get(k).add(State.row("energy", row.get("energy"), "field",
								field(r.state, State.str(row.get("eneType"))), "eneType", row.get("eneType"), "outPut",
								row.get("outPut")));
					}
				}
				for (List<Map<String, Object>> rows : byDate.values()) {
					Collections.sort(rows, new Comparator<Map<String, Object>>() {
						@Override
						public int compare(Map<String, Object> a, Map<String, Object> b) {
							return types.indexOf(State.str(a.get("eneType"))) - types.indexOf(State.str(b.get("eneType")));
						}
					});
				}
				List<Object> list = new ArrayList<Object>();
				if (!byDate.isEmpty()) {
					list.add(byDate);
				}
				return StubServer.ok("查询成功", "list", list);
			}
		});

		// 删除用能单元某些日期录入的数据；startTime 是 app 先编码过的逗号分隔日期
		s.route(M + "deleteEntEccData.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> ecc = ecc(r);
				if (ecc == null) {
					return StubServer.fail("用能单元不存在");
				}
				List<String> dates = Arrays.asList(r.text("startTime").split(","));
				int removed = 0;
				for (Iterator<Map<String, Object>> it = r.state.table("eccData").iterator(); it.hasNext();) {
					Map<String, Object> row = it.next();
					if (State.same(row.get("eccId"), ecc.get("id")) && dates.contains(State.str(row.get("dataDate")))) {
						it.remove();
						removed++;
					}
				}
				return removed == 0 ? StubServer.fail("没有可删除的记录") : StubServer.ok("删除成功");
			}
		});

		// 录入页的各能源一行：field "键,名称,单位"，energy 为单元设备在该周期内的读数之差（没有读数时为空）
		s.route(M + "queryEnergyCostById.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> ecc = ecc(r);
				LocalDate from = date(r.p("startTime"));
				if (ecc == null) {
					return StubServer.fail("用能单元不存在");
				}
				if (from == null) {
					return StubServer.fail("日期格式有误");
				}
				String cycle = r.p("cycle").isEmpty() ? State.str(ecc.get("cycle")) : r.p("cycle");
				LocalDate to = "2".equals(cycle) ? from.plusDays(6) : "3".equals(cycle) ? from.plusMonths(1).minusDays(1) : from;
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (String t : types(r.p("eneTypes").isEmpty() ? State.str(ecc.get("eneType")) : r.p("eneTypes"))) {
					Map<LocalDate, Double> use = readingUse(r.state, devIds(ecc), t, from, to);
					list.add(State.row("field", field(r.state, t), "energy", use.isEmpty() ? "" : fmt(sum(use.values())),
							"devType", t));
				}
				return StubServer.ok("查询成功", "list", list);
			}
		});

		// 保存用能单元某日的数据（各能源 ene_<类型> 与产量 outPut），替换该日已录入的数据
		s.route(M + "saveEntEccData.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> ecc = ecc(r);
				LocalDate day = date(r.p("startTime"));
				if (ecc == null) {
					return StubServer.fail("用能单元不存在");
				}
				if (day == null) {
					return StubServer.fail("日期格式有误");
				}
				if (!isNumber(r.p("outPut"))) {
					return StubServer.fail("产量数量输入格式有误");
				}
				List<String> types = types(r.p("eneTypes").isEmpty() ? State.str(ecc.get("eneType")) : r.p("eneTypes"));
				for (String t : types) {
					String[] f = field(r.state, t).split(",");
					if (!isNumber(r.p(f[0]))) {
						return StubServer.fail(f[1] + "数据格式输入有误");
					}
				}
				for (Iterator<Map<String, Object>> it = r.state.table("eccData").iterator(); it.hasNext();) {
					Map<String, Object> row = it.next();
					if (State.same(row.get("eccId"), ecc.get("id")) && State.same(row.get("dataDate"), day.toString())) {
						it.remove();
					}
				}
				for (String t : types) {
					r.state.insert("eccData", State.row("id", r.state.nextId("eccData", "id"), "eccId", ecc.get("id"),
							"entId", ecc.get("entId"), "dataDate", day.toString(), "cycle", r.p("cycle"), "eneType", t,
							"energy", r.p(field(r.state, t).split(",")[0]), "outPut", r.p("outPut")));
				}
				return StubServer.ok("保存成功");
			}
		});
	}

	// ---------- 计算 ----------

	/** 请求的 eccId 且属于请求的企业（entId）的用能单元，没有则 null。 */
	static Map<String, Object> ecc(Req r) {
		Map<String, Object> ecc = r.state.find("eccs", "id", r.p("eccId"));
		return ecc != null && State.same(ecc.get("entId"), r.p("entId")) ? ecc : null;
	}

	/** 表计类型的能耗参数：单位与该能源单位相同的第一个参数（没有则第一个参数）。 */
	static String energyParam(State st, Map<String, Object> meter) {
		Map<String, Object> et = st.find("energyTypes", "eneType", meter.get("eneType"));
		String[] ids = State.str(meter.get("paramId")).split(",");
		for (String id : ids) {
			Map<String, Object> p = st.find("devParams", "paramId", id.trim());
			if (p != null && et != null && State.same(p.get("paramUnit"), et.get("unitName"))) {
				return id.trim();
			}
		}
		return ids[0].trim();
	}

	/** 设备集合在 [from, to] 内某能源的逐日用量：相邻两次读数之差 × devXs，记在后一次读数的日期。 */
	static Map<LocalDate, Double> readingUse(State st, List<String> devIds, String type, LocalDate from, LocalDate to) {
		Map<LocalDate, Double> out = new HashMap<LocalDate, Double>();
		for (String devId : devIds) {
			Map<String, Object> dev = st.find("devices", "id", devId);
			Map<String, Object> meter = dev == null ? null : st.find("meters", "meterId", dev.get("meterId"));
			if (meter == null || !State.same(meter.get("eneType"), type)) {
				continue;
			}
			String param = energyParam(st, meter);
			List<Map<String, Object>> rs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> rd : st.findAll("readings", "devId", devId)) {
				if (State.same(rd.get("devParamId"), param)) {
					rs.add(rd);
				}
			}
			Collections.sort(rs, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return State.str(a.get("receiveTime")).compareTo(State.str(b.get("receiveTime")));
				}
			});
			double xs = parse(dev.get("devXs"));
			for (int i = 1; i < rs.size(); i++) {
				LocalDate d = date(State.str(rs.get(i).get("dataDate")));
				if (d != null && !d.isBefore(from) && !d.isAfter(to)) {
					double rise = (parse(rs.get(i).get("origData")) - parse(rs.get(i - 1).get("origData"))) * xs;
					out.put(d, (out.containsKey(d) ? out.get(d) : 0) + rise);
				}
			}
		}
		return out;
	}

	/** 用能单元逐日用量：录入值优先，否则取读数；"6" 为各能源折标后之和（tce）。 */
	static Map<LocalDate, Double> eccUse(State st, Map<String, Object> ecc, String type, LocalDate from, LocalDate to) {
		if ("6".equals(type)) {
			Map<LocalDate, Double> out = new HashMap<LocalDate, Double>();
			for (String t : types(State.str(ecc.get("eneType")))) {
				if (!"6".equals(t)) {
					for (Map.Entry<LocalDate, Double> e : eccUse(st, ecc, t, from, to).entrySet()) {
						double v = e.getValue() * coef(t) / 1000;
						out.put(e.getKey(), (out.containsKey(e.getKey()) ? out.get(e.getKey()) : 0) + v);
					}
				}
			}
			return out;
		}
		Map<LocalDate, Double> out = readingUse(st, devIds(ecc), type, from, to);
		for (Map<String, Object> row : st.findAll("eccData", "eccId", ecc.get("id"))) {
			LocalDate d = date(State.str(row.get("dataDate")));
			if (d != null && !d.isBefore(from) && !d.isAfter(to) && State.same(row.get("eneType"), type)) {
				out.put(d, parse(row.get("energy")));
			}
		}
		return out;
	}

	/** 用能单元录入的逐日产量。 */
	static Map<LocalDate, Double> outputs(State st, Map<String, Object> ecc, LocalDate from, LocalDate to) {
		Map<LocalDate, Double> out = new HashMap<LocalDate, Double>();
		for (Map<String, Object> row : st.findAll("eccData", "eccId", ecc.get("id"))) {
			LocalDate d = date(State.str(row.get("dataDate")));
			if (d != null && !d.isBefore(from) && !d.isAfter(to)) {
				out.put(d, parse(row.get("outPut")));
			}
		}
		return out;
	}

	/** 企业某能源的逐日用量：该能源表计类型下的顶级设备。 */
	static Map<LocalDate, Double> entUse(State st, String entId, String type, LocalDate from, LocalDate to) {
		List<String> roots = new ArrayList<String>();
		for (Map<String, Object> meter : st.findAll("meters", "entId", entId)) {
			for (Map<String, Object> dev : st.findAll("devices", "meterId", meter.get("meterId"))) {
				if (State.same(dev.get("parentId"), 0)) {
					roots.add(State.str(dev.get("id")));
				}
			}
		}
		return readingUse(st, roots, type, from, to);
	}

	/** 逐日值按周期汇总：1 日（yyyy-MM-dd）、2 周（周一的日期）、3 月（yyyy-MM）。 */
	static TreeMap<String, Double> buckets(Map<LocalDate, Double> daily, String cycle) {
		TreeMap<String, Double> out = new TreeMap<String, Double>();
		for (Map.Entry<LocalDate, Double> e : daily.entrySet()) {
			String k = "2".equals(cycle) ? e.getKey().with(DayOfWeek.MONDAY).toString()
					: "3".equals(cycle) ? e.getKey().toString().substring(0, 7) : e.getKey().toString();
			out.put(k, (out.containsKey(k) ? out.get(k) : 0) + e.getValue());
		}
		return out;
	}

	/** 录入页与历史数据的 field："ene_<类型>,名称,单位"。 */
	static String field(State st, String type) {
		if ("6".equals(type)) {
			return "ene_6,综合,tce";
		}
		Map<String, Object> et = st.find("energyTypes", "eneType", type);
		return "ene_" + type + "," + (et == null ? type : State.str(et.get("eneTypeName"))) + ","
				+ (et == null ? "" : State.str(et.get("unitName")));
	}

	static void putStats(Map<String, Object> m, java.util.Collection<Double> values) {
		double max = values.isEmpty() ? 0 : Collections.max(values), min = values.isEmpty() ? 0 : Collections.min(values);
		m.put("avg", round(values.isEmpty() ? 0 : sum(values) / values.size()));
		m.put("max", round(max));
		m.put("min", round(min));
	}

	static List<String> devIds(Map<String, Object> ecc) {
		return types(State.str(ecc.get("devIds")));
	}

	/** 逗号列表（去空白、去空项）。 */
	static List<String> types(String list) {
		List<String> out = new ArrayList<String>();
		for (String s : list.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	static double coef(String type) {
		return KGCE.containsKey(type) ? KGCE.get(type) : 0;
	}

	static LocalDate date(String s) {
		try {
			return LocalDate.parse(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	static double parse(Object o) {
		try {
			return Double.parseDouble(State.str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean isNumber(String s) {
		return s.matches("\\d+(\\.\\d+)?");
	}

	static double sum(java.util.Collection<Double> values) {
		double s = 0;
		for (double v : values) {
			s += v;
		}
		return s;
	}

	/** 四位小数（吨标准煤的量很小）。 */
	static double round(double v) {
		return BigDecimal.valueOf(v).setScale(4, RoundingMode.HALF_UP).doubleValue();
	}

	/** 至多两位小数，去掉末尾的 0。 */
	static String fmt(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static String fmt2(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
