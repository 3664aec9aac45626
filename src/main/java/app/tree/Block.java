/*
 * A braced statement list whose type check and flow analysis go through the shared checkBlock and
 * analyzeBlock helpers. The flow result is the boolean that analyzeBlock gives for the statements.
 */
package app.tree;

import codegen.flow.FlowContext;
import typecheck.TypeChecker;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * A block of statements in braces.
 */
public class Block extends FrameState {
	public FrameState[] statements;

	public Block(int start, int end, FrameState[] statements) {
		super(start, end);
		this.statements = statements;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// BlockAlt overrides this to print through printBlockAlt instead.
		visitor.printBlock(this);
	}

	@Override
	public void accept(TypeChecker checker) {
		checkBlock(statements, checker);
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		return analyzeBlock(statements, flow);
	}
}
