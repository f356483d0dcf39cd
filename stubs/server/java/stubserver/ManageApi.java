/*
 * Registers handlers for the appEntCenterAction routes on a StubServer. The handlers read and
 * change in-memory tables held in the request's State: meters, devices, eccs, devParams,
 * energyTypes, users, roles, eccData and readings. Most lookups are limited to the caller's entId
 * or orgRelationId taken from the request parameters. The write handlers check their input first
 * and change tables only after every check passes. For example, updateEccInfo has fillEcc fill a
 * copy and merges it back only when fillEcc returns no error. Devices form a tree through
 * parentId. The subtree helper collects a device and all of its descendants. It is used both for
 * cascading deletes and for refusing a parent that lies under the device being moved.
 */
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
				return StubServer.ok("查询成功", "info", info);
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
				return StubServer.ok("查询成功", "info", info);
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

		// 某能源类型可监测的指标
		s.route(E + "queryEneParam.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : r.state.findAll("devParams", "eneType", r.p("eneType"))) {
					info.add(State.pick(p, "paramId", "eneType", "paramName", "paramUnit"));
				}
				return StubServer.ok("查询成功", "info", info);
			}
		});

		// 新增表计类型：企业里每种能源一个；指标须属于该能源，至少一个
		s.route(E + "saveMeterInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				State st = r.state;
				if (st.find("energyTypes", "eneType", r.p("eneType")) == null) {
					return StubServer.fail("能源类型不存在");
				}
				for (Map<String, Object> meter : st.findAll("meters", "entId", r.p("entId"))) {
					if (State.same(meter.get("eneType"), r.p("eneType"))) {
						return StubServer.fail("该能源类型的表计已存在");
					}
				}
				String paramId = paramIds(st, r.p("eneType"), r.p("paramId"));
				if (paramId.isEmpty()) {
					return StubServer.fail("请选择监测指标");
				}
				Map<String, Object> meter = st.insert("meters", State.row("meterId", st.nextId("meters", "meterId"),
						"entId", num(r.p("entId")), "meterName", r.text("meterName"), "eneType", r.p("eneType"),
						"paramId", paramId, "rateValue", r.p("rateValue")));
				return StubServer.ok("添加成功", "info", State.pick(meter, "meterId", "meterName", "eneType", "paramId", "rateValue"));
			}
		});

		// 修改表计类型的费率与指标
		s.route(E + "updateMeterInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> meter = meterOf(r, r.p("meterId"));
				if (meter == null) {
					return StubServer.fail("表计类型不存在");
				}
				String paramId = paramIds(r.state, State.str(meter.get("eneType")), r.p("paramId"));
				if (paramId.isEmpty()) {
					return StubServer.fail("请选择监测指标");
				}
				meter.put("paramId", paramId);
				meter.put("rateValue", r.p("rateValue"));
				return StubServer.ok("修改成功");
			}
		});

		// 删除表计类型，连同它的设备
		s.route(E + "deleteMeterInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> meter = meterOf(r, r.p("meterId"));
				if (meter == null) {
					return StubServer.fail("表计类型不存在");
				}
				r.state.table("devices").removeAll(r.state.findAll("devices", "meterId", meter.get("meterId")));
				r.state.table("meters").remove(meter);
				return StubServer.ok("删除成功");
			}
		});

		// 新增设备：名称不能为空；上级（pDevId，"0" 为顶级）须是同一类型的设备
		s.route(E + "saveDevInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				State st = r.state;
				Map<String, Object> meter = meterOf(r, r.p("meterId"));
				String name = r.text("devName").trim();
				if (meter == null) {
					return StubServer.fail("表计类型不存在");
				}
				if (name.isEmpty()) {
					return StubServer.fail("设备名称不能为空");
				}
				Object parentId = parentOf(st, meter.get("meterId"), r.p("pDevId"), null);
				if (parentId == null) {
					return StubServer.fail("上级表不存在");
				}
				Map<String, Object> dev = st.insert("devices", State.row("id", st.nextId("devices", "id"),
						"meterId", meter.get("meterId"), "devName", name, "parentId", parentId,
						"devXs", r.p("devXs").isEmpty() ? "1" : r.p("devXs"), "remark", r.p("remark")));
				return StubServer.ok("添加成功", "info", devRow(st, dev));
			}
		});

		// 修改设备名称、倍率、上级（上级不能是它自己或它的下级）
		s.route(E + "updateDevInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				State st = r.state;
				Map<String, Object> dev = st.find("devices", "id", r.p("devId"));
				if (dev == null || meterOf(r, dev.get("meterId")) == null) {
					return StubServer.fail("设备不存在");
				}
				String name = r.text("devName").trim();
				if (name.isEmpty()) {
					return StubServer.fail("设备名称不能为空");
				}
				Object parentId = parentOf(st, dev.get("meterId"), r.p("pDevId"), dev);
				if (parentId == null) {
					return StubServer.fail("上级表不能是它自己或它的下级");
				}
				dev.put("devName", name);
				dev.put("parentId", parentId);
				if (!r.p("devXs").isEmpty()) {
					dev.put("devXs", r.p("devXs"));
				}
				if (r.has("remark")) {
					dev.put("remark", r.p("remark"));
				}
				return StubServer.ok("修改成功");
			}
		});

		// 删除设备（devId 一个或 "3,7"），各连同它的全部下级
		s.route(E + "deleteDevInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				State st = r.state;
				List<Map<String, Object>> gone = new ArrayList<Map<String, Object>>();
				for (String id : r.p("devId").split(",")) {
					Map<String, Object> dev = st.find("devices", "id", id.trim());
					if (dev == null || meterOf(r, dev.get("meterId")) == null) {
						return StubServer.fail("设备不存在");
					}
					subtree(st, dev, gone);
				}
				st.table("devices").removeAll(gone);
				return StubServer.ok("删除成功", "total", gone.size());
			}
		});

		// 新增用能单元：名称（企业内不重复）、负责人、设备（须属于本企业）；能源类型由设备得出
		s.route(E + "saveEccInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> ecc = State.row("id", r.state.nextId("eccs", "id"), "entId", num(r.p("entId")));
				String error = fillEcc(r, ecc);
				if (error != null) {
					return StubServer.fail(error);
				}
				r.state.insert("eccs", ecc);
				return StubServer.ok("添加成功");
			}
		});

		// 一个用能单元的详情与它的设备
		s.route(E + "queryEccInfoById.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> ecc = eccOf(r);
				if (ecc == null) {
					return StubServer.fail("用能单元不存在");
				}
				Map<String, Object> info = State.pick(ecc, "id", "eccName", "cycle", "eneType", "eneTypeName", "productName",
						"productUnit", "remark", "person", "eccArea", "formatFormName", "formatFormId");
				List<Map<String, Object>> devInfo = new ArrayList<Map<String, Object>>();
				for (String id : State.str(ecc.get("devIds")).split(",")) {
					Map<String, Object> dev = r.state.find("devices", "id", id.trim());
					if (dev != null) {
						devInfo.add(devRow(r.state, dev));
					}
				}
				info.put("devInfo", devInfo);
				return StubServer.ok("查询成功", "info", info);
			}
		});

		s.route(E + "updateEccInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> ecc = eccOf(r);
				if (ecc == null) {
					return StubServer.fail("用能单元不存在");
				}
				Map<String, Object> copy = new java.util.LinkedHashMap<String, Object>(ecc);
				String error = fillEcc(r, copy);
				if (error != null) {
					return StubServer.fail(error);
				}
				ecc.putAll(copy);
				return StubServer.ok("修改成功");
			}
		});

		// 删除用能单元，连同为它录入的数据
		s.route(E + "deleteEccInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> ecc = eccOf(r);
				if (ecc == null) {
					return StubServer.fail("用能单元不存在");
				}
				r.state.table("eccData").removeAll(r.state.findAll("eccData", "eccId", ecc.get("id")));
				r.state.table("eccs").remove(ecc);
				return StubServer.ok("删除成功");
			}
		});

		// 联系人：与调用者同一 orgRelationId 的用户
		s.route(E + "queryLinkmanInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> u : r.state.findAll("users", "orgRelationId", r.p("orgRelationId"))) {
					info.add(contact(r.state, u));
				}
				return StubServer.ok("查询成功", "info", info);
			}
		});

		// 新增联系人：userCode 是新成员的手机号（请求也按它签名），成为调用者企业的用户，
		// 角色须是本企业的；初始密码为手机号后六位
		s.route(E + "saveLinkmanInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				State st = r.state;
				String phone = r.p("userCode");
				String name = r.p("userName").trim();
				Map<String, Object> org = st.find("users", "userId", r.p("orgRelationId"));
				Map<String, Object> role = st.find("roles", "id", r.p("roleId"));
				if (org == null || !State.same(org.get("userId"), org.get("orgRelationId"))) {
					return StubServer.fail("企业不存在");
				}
				if (name.isEmpty() || !phone.matches("1\\d{10}")) {
					return StubServer.fail("请填写姓名和正确的手机号码");
				}
				if (st.find("users", "userCode", phone) != null) {
					return StubServer.fail("该手机号已注册");
				}
				if (role == null || !State.same(role.get("entId"), org.get("entId"))) {
					return StubServer.fail("角色不存在");
				}
				Map<String, Object> user = State.pick(org, "entId", "orgRelationId", "province", "provinceCode", "city",
						"cityCode", "area", "areaCode", "address");
				user.put("userId", st.nextId("users", "userId"));
				user.put("userCode", phone);
				user.put("password", phone.substring(5));
				user.put("userName", name);
				user.put("roleId", role.get("id"));
				st.insert("users", user);
				return StubServer.ok("添加成功", "info", contact(st, user));
			}
		});

		// 删除联系人（userId）：调用者（按签名的 userCode）须是企业管理员或该联系人本人；管理员账号不能删
		s.route(E + "deleteLinkmanInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				State st = r.state;
				Map<String, Object> caller = st.find("users", "userCode", r.p("userCode"));
				Map<String, Object> user = st.find("users", "userId", r.p("userId"));
				if (user == null || !State.same(user.get("orgRelationId"), r.p("orgRelationId"))) {
					return StubServer.fail("联系人不存在");
				}
				if (caller == null || !State.same(caller.get("orgRelationId"), r.p("orgRelationId"))
						|| !(State.same(caller.get("userId"), caller.get("orgRelationId")) || caller == user)) {
					return StubServer.fail("没有权限删除该联系人");
				}
				if (State.same(user.get("userId"), user.get("orgRelationId"))) {
					return StubServer.fail("不能删除企业管理员");
				}
				st.table("users").remove(user);
				return StubServer.ok("删除成功");
			}
		});
	}

	/** 调用者企业（entId）的表计类型，没有则 null。 */
	static Map<String, Object> meterOf(Req r, Object meterId) {
		Map<String, Object> meter = r.state.find("meters", "meterId", meterId);
		return meter != null && State.same(meter.get("entId"), r.p("entId")) ? meter : null;
	}

	/** 调用者企业的用能单元（eccId），没有则 null。 */
	static Map<String, Object> eccOf(Req r) {
		Map<String, Object> ecc = r.state.find("eccs", "id", r.p("eccId"));
		return ecc != null && State.same(ecc.get("entId"), r.p("entId")) ? ecc : null;
	}

	/** 选中的指标里属于该能源的（逗号列表，按提交顺序）。 */
	static String paramIds(State st, String eneType, String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			Map<String, Object> p = st.find("devParams", "paramId", id.trim());
			if (p != null && State.same(p.get("eneType"), eneType)) {
				sb.append(sb.length() > 0 ? "," : "").append(id.trim());
			}
		}
		return sb.toString();
	}

	/** 上级设备 id（"" 或 "0" 为顶级 0）；须是同类型的设备，且不在 self 的子树里；不合格为 null。 */
	static Object parentOf(State st, Object meterId, String pDevId, Map<String, Object> self) {
		if (pDevId.isEmpty() || "0".equals(pDevId)) {
			return 0L;
		}
		Map<String, Object> parent = st.find("devices", "id", pDevId);
		if (parent == null || !State.same(parent.get("meterId"), meterId)) {
			return null;
		}
		if (self != null) {
			List<Map<String, Object>> below = new ArrayList<Map<String, Object>>();
			subtree(st, self, below);
			if (below.contains(parent)) {
				return null;
			}
		}
		return parent.get("id");
	}

	/** dev 与它的各级下级。 */
	static void subtree(State st, Map<String, Object> dev, List<Map<String, Object>> into) {
		if (into.contains(dev)) {
			return;
		}
		into.add(dev);
		for (Map<String, Object> child : st.findAll("devices", "parentId", dev.get("id"))) {
			subtree(st, child, into);
		}
	}

	/** 按请求填写用能单元；不合格时返回提示，不改 ecc。 */
	static String fillEcc(Req r, Map<String, Object> ecc) {
		State st = r.state;
		String name = r.text("eccName").trim();
		if (name.isEmpty() || r.text("person").trim().isEmpty()) {
			return "请填写用能单元名称和负责人";
		}
		for (Map<String, Object> other : st.findAll("eccs", "entId", r.p("entId"))) {
			if (other != ecc && !State.same(other.get("id"), ecc.get("id")) && name.equals(other.get("eccName"))) {
				return "用能单元名称已存在";
			}
		}
		List<String> devIds = new ArrayList<String>();
		java.util.TreeSet<String> types = new java.util.TreeSet<String>();
		for (String id : r.p("devIds").split(",")) {
			Map<String, Object> dev = st.find("devices", "id", id.trim());
			if (dev == null || meterOf(r, dev.get("meterId")) == null) {
				return "请选择本企业的设备";
			}
			if (!devIds.contains(id.trim())) {
				devIds.add(id.trim());
			}
			types.add(State.str(st.find("meters", "meterId", dev.get("meterId")).get("eneType")));
		}
		StringBuilder typeNames = new StringBuilder();
		for (String t : types) {
			Map<String, Object> et = st.find("energyTypes", "eneType", t);
			typeNames.append(typeNames.length() > 0 ? "," : "").append(et == null ? t : et.get("eneTypeName"));
		}
		String cycle = r.p("cycle");
		ecc.put("eccName", name);
		ecc.put("cycle", cycle.isEmpty() || "0".equals(cycle) ? "1" : cycle);
		ecc.put("eneType", String.join(",", types));
		ecc.put("eneTypeName", typeNames.toString());
		ecc.put("devIds", String.join(",", devIds));
		for (String key : new String[] { "productName", "productUnit", "remark" }) {
			if (r.has(key)) {
				ecc.put(key, r.text(key));
			} else if (!ecc.containsKey(key)) {
				ecc.put(key, "");
			}
		}
		ecc.put("person", r.text("person").trim());
		ecc.put("eccArea", r.p("eccArea"));
		ecc.put("formatFormName", r.p("formatFormName"));
		ecc.put("formatFormId", r.p("formatFormId"));
		return null;
	}

	/** 联系人的应答行。 */
	static Map<String, Object> contact(State st, Map<String, Object> user) {
		Map<String, Object> role = st.find("roles", "id", user.get("roleId"));
		Map<String, Object> m = new java.util.LinkedHashMap<String, Object>();
		m.put("id", State.str(user.get("userId")));
		m.put("userName", user.get("userName"));
		m.put("roleName", role == null ? "" : role.get("roleName"));
		m.put("userCode", user.get("userCode"));
		return m;
	}

	/** 数字样的参数存为 Long（与 seed.json 一致），否则原样。 */
	static Object num(String v) {
		try {
			return Long.valueOf(v.trim());
		} catch (NumberFormatException e) {
			return v;
		}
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
