/*
 * Builds error and warning messages for one source position and files them with the current
 * reporter. Each public method composes its text, often with the name, signature and arguments
 * helpers, then goes through error or warning, which sets the shared message field before
 * reporting. One instance used for two reports therefore carries only the latest text. Methods
 * that return the instance let a caller throw it to stop checking; the others only report.
 */
package app.compiler.problem;

import app.compiler.tree.ConstantValue;
import app.compiler.tree.FieldBinding;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;
import app.compiler.tree.VariableBinding;
import compiler.report.core.CompileFailure;
import compiler.report.core.ErrorReporter;

/**
 * A problem at one place in the source. Each report names what is wrong and hands the problem to
 * the reporter of the unit being compiled; the ones that end the check return the problem so that
 * it can be thrown.
 */
public class AbortException extends CompileFailure {

	public AbortException(int start, int end) {
		// The message starts null and is set by error or warning just before the report.
		super(null);
		offset = start;
	}

	public AbortException(ConstantValue site) {
		this(site.start, site.end);
	}

	/**
	 * Sets the message before reporting so the reporter sees the text; returning this lets a
	 * caller write throw site.undefinedMethod(...).
	 */
	private AbortException error(String message) {
		this.message = message;
		ErrorReporter.current.report(this);
		return this;
	}

	/**
	 * A warning returns nothing, so no warning can be thrown to end the check.
	 */
	private void warning(String message) {
		this.message = message;
		ErrorReporter.current.warn(this);
	}

	/**
	 * Joins the parts with dots: {java, lang, String} gives java.lang.String; an empty name gives
	 * an empty string.
	 */
	private static String name(char[][] compoundName) {
		StringBuilder text = new StringBuilder();
		for (char[] part : compoundName) {
			if (text.length() > 0)
				text.append('.');
			text.append(part);
		}
		return text.toString();
	}

	/**
	 * Writes the selector, then each argument type's name separated by a comma and space: selector
	 * put with int and String gives put(int, String).
	 */
	private static String signature(char[] selector, TypeReference[] args) {
		StringBuilder text = new StringBuilder().append(selector).append('(');
		for (int i = 0; i < args.length; i++)
			text.append(i == 0 ? "" : ", ").append(args[i].getName());
		return text.append(')').toString();
	}

	/**
	 * An empty selector leaves only the parenthesized list, so no arguments give ().
	 */
	private static String arguments(TypeReference[] args) {
		return signature(new char[0], args);
	}

	/**
	 * Returns the problem so a failed write can be thrown.
	 */
	public AbortException cannotWrite(String fileName) {
		return error("cannot write " + fileName);
	}

	public void reportDivideByZero() {
		error("division by zero in a constant expression");
	}

	public void reportNonBoolean() {
		error("the condition is not a boolean");
	}

	public void constructorCallNotFirst(String keyword) {
		error("call to " + keyword + " must be first statement in constructor");
	}

	public void returnOutsideMethod() {
		error("return outside method");
	}

	public void reportVoid() {
		error("an expression of type void has no value");
	}

	/**
	 * The first argument is the type found and the second the type required, as ForEachNode passes
	 * the element type then the local's type.
	 */
	public void reportIncompatible(String type, String expected) {
		error("incompatible types: " + type + " cannot be converted to " + expected);
	}

	public void classTypeExpected(String type) {
		error(type + " cannot be used here, a class type is expected");
	}

	public void reportCircular() {
		error("cyclic inheritance");
	}

	public void classExtendsInterface() {
		error("a class cannot extend an interface");
	}

	public void interfaceExpected() {
		error("a class cannot be implemented, an interface is expected");
	}

	/**
	 * The type's compound name is joined with dots for the message.
	 */
	public void superclassNotAllowed(TypeNode type) {
		error(name(type.compoundName) + " cannot have a superclass");
	}

	public void noOuterInstance() {
		error("no enclosing instance of the outer type is in scope");
	}

	/**
	 * Reported as a warning only, so checking goes on after a local hides a field.
	 */
	public void localShadowsField(VariableBinding local, FieldBinding field) {
		warning("the local " + new String(local.name) + " hides the inherited field " + new String(field.name));
	}

	public void invalidFieldAccess(TypeReference type, char[] name) {
		error("the field " + type.getName() + "." + new String(name) + " is not visible");
	}

	public void duplicateField(char[] name) {
		error("the field " + new String(name) + " is declared twice");
	}

	public void duplicateLocal(char[] name) {
		error("the local " + new String(name) + " is declared twice");
	}

	public void unknownName(char[] name) {
		error(new String(name) + " cannot be resolved to a variable");
	}

	public void unassignedLocal(char[] name) {
		error("the local " + new String(name) + " may not have been assigned");
	}

	public void missingReturnValue() {
		error("a return of this method must give a value");
	}

	public void returnValueInVoid() {
		error("a void method cannot return a value");
	}

	/**
	 * A null label picks the message for an unlabeled break or continue outside any loop or
	 * switch; otherwise the named label is reported missing.
	 */
	public void misplacedJump(char[] label) {
		error(label == null ? "a break or continue must be inside a loop or a switch"
				: "the label " + new String(label) + " is missing");
	}

	public void constantExpected() {
		error("a case label must be a constant");
	}

	public void unhandledException(String type) {
		error("unhandled exception " + type + ": it must be caught or declared to be thrown");
	}

	public void missingReturn() {
		error("this method must return a value");
	}

	public void forwardReference() {
		error("a field cannot be read before it is defined");
	}

	public void ambiguousField(char[] name) {
		error("the field " + new String(name) + " is ambiguous");
	}

	public void unknownField(TypeReference type, char[] name) {
		error(new String(name) + " cannot be resolved in " + type.getName());
	}

	public void nonStaticField(TypeReference type, char[] name) {
		error("the field " + type.getName() + "." + new String(name) + " is not static");
	}

	public void nonStaticFieldRef(char[] name) {
		error("the instance field " + new String(name) + " cannot be read from a static context");
	}

	public void circularHierarchy() {
		error("the type hierarchy is cyclic");
	}

	/**
	 * The compound name is shown dotted, so {a, b, C} is reported as a.b.C.
	 */
	public void unknownType(char[][] compoundName) {
		error(name(compoundName) + " cannot be resolved to a type");
	}

	public void missingType(char[][] compoundName) {
		error("the type " + name(compoundName) + " is missing");
	}

	public void typeNotVisible(char[][] compoundName) {
		error("the type " + name(compoundName) + " is not visible outside its package");
	}

	public void missingClassType() {
		error("the class of class literals cannot be found");
	}

	/**
	 * The compound name passed in is the type that was looked up for concatenation.
	 */
	public void missingStringBufferType(char[][] compoundName) {
		error("the type " + name(compoundName) + " that string concatenation needs cannot be found");
	}

	public void missingStringType() {
		error("the string type cannot be found");
	}

	public void missingThrowableType() {
		error("the type of thrown values cannot be found");
	}

	public void invisibleConstructor(TypeReference type, TypeReference[] args) {
		// The argument list follows the type name directly: a type Point with two int arguments
		// reads the constructor Point(int, int).
		error("the constructor " + type.getName() + arguments(args) + " is not visible");
	}

	public void ambiguousConstructor(TypeReference type, TypeReference[] args) {
		error("the constructor " + type.getName() + arguments(args) + " is ambiguous");
	}

	/**
	 * Unlike the other constructor reports, this one returns the problem so the caller can throw
	 * it.
	 */
	public AbortException undefinedConstructor(TypeReference type, TypeReference[] args) {
		return error("the constructor " + type.getName() + arguments(args) + " is undefined");
	}

	public void methodOnPrimitive() {
		error("a method cannot be called on a primitive value");
	}

	public void inaccessibleMethod(TypeReference type, char[] selector, TypeReference[] args) {
		error("the method " + signature(selector, args) + " of " + type.getName() + " is not visible");
	}

	public void ambiguousMethodCall(TypeReference type, char[] selector, TypeReference[] args) {
		error("the method " + signature(selector, args) + " is ambiguous for " + type.getName());
	}

	/**
	 * Returns the problem so the caller can throw it; the message puts the signature before the
	 * type searched.
	 */
	public AbortException undefinedMethod(TypeReference type, char[] selector, TypeReference[] args) {
		return error("the method " + signature(selector, args) + " is undefined for " + type.getName());
	}

	public void conflictingOuterMethods(TypeReference type, char[] selector, TypeReference[] args) {
		error("the method " + signature(selector, args) + " is defined in more than one enclosing type of "
				+ type.getName());
	}

	/**
	 * The owner's compound name is joined with dots and followed by the selector, as in a.B.m.
	 */
	public void nonStaticCall(char[] selector, char[][] owner) {
		error("the instance method " + name(owner) + "." + new String(selector)
				+ " cannot be called from a static context");
	}

	public void qualifiedDecl() {
		error("a qualified allocation names its type by its simple name");
	}

	public void abstractInstantiation() {
		error("an abstract class cannot be instantiated");
	}

	public void notInstantiable() {
		error("this type cannot be instantiated");
	}

	public void noEnclosingInstance() {
		error("no enclosing instance is available in a static context");
	}

	public void illegalModifier() {
		error("illegal modifier");
	}

	public void duplicateVisibility() {
		error("only one of public, protected and private is allowed");
	}

	public void abstractInConcreteClass() {
		error("an abstract method must be in an abstract class");
	}

	public void abstractFinal() {
		error("an abstract method cannot be final");
	}

	public void abstractPrivate() {
		error("an abstract method cannot be private");
	}

	public void illegalConstructorModifier() {
		error("illegal modifier for a constructor");
	}

	public void volatileMethod() {
		error("a method cannot be volatile");
	}

	public void illegalInterfaceMethodModifier() {
		error("illegal modifier for an interface method");
	}

	/**
	 * A kind of 5 chooses the field wording; any other kind gives the interface field wording.
	 */
	public void illegalModifiers(char[][] names, int kind) {
		error("illegal modifier for the " + (kind == 5 ? "field " : "interface field ") + name(names));
	}

	public void missingArrayDimension() {
		error("an array allocation needs a dimension or an initializer");
	}

	/**
	 * One message serves both the dimension and the index checks, so callers need not say which.
	 */
	public void notIntegral() {
		error("an array dimension or index must be an integer");
	}

	public void initializerWithDimension() {
		error("an array allocation cannot have both a dimension and an initializer");
	}

	public void dimensionAfterEmpty() {
		error("a dimension cannot follow an empty dimension");
	}

	/**
	 * ForEachNode calls this when the walked expression's type has zero dimensions, passing that
	 * type's name.
	 */
	public void notAnArray(String type) {
		error("the type of the expression must be an array type but it resolved to " + type);
	}

	public void referenceTypeExpected() {
		error("a reference type is expected here");
	}

	/**
	 * Takes no arguments, so the message names no variable; the position alone locates it.
	 */
	public void variableExpected() {
		error("a variable is expected here");
	}
}
