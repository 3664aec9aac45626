package app.compiler.tree;

/**
 * An expression that keeps flags and, from bit 8 up, the type id it resolved to.
 */
public abstract class ExpressionBase extends Expression {
	/**
	 * The low 8 bits hold flags, and bits >>> 8 gives the resolved type id.
	 */
	public int bits;
}
