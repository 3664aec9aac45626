package app.compiler.tree;

import app.compiler.problem.AbortException;
import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;
import compiler.support.errors.UnsupportedNodeException;
import compiler.tree.ArrayStore;
import compiler.tree.TypeTable;
import typecheck.TypeChecker;

/**
 * An expression: resolving gives its type, rewriting gives the expression to generate (a folded
 * constant, an inserted conversion, or the expression itself).
 */
public abstract class Expression extends FrameState implements ErrorContext {
	/**
	 * One instance shared by every caller. Being empty, it has nothing that could be changed.
	 */
	public static final Expression[] EMPTY_ARGS = new Expression[0];
	public TypeReference resolvedType;

	public Expression() {
	}

	public Expression(int start, int end) {
		super(start, end);
	}

	public abstract TypeReference resolve(TypeChecker checker);

	public Expression rewrite(TypeChecker checker) {
		return this;
	}

	@Override
	public void generate(TypeChecker checker) {
		// Only resolves. Rewriting an expression statement is left to FrameState.check.
		resolve(checker);
	}

	/**
	 * How many operand stack slots evaluating this expression takes at most.
	 */
	public int depth() {
		// Types 5 and 8 take two operand stack slots, 8 being the double constant's type. An
		// unresolved expression counts as 1.
		return resolvedType != null && (resolvedType.typeId == 5 || resolvedType.typeId == 8) ? 2 : 1;
	}

	public boolean isConstant() {
		return false;
	}

	public boolean isConstantTrue() {
		return false;
	}

	public boolean isConstantFalse() {
		return false;
	}

	/**
	 * Whether the expression names a variable that a value can be stored in.
	 */
	public boolean isAssignable() {
		return false;
	}

	/**
	 * Whether this is super as a receiver, whose members are looked up in the superclass.
	 */
	public boolean isSuperReceiver() {
		return false;
	}

	public TypeReference asType() {
		return null;
	}

	public boolean isImplicitThis() {
		return false;
	}

	public boolean isThis() {
		return false;
	}

	public boolean isSuper() {
		return false;
	}

	public boolean isArrayStore() {
		return false;
	}

	public ArrayStore asArrayStore() {
		return null;
	}

	/**
	 * Whether this is a compound assignment, whose target is read before it is written.
	 */
	public boolean isCompoundAssignment() {
		return false;
	}

	public PrefixExpr asCompoundAssignment() {
		return null;
	}

	public TypeReference typeOf() {
		return resolvedType;
	}

	public void setType(TypeReference type) {
		resolvedType = type;
	}

	/**
	 * A string concatenation with this expression on the left and the given one on the right.
	 */
	public Expression concatWith(Expression right) {
		// Both operands go into one new TypeTable node, and neither is rewritten here.
		return new TypeTable(new Expression[] { this, right });
	}

	/**
	 * An expression that stands as a statement, evaluated for its effect.
	 */
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printExpressionWrapper(this);
	}

	/**
	 * Hands the expression to the visitor's method for its kind; a kind without one fails.
	 */
	public void acceptExpression(NodeVisitor visitor) {
		throw new UnsupportedNodeException();
	}

	public void analyzeFlow(FlowContext flow) {
	}

	/**
	 * Reports a checked exception that the method or constructor declares and that is neither
	 * caught nor declared where it is called.
	 */
	public void checkThrown(MethodCandidate method, FlowContext flow) {
		// With no method there is nothing to check and nothing is reported.
		TypeReference unhandled = method == null ? null : flow.findUnhandledType(method);
		if (unhandled != null)
			reporter().unhandledException(unhandled.getName());
	}

	/**
	 * An expression as a statement.
	 */
	@Override
	public boolean traverseFlow(FlowContext flow) {
		// Analyzed with its outcomes merged. An expression statement never stops the flow.
		flow.analyzeMerged(this);
		return true;
	}

	public void check(TypeChecker checker) {
		// Also stores the type for a subclass whose resolve does not set resolvedType.
		resolvedType = resolve(checker);
	}

	public void reportIncompatible(TypeReference type, TypeReference expected, TypeChecker checker) {
		reporter().reportIncompatible(type.getName(), expected.getName());
	}
}
