package compiler.core.lang.ast;

import app.compiler.tree.FrameState;

/**
 * A type parameter, which the compiler does not take.
 */
public class TypeParameterNode extends FrameState {

	/**
	 * Only a source range is kept; nothing else of the parameter.
	 */
	public TypeParameterNode(int start, int end) {
		super(start, end);
	}
}
