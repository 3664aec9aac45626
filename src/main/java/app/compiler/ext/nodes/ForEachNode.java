package app.compiler.ext.nodes;

import app.compiler.tree.ArrayRef;
import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * An enhanced for: the array that it walks (child), the local that takes each element in turn and
 * the body.
 */
public class ForEachNode extends AstWrapper {
	public ArrayRef variable;
	public FrameState body;

	public ForEachNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	public ForEachNode(int start, int end, Expression child, ArrayRef variable, FrameState body) {
		super(start, end, child);
		this.variable = variable;
		this.body = body;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitForEachNode(this);
	}
}
