package app.tree;

import app.compiler.tree.FrameState;

/**
 * A block of statements in braces.
 */
public class Block extends FrameState {
	public FrameState[] statements;

	public Block(int start, int end, FrameState[] statements) {
		super(start, end);
		this.statements = statements;
	}
}
