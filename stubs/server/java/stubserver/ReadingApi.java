package stubserver;

/** 抄表：表计类型、设备、读数（meterManageAction、appEntCenterAction 的设备部分）。 */
public class ReadingApi {

	static void register(StubServer s) {
	}
}
