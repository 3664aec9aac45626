package app.tree;

import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * A block that the compiler puts where the source has a single statement, to hold what it stands for.
 */
public class BlockAlt extends Block {

	public BlockAlt(int start, int end, FrameState[] statements) {
		super(start, end, statements);
	}

	/**
	 * Printed through printBlockAlt, not printBlock, so the visitor can tell it from a block the
	 * source wrote.
	 */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printBlockAlt(this);
	}
}
