package app.compiler.env.path;

import app.compiler.tree.TypeNode;

/**
 * An import resolved: the type that it names, or, where no type has the name, the package whose
 * types an import on demand makes known.
 */
public class ImportEntry {
	/**
	 * The name split at its dots, one char array for each part.
	 */
	public final char[][] name;
	public final TypeNode type;

	public ImportEntry(char[][] name, TypeNode type) {
		this.name = name;
		this.type = type;
	}
}
