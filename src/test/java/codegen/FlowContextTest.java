/*
 * Checks the flow analysis that compile performs: definite assignment of locals, methods that fall
 * off their end, checked exceptions that are neither caught nor declared, constant conditions and
 * finally blocks, and the targets of break and continue. Each case compiles a small class through
 * Compiling. It then asserts either success, or failure plus a message with file and line.
 */
package codegen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FlowContextTest {
	@TempDir
	Path folder;

	private void assertError(String body, String message) throws Exception {
		Compiling result = new Compiling(folder, "F.java", "public class F {\n" + body + "\n}\n");
		assertFalse(result.succeeded, body);
		assertTrue(result.messages().contains(message), result.messages());
	}

	@Test
	void aLocalMustBeAssignedOnEveryPathBeforeItIsRead() throws Exception {
		assertError("static int f(boolean b) {\n int x;\n if (b) x = 1;\n return x; }", "F.java:5: error: the local x may not have been assigned");
		// The loop body may run zero times, so x is still unassigned after the loop.
		assertError("static int f(int n) {\n int x;\n while (n > 0) { x = n; n--; }\n return x; }", "F.java:5: error: the local x may not have been assigned");
		// x is read twice while unassigned, yet the output is a single line, so one local is
		// reported once rather than at each read.
		assertEquals(1, new Compiling(folder, "G.java", "public class G { static int f(boolean b) {\n int x;\n if (b) x = 1;\n int y = x;\n return x; } }").messages().split("\n").length);
		// The initializer reads x before x itself has a value.
		assertError("static int f() {\n int x = x + 1;\n return x; }", "F.java:3: error: the local x may not have been assigned");
		assertError("static int f() {\n int[] a;\n return a.length; }", "F.java:4: error: the local a may not have been assigned");
		assertError("static void f(int n) {\n int x;\n do { if (n > 0) continue; x = 1; } while (x > n); }", "F.java:4: error: the local x may not have been assigned");
		// Here the path that reaches the condition through continue assigns x first, and the other
		// path returns, so x is assigned whenever the condition runs.
		assertTrue(new Compiling(folder, "H.java", "public class H { static void f(int n) {\n int x;\n do { if (n > 0) { x = 1; continue; } return; } while (x > n); } }").succeeded);
		// A parenthesised left side counts as an assignment. Both if branches assign x. The while
		// (true) loop is left only through break.
		assertTrue(new Compiling(folder, "G.java", "public class G { static int f(boolean b) {\n int x; int y; (y) = 1;\n if (b) x = 1; else x = y;\n while (true) { if (x > 0) break; }\n return x; } }").succeeded);
	}

	@Test
	void anIntMethodMustNotFallOffItsEnd() throws Exception {
		assertError("static int f(int a) {\n if (a > 0) return 1;\n }", "F.java:4: error: this method must return a value");
		// A switch whose default returns, and a for (;;) with no break, cannot complete normally,
		// so neither method needs a trailing return.
		assertTrue(new Compiling(folder, "G.java", "public class G { static int f(int a) { switch (a) { default: return 1; } } static int g() { for (;;) { } } }").succeeded);
	}

	@Test
	void aCheckedExceptionMustBeCaughtOrDeclared() throws Exception {
		assertError("static void f() {\n throw new Exception(\"x\"); }", "F.java:3: error: unhandled exception Exception");
		assertError("static void g() throws Exception { }\n static void f() {\n g(); }", "F.java:4: error: unhandled exception Exception");
		// R's constructor calls the throwing S() implicitly, so the error is placed on the line of
		// R's constructor.
		assertError("static class S { S() throws Exception { } }\n static class R extends S {\n R() { } }", "F.java:4: error: unhandled exception Exception");
		// Catching RuntimeException does not cover Exception, so the later g() call relies on f's
		// throws clause. The unchecked IllegalStateException needs no declaration.
		assertTrue(new Compiling(folder, "G.java", "public class G { static void g() throws Exception { }\n static void f() throws Exception { try { g(); } catch (RuntimeException e) { } g(); throw new IllegalStateException(); } }").succeeded);
		// Field and instance initializers may throw Exception here because the only constructor
		// declares it.
		assertTrue(new Compiling(folder, "H.java", "public class H { static int g() throws Exception { return 1; }\n int a = g(); { g(); } H() throws Exception { } }").succeeded);
		// A static initializer cannot throw a checked exception, and a constructor's throws clause
		// does not cover it.
		assertError("static int g() throws Exception { return 1; }\n F() throws Exception { }\n static int s = g();", "F.java:4: error: unhandled exception Exception");
	}

	@Test
	void aFinallyThatCannotCompleteStopsJumpsAndAConstantConditionDecidesItsBranches() throws Exception {
		// if (true) assigns x on every path, and the else of if (false) assigns y, so both locals
		// count as assigned. throw null ends k.
		assertTrue(new Compiling(folder, "G.java", "public class G {\n"
				+ " static int h() { int x; if (true) x = 1; int y; if (false) { } else { y = 2; } return x + y; }\n"
				+ " static void k() { throw null; } }").succeeded);
		// The finally completes normally, so break leaves the loop and the method falls off its
		// end.
		assertError("static int f(int a) {\n while (true) { try { if (a > 0) break; } finally { a++; } } }", "F.java:3: error: this method must return a value");
		// continue goes to the condition a-- > 0. When that is false the loop ends and nothing
		// returns.
		assertError("static int f(int a) {\n do { if (a > 0) continue; return a; } while (a-- > 0); }", "F.java:3: error: this method must return a value");
	}

	@Test
	void aJumpStaysWithinItsMethodAndContinueNamesALoop() throws Exception {
		// The break sits in a method of an anonymous class, so the enclosing for loop is not a
		// target for it.
		assertError("static void f() {\n for (;;) { Runnable r = new Runnable() { public void run() {\n break; } }; } }",
				"F.java:4: error: a break or continue must be inside a loop or a switch");
		// b labels a block, not a loop, so continue b has no loop target and is reported as a
		// missing label.
		assertError("static void f() {\n b: { for (;;) {\n continue b; } } }", "F.java:4: error: the label b is missing");
	}
}
