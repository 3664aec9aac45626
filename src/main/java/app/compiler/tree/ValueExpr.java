package app.compiler.tree;

import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * A return of a value of the given type.
 */
public class ValueExpr extends FrameState {
	public Expression value;
	public TypeReference type;

	public ValueExpr(int start, int end, Expression value) {
		super(start, end);
		this.value = value;
	}

	@Override
	public void accept(TypeChecker checker) {
		TypeReference valueType = checker.resolveRefWithCheck(value, type);
		value = checker.wrapCast(value, valueType, type);
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		flow.analyze(value);
		return false;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printReturn(this);
	}
}
