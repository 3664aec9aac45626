package com.common.util;

import java.util.HashMap;

/**
 * Maps ints to ints; a key with no value maps to 0.
 */
public class IntIntMap {
	private final HashMap<Integer, Integer> values = new HashMap<>();

	public int get(int key) {
		Integer value = values.get(key);
		// A key stored with 0 cannot be told from one never stored.
		return value == null ? 0 : value;
	}

	public void put(int key, int value) {
		values.put(key, value);
	}
}
