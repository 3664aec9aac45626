/*
 * Holds a single-type import as a qualified name and prints through the visitor's import printer.
 */
package app.tree;

import compiler.codegen.NodeVisitor;

/**
 * An import of one type.
 */
public class ImportDecl extends QualifiedName {

	public ImportDecl(int start, int end, char[][] name) {
		super(start, end, name);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printImport(this);
	}
}
