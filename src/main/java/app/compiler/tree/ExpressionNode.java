/*
 * Wraps another node's span and children and, when generated, checks the type of the source's
 * argument and opens a ClassScope bound to that argument, generating any child nodes inside it.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import compiler.tree.typecheck.ClassScope;
import compiler.tree.ExceptionHandler;
import typecheck.TypeChecker;

public class ExpressionNode extends BaseNode {
	public ExceptionHandler source;

	public ExpressionNode(BaseNode n) {
		super(n.sourceStart, n.sourceEnd);
		children = n.children;
	}

	public ParameterInfo getExpression() {
		return source.argument;
	}

	@Override
	public void traverse(NodeVisitor visitor) {
		visitor.visitExpressionNode(this);
	}

	@Override
	public void generate(TypeChecker checker) {
		TypeReference exception;
		(exception = getExpression().type).resolveType(checker);
		// A primitive or unusable type is reported but not rejected, so generation goes on.
		if (exception.isPrimitive()) {
			exception.reporter().classTypeExpected(exception.getName());
		}

		if (exception.binding == null) {
			exception.setBinding(checker.context.options);
		}
		if (!checker.isUsable(exception.binding)) {
			exception.reporter().classTypeExpected(exception.getName());
		}

		// Without children the scope is still built and bound but never pushed; with children it
		// is pushed around their generation and popped after.
		if (children == null) {
			classScope = new ClassScope(checker.currentScope(), null, false);
			classScope.bindArgument(getExpression(), checker.findEnclosingClassScope());
		} else {
			checker.pushScope(classScope = new ClassScope(checker.currentScope(), null, false));
			classScope.bindArgument(getExpression(), checker.findEnclosingClassScope());
			int i = -1;
			int length = children.length;

			while (++i < length) {
				children[i].generate(checker);
			}

			checker.popScope();
		}
	}
}
