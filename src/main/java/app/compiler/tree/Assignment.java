package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * left = right.
 */
public class Assignment extends Expression {
	public Expression left;
	public Expression right;

	public Assignment(Expression right) {
		super(right.start, right.end);
		this.right = right;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		TypeReference type = left.resolve(checker);
		left = left.rewrite(checker);
		TypeReference valueType = checker.resolveRefWithCheck(right, type);
		right = checker.wrapCast(right, valueType, type);
		return resolvedType = type;
	}

	@Override
	public int depth() {
		return Math.max(left.depth(), 1 + right.depth());
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		flow.analyze(right);
		if (left instanceof ParameterRef)
			flow.recordArrayStore(((ParameterRef) left).binding, null);
		else
			flow.analyze(left);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printAssignment(this);
	}
}
