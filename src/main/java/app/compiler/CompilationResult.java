package app.compiler;

import compiler.driver.ClassFile;

/**
 * The files that compiling one unit gives: a class file for each of its types, named by the
 * type's package folders, and any other files beside them.
 */
public class CompilationResult {
	private final String[] classFileNames;
	private final byte[][] classFileBytes;
	private final String[] otherFileNames;
	private final byte[][] otherFileBytes;

	public CompilationResult(ClassFile[] classes) {
		int count = classes.length;
		classFileNames = new String[count];
		classFileBytes = new byte[count][];
		for (int i = 0; i < count; i++) {
			StringBuilder name = new StringBuilder();
			// The name parts joined by '/': {java, lang, String} gives java/lang/String.class.
			for (char[] part : classes[i].type.compoundName) {
				if (name.length() > 0)
					name.append('/');
				name.append(part);
			}
			classFileNames[i] = name.append(".class").toString();
			// The class file's own array is kept; the getters hand out these arrays themselves.
			classFileBytes[i] = classes[i].bytes;
		}
		// Always empty here.
		otherFileNames = new String[0];
		otherFileBytes = new byte[0][];
	}

	public String[] getClassFileNames() {
		return classFileNames;
	}

	public byte[][] getClassFileBytes() {
		return classFileBytes;
	}

	public String[] getOtherFileNames() {
		return otherFileNames;
	}

	public byte[][] getOtherFileBytes() {
		return otherFileBytes;
	}
}
