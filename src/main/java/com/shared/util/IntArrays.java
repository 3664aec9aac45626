package com.shared.util;

/**
 * Searches in sorted int arrays.
 */
public final class IntArrays {
	private IntArrays() {
	}

	/**
	 * The index of the last element smaller than key, or -1 when there is none.
	 */
	public static int search(int[] sorted, int key) {
		int low = 0, high = sorted.length - 1;
		while (low <= high) {
			// Unsigned shift keeps the middle right even if low + high overflows.
			int middle = (low + high) >>> 1;
			if (sorted[middle] < key)
				low = middle + 1;
			else
				high = middle - 1;
		}
		// In {2, 5, 9}: key 5 gives 0, key 10 gives 2, key 1 gives -1; elements equal to key never
		// count.
		return low - 1;
	}
}
