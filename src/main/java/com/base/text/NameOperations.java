package com.base.text;

import com.base.util.CharArrays;

/**
 * Tests on compound names, whose last part is the simple name and the rest the package.
 */
public final class NameOperations {
	private NameOperations() {
	}

	/**
	 * Only the parts before the last are compared, so two one-part names always count as the same
	 * package.
	 */
	public static boolean samePackage(char[][] first, char[][] second) {
		if (first.length != second.length)
			return false;
		for (int i = first.length - 1; --i >= 0;)
			if (!java.util.Arrays.equals(first[i], second[i]))
				return false;
		return true;
	}

	public static boolean isInPackage(char[][] compoundName, char[][] packageName) {
		// Every part but the last; compoundName needs at least one part.
		char[][] owner = new char[compoundName.length - 1][];
		System.arraycopy(compoundName, 0, owner, 0, owner.length);
		return CharArrays.equals(owner, packageName);
	}
}
