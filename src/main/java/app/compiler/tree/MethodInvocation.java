package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * A method call. outerArg is the call of the accessor that reaches a private method of an
 * enclosing type; target is the enclosing instance that the call needs.
 */
public class MethodInvocation extends ResultRef {
	public Expression receiver;
	public char[] selector;
	public Expression[] arguments;
	public MethodBinding method;
	public TypeReference receiverType;
	public TypeReference[] argTypes;
	public MethodInvocation outerArg;
	public Expression target;

	public MethodInvocation(int start, int end, Expression receiver, char[] selector, Expression[] arguments) {
		super(start, end);
		this.receiver = receiver;
		this.selector = selector;
		this.arguments = arguments;
	}

	/**
	 * A call that the checker builds, whose result type is known already.
	 */
	public MethodInvocation(int start, int end, Expression receiver, TypeReference type, Expression[] arguments) {
		super(start, end);
		this.receiver = receiver;
		this.resolvedType = type;
		this.arguments = arguments;
	}

	public boolean refersTo(MethodCandidate method) {
		return this.method == method;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		if (method != null)
			return resolvedType = method.returnType;
		return resolvedType = checker.foldInvocation(this);
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		if (receiver != null)
			flow.analyzeMerged(receiver);
		if (target != null)
			flow.analyzeMerged(target);
		for (Expression argument : arguments)
			flow.analyzeMerged(argument);
		checkThrown(method, flow);
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		return checker.foldMessageSend(this);
	}

	@Override
	public int depth() {
		int depth = receiver == null ? 0 : receiver.depth();
		int i = 0;
		for (Expression argument : arguments)
			depth = Math.max(depth, ++i + argument.depth());
		return Math.max(depth, super.depth());
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printMessageSend(this);
	}
}
