package app.compiler.env;

import com.base.util.CharRangeCopier;

/**
 * The name table: equal names come back as one shared array, so names can be compared by
 * reference.
 */
public class CharConverter implements CharRangeCopier {
	/**
	 * The length stays a power of two, so hash & mask is always a slot. Collisions probe the next
	 * slot, wrapping round.
	 */
	private char[][] table = new char[256][];
	private int count;

	/**
	 * The interned copy of chars from start up to end, or up to the end of chars where it is
	 * shorter.
	 */
	public char[] intern(char[] chars, int start, int end) {
		// With start past end, length is negative and the new array below throws.
		end = Math.min(end, chars.length);
		int length = end - start;
		int hash = 0;
		for (int i = start; i < end; i++)
			hash = 31 * hash + chars[i];
		int mask = table.length - 1;
		// The hash may overflow and go negative; the mask still gives 0 to length-1.
		int slot = hash & mask;
		char[] entry;
		while ((entry = table[slot]) != null) {
			if (entry.length == length) {
				int i = length;
				while (--i >= 0 && entry[i] == chars[start + i]) {
				}
				if (i < 0)
					return entry;
			}
			slot = (slot + 1) & mask;
		}
		char[] name = new char[length];
		System.arraycopy(chars, start, name, 0, length);
		table[slot] = name;
		// The table doubles once more than half its slots are used, so the probe loops always
		// reach an empty slot. The 129th name in 256 slots makes 512.
		if (++count * 2 > table.length)
			grow();
		return name;
	}

	public char[] intern(char[] chars) {
		return intern(chars, 0, chars.length);
	}

	@Override
	public char[] copyCharRange(char[] chars, int start, int end) {
		return intern(chars, start, end);
	}

	private void grow() {
		char[][] old = table;
		table = new char[old.length * 2][];
		int mask = table.length - 1;
		for (char[] name : old) {
			if (name == null)
				continue;
			// The same hash as intern, so names are found again after the table grows.
			int hash = 0;
			for (char c : name)
				hash = 31 * hash + c;
			int slot = hash & mask;
			while (table[slot] != null)
				slot = (slot + 1) & mask;
			table[slot] = name;
		}
	}
}
