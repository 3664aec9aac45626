package app.compiler.options;

import app.compiler.tree.TypeReference;

/**
 * Takes the types that a class refers to and that are not known yet.
 */
public interface ReferenceSink {
	/**
	 * Nothing is returned, so what becomes of each type is up to the implementation.
	 */
	void add(TypeReference type);
}
