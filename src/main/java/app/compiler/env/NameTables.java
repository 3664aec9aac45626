/*
 * Builds the interned names once from the name table: java.lang types as three-part compound
 * names, and member and attribute names as single arrays, so they compare by reference with other
 * interned names.
 */
package app.compiler.env;

/**
 * The names that the checker and the flow analysis look for, interned through the name table.
 */
public class NameTables {
	public final char[][] objectName;
	public final char[][] runtimeExceptionName;
	public final char[][] errorName;
	public final char[][] stringName;
	public final char[][] stringBufferName;
	public final char[][] className;
	public final char[][] throwableName;
	public final char[] arrayLength;
	public final char[] cloneName;
	public final char[] initName;
	public final char[] lineNumbers;
	public final char[] special;
	public final char[] clinitName;
	public final char[] javaPackage;
	public final char[] langPackage;
	public final char[] sourceFileName;

	public NameTables(CharConverter table) {
		objectName = lang(table, "Object");
		runtimeExceptionName = lang(table, "RuntimeException");
		errorName = lang(table, "Error");
		stringName = lang(table, "String");
		stringBufferName = lang(table, "StringBuffer");
		className = lang(table, "Class");
		throwableName = lang(table, "Throwable");
		arrayLength = table.intern("length".toCharArray());
		cloneName = table.intern("clone".toCharArray());
		initName = table.intern("<init>".toCharArray());
		clinitName = table.intern("<clinit>".toCharArray());
		// These are the first two parts of objectName, the same arrays that every lang call gets
		// from the table.
		javaPackage = objectName[0];
		langPackage = objectName[1];
		sourceFileName = table.intern("SourceFile".toCharArray());
		lineNumbers = table.intern("LineNumberTable".toCharArray());
		special = table.intern("Special".toCharArray());
	}

	/**
	 * Each call interns java and lang again, but the table hands back the arrays it already holds,
	 * so all these compound names share their first two parts.
	 */
	private static char[][] lang(CharConverter table, String simpleName) {
		return new char[][] { table.intern("java".toCharArray()), table.intern("lang".toCharArray()),
				table.intern(simpleName.toCharArray()) };
	}
}
