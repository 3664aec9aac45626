package compiler.tree;

import app.compiler.tree.FrameState;
import app.compiler.tree.ParameterInfo;

/**
 * A catch clause: the exception it takes and the block that handles it.
 */
public class ExceptionHandler extends FrameState {
	public final ParameterInfo argument;
	public FrameState body;

	public ExceptionHandler(int start, int end, ParameterInfo argument, FrameState body) {
		super(start, end);
		this.argument = argument;
		this.body = body;
	}
}
