package app.compiler;

import compiler.driver.ClassFile;
import compiler.driver.CompilerContext;

/**
 * Takes the class files of each compiled unit; at verbosity 2 and up it names each one.
 */
public abstract class ResultHandler {
	public final CompilerContext context;

	public ResultHandler(CompilerContext context) {
		this.context = context;
	}

	public void write(ClassFile[] classes) {
		// This goes through write(CompilationResult), so an override of that one method sees both
		// kinds of call.
		write(new CompilationResult(classes));
	}

	public void write(CompilationResult result) {
		// Only names are printed here, and only at verbosity 2 and up; nothing is written in this
		// base version.
		if (context.config.verbosity > 1)
			for (String name : result.getClassFileNames())
				System.out.println(" writing " + name);
	}
}
