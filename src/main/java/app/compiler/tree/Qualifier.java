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

	/**
	 * The field that the name reaches through an enclosing instance or class and that the current
	 * class may not use directly, as a private one, which is read and written through the
	 * checker's accessors (the depth is left in the checker's resultIndex); null for any other
	 * name, and for a constant, which is no variable.
	 */
	public FieldBinding outerField(TypeChecker checker) {
		VariableBinding binding = checker.lookupName(this, name, false);
		// lookupName sets resultIndex, so it must run first. Only a non-constant field at depth
		// above 0 that has an accessor host qualifies.
		return binding instanceof FieldBinding && checker.resultIndex > 0
				&& checker.accessorHost((FieldBinding) binding, checker.resultIndex) != null
				&& ((FieldBinding) binding).constant == null ? reach(checker, (FieldBinding) binding) : null;
	}

	/**
	 * The field of an enclosing instance or class, reported where no instance of its class is in reach.
	 */
	private FieldBinding reach(TypeChecker checker, FieldBinding field) {
		// An instance field across a static hop has no instance to be read from.
		if (!field.isStatic() && checker.isStaticHop(checker.resultIndex)) {
			reporter().nonStaticFieldRef(name);
			throw new CheckError();
		}
		return field;
	}

	/**
	 * The value of the field changed by the operator and the operand, as the accessor's value to
	 * store.
	 */
	public Expression outerUpdate(TypeChecker checker, FieldBinding field, int depth, int operator, Expression operand) {
		// The result is cast back to the field's type, as a compound assignment does: with a byte
		// field, b + 1 is an int that is narrowed back to byte.
		Expression update = new BinaryExpression(checker.readOuterField(field, depth), operand, operator);
		TypeReference type = update.resolve(checker);
		if (!checker.isCastCompatible(type, field.type, checker.context.options)) {
			reporter().reportIncompatible(type.getName(), field.type.getName());
		}
		return checker.wrapCast(update.rewrite(checker), type, field.type);
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		VariableBinding binding = checker.lookupName(this, name, false);
		// No variable has the name, so it may be a type used as the receiver of a static member.
		if (binding == null) {
			TypeNode type = checker.findType(
					new TypeReference(new char[][] { name }, new int[][] { { start, end } }), false);
			if (type == null) {
				reporter().unknownName(name);
				throw new CheckError();
			}
			target = new SelfRef(type.thisRef);
			return resolvedType = target.resolve(checker);
		}
		// reach may throw for a field at depth above 0. A constant field falls through and is read
		// directly.
		if (binding instanceof FieldBinding && checker.resultIndex > 0
				&& reach(checker, (FieldBinding) binding).constant == null) {
			target = checker.readOuterField((FieldBinding) binding, checker.resultIndex);
			return resolvedType = target.resolvedType;
		}
		// A local of an enclosing method is read through the field that holds its captured value;
		// a constant local is used as it stands.
		if (binding instanceof ArrayRef && checker.resultIndex > 0 && !((ArrayRef) binding).isConstant())
			binding = checker.capturedLocalField((ArrayRef) binding, checker.resultIndex);
		if (binding instanceof ArrayRef) {
			target = new ParameterRef(start, end, (ArrayRef) binding);
		} else {
			FieldBinding field = (FieldBinding) binding;
			NameReference reference = new NameReference(start, end, field.name);
			reference.field = field;
			// A static field is read through its declaring type, an instance field through an
			// implicit this.
			if (field.isStatic()) {
				reference.receiver = new SelfRef(field.declaringType.thisRef);
			} else {
				reference.receiver = PrimitiveType.implicitThis(start, end);
			}
			reference.receiverType = checker.currentThisRef();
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
