package app.tree;

import app.compiler.tree.FrameState;

/**
 * An import of one type.
 */
public class ImportDecl extends FrameState {
	public char[][] name;

	public ImportDecl(int start, int end, char[][] name) {
		super(start, end);
		this.name = name;
	}
}
