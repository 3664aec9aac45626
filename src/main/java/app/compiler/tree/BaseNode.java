package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import compiler.tree.typecheck.ClassScope;
import typecheck.TypeChecker;

/**
 * A node of the tree with its source range and, for a block, the nodes it holds.
 */
public class BaseNode {
	public int sourceStart;
	public int sourceEnd;
	public BaseNode[] children;
	public ClassScope classScope;

	public BaseNode() {
	}

	public BaseNode(int sourceStart, int sourceEnd) {
		this.sourceStart = sourceStart;
		this.sourceEnd = sourceEnd;
	}

	/**
	 * Generates the children in order. A node whose children array is null does nothing.
	 */
	public void generate(TypeChecker checker) {
		if (children != null) {
			int i = -1;
			int length = children.length;
			while (++i < length) {
				children[i].generate(checker);
			}
		}
	}

	public void traverse(NodeVisitor visitor) {
		visitor.visitNode(this);
	}

	/**
	 * Hands the node to the visitor's method for its kind.
	 */
	public void accept(NodeVisitor visitor) {
		// Goes through traverse, so a subclass that overrides traverse changes accept as well.
		traverse(visitor);
	}
}
