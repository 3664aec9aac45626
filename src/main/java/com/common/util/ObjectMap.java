/*
 * Keys are compared by identity, so two equal but distinct methods keep separate names; get gives
 * null when a method has none.
 */
package com.common.util;

import app.compiler.tree.MethodCandidate;

import java.util.IdentityHashMap;

/**
 * Maps methods, by identity, to their names.
 */
public class ObjectMap {
	private final IdentityHashMap<MethodCandidate, String> values = new IdentityHashMap<>();

	public Object get(MethodCandidate key) {
		return values.get(key);
	}

	public void put(MethodCandidate key, String value) {
		values.put(key, value);
	}
}
