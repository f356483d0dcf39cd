package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 企业的表计类型、设备（树）与用能单元的查询与维护（appEntCenterAction/*）。 */
public class ManageApi {

	private static final String E = "appEntCenterAction/";

	static void register(StubServer s) {
		// 调用者企业（entId）的表计类型，devNum = 该类型下设备数（各级）
		s.route(E + "queryMeterInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> meter : r.state.findAll("meters", "entId", r.p("entId"))) {
					Map<String, Object> m = State.pick(meter, "meterId", "meterName", "eneType", "paramId", "rateValue");
					m.put("devNum", String.valueOf(r.state.findAll("devices", "meterId", meter.get("meterId")).size()));
					info.add(m);
				}
				Map<String, Object> m = StubServer.ok("查询成功");
				m.put("info", info);
				return m;
			}
		});

		// 一个表计类型的设备：按 devId，或按名称搜索（各级），或某个上级（parentId）下的一层；附该类型的参数
		s.route(E + "queryDevInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				State st = r.state;
				String devName = r.text("devName");
				List<Map<String, Object>> devInfo = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> dev : st.findAll("devices", "meterId", r.p("meterId"))) {
					boolean match;
					if (r.p("devId").length() > 0) {
						match = State.same(dev.get("id"), r.p("devId"));
					} else if (devName.length() > 0) {
						match = State.str(dev.get("devName")).contains(devName);
					} else {
						match = r.p("parentId").length() == 0 || State.same(dev.get("parentId"), r.p("parentId"));
					}
					if (match) {
						devInfo.add(devRow(st, dev));
					}
				}
				Map<String, Object> info = new java.util.LinkedHashMap<String, Object>();
				info.put("devInfo", devInfo);
				info.put("devParamInfo", params(st, st.find("meters", "meterId", r.p("meterId"))));
				Map<String, Object> m = StubServer.ok("查询成功");
				m.put("info", info);
				return m;
			}
		});

		// 调用者企业的用能单元
		s.route(E + "queryEccInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> ecc : r.state.findAll("eccs", "entId", r.p("entId"))) {
					rows.add(State.pick(ecc, "id", "eccName", "cycle", "eneType", "eneTypeName", "productUnit", "remark",
							"formatFormName"));
				}
				Map<String, Object> m = StubServer.ok("查询成功");
				m.put("rows", rows);
				m.put("total", rows.size());
				return m;
			}
		});
	}

	/** 设备的应答行：上级名称、子设备数、最近抄表日期（yyyyMMdd）。 */
	static Map<String, Object> devRow(State st, Map<String, Object> dev) {
		Map<String, Object> m = State.pick(dev, "id", "meterId", "devName", "parentId", "devXs", "remark");
		Map<String, Object> meter = st.find("meters", "meterId", dev.get("meterId"));
		m.put("eneType", meter == null ? "" : meter.get("eneType"));
		Map<String, Object> parent = st.find("devices", "id", dev.get("parentId"));
		m.put("parentName", parent == null ? "" : parent.get("devName"));
		m.put("devNum", String.valueOf(st.findAll("devices", "parentId", dev.get("id")).size()));
		String last = "";
		for (Map<String, Object> rd : st.findAll("readings", "devId", dev.get("id"))) {
			String d = State.str(rd.get("dataDate"));
			if (d.compareTo(last) > 0) {
				last = d;
			}
		}
		m.put("insertDataTime", last.replace("-", ""));
		return m;
	}

	/** 表计类型的参数（paramId 逗号列表）。 */
	static List<Map<String, Object>> params(State st, Map<String, Object> meter) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (meter != null) {
			for (String id : State.str(meter.get("paramId")).split(",")) {
				Map<String, Object> p = st.find("devParams", "paramId", id.trim());
				if (p != null) {
					out.add(State.pick(p, "paramId", "eneType", "paramName", "paramUnit"));
				}
			}
		}
		return out;
	}
}
