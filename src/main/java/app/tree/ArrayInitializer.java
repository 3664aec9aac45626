package app.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.TypeReference;
import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * The elements of an array in braces, as in {1, 2, 3}. Its type is the array type that the
 * allocation it belongs to gives it before it is resolved.
 */
public class ArrayInitializer extends Expression {
	public Expression[] elements;

	public ArrayInitializer(int start, int end, Expression[] elements) {
		super(start, end);
		this.elements = elements;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		// resolvedType must be set by the allocation beforehand, or this throws.
		TypeReference elementType = resolvedType.elementType();
		for (int i = 0; i < elements.length; i++) {
			TypeReference type = checker.resolveRefWithCheck(elements[i], elementType);
			// Each element is replaced in place by its conversion to the element type.
			elements[i] = checker.wrapCast(elements[i], type, elementType);
		}
		return resolvedType;
	}

	/**
	 * Each element is stored with the array and its index under it.
	 */
	@Override
	public int depth() {
		int depth = 1;
		// E.g. an element of depth 2 gives 3 + 2 = 5. An empty initializer gives 1.
		for (Expression element : elements)
			depth = Math.max(depth, 3 + element.depth());
		return depth;
	}

	@Override
	public void analyzeFlow(FlowContext flow) {
		for (Expression element : elements)
			flow.analyze(element);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printArrayLiteral(this);
	}
}
