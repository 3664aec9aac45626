package codegen.flow;

import app.compiler.tree.ArrayRef;

import java.util.BitSet;

/**
 * Which of the locals in scope are definitely assigned. and() gives what holds after both (the
 * union), or() what holds on either of two paths (the intersection). limit is the number of
 * locals in scope.
 */
public class LocalScope {
	/**
	 * Slot i holds the local whose index add returned; only slots below limit are in scope.
	 */
	private ArrayRef[] locals;
	private final BitSet assigned;
	public int limit;

	public LocalScope() {
		locals = new ArrayRef[8];
		assigned = new BitSet();
	}

	public LocalScope(LocalScope source, boolean copy) {
		// With copy false the locals array is shared with source, but the assigned bits are always
		// cloned.
		locals = copy ? source.locals.clone() : source.locals;
		assigned = (BitSet) source.assigned.clone();
		limit = source.limit;
	}

	public int add(ArrayRef local) {
		// Full arrays double, as 8 to 16.
		if (limit == locals.length)
			System.arraycopy(locals, 0, locals = new ArrayRef[limit * 2], 0, limit);
		locals[limit] = local;
		// A new local starts unassigned, even in a slot an earlier local used.
		assigned.clear(limit);
		return limit++;
	}

	public int indexOf(ArrayRef local) {
		int i = limit;
		while (--i >= 0)
			if (locals[i] == local)
				return i;
		return -1;
	}

	public void set(int index) {
		// A negative index, as indexOf gives for an unknown local, is ignored here and counts as
		// set in isSet.
		if (index >= 0)
			assigned.set(index);
	}

	public boolean isSet(int index) {
		return index < 0 || assigned.get(index);
	}

	public void truncate(int limit) {
		if (limit < this.limit) {
			// Bits above the new limit are cleared, so locals added later start unassigned.
			assigned.clear(limit, this.limit);
			this.limit = limit;
		}
	}

	public LocalScope assignAll() {
		LocalScope result = new LocalScope(this, true);
		result.assigned.set(0, limit);
		return result;
	}

	public LocalScope and(LocalScope other) {
		LocalScope result = new LocalScope(this, true);
		result.assigned.or(other.assigned);
		return result;
	}

	public LocalScope or(LocalScope other) {
		LocalScope result = new LocalScope(this, true);
		result.assigned.and(other.assigned);
		return result;
	}
}
