package compiler.driver;

import compiler.tree.CompilationUnit;
import config.Settings;

/**
 * One source file to compile: its name, its bytes and, once parsed, its tree.
 */
public class SourceUnit {
	public final String fileName;
	public final String displayName;
	public final byte[] contents;
	public CompilationUnit unit;
	public Settings settings;

	public SourceUnit(String fileName, byte[] contents) {
		this.fileName = fileName;
		// Always the same as fileName.
		this.displayName = fileName;
		this.contents = contents;
	}

	public void configure(Settings settings) {
		// settings stays null until this is called.
		this.settings = settings;
	}
}
