package com.base.util;

import java.util.IdentityHashMap;

/**
 * Maps interned names to numbers; a name that has none maps to 0.
 */
public class CharArrayIndex {
	/**
	 * Keys match by identity, so only the same interned array finds its number; an equal copy
	 * gives 0.
	 */
	private final IdentityHashMap<char[], Integer> indices = new IdentityHashMap<>();

	public int lookup(char[] name) {
		Integer index = indices.get(name);
		// A name stored with 0 cannot be told from one never stored.
		return index == null ? 0 : index;
	}

	public void put(char[] name, int index) {
		indices.put(name, index);
	}
}
