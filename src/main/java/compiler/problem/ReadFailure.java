/*
 * A compile failure naming the unreadable file and the exception's message.
 */
package compiler.problem;

import compiler.report.core.CompileFailure;

public class ReadFailure extends CompileFailure {
	public ReadFailure(String fileName, Exception cause) {
		super("cannot read " + fileName + ": " + cause.getMessage());
	}
}
