package app.compiler.tree;

import app.compiler.problem.AbortException;
import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;
import typecheck.CheckError;
import typecheck.FieldCheck;
import typecheck.TypeChecker;

/**
 * A field. kind tells how far it is resolved: 3 declared, 2 with its type resolved, 0 with its
 * initializer checked as well. A field read from a class file has no flags until they are read.
 */
public class FieldBinding extends VariableBinding implements Scope {
	/*
	 * The length of an array, the one field that an array type has.
	 */
	public static final FieldBinding ARRAY_LENGTH = new FieldBinding(-1, -1, new TypeReference(4), "length".toCharArray(),
			null, new BindingFlags(-1, -1, BindingFlags.ACC_PUBLIC | BindingFlags.ACC_FINAL));

	public ConstantValue constant;
	public char[] javadoc;
	public TypeNode declaringType;
	public int index;
	public int declarationIndex;
	/**
	 * Goes 3, then 2, then 0 and never rises. Once it is 0, resolve returns at once.
	 */
	public int kind = 3;
	public boolean duplicate;

	public FieldBinding(int start, int end, TypeReference type, char[] name, Expression initializer,
			BindingFlags flags) {
		super(start, end, type, name);
		this.initializer = initializer;
		this.flags = flags;
	}

	/**
	 * A field of a class file. It has no flags until resolveDeferred, no source range (-1), and
	 * its index doubles as its declaration index.
	 */
	public FieldBinding(int index, char[] name) {
		this.index = index;
		this.declarationIndex = index;
		this.name = name;
		this.start = this.end = -1;
	}

	public void setFlags(BindingFlags flags) {
		this.flags = flags;
	}

	public boolean isStatic() {
		return flags.isStatic();
	}

	public boolean isDeferred() {
		return flags == null;
	}

	public boolean isResolved() {
		return kind == 0;
	}

	public FieldBinding getDeclaration() {
		return this;
	}

	public void markDuplicate() {
		duplicate = true;
		reporter().duplicateField(name);
	}

	/**
	 * Reads the flags and the type of a field that a class file declares.
	 */
	public void resolveDeferred() {
		declaringType.classFile.loadField(this, index);
		// A class-file field has no initializer to check, so it goes straight to kind 0.
		kind = 0;
	}

	public void resolveType(TypeChecker checker) {
		checker.resolveIn(declaringType, type);
		kind = 2;
	}

	/**
	 * Enough to use the field: its type, or the class file's data, without checking the
	 * initializer.
	 */
	public void resolveAccess(TypeChecker checker) {
		if (flags == null)
			resolveDeferred();
		else if (kind == 3)
			resolveType(checker);
	}

	/**
	 * Checks the initializer against the type; a final field initialized with a constant keeps
	 * the constant.
	 */
	public void resolve(TypeChecker checker) {
		if (kind == 0)
			return;
		if (flags == null) {
			resolveDeferred();
			return;
		}
		if (kind == 3)
			resolveType(checker);
		// Set before the initializer is checked, so a resolve reached again from within the
		// initializer returns at once.
		kind = 0;
		if (initializer != null) {
			// The initializer is checked in a field scope at the declaration index, in the field's
			// static or instance context.
			checker.pushScope(new FieldCheck(checker.currentScope(), declaringType, declarationIndex, flags.isStatic()));
			try {
				TypeReference valueType = checker.resolveRefWithCheck(initializer, type);
				initializer = checker.wrapCast(initializer, valueType, type);
				if (isConstant())
					constant = (ConstantValue) initializer;
			} catch (CheckError | AbortException e) {
			}
			// A failed initializer check leaves the field at kind 0, and the scope is popped all
			// the same.
			checker.popScope();
		}
	}

	@Override
	public void accept(TypeChecker checker) {
		checker.checkFieldModifiers(this, declaringType.isClass() ? 5 : 6);
	}

	@Override
	public void generate(TypeChecker checker) {
		resolve(checker);
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		if (initializer != null)
			flow.analyze(initializer);
		return true;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printFieldDecl(this);
	}
}
