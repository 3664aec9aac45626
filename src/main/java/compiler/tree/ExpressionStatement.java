/*
 * Checks an assignment used as a statement. The target is resolved and then rewritten. The value
 * is checked against the target's type and passed through checker.wrapCast with both types. Flow
 * analysis hands the statement to the flow context twice, and the statement always reports true.
 */
package compiler.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;
import codegen.flow.FlowContext;
import typecheck.TypeChecker;

/**
 * target = value as a statement.
 */
public class ExpressionStatement extends FrameState {
	public Expression target;
	public Expression value;

	public ExpressionStatement(int start, int end, Expression target, Expression value) {
		super(start, end);
		this.target = target;
		this.value = value;
	}

	@Override
	public void accept(TypeChecker checker) {
		app.compiler.tree.TypeReference type = target.resolve(checker);
		// The type was taken before the rewrite, so the value is checked against the original
		// target's type.
		target = target.rewrite(checker);
		app.compiler.tree.TypeReference valueType = checker.resolveRefWithCheck(value, type);
		value = checker.wrapCast(value, valueType, type);
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		flow.analyzeStatement(this);
		flow.analyzeStatementAt(this);
		return true;
	}
}
