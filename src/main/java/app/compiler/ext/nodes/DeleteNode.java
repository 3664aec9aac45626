package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * The release of the memory that alloca or map gave the value of the operand.
 */
public class DeleteNode extends FrameState {
	/**
	 * This field is named operand rather than child because DeleteNode is not an AstWrapper, so
	 * code written for AstWrapper never reaches it.
	 */
	public Expression operand;

	public DeleteNode(int start, int end, Expression operand) {
		super(start, end);
		this.operand = operand;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitDeleteNode(this);
	}
}
