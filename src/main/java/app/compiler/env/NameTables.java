package app.compiler.env;

/**
 * The names that the checker and the flow analysis look for, interned through the name table.
 */
public class NameTables {
	public final char[][] rootName;
	public final char[][] thisName;
	public final char[][] superName;
	public final char[][] pathNames;
	public final char[][] groupNames;
	public final char[][] dirNames;
	public final char[][] tokenNames;
	public final char[] arrayLength;
	public final char[] cloneName;
	public final char[] initName;
	public final char[] lineNumbers;
	public final char[] special;
	public final char[] clinitName;
	public final char[] javaPackage;
	public final char[] langPackage;
	public final char[] sourceChars;

	public NameTables(CharConverter table) {
		rootName = lang(table, "Object");
		thisName = lang(table, "RuntimeException");
		superName = lang(table, "Error");
		pathNames = lang(table, "String");
		groupNames = lang(table, "StringBuffer");
		dirNames = lang(table, "Class");
		tokenNames = lang(table, "Throwable");
		arrayLength = table.intern("length".toCharArray());
		cloneName = table.intern("clone".toCharArray());
		initName = table.intern("<init>".toCharArray());
		clinitName = table.intern("<clinit>".toCharArray());
		javaPackage = rootName[0];
		langPackage = rootName[1];
		sourceChars = table.intern("SourceFile".toCharArray());
		lineNumbers = table.intern("LineNumberTable".toCharArray());
		special = table.intern("Special".toCharArray());
	}

	private static char[][] lang(CharConverter table, String simpleName) {
		return new char[][] { table.intern("java".toCharArray()), table.intern("lang".toCharArray()),
				table.intern(simpleName.toCharArray()) };
	}
}
