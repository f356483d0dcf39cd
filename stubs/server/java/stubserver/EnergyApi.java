package stubserver;

/** 用能：用能单元及其数据、用能分析（eneManageAction 等）。 */
public class EnergyApi {

	static void register(StubServer s) {
	}
}
