package app.tree;

import compiler.codegen.NodeVisitor;

/**
 * The package declaration of a unit.
 */
public class PackageDecl extends QualifiedName {

	public PackageDecl(int start, int end, char[][] name) {
		super(start, end, name);
	}

	/**
	 * Only printing differs from ImportDecl; both keep the name in parts.
	 */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printPackage(this);
	}
}
