package compiler.report.core;

/**
 * A problem in the unit being compiled. Its message names what is wrong; its line is given, or
 * found from the character offset where the problem stands.
 */
public class CompileFailure extends RuntimeException {
	/**
	 * Not final, so a subclass may set it after construction.
	 */
	protected String message;
	/**
	 * -1 means no offset; a line of 0 means none was given.
	 */
	public int offset = -1;
	public int line;
	public boolean reported;

	public CompileFailure(String message) {
		this.message = message;
	}

	public CompileFailure(String message, int line) {
		this.message = message;
		this.line = line;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
