/*
 * Resolving resolves the wrapped type reference in place and uses that same reference as the
 * expression's type, which typeOf and asType also return.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * A type standing as the receiver of a static member.
 */
public class SelfRef extends Expression {
	public final TypeReference type;

	public SelfRef(TypeReference type) {
		super(type.start, type.end);
		this.type = type;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		type.resolveType(checker);
		return resolvedType = type;
	}

	@Override
	public TypeReference typeOf() {
		return type;
	}

	@Override
	public TypeReference asType() {
		return type;
	}

	/**
	 * Reports a depth of 0, since it has no subexpressions.
	 */
	@Override
	public int depth() {
		return 0;
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printVariable(this);
	}
}
