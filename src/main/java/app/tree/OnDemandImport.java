package app.tree;

import compiler.codegen.NodeVisitor;

/**
 * An import of all the types of a package, or of all the member types of a type.
 */
public class OnDemandImport extends ImportDecl {

	public OnDemandImport(int start, int end, char[][] name) {
		super(start, end, name);
	}

	/**
	 * Only printing sets it apart from ImportDecl; the name is kept alike.
	 */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printOnDemandImport(this);
	}
}
