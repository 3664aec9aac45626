package typecheck;

import app.compiler.tree.ArrayRef;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;

/**
 * A scope of the checker, chained to the scope around it through next.
 */
public abstract class Scope {
	public Scope next;

	public Scope(Scope next) {
		this.next = next;
	}

	public boolean isClassScope() {
		return false;
	}

	/**
	 * The type that a qualified name names here, or null.
	 */
	public TypeNode findType(TypeReference ref) {
		// Finds nothing at this level; a subclass overrides what it answers.
		return null;
	}

	/**
	 * The type that a simple name names here, or null.
	 */
	public TypeNode findSimpleType(TypeReference ref) {
		return null;
	}

	/**
	 * How many of the remaining levels this scope takes on the way out to the local that a local
	 * type reads from an enclosing method: a class scope takes one.
	 */
	public int captureLocal(ArrayRef local, char[] name, int remaining, int total) {
		// The other arguments are unused here; only isClassScope decides between 1 and 0.
		return isClassScope() ? 1 : 0;
	}
}
