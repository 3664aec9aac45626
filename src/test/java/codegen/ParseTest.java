/*
 * Checks the front end. A sample program parsed and type checked prints back as resolved source. A
 * syntax error yields one message with its line and no output directory. Constructs that have no
 * tree node, or expressions used as statements, are reported at their line.
 */
package codegen;

import compiler.tree.CompilationUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ParseTest {
	@TempDir
	Path folder;

	@Test
	void aParsedAndCheckedUnitPrintsBackAsItsProgram() throws Exception {
		BatchCompiler compiler = new BatchCompiler();
		// The sample path is relative, so it resolves against the working directory of the test
		// run. checked parses and type checks but generates no code.
		CompilationUnit unit = Compiling.checked(compiler, Paths.get("../shared/samples/Hello.java"));
		String printed = (String) new SourcePrinter(compiler).visitNode(unit);
		// Names come out fully qualified and the implicit superclass appears, which shows the
		// checker resolved them. trim drops blank lines at either end.
		assertEquals("public class Hello extends java.lang.Object {\n\n\tpublic static void main(java.lang.String[] args){"
				+ "\n\t\tjava.lang.System.out.println(\"Hello, world\");\n\t}\n}", printed.trim());
	}

	@Test
	void aSyntaxErrorGivesOneMessageWithItsLine() throws Exception {
		Compiling result = new Compiling(folder, "S.java", "public class S {\n  void f() {\n    int x = ;\n  }\n}\n");
		assertFalse(result.succeeded);
		String[] lines = result.messages().split("\n");
		// Only one message appears for the broken line, with no follow-on errors.
		assertEquals(1, lines.length, result.messages());
		assertTrue(lines[0].startsWith(folder.resolve("S.java") + ":3: error: Parse error"), lines[0]);
		// A failed parse leaves no output directory behind.
		assertFalse(Files.exists(folder.resolve("out")));
		Compiling found = new Compiling(folder, "Q.java", "public class Q {\n  void f(int x) {\n    int a = 1;\n    x + 1;\n  }\n}\n");
		assertTrue(found.messages().contains("Q.java:4: error: Parse error"), found.messages());
		Compiling unended = new Compiling(folder, "R.java", "public class R {\n  void f(int x) {\n    int a = 1\n    x = 1;\n  }\n}\n");
		assertTrue(unended.messages().contains("R.java:3: error: Parse error"), unended.messages());
		Compiling closed = new Compiling(folder, "C.java", "public class C {\n  void f() { }\n  }\n}\n");
		assertTrue(closed.messages().contains("C.java:4: error: Parse error"), closed.messages());
		Compiling first = new Compiling(folder, "P.java", "package p\npublic class P { }\n");
		assertTrue(first.messages().contains("P.java:1: error: Parse error"), first.messages());
		// A method with no return type gets its own message instead of a generic parse error.
		Compiling named = new Compiling(folder, "N.java", "public class N {\n  foo() { }\n}\n");
		assertTrue(named.messages().contains("N.java:2: error: invalid method declaration"), named.messages());
	}

	@Test
	void aConstructWithoutANodeIsReportedAtItsPosition() throws Exception {
		// The lambda parses but has no node of its own, so it is reported by name at its line.
		Compiling result = new Compiling(folder, "L.java", "public class L {\n  Runnable r = () -> { };\n}\n");
		assertFalse(result.succeeded);
		assertTrue(result.messages().contains("L.java:2: error: expressions such as LambdaExpr are not supported"),
				result.messages());
		// A string literal used as a statement and the for update x + 1 are each reported as not a
		// statement on their own lines.
		Compiling value = new Compiling(folder, "V.java", "public class V {\n  void f(int x) {\n    \"x\";\n    for (;; x + 1) { } }\n}\n");
		assertTrue(value.messages().contains("V.java:3: error: not a statement"), value.messages());
		assertTrue(value.messages().contains("V.java:4: error: not a statement"), value.messages());
	}
}
