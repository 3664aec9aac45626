package app.compiler.env.path;

import app.compiler.tree.TypeNode;

/**
 * An import resolved: the type that a single-type import names, or, for an import on demand, the
 * package whose types it makes known.
 */
public class ImportEntry {
	public final char[][] name;
	public final TypeNode type;

	public ImportEntry(char[][] name, TypeNode type) {
		this.name = name;
		this.type = type;
	}
}
