package app.compiler.tree;

import codegen.flow.FlowContext;
import typecheck.BlockScope;
import typecheck.TypeChecker;

/**
 * An initializer block of a type; slot is its place among the fields, in declaration order.
 */
public class FieldNode extends FrameState implements Scope {
	public final FrameState[] statements;
	public final boolean isStatic;
	public int slot;

	public FieldNode(int start, int end, FrameState[] statements, boolean isStatic) {
		super(start, end);
		this.statements = statements;
		this.isStatic = isStatic;
	}

	/**
	 * Whether the block runs when the class is initialized.
	 */
	public boolean isUnresolved() {
		return isStatic;
	}

	@Override
	public void generate(TypeChecker checker) {
		checker.pushScope(new BlockScope(checker.currentScope(), isStatic));
		for (FrameState statement : statements)
			statement.accept(checker);
		checker.popScope();
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		boolean reachable = true;
		for (FrameState statement : statements)
			reachable = statement.analyze(flow);
		return reachable;
	}
}
