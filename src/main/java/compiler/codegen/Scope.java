package compiler.codegen;

/**
 * The names that mangled identifiers give the types of the type ids 1 to 10.
 */
public interface Scope {
	/**
	 * In the order of the type ids 1 to 9, the same order as descriptor letters in
	 * CompilerContext.
	 */
	char[] BOOLEAN = "boolean".toCharArray();
	char[] BYTE = "byte".toCharArray();
	char[] SHORT = "short".toCharArray();
	char[] INT = "int".toCharArray();
	char[] LONG = "long".toCharArray();
	char[] CHAR = "char".toCharArray();
	char[] FLOAT = "float".toCharArray();
	char[] DOUBLE = "double".toCharArray();
	char[] VOID = "void".toCharArray();
}
