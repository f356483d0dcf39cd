package stubserver;

import java.util.Map;

/** 一次请求：查询串与表单体合并后的参数（各解码一次）。 */
public class Req {
	public final StubServer server;
	public final State state;
	public final String method;
	/** 路由键（去掉 "/dmf/" 的路径）。 */
	public final String key;
	public final Map<String, String> params;

	Req(StubServer server, String method, String key, Map<String, String> params) {
		this.server = server;
		this.state = server.state;
		this.method = method;
		this.key = key;
		this.params = params;
	}

	public boolean has(String name) {
		return params.containsKey(name);
	}

	/** 参数值（解码一次），缺省为 ""。 */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** app 自己先 URLEncoder.encode 过的字段（名称、地址等）：再解码一次。 */
	public String text(String name) {
		return StubServer.decode(p(name));
	}

	/** 整数参数，缺省或格式不对时为 def。 */
	public long num(String name, long def) {
		try {
			return Long.parseLong(p(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	@Override
	public String toString() {
		return method + " " + key + " " + params;
	}
}
