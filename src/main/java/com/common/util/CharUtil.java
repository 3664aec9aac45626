package com.common.util;

/**
 * Name escaping for mangled identifiers: any character that cannot stand in an identifier
 * becomes $ and its code in hex, and $ itself is doubled.
 */
public final class CharUtil {
	private CharUtil() {
	}

	public static char[] escapeName(char[] name) {
		StringBuilder escaped = null;
		for (int i = 0; i < name.length; i++) {
			char c = name[i];
			// The first character has the stricter start rule, so "1x" escapes the 1 while "x1"
			// stays as it is.
			boolean plain = c != '$' && (i == 0 ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c));
			if (plain) {
				// Nothing is built until the first escape; a name that needs none comes back as
				// the same array.
				if (escaped != null)
					escaped.append(c);
				continue;
			}
			if (escaped == null)
				escaped = new StringBuilder().append(name, 0, i);
			escaped.append('$');
			if (c != '$')
				escaped.append(Integer.toHexString(c)).append('$');
		}
		return escaped == null ? name : escaped.toString().toCharArray();
	}

	public static char[] subarray(char[] chars, int start, int end) {
		// end must not be below start; equal bounds give an empty array.
		char[] result = new char[end - start];
		System.arraycopy(chars, start, result, 0, end - start);
		return result;
	}

	public static void replace(char[] chars, char from, char to) {
		// Changes chars in place.
		for (int i = chars.length; --i >= 0;)
			if (chars[i] == from)
				chars[i] = to;
	}
}
