package app.tree;

import app.compiler.tree.FrameState;
import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * Statements that stand together where one statement does, without braces or a scope of their
 * own, as the locals of one declaration do.
 */
public class StatementGroup extends FrameState {
	public FrameState[] statements;

	public StatementGroup(int start, int end, FrameState[] statements) {
		super(start, end);
		this.statements = statements;
	}

	@Override
	public void generate(TypeChecker checker) {
		// No scope is pushed, so locals declared here stay visible to the statements after the
		// group.
		for (FrameState statement : statements)
			statement.accept(checker);
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		boolean reachable = true;
		// Every statement is analyzed, but only the last one's completion is returned; an empty
		// group gives true.
		for (FrameState statement : statements)
			reachable = statement.analyze(flow);
		return reachable;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printBlockBody(this);
	}
}
