package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 企业中心：角色、权限、联系人、群组、帮助、意见反馈、账号修改（appEntCenterAction、rolePermissionAction 等）。 */
public class CompanyApi {

	private static final String E = "appEntCenterAction/";

	static void register(StubServer s) {
		// 调用者企业（entId）的角色
		s.route(E + "queryRoleInfo.do", new StubServer.Handler() {
			@Override
			public Object handle(Req r) {
				List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> role : r.state.findAll("roles", "entId", r.p("entId"))) {
					info.add(State.pick(role, "id", "roleName"));
				}
				Map<String, Object> m = StubServer.ok("查询成功");
				m.put("info", info);
				return m;
			}
		});
	}
}
