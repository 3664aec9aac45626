/*
 * Small helpers on char arrays and arrays of them: the first index of a char, split and join on a
 * separator, and a content comparison of compound names.
 */
package com.base.util;

public final class CharArrays {
	private CharArrays() {
	}

	public static int indexOf(char[] chars, char c) {
		for (int i = 0; i < chars.length; i++)
			if (chars[i] == c)
				return i;
		return -1;
	}

	/**
	 * There is one part per separator plus one, so a..b split on '.' gives a, an empty part and b,
	 * and an empty input gives one empty part.
	 */
	public static char[][] split(char[] chars, char separator) {
		int parts = 1;
		for (char c : chars)
			if (c == separator)
				parts++;
		char[][] result = new char[parts][];
		int from = 0;
		for (int p = 0; p < parts; p++) {
			int to = from;
			while (to < chars.length && chars[to] != separator)
				to++;
			result[p] = new char[to - from];
			System.arraycopy(chars, from, result[p], 0, to - from);
			from = to + 1;
		}
		return result;
	}

	public static char[] join(char[][] parts, char separator) {
		// The length is one separator between each two parts plus every part's length; no parts
		// gives -1, which is clamped to an empty result.
		int length = parts.length - 1;
		for (char[] part : parts)
			length += part.length;
		char[] result = new char[Math.max(length, 0)];
		int at = 0;
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				result[at++] = separator;
			System.arraycopy(parts[i], 0, result, at, parts[i].length);
			at += parts[i].length;
		}
		return result;
	}

	public static boolean equals(char[][] a, char[][] b) {
		if (a == b)
			return true;
		if (a == null || b == null || a.length != b.length)
			return false;
		for (int i = a.length; --i >= 0;)
			if (!java.util.Arrays.equals(a[i], b[i]))
				return false;
		return true;
	}
}
