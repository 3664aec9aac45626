package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * A store of the result of an operator on a variable and a value back in the variable.
 */
public class CompoundNode extends AstWrapper {

	public CompoundNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// One child stands for the variable, the operator and the value together.
		visitor.visitCompoundNode(this);
	}
}
