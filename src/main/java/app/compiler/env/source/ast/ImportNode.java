package app.compiler.env.source.ast;

/**
 * The import declarations of the unit being compiled, each name as its parts.
 */
public class ImportNode {
	/**
	 * Starts as an empty array rather than null, for units without imports.
	 */
	public char[][][] names = new char[0][][];
}
