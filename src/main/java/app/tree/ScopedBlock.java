package app.tree;

import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * A block that is a statement of its own, whose locals end with it.
 */
public class ScopedBlock extends Block {

	public ScopedBlock(int start, int end, FrameState[] statements) {
		super(start, end, statements);
	}

	/**
	 * Only printing differs from NestedBlock; the statements are held by Block.
	 */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printScopedBlock(this);
	}
}
