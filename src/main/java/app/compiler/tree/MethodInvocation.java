package app.compiler.tree;

import app.compiler.problem.AbortException;
import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * A method call. accessorSend is the call of the accessor that reaches a method, as a private one,
 * that the current type may not call directly; target is the enclosing instance that the call
 * needs; nameStart is where the method's name stands in the source, 0 for a call that the checker
 * makes.
 */
public class MethodInvocation extends ResultRef {
	public Expression receiver;
	public char[] selector;
	public Expression[] arguments;
	public MethodBinding method;
	public TypeReference receiverType;
	public TypeReference[] argTypes;
	public MethodInvocation accessorSend;
	public Expression target;
	public int nameStart;

	public MethodInvocation(int start, int end, Expression receiver, char[] selector, Expression[] arguments) {
		super(start, end);
		this.receiver = receiver;
		this.selector = selector;
		this.arguments = arguments;
	}

	/**
	 * A call of a method that the checker makes, such as a synthetic accessor.
	 */
	public MethodInvocation(int start, int end, Expression receiver, MethodBinding method, Expression[] arguments) {
		super(start, end);
		this.receiver = receiver;
		this.method = method;
		this.selector = method.selector;
		this.arguments = arguments;
	}

	public boolean refersTo(MethodCandidate method) {
		return this.method == method;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		// A call that the checker built already has its method. Only operands that are not yet
		// resolved are resolved, so none is resolved twice.
		if (method != null) {
			if (receiver != null && receiver.resolvedType == null) {
				receiver.resolve(checker);
			}
			for (Expression argument : arguments) {
				if (argument.resolvedType == null) {
					argument.resolve(checker);
				}
			}
			return resolvedType = method.returnType;
		}
		// A call from the source has no method yet, and the checker chooses it.
		return resolvedType = checker.foldInvocation(this);
	}

	@Override
	public void analyzeFlow(FlowContext flow) {
		// Analysed as Java evaluates the call: receiver first, then arguments, so an assignment
		// made in one is seen by the next.
		if (receiver != null) {
			flow.analyzeMerged(receiver);
		}
		if (target != null) {
			flow.analyzeMerged(target);
		}
		for (Expression argument : arguments) {
			flow.analyzeMerged(argument);
		}
		// An array's clone() throws no checked exception.
		if (receiverType == null || receiverType.dimensions == 0 || selector != flow.env.knownNames.cloneName) {
			checkThrown(method, flow);
		}
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		return checker.foldMessageSend(this);
	}

	@Override
	public int depth() {
		// Each argument adds its position: a receiver of depth 1 with two arguments of depth 1
		// gives max(1, 1+1, 2+1) = 3.
		int depth = receiver == null ? 0 : receiver.depth();
		int i = 0;
		for (Expression argument : arguments) {
			depth = Math.max(depth, ++i + argument.depth());
		}
		return Math.max(depth, super.depth());
	}

	/**
	 * Reports at the method's name, where the source gives one.
	 */
	@Override
	public AbortException reporter() {
		return nameStart > 0 ? new AbortException(nameStart, end) : super.reporter();
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printMessageSend(this);
	}
}
