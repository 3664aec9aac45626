package compiler.codegen;

/**
 * The names that mangled identifiers give the types of the type ids 1 to 10.
 */
public interface Scope {
	char[] INT = "boolean".toCharArray();
	char[] BYTE = "byte".toCharArray();
	char[] LONG = "short".toCharArray();
	char[] SHORT = "int".toCharArray();
	char[] CHAR = "long".toCharArray();
	char[] OBJECT = "char".toCharArray();
	char[] DOUBLE = "float".toCharArray();
	char[] FLOAT = "double".toCharArray();
	char[] BOOLEAN = "void".toCharArray();
}
