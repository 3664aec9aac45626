package app.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * for (declarations or initializers; condition; updates) body; each part may be absent.
 */
public class ForLoop extends FrameState {
	public FrameState[] declarations;
	public Expression[] initializers;
	public Expression condition;
	public Expression[] updates;
	public FrameState body;

	public ForLoop(int start, int end, FrameState[] declarations, Expression[] initializers, Expression condition, Expression[] updates, FrameState body) {
		super(start, end);
		this.declarations = declarations;
		this.initializers = initializers;
		this.condition = condition;
		this.updates = updates;
		this.body = body;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printForLoop(this);
	}
}
