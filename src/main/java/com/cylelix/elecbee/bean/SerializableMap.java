/*
 * Wraps a Map so it can be put into an Intent or Bundle as one Serializable. The same map
 * reference is stored and returned, and it is null until set.
 */
package com.cylelix.elecbee.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 用 Intent/Bundle 传递 Map 的包装：键为能源类型，值为选中的子电表个数。
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, Integer> map;

	public Map<String, Integer> getMap() {
		return map;
	}
	public void setMap(Map<String, Integer> map) {
		this.map = map;
	}
}
