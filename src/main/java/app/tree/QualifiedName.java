package app.tree;

import app.compiler.tree.FrameState;

/**
 * A declaration made of a qualified name, as a package or an import is.
 */
public abstract class QualifiedName extends FrameState {
	/**
	 * The names of the qualified name, kept as given; nothing here resolves them.
	 */
	public char[][] parts;

	public QualifiedName(int start, int end, char[][] parts) {
		super(start, end);
		this.parts = parts;
	}
}
