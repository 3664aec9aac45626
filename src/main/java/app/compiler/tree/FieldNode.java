package app.compiler.tree;

import app.tree.Block;
import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;
import typecheck.FieldCheck;
import typecheck.TypeChecker;

/**
 * An initializer block of a type: its modifiers (static or none) and its block; slot is its place
 * among the fields, in declaration order.
 */
public class FieldNode extends FrameState implements Scope {
	public final Block body;
	public int slot;

	public FieldNode(int start, int end, FrameState[] statements, boolean isStatic) {
		super(start, end);
		this.body = new Block(start, end, statements);
		this.modifiers = new BindingFlags(start, end, isStatic ? BindingFlags.ACC_STATIC : 0);
	}

	/**
	 * Whether the block runs when the class is initialized.
	 */
	public boolean isStatic() {
		return modifiers.isStatic();
	}

	@Override
	public void generate(TypeChecker checker) {
		// The block is checked in a field scope at slot, and in the static context only when the
		// block is static.
		checker.pushScope(new FieldCheck(checker.currentScope(), checker.currentThisRef().binding, slot,
				modifiers.isStatic()));
		// Each statement is replaced by the one check gives to generate.
		for (int i = 0; i < body.statements.length; i++)
			body.statements[i] = check(body.statements[i], checker);
		checker.popScope();
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		// Every statement is analyzed, but only the last one's reachability is given.
		boolean reachable = true;
		for (FrameState statement : body.statements)
			reachable = statement.analyze(flow);
		return reachable;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printPair(this);
	}
}
