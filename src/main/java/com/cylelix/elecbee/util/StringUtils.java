package com.cylelix.elecbee.util;

/**
 * 字符串工具。
 */
public class StringUtils {

	/** null、"" 或只有空白时为 true */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
