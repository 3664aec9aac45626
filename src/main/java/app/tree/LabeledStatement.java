/*
 * Wraps a statement under a label and pushes itself as a block during flow analysis, so breaks
 * naming the label can end here.
 */
package app.tree;

import codegen.flow.LocalScope;
import codegen.flow.FlowContext;
import typecheck.TypeChecker;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * A statement with a label that break and continue can name.
 */
public class LabeledStatement extends FrameState {
	public char[] label;
	public FrameState statement;

	public LabeledStatement(int start, int end, char[] label, FrameState statement) {
		super(start, end);
		this.label = label;
		this.statement = statement;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printLabel(this);
	}

	@Override
	public void accept(TypeChecker checker) {
		statement = check(statement, checker);
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		int limit = flow.currentInfo.limit;
		flow.pushBlock(this);
		boolean end = statement.analyze(flow);
		boolean broken = flow.isBreakTarget(this);
		LocalScope exit = flow.getBreakInfo(limit);
		flow.popBlock();
		if (broken)
			flow.currentInfo = end ? flow.currentInfo.or(exit) : exit;
		return end || broken;
	}

	@Override
	public boolean hasLabel(char[] label) {
		// Labels match by array identity, not by their characters.
		return this.label == label;
	}
}
