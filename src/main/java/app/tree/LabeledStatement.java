package app.tree;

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
}
