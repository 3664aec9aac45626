package compiler.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.TypeReference;
import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * A string concatenation: its operands, in order; lastIndex is the index of the last one. A
 * further operand on the right makes a concatenation of one more operand. The checker makes it
 * of operands that it has resolved.
 */
public class TypeTable extends Expression {
	public Expression[] entries;
	public int lastIndex;

	public TypeTable(Expression[] entries) {
		// Needs at least one operand; an empty array throws here.
		super(entries[0].start, entries[entries.length - 1].end);
		this.entries = entries;
		this.lastIndex = entries.length - 1;
	}

	@Override
	public Expression concatWith(Expression right) {
		// Builds a new table and leaves this one as it is. Two operands, lastIndex 1, give three.
		Expression[] joined = new Expression[lastIndex + 2];
		System.arraycopy(entries, 0, joined, 0, lastIndex + 1);
		joined[lastIndex + 1] = right;
		return new TypeTable(joined);
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		return resolvedType = checker.cachedTypes[11];
	}

	/**
	 * The buffer that collects the operands stays on the stack under each operand.
	 */
	@Override
	public int depth() {
		// Never below 2: the buffer plus one value. An operand of depth 3 gives 4.
		int depth = 2;
		for (int i = 0; i <= lastIndex; i++)
			depth = Math.max(depth, 1 + entries[i].depth());
		return depth;
	}

	@Override
	public void analyzeFlow(FlowContext flow) {
		for (int i = 0; i <= lastIndex; i++)
			flow.analyze(entries[i]);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printStringConcat(this);
	}
}
