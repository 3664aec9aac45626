/*
 * An assignable expression around an ArrayRef. Checking takes its type straight from the reference
 * and stores it as the resolved type. It answers the tree's store queries with itself.
 */
package compiler.tree;

import app.compiler.tree.ArrayRef;
import app.compiler.tree.Expression;
import app.compiler.tree.TypeReference;
import typecheck.TypeChecker;

/**
 * A local as the target of an assignment.
 */
public class ArrayStore extends Expression {
	public final ArrayRef reference;

	public ArrayStore(int start, int end, ArrayRef reference) {
		super(start, end);
		this.reference = reference;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		return resolvedType = reference.type;
	}

	@Override
	public boolean isArrayStore() {
		return true;
	}

	@Override
	public ArrayStore asArrayStore() {
		return this;
	}

	@Override
	public boolean isAssignable() {
		return true;
	}
}
