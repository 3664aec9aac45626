package com.base.util;

public interface CharRangeCopier {
	/**
	 * The characters from start up to end (exclusive) as one array.
	 */
	char[] copyCharRange(char[] chars, int start, int end);
}
