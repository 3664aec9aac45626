/*
 * Test helper that compiles one source file the way the command-line start does and captures what
 * the compiler reports. The constructor writes the source into a folder, builds an argument list
 * that ends with an output directory and the file, then parses it and calls compile with an
 * ErrorReporter whose output goes to an in-memory buffer. The static checked method runs only
 * parsing, scope building and type checking and returns the tree. The run method launches a
 * separate JVM on the produced classes. The output root is written to the static config.Settings
 * field, so every compile in a test run shares and overwrites it.
 */
package codegen;

import compiler.driver.SourceUnit;
import compiler.report.core.ErrorReporter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Compiles one source through BatchCompiler.compile, as the start does, and keeps what it reports.
 */
public class Compiling {
	/**
	 * A fresh compiler for each instance, so config and reporter state never carry over between
	 * compilations.
	 */
	final BatchCompiler compiler = new BatchCompiler();
	/**
	 * Receives everything the reporter prints.
	 */
	final ByteArrayOutputStream messages = new ByteArrayOutputStream();
	/**
	 * The boolean that compile returned.
	 */
	boolean succeeded;

	Compiling(Path folder, String fileName, String source, String... options) throws Exception {
		Path file = folder.resolve(fileName);
		Files.createDirectories(file.getParent());
		Files.writeString(file, source);
		// The caller's options come first. The output directory and the source path follow, so the
		// path is read as a plain argument, which parse treats as a source entry.
		String[] args = new String[options.length + 3];
		System.arraycopy(options, 0, args, 0, options.length);
		args[options.length] = "-od";
		args[options.length + 1] = folder.resolve("out").toString();
		args[options.length + 2] = file.toString();
		compiler.config = compiler.createOptions();
		compiler.config.parse(args);
		// This static field is set again before every compile, so a later compilation replaces the
		// output root of an earlier one.
		config.Settings.outputRoot = compiler.config.outputDirectory;
		ErrorReporter reporter = new ErrorReporter();
		// Autoflush is on so each message reaches the buffer as soon as it is printed.
		reporter.out = new PrintStream(messages, true, StandardCharsets.UTF_8);
		succeeded = compiler.compile(new SourceUnit(file.toString(), Files.readAllBytes(file)), compiler.config,
				reporter);
	}

	/**
	 * The checked tree of a source, as compile builds it before generating code.
	 */
	public static compiler.tree.CompilationUnit checked(BatchCompiler compiler, Path file) throws Exception {
		// Each step sets the compiler state that the next step reads: options and reporter first,
		// then the lookup environment, then the parsed unit with its checker.
		compiler.config = compiler.createOptions();
		compiler.reporter = new ErrorReporter();
		compiler.options = new app.compiler.env.LookupEnvironment(compiler, new String[0], 0);
		compiler.tree.CompilationUnit unit = compiler.parse(Files.readAllBytes(file), file.toString());
		unit.typeChecker = compiler.createEnvironment(new typecheck.Environment(compiler.options, unit));
		// Scopes are built before types are checked, because checking looks names up in those
		// scopes.
		unit.buildScopes();
		unit.checkTypes();
		return unit;
	}

	String messages() {
		return messages.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Runs the compiled class with the java launcher and gives what it prints.
	 */
	String run(Path folder, String className) throws Exception {
		// -Xverify:all makes the JVM verify every class it loads, so malformed bytecode fails at
		// load time. Merging stderr into stdout puts any stack trace into the returned text.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xverify:all", "-cp",
				folder.resolve("out").toString(), className).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot leave the child blocked while
		// this thread waits.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return output;
	}
}
