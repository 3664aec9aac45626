package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.CheckError;
import typecheck.TypeChecker;

/**
 * A simple name in an expression. Resolving finds the local or the field it names and keeps, as
 * target, the read of it.
 */
public class Qualifier extends Expression {
	public char[] name;
	public Expression target;

	public Qualifier(int start, int end, char[] name) {
		super(start, end);
		this.name = name;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		VariableBinding binding = checker.lookupName(this, name, false);
		if (binding == null) {
			reporter().unknownName(name);
			throw new CheckError();
		}
		if (binding instanceof ArrayRef) {
			target = new ParameterRef(start, end, (ArrayRef) binding);
		} else {
			FieldBinding field = (FieldBinding) binding;
			NameReference reference = new NameReference(start, end, name);
			reference.field = field;
			if (field.isStatic())
				reference.receiver = new SelfRef(field.declaringType.thisRef);
			else if (checker.resultIndex == 0)
				reference.receiver = PrimitiveType.nullType(start, end);
			else
				reference.receiver = checker.rejectIndex(checker.resultIndex);
			reference.receiverType = field.declaringType.thisRef;
			target = reference;
		}
		return resolvedType = target.resolve(checker);
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		return checker.foldQualified(this);
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		flow.analyzeQualifier(this);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printQualifier(this);
	}

	@Override
	public boolean isAssignable() {
		return true;
	}
}
