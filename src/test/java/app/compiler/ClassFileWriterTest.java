/*
 * Tests where ClassFileWriter puts files. A class file goes under Settings.outputRoot at the path
 * of its compound name. Rewriting it moves the earlier copies to .old, then .old.old. A file
 * written through writeFile with the flag set is left alone once it exists.
 */
package app.compiler;

import app.compiler.tree.ScopeNode;
import codegen.BatchCompiler;
import compiler.driver.ClassFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class ClassFileWriterTest {
	@TempDir
	Path out;

	/**
	 * The file lands at p/X.class under the output root.
	 */
	private ClassFile classFile(byte[] bytes) {
		ScopeNode type = new ScopeNode();
		type.compoundName = new char[][] { "p".toCharArray(), "X".toCharArray() };
		return new ClassFile(type, bytes);
	}

	@Test
	void aRewrittenClassFileKeepsTheOlderOneAsOld() throws Exception {
		BatchCompiler compiler = new BatchCompiler();
		compiler.config = compiler.createOptions();
		// outputRoot is static, so from here on it points every writer in this JVM at the temp
		// folder.
		config.Settings.outputRoot = out.toString();
		ClassFileWriter writer = new ClassFileWriter(compiler);
		writer.write(new ClassFile[] { classFile(new byte[] { 1 }) });
		// The first write finds no earlier file, so no copy is kept.
		assertFalse(Files.exists(out.resolve("p/X.class.old")));
		writer.write(new ClassFile[] { classFile(new byte[] { 2 }) });
		writer.write(new ClassFile[] { classFile(new byte[] { 3 }) });
		// After three writes the newest bytes are current, and each earlier version has moved one
		// suffix further.
		assertArrayEquals(new byte[] { 3 }, Files.readAllBytes(out.resolve("p/X.class")));
		assertArrayEquals(new byte[] { 2 }, Files.readAllBytes(out.resolve("p/X.class.old")));
		assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(out.resolve("p/X.class.old.old")));
	}

	@Test
	void anOtherFileIsWrittenOnlyWhenAbsent() throws Exception {
		BatchCompiler compiler = new BatchCompiler();
		ClassFileWriter writer = new ClassFileWriter(compiler, false);
		String name = out.resolve("notes.txt").toString();
		// With the last argument true, the second call finds the file present and writes nothing,
		// not even a backup.
		writer.writeFile(name, new byte[] { 1 }, true);
		writer.writeFile(name, new byte[] { 2 }, true);
		assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(out.resolve("notes.txt")));
		assertFalse(Files.exists(out.resolve("notes.txt.old")));
	}
}
