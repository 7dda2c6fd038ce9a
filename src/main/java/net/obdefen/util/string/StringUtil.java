/*
 * A one-method regex check for signed ASCII integer text.
 */
package net.obdefen.util.string;

/**
 * 文字列のユーティリティ
 */
public class StringUtil {

	/**
	 * 半角数字(先頭に-があってもよい)だけからなる文字列ならtrue
	 */
	public static boolean isNumber(String str) {
		return str != null && str.matches("-?[0-9]+");
	}
}
