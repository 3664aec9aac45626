package app.tree;

import app.compiler.tree.MethodBinding;
import compiler.codegen.NodeVisitor;

/**
 * A method that the compiler adds to a type rather than the source declaring it.
 */
public class MethodVariant extends MethodBinding {

	/**
	 * Only the selector is given, as no source declaration stands behind it.
	 */
	public MethodVariant(char[] selector) {
		super(selector);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printLabelDecl(this);
	}
}
