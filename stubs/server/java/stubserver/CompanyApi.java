package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 企业中心：角色、权限、联系人、群组、帮助、意见反馈、账号修改（appEntCenterAction、rolePermissionAction 等）。 */
public class CompanyApi {

	private static final String E = "appEntCenterAction/";
	private static final String L = "appDMFLoginAction/";
	private static final String P = "rolePermissionAction/";

	static void register(StubServer s) {
		// 调用者企业（entId）的角色
		s.route(E + "queryRoleInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> role : r.state.findAll("roles", "entId", r.p("entId"))) {
					info.add(State.pick(role, "id", "roleName"));
				}
				return StubServer.ok("查询成功", "info", info);
			}
		});

		// ---------- 账号修改（appDMFLoginAction） ----------

		// 改昵称（type 1）或公司地址（type 3）；名称、地址等 app 已先编码过一次
		s.route(L + "updateUserInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> user = r.state.find("users", "userId", r.p("userId"));
				if (user == null) {
					return StubServer.fail("用户不存在");
				}
				if ("1".equals(r.p("type"))) {
					String name = r.text("userName").trim();
					if (name.isEmpty()) {
						return StubServer.fail("昵称不能为空");
					}
					user.put("userName", name);
				} else if ("3".equals(r.p("type"))) {
					user.put("province", r.text("userProvince"));
					user.put("provinceCode", r.p("userProvinceCode"));
					user.put("city", r.text("userCity"));
					user.put("cityCode", r.p("userCityCode"));
					user.put("area", r.text("userArea"));
					user.put("areaCode", r.p("userAreaCode"));
					user.put("address", r.text("userAddress"));
				} else {
					return StubServer.fail("修改类型不正确");
				}
				return StubServer.ok("修改成功");
			}
		});

		// 换绑手机：新号码即新的登录账号
		s.route(L + "updateUserInfoByPhone.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> user = r.state.find("users", "userId", r.p("userId"));
				String phone = r.p("phone");
				if (user == null) {
					return StubServer.fail("用户不存在");
				}
				if (!phone.matches("1\\d{10}")) {
					return StubServer.fail("手机号码格式不正确");
				}
				if (r.state.find("users", "userCode", phone) != null) {
					return StubServer.fail("该手机号已注册");
				}
				user.put("userCode", phone);
				return StubServer.ok("手机号修改成功，请重新登录");
			}
		});

		// 改密码：先核对原密码
		s.route(L + "passwordReset.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> user = r.state.find("users", "userCode", r.p("userCode"));
				if (user == null) {
					return StubServer.fail("用户不存在");
				}
				if (!State.str(user.get("password")).equals(r.p("password"))) {
					return StubServer.fail("原密码错误");
				}
				if (r.p("newPassword").isEmpty()) {
					return StubServer.fail("新密码不能为空");
				}
				user.put("password", r.p("newPassword"));
				return StubServer.ok("密码修改成功，请重新登录");
			}
		});

		// 注销账号：登录密码 + 发到本机号码的短信验证码
		s.route(L + "deleteUserInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> user = r.state.find("users", "userId", r.p("userId"));
				if (user == null || !State.same(user.get("userCode"), r.p("userCode"))) {
					return StubServer.fail("用户不存在");
				}
				if (!State.str(user.get("password")).equals(r.p("passWord"))) {
					return StubServer.fail("登录密码错误");
				}
				if (!AccountApi.codeOk(r.state, r.p("userCode"), r.p("sRand"))) {
					return StubServer.fail("验证码错误");
				}
				r.state.table("users").remove(user);
				r.state.codes.remove(r.p("userCode"));
				return StubServer.ok("注销成功");
			}
		});

		// 使用帮助：type 0 产品介绍，1 常见问题（文字在 seed.json 的 help 表）
		s.route(L + "queryUseHelpInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> h : r.state.findAll("help", "type", r.p("type"))) {
					info.add(State.pick(h, "id", "type", "fContent", "wContent"));
				}
				return StubServer.ok("查询成功", "info", info);
			}
		});

		s.route(L + "saveSuggestionInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				String suggestion = r.text("suggestion").trim();
				if (suggestion.isEmpty()) {
					return StubServer.fail("反馈内容不能为空");
				}
				r.state.insert("suggestions", State.row("id", r.state.nextId("suggestions", "id"),
						"entId", r.p("entId"), "userId", r.p("userId"), "entName", r.text("entName"),
						"userName", r.text("userName"), "suggestion", suggestion, "contactInfo", r.text("contactInfo")));
				return StubServer.ok("提交成功，感谢您的反馈");
			}
		});

		// ---------- 群组、角色 ----------

		// 以群组编码加入群组：加入的是 orgRelationId（企业管理员）所在的企业
		s.route(E + "insertGroupEnt.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> group = r.state.find("groups", "groupCode", r.p("groupCode"));
				if (group == null) {
					return StubServer.fail("群组编码不存在");
				}
				Map<String, Object> admin = r.state.find("users", "userId", r.p("orgRelationId"));
				if (admin == null) {
					return StubServer.fail("企业不存在");
				}
				for (Map<String, Object> m : r.state.findAll("groupMembers", "groupCode", r.p("groupCode"))) {
					if (State.same(m.get("entId"), admin.get("entId"))) {
						return StubServer.fail("已加入该群组");
					}
				}
				r.state.insert("groupMembers", State.row("groupCode", r.p("groupCode"), "entId", admin.get("entId")));
				return StubServer.ok("成功加入" + State.str(group.get("groupName")));
			}
		});

		s.route(E + "saveRoleInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				String name = r.text("roleName").trim();
				if (name.isEmpty()) {
					return StubServer.fail("角色名称不能为空");
				}
				if (roleNamed(r, name) != null) {
					return StubServer.fail("角色名称已存在");
				}
				Map<String, Object> role = r.state.insert("roles", State.row("id", r.state.nextId("roles", "id"),
						"roleName", name, "entId", r.num("entId", 0)));
				List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
				info.add(State.pick(role, "id", "roleName"));
				return StubServer.ok("添加成功", "info", info);
			}
		});

		s.route(E + "updateRoleInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> role = entRole(r);
				String name = r.text("roleName").trim();
				if (role == null) {
					return StubServer.fail("角色不存在");
				}
				if (name.isEmpty()) {
					return StubServer.fail("角色名称不能为空");
				}
				Map<String, Object> other = roleNamed(r, name);
				if (other != null && other != role) {
					return StubServer.fail("角色名称已存在");
				}
				role.put("roleName", name);
				return StubServer.ok("修改成功");
			}
		});

		// 删除角色：还有用户属于该角色时不删；同时删去它的权限
		s.route(E + "deleteRoleInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> role = entRole(r);
				if (role == null) {
					return StubServer.fail("角色不存在");
				}
				if (r.state.find("users", "roleId", role.get("id")) != null) {
					return StubServer.fail("该角色下还有用户，不能删除");
				}
				r.state.table("roles").remove(role);
				r.state.table("rolePermissions").removeAll(r.state.findAll("rolePermissions", "roleId", role.get("id")));
				return StubServer.ok("删除成功");
			}
		});

		// ---------- 角色权限（rolePermissionAction） ----------

		// 全部权限按分组，isPermission = 该角色是否拥有（"1"/"0"）
		s.route(P + "querAllRolePermission.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> role = entRole(r);
				if (role == null) {
					return StubServer.fail("角色不存在");
				}
				Map<String, List<Map<String, Object>>> info = new LinkedHashMap<String, List<Map<String, Object>>>();
				for (Map<String, Object> p : r.state.table("permissions")) {
					String group = State.str(p.get("groupName"));
					if (!info.containsKey(group)) {
						info.put(group, new ArrayList<Map<String, Object>>());
					}
					boolean has = false;
					for (Map<String, Object> rp : r.state.findAll("rolePermissions", "roleId", role.get("id"))) {
						has |= State.same(rp.get("permissionCode"), p.get("permissionCode"));
					}
					Map<String, Object> row = State.pick(p, "permissionCode", "permissionName");
					row.put("isPermission", has ? "1" : "0");
					info.get(group).add(row);
				}
				return StubServer.ok("查询成功", "info", info);
			}
		});

		// 以 permissionCode（逗号分隔）替换角色的权限。成功时只回 info（app 以没有 status 为成功并关闭页面）
		s.route(P + "saveRolePermission.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				Map<String, Object> role = entRole(r);
				if (role == null) {
					return StubServer.fail("角色不存在");
				}
				List<String> codes = new ArrayList<String>();
				for (String c : r.p("permissionCode").split(",")) {
					if (c.trim().isEmpty()) {
						continue;
					}
					if (r.state.find("permissions", "permissionCode", c.trim()) == null) {
						return StubServer.fail("权限不存在：" + c.trim());
					}
					codes.add(c.trim());
				}
				r.state.table("rolePermissions").removeAll(r.state.findAll("rolePermissions", "roleId", role.get("id")));
				for (String c : codes) {
					r.state.insert("rolePermissions", State.row("roleId", role.get("id"), "permissionCode", c));
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("info", "权限保存成功");
				return m;
			}
		});
	}

	/** 请求里 roleId 指的、属于调用者企业（entId）的角色，没有则 null。 */
	static Map<String, Object> entRole(Req r) {
		Map<String, Object> role = r.state.find("roles", "id", r.p("roleId"));
		return role != null && State.same(role.get("entId"), r.p("entId")) ? role : null;
	}

	/** 调用者企业里叫 name 的角色，没有则 null。 */
	static Map<String, Object> roleNamed(Req r, String name) {
		for (Map<String, Object> role : r.state.findAll("roles", "entId", r.p("entId"))) {
			if (name.equals(State.str(role.get("roleName")))) {
				return role;
			}
		}
		return null;
	}
}
