/*
 * Keeps the types found so far in an array that doubles when full, and finds one by a linear scan
 * that compares compound names part by part.
 */
package app.compiler.env;

import app.compiler.tree.TypeNode;

/**
 * The types known so far, found by their compound names.
 */
public class KnownTypes {
	public TypeNode[] entries = new TypeNode[16];
	public int count;

	public void add(TypeNode type) {
		// A type whose name is already held is dropped, so the first one added for a name stays.
		if (lookup(type.compoundName) != null)
			return;
		if (count == entries.length)
			System.arraycopy(entries, 0, entries = new TypeNode[count * 2], 0, count);
		entries[count++] = type;
	}

	public TypeNode lookup(char[][] compoundName) {
		for (int i = 0; i < count; i++)
			if (sameName(entries[i].compoundName, compoundName))
				return entries[i];
		return null;
	}

	private static boolean sameName(char[][] a, char[][] b) {
		if (a == null || a.length != b.length)
			return false;
		for (int i = a.length; --i >= 0;)
			if (!java.util.Arrays.equals(a[i], b[i]))
				return false;
		return true;
	}
}
