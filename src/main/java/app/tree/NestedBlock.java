package app.tree;

import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * A block that stands as the body of another statement.
 */
public class NestedBlock extends Block {

	public NestedBlock(int start, int end, FrameState[] statements) {
		super(start, end, statements);
	}

	/**
	 * Only printing differs from ScopedBlock; both hold their statements in Block.
	 */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printNestedBlock(this);
	}
}
