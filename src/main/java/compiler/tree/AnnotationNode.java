package compiler.tree;

import app.compiler.tree.FrameState;

/**
 * An annotation, which the compiler does not take.
 */
public class AnnotationNode extends FrameState {

	/**
	 * Only its source range is kept.
	 */
	public AnnotationNode(int start, int end) {
		super(start, end);
	}
}
