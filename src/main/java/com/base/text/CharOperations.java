/*
 * Compares char arrays by content; two null arrays count as equal.
 */
package com.base.text;

public final class CharOperations {
	private CharOperations() {
	}

	public static boolean equalChars(char[] a, char[] b) {
		return java.util.Arrays.equals(a, b);
	}
}
