package compiler.tree;

import app.compiler.tree.FrameState;
import app.compiler.tree.ParameterInfo;
import compiler.codegen.NodeVisitor;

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

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printCatch(this);
	}
}
