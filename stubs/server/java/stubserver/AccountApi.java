package stubserver;

import java.util.LinkedHashMap;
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
				return StubServer.ok("验证成功");
			}
		});
	}

	/** 生成 6 位验证码，记在 State.codes，打印到标准输出代替短信。 */
	static String sendCode(State st, String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		st.codes.put(phone, code);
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
