package compiler.tree;

import app.compiler.tree.FrameState;

/**
 * A lambda expression, which the compiler does not take.
 */
public class LambdaNode extends FrameState {

	/**
	 * Only its source range is kept.
	 */
	public LambdaNode(int start, int end) {
		super(start, end);
	}
}
