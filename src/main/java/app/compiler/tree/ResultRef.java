package app.compiler.tree;

/**
 * An expression that reads a value through a reference: a field access or a call, as the checker
 * builds them for an access to an enclosing instance.
 */
public abstract class ResultRef extends Expression {

	/**
	 * Leaves the positions unset.
	 */
	public ResultRef() {
	}

	public ResultRef(int start, int end) {
		super(start, end);
	}
}
