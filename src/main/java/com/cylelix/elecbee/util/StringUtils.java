/*
 * String helpers: a blank check, and conversion of spoken Chinese numerals up to ninety-nine into
 * digits.
 */
package com.cylelix.elecbee.util;

/**
 * 字符串工具。
 */
public class StringUtils {

	/** null、"" 或只有空白时为 true */
	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/** 语音识别出的中文数字换成阿拉伯数字，零到九十九，如 十五 → 15、二十 → 20、二十一 → 21 */
	public static String chineseDigitsToArabic(String str) {
		// Digits are replaced first, then the three 十 patterns in this order: 二十一 becomes 2十1 and
		// then 21, 二十 becomes 2十 and then 20, 十五 becomes 十5 and then 15, and a lone 十 becomes 10.
		// Running the two-digit rule later would turn 2十1 into 201. Other characters pass through
		// unchanged.
		return str.replace("零", "0").replace("一", "1").replace("二", "2").replace("三", "3")
				.replace("四", "4").replace("五", "5").replace("六", "6").replace("七", "7")
				.replace("八", "8").replace("九", "9").replaceAll("(\\d)十(\\d)", "$1$2")
				.replaceAll("(\\d)十", "$1" + "0").replaceAll("十(\\d)", "1$1").replace("十", "10");
	}
}
