package app.compiler.tree;

/**
 * Fields declared together, as in int a, b;
 */
public class FieldGroup implements Scope {
	public final Scope[] items;

	/**
	 * Keeps the given array itself, not a copy.
	 */
	public FieldGroup(FieldBinding[] items) {
		this.items = items;
	}
}
