package app.compiler.tree;

import app.tree.ThisOrSuperCall;

/**
 * Makes the statements that the compiler adds itself.
 */
public final class FrameFactory {
	private FrameFactory() {
	}

	/**
	 * The body of a default constructor: super() over the given source range.
	 */
	public static FrameState create(int start, int end) {
		// No receiver and no arguments, spanning the given range.
		return new ThisOrSuperCall(start, end, null, Expression.EMPTY_ARGS, true);
	}
}
