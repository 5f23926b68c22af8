package com.dornemex.infrastructure.utils;

/**
 * 字符串工具
 * 
 * 
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * 字符串为 null 或长度为 0 时返回 true
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only strings are not empty.
		return str == null || str.length() == 0;
	}

}
