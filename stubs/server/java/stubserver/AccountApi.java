package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** 账号：登录、注册、短信验证码、用户信息（appDMFLoginAction/*）。 */
public class AccountApi {

	private static final String L = "appDMFLoginAction/";
	private static final Random RANDOM = new Random();

	static void register(StubServer s) {
		s.route(L + "login.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> user = r.state.find("users", "userCode", r.p("userCode"));
				if (user == null) {
					return StubServer.fail("用户不存在");
				}
				if (!State.str(user.get("password")).equals(r.p("password"))) {
					return StubServer.fail("用户名或密码错误");
				}
				Map<String, Object> m = StubServer.ok("登录成功");
				m.put("info", loginInfo(r.state, user));
				m.put("eneType", r.state.table("energyTypes"));
				m.put("ytxsType", r.state.table("ytxsType"));
				return m;
			}
		});

		// 注册（或换绑手机）前发验证码：已注册的号码不发
		s.route(L + "sendCaptcha.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				String phone = r.p("phone");
				if (!phone.matches("1\\d{10}")) {
					return StubServer.fail("手机号码格式不正确");
				}
				if (r.state.find("users", "userCode", phone) != null) {
					return StubServer.fail("该手机号已注册");
				}
				sendCode(r.state, phone);
				return StubServer.ok("验证码已发送");
			}
		});

		// 找回密码 / 注销 / 改密码时发验证码：只发给已注册的号码
		s.route(L + "sendCaptchaForgetpwd.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				String phone = r.p("phone");
				if (r.state.find("users", "userCode", phone) == null) {
					return StubServer.fail("该手机号未注册");
				}
				sendCode(r.state, phone);
				return StubServer.ok("验证码已发送");
			}
		});

		s.route(L + "validateCaptcha.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				if (!codeOk(r.state, r.p("phone"), r.p("sRand"))) {
					return StubServer.fail("验证码错误");
				}
				if (r.state.find("verifiedPhones", "phone", r.p("phone")) == null) {
					r.state.insert("verifiedPhones", State.row("phone", r.p("phone")));
				}
				return StubServer.ok("验证成功");
			}
		});

		// 注册：号码须刚通过验证码校验；企业名已有则加入该企业，否则新建企业（注册人为其管理员）
		s.route(L + "register.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				State st = r.state;
				String phone = r.p("userCode");
				String entName = r.text("userEnterprise").trim();
				Map<String, Object> industry = st.find("industries", "industryCode", r.p("industryCode"));
				if (!phone.matches("1\\d{10}")) {
					return StubServer.fail("手机号码格式不正确");
				}
				if (st.find("users", "userCode", phone) != null) {
					return StubServer.fail("该手机号已注册");
				}
				if (st.find("verifiedPhones", "phone", phone) == null) {
					return StubServer.fail("请先验证手机号");
				}
				if (r.text("userName").trim().isEmpty() || r.p("password").isEmpty() || entName.isEmpty()) {
					return StubServer.fail("注册信息不完整");
				}
				if (industry == null) {
					return StubServer.fail("行业不存在");
				}
				long userId = st.nextId("users", "userId");
				Object orgRelationId = userId;
				Object roleId = "";
				Map<String, Object> ent = st.find("enterprises", "entName", entName);
				if (ent == null) {
					ent = st.insert("enterprises", State.row("entId", st.nextId("enterprises", "entId"), "entName", entName,
							"industryCode", industry.get("industryCode"), "province", r.text("userProvince"),
							"city", r.text("userCity"), "area", r.text("userArea"), "address", r.text("userAddress")));
					roleId = st.insert("roles", State.row("id", st.nextId("roles", "id"), "roleName", "管理员",
							"entId", ent.get("entId"))).get("id");
					for (Map<String, Object> p : st.table("permissions")) {
						st.insert("rolePermissions", State.row("roleId", roleId, "permissionCode", p.get("permissionCode")));
					}
				} else {
					for (Map<String, Object> u : st.findAll("users", "entId", ent.get("entId"))) {
						if (State.same(u.get("userId"), u.get("orgRelationId"))) {
							orgRelationId = u.get("orgRelationId");
						}
					}
				}
				st.insert("users", State.row("userId", userId, "userCode", phone, "password", r.p("password"),
						"userName", r.text("userName").trim(), "entId", ent.get("entId"), "orgRelationId", orgRelationId,
						"roleId", roleId, "province", r.text("userProvince"), "provinceCode", r.p("userProvinceCode"),
						"city", r.text("userCity"), "cityCode", r.p("userCityCode"), "area", r.text("userArea"),
						"areaCode", r.p("userAreaCode"), "address", r.text("userAddress")));
				st.table("verifiedPhones").remove(st.find("verifiedPhones", "phone", phone));
				return StubServer.ok("注册成功");
			}
		});

		// 找回密码：号码须刚通过验证码校验
		s.route(L + "forgetPassword.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				State st = r.state;
				Map<String, Object> user = st.find("users", "userCode", r.p("userCode"));
				if (user == null) {
					return StubServer.fail("该手机号未注册");
				}
				if (st.find("verifiedPhones", "phone", r.p("userCode")) == null) {
					return StubServer.fail("请先验证手机号");
				}
				if (r.p("newPassword").isEmpty()) {
					return StubServer.fail("新密码不能为空");
				}
				user.put("password", r.p("newPassword"));
				st.table("verifiedPhones").remove(st.find("verifiedPhones", "phone", r.p("userCode")));
				return StubServer.ok("密码修改成功，请重新登录");
			}
		});

		// 行业：industryType（"0" 工业 / "1" 非工业）的两级行业；industryName 非空时为名称包含它的行业
		s.route(L + "queryIndustryInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				String name = r.text("industryName").trim();
				List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> ind : r.state.table("industries")) {
					if ((r.p("industryType").isEmpty() || State.same(ind.get("industryType"), r.p("industryType")))
							&& State.str(ind.get("industryName")).contains(name)) {
						info.add(State.pick(ind, "industryCode", "industryName", "parentIndustryCode"));
					}
				}
				return StubServer.ok("查询成功", "info", info);
			}
		});

		// 按名称找企业（名称包含 entName；industryCode 非空时只找该行业的），附一、二级行业名
		s.route(L + "queryEntByName.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				String name = r.text("entName").trim();
				List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> ent : r.state.table("enterprises")) {
					if (State.str(ent.get("entName")).contains(name)
							&& (r.p("industryCode").isEmpty() || State.same(ent.get("industryCode"), r.p("industryCode")))) {
						Map<String, Object> row = State.pick(ent, "entName");
						row.put("entId", State.str(ent.get("entId")));
						Map<String, Object> ind = r.state.find("industries", "industryCode", ent.get("industryCode"));
						Map<String, Object> parent = ind == null ? null
								: r.state.find("industries", "industryCode", ind.get("parentIndustryCode"));
						Map<String, Object> first = parent != null ? parent : ind;
						row.put("firstIndustryName", first == null ? "" : State.str(first.get("industryName")));
						row.put("secondIndustryName", parent == null || ind == null ? "" : State.str(ind.get("industryName")));
						info.add(row);
					}
				}
				return StubServer.ok("查询成功", "info", info);
			}
		});

		// 比电费：带来的总电量 / 总电费记为该企业最新的数字；平均电费 = 电费 / 电量，
		// 与同行业（同 industryCode）各企业最新平均电费的均值、最小值比较
		s.route("appElectrfeesAction/queryThanElectricity.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				State st = r.state;
				Map<String, Object> ent = st.find("enterprises", "entId", r.p("enterpriseId"));
				if (ent == null) {
					return StubServer.fail("企业不存在");
				}
				if (!r.p("enterprisePower").isEmpty() || !r.p("enterpriseElectr").isEmpty()) {
					double power;
					double fee;
					try {
						power = Double.parseDouble(r.p("enterprisePower"));
						fee = Double.parseDouble(r.p("enterpriseElectr"));
					} catch (NumberFormatException e) {
						return StubServer.fail("数据输入有误");
					}
					if (power <= 0 || fee < 0) {
						return StubServer.fail("数据输入有误");
					}
					Map<String, Object> old = st.find("electrFees", "entId", ent.get("entId"));
					if (old != null) {
						st.table("electrFees").remove(old);
					}
					st.insert("electrFees", State.row("entId", ent.get("entId"), "enterprisePower", r.p("enterprisePower"),
							"enterpriseElectr", r.p("enterpriseElectr")));
				}
				double own = avgBill(st.find("electrFees", "entId", ent.get("entId")));
				double sum = 0;
				double min = 0;
				int n = 0;
				for (Map<String, Object> other : st.findAll("enterprises", "industryCode", ent.get("industryCode"))) {
					Map<String, Object> fees = st.find("electrFees", "entId", other.get("entId"));
					if (fees != null) {
						double bill = avgBill(fees);
						sum += bill;
						min = n == 0 ? bill : Math.min(min, bill);
						n++;
					}
				}
				double industryAvg = n == 0 ? 0 : sum / n;
				Map<String, Object> ind = st.find("industries", "industryCode", ent.get("industryCode"));
				Map<String, Object> row = State.row("entName", ent.get("entName"),
						"industryName", ind == null ? "" : ind.get("industryName"),
						"enterpriseAvgBill", round(own), "industryAvgBill", round(industryAvg),
						"industryMinAvgBill", round(min),
						"thanTheSameIndustry", industryAvg == 0 || own == 0 ? 0.0 : round((own - industryAvg) / industryAvg));
				List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
				info.add(row);
				return StubServer.ok("查询成功", "info", info);
			}
		});
	}

	/** 一条电量电费记录的平均电费（元/kWh），没有记录为 0。 */
	static double avgBill(Map<String, Object> fees) {
		if (fees == null) {
			return 0;
		}
		return Double.parseDouble(State.str(fees.get("enterpriseElectr")))
				/ Double.parseDouble(State.str(fees.get("enterprisePower")));
	}

	static double round(double d) {
		return Math.round(d * 10000) / 10000.0;
	}

	/** 生成 6 位验证码，记在 State.codes，打印到标准输出代替短信。 */
	static String sendCode(State st, String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		st.codes.put(phone, code);
		// No text message is sent from here; the code is only stored in State.codes and printed.
		// To pass validateCaptcha, and through it register or forgetPassword, someone has to read
		// the code from the server's console.
		System.out.println("[stub] SMS to " + phone + ": " + code);
		return code;
	}

	/** 该手机号最近一次的验证码是否为 code。 */
	public static boolean codeOk(State st, String phone, String code) {
		String c = st.codes.get(phone);
		return c != null && !code.isEmpty() && c.equals(code);
	}

	/** 登录应答的 info：LoginActivity 读的 16 个字段，企业名与行业取自企业表和行业表。 */
	public static Map<String, Object> loginInfo(State st, Map<String, Object> user) {
		Map<String, Object> ent = st.find("enterprises", "entId", user.get("entId"));
		String industryCode = ent == null ? "" : State.str(ent.get("industryCode"));
		Map<String, Object> ind = st.find("industries", "industryCode", industryCode);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userId", State.str(user.get("userId")));
		m.put("userCode", State.str(user.get("userCode")));
		m.put("userName", State.str(user.get("userName")));
		m.put("entId", State.str(user.get("entId")));
		m.put("entName", ent == null ? "" : State.str(ent.get("entName")));
		m.put("orgRelationId", State.str(user.get("orgRelationId")));
		m.put("roleId", State.str(user.get("roleId")));
		m.put("industryCode", industryCode);
		m.put("industryName", ind == null ? "" : State.str(ind.get("industryName")));
		m.put("province", State.str(user.get("province")));
		m.put("provinceCode", State.str(user.get("provinceCode")));
		m.put("city", State.str(user.get("city")));
		m.put("cityCode", State.str(user.get("cityCode")));
		m.put("area", State.str(user.get("area")));
		m.put("areaCode", State.str(user.get("areaCode")));
		m.put("address", State.str(user.get("address")));
		return m;
	}
}
