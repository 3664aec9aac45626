/*
 * Represents a lone semicolon as a statement node, whose only own behavior is handing itself to
 * the visitor's semicolon printer.
 */
package app.tree;

import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * An empty statement: a lone semicolon.
 */
public class EmptyStatement extends FrameState {

	public EmptyStatement(int start, int end) {
		super(start, end);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printSemicolon(this);
	}
}
