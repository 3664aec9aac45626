/*
 * Statement node around one expression naming the label; visiting calls visitLabelNode, and start
 * and end pass to the base.
 */
package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * A label that a jump names.
 */
public class LabelNode extends AstWrapper {

	public LabelNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitLabelNode(this);
	}
}
