package app.tree;

import app.compiler.tree.FrameState;

/**
 * A block that is a statement of its own, whose locals end with it.
 */
public class ScopedBlock extends Block {

	public ScopedBlock(int start, int end, FrameState[] statements) {
		super(start, end, statements);
	}
}
