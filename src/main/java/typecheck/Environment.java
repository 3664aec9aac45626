package typecheck;

import app.compiler.env.LookupEnvironment;
import app.compiler.env.path.ImportEntry;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;
import app.tree.OnDemandImport;
import compiler.tree.CompilationUnit;

/**
 * What a unit sees beyond its own scopes: its package, its imports and the class path.
 */
public class Environment {
	public final LookupEnvironment classpath;
	public final CompilationUnit unit;

	public Environment(LookupEnvironment classpath, CompilationUnit unit) {
		this.classpath = classpath;
		this.unit = unit;
	}

	/**
	 * Whether a name that no type has may stand for a type that is missing.
	 */
	public boolean isAllowed() {
		// Always false here.
		return false;
	}

	public TypeNode findType(TypeReference ref) {
		return classpath.findType(ref.compoundName);
	}

	/**
	 * A simple name: an imported type, a type of the unit's package, a type of a package or a member
	 * type of a type imported on demand, or a type of java.lang.
	 */
	public TypeNode findSimpleType(TypeReference ref) {
		char[] simpleName = ref.compoundName[0];
		// Looked up again on each call.
		ImportEntry[] imports = classpath.findImports(unit.imports);
		for (int i = 0; i < imports.length; i++) {
			// Single-type imports come first and shadow types of the unit's package. Names compare
			// by reference.
			if (imports[i].type != null && imports[i].type.simpleName == simpleName && !onDemand(i)) {
				return imports[i].type;
			}
		}
		TypeNode type = classpath.findType(qualified(unit.getPackageName(), simpleName));
		if (type != null)
			return type;
		for (int i = 0; i < imports.length; i++) {
			// An import with a type gives its member type; otherwise the import names a package.
			// The first import that matches wins.
			if (onDemand(i) && (type = imports[i].type != null ? classpath.findMember(imports[i].type, simpleName)
					: classpath.findType(qualified(imports[i].name, simpleName))) != null) {
				return type;
			}
		}
		char[][] lang = classpath.context.knownNames.objectName;
		// java.lang is tried last.
		return classpath.findType(new char[][] { lang[0], lang[1], simpleName });
	}

	public boolean onDemand(int index) {
		return unit.importDecls[index] instanceof OnDemandImport;
	}

	private static char[][] qualified(char[][] packageName, char[] simpleName) {
		// {p, q} and X give {p, q, X}; an empty package gives {X}.
		char[][] name = new char[packageName.length + 1][];
		System.arraycopy(packageName, 0, name, 0, packageName.length);
		name[packageName.length] = simpleName;
		return name;
	}
}
