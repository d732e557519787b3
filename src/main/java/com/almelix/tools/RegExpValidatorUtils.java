/*
 * Whole-string regex checks that return false for null; for example, IsNumber accepts "12.5" but
 * not ".5", "12." or "-3".
 */
package com.almelix.tools;

/**
 * 正则校验
 */
public class RegExpValidatorUtils {

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 数字(年龄、身高、体重),可带小数
	 */
	public static boolean IsNumber(String str) {
		return str != null && str.matches("\\d+(\\.\\d+)?");
	}
}
