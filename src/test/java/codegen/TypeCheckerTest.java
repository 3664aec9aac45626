package codegen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TypeCheckerTest {
	@TempDir
	Path folder;

	private Compiling compile(String body) throws Exception {
		return new Compiling(folder, "T.java", "public class T {\n" + body + "\n}\n");
	}

	private void assertError(String body, String message) throws Exception {
		Compiling result = compile(body);
		assertFalse(result.succeeded, body);
		assertTrue(result.messages().contains(message), result.messages());
	}

	@Test
	void eachBrokenLineGetsAMessageWithItsLine() throws Exception {
		Path broken = Paths.get("../shared/samples/Broken.java");
		Compiling result = new Compiling(folder, "Broken.java", Files.readString(broken));
		assertFalse(result.succeeded);
		String[] lines = result.messages().split("\n");
		// Exactly three lines, one per broken line, so checking continues after each error without
		// follow-on messages.
		assertEquals(3, lines.length, result.messages());
		assertTrue(lines[0].endsWith("Broken.java:7: error: incompatible types: int cannot be converted to boolean"));
		assertTrue(lines[1].endsWith("Broken.java:8: error: undefinedName cannot be resolved to a variable"));
		assertTrue(lines[2].endsWith("Broken.java:9: error: incompatible types: int cannot be converted to String"));
		// A failed check writes no class file.
		assertFalse(Files.exists(folder.resolve("out/Broken.class")));
		Compiling spread = compile("static int f(String s, Object o) {\n String t = \"a\" + s\n .trim()\n .bogus();\n int x = 1\n + 2\n + true;\n"
				+ " String c = (String)\n x;\n return s\n .count; }");
		assertTrue(spread.messages().contains("T.java:5: error: the method bogus() is undefined"), spread.messages());
		assertTrue(spread.messages().contains("T.java:8: error: incompatible types: int cannot be converted to boolean"), spread.messages());
		assertTrue(spread.messages().contains("T.java:10: error: incompatible types: int cannot be converted to String"), spread.messages());
		assertTrue(spread.messages().contains("T.java:12: error: "), spread.messages());
	}

	@Test
	void operandsArePromotedToTheWiderType() throws Exception {
		// 1L + 1 is long, which cannot be returned as int.
		assertError("static int f() { return 1L + 1; }", "long cannot be converted to int");
		// char times float is float.
		assertError("static int f(char c) { return c * 2.0f; }", "float cannot be converted to int");
		assertError("static boolean f(int a) { return a + 1; }", "int cannot be converted to boolean");
		// & with a boolean and an int is rejected, and the boolean operand is the one named.
		assertError("static int f(boolean b) { return b & 1; }", "incompatible types: boolean cannot be converted to int");
	}

	@Test
	void constantsAreFoldedWhereAConstantIsNeeded() throws Exception {
		// X folds to 21, so the labels are X - 1 = 20 and 3 << 2 = 12. Both are constants and
		// distinct, so the switch compiles.
		assertTrue(compile("static final int X = 10 * 2 + 1;\n static int f(int a) { switch (a) { case X - 1: return 1; case 3 << 2: return 2; } return 0; }").succeeded);
		assertError("static int f(int a, int b) { switch (a) { case b: return 1; } return 0; }", "a case label must be a constant");
		// The zero divisor is found while folding, not when the program runs.
		assertError("static int f() { return 1 / 0; }", "division by zero in a constant expression");
		// (1 < 2) == (3 < 4) is true, and true != false is true, so the initializer folds to a
		// boolean constant.
		assertTrue(compile("static final boolean B = (1 < 2) == (3 < 4) != false;").succeeded);
	}

	@Test
	void assignmentWidensAndACastMayNarrow() throws Exception {
		// int to long to double widen implicitly, and the casts narrow back explicitly.
		assertTrue(compile("static long f(int i) { long l = i; double d = l; return (long) (int) d; }").succeeded);
		assertError("static int f(long l) { int i = l; return i; }", "long cannot be converted to int");
		// Casts between reference arrays are allowed when one element type can be cast to the
		// other.
		assertTrue(compile("static String[] f(Object[] o) { Number[] n = (Number[]) new Integer[1]; return (String[]) o; }").succeeded);
		// Int constants that fit the target narrow implicitly: -128 fits byte, 300 fits short and
		// 65 fits char.
		assertTrue(compile("static char f() { byte b = -128; short s = 300; char c = 65; return c; }").succeeded);
		// 128 is one past the byte maximum of 127.
		assertError("static void f() { byte b = 128; }", "int cannot be converted to byte");
		// Neither Integer nor String is a subtype of the other, so the cast is rejected.
		assertError("static String f(Integer i) { return (String) i; }", "Integer cannot be converted to String");
		assertError("static Integer[] f(String[] s) { return (Integer[]) s; }", "String[] cannot be converted to Integer[]");
		// Array covariance holds at every nesting level: Integer[][] is a Number[][].
		assertTrue(compile("static Number[][] f(Integer[][] i) { return i; }").succeeded);
		// Arrays of different primitive element types cannot be compared with ==.
		assertError("static boolean f(int[] a, long[] b) { return a == b; }", "int[] cannot be converted to long[]");
	}

	@Test
	void theConditionalTakesTheCommonType() throws Exception {
		// The branches int and double give double, which does not fit an int return.
		assertError("static int f(boolean b) { return b ? 1 : 2.5; }", "double cannot be converted to int");
		// String and null give String, which converts to Object.
		assertTrue(compile("static Object f(boolean b) { return b ? \"s\" : null; }").succeeded);
		assertError("static int f(int b) { return b ? 1 : 2; }", "the condition is not a boolean");
		assertError("static void v() { }\n static int f(boolean b) { return b ? v() : 1; }", "T.java:3: error: an expression of type void has no value");
	}

	@Test
	void anOverloadIsChosenByItsParameterTypes() throws Exception {
		// This compiles only if g(1) picks g(int). g(long) returns long, which f could not return
		// as int.
		assertTrue(compile("static int g(int a) { return a; } static long g(long a) { return a; }\n static int f() { return g(1); }").succeeded);
		// The message names the argument type fully qualified.
		assertError("static int g(long a) { return 0; } static int f() { return g(\"s\"); }", "the method g(java.lang.String) is undefined for T");
	}

	@Test
	void aWrongProgramEndsInAMessageAndAReachedCheck() throws Exception {
		assertError("int x;\n static int f() { return x; }", "T.java:3: error: the instance field x cannot be read from a static context");
		// A compound assignment to a final field is reported as a missing variable.
		assertError("static final int F = 1;\n static void f() { F += 1; }", "T.java:3: error: a variable is expected here");
		assertError("interface I extends J { }\n interface J extends I { }", "T.java:2: error: cyclic inheritance");
		assertError("int x;\n static class N { int g() { return x; } }", "T.java:3: error: the instance field x cannot be read from a static context");
		assertError("private static final int P = 1;\n class In { void g() { P++; } }", "T.java:3: error: a variable is expected here");
		// The instance initializer of a reads b, declared on the next line.
		assertError("int a = b + 1;\n int b = 2;", "T.java:2: error: a field cannot be read before it is defined");
		// s++ in the static block comes before the declaration of s.
		assertError("static { s++; }\n static int s;", "T.java:2: error: a field cannot be read before it is defined");
		assertError("int n;\r static int f() { return T.n; }", "T.java:3: error: the field T.n is not static");
		assertError("private String s;\n class In { void g() { s++; } }", "T.java:3: error: incompatible types: String cannot");
		// 2147483648 is one past the int maximum of 2147483647.
		assertError("int m = 2147483648;", "T.java:2: error: integer number too large");
		assertError("int f() {\n return null.hashCode(); }", "T.java:3: error: the method hashCode() is undefined for null");
		assertError("static void w() { }\n static String s = \"r\" + w();", "T.java:3: error: an expression of type void has no value");
		// A local inside the loop body reuses the parameter name p.
		assertError("static void f(int p) {\n for (;;) { int p = 1; } }", "T.java:3: error: the local p is declared twice");
		assertError("static int a = 1 ? 2 : 3;", "T.java:2: error: the condition is not a boolean");
		assertError("static boolean s = \"s\" == 1;", "T.java:2: error: incompatible types");
		// Redeclaring i after the for loop is legal because the loop's i is out of scope. The one
		// message is the int operand of &&.
		Compiling operands = compile("static int m() {\n for (int i = 0; 1 && true; ) { }\n int i = 2; return i; }");
		assertEquals(1, operands.messages().split("\n").length, operands.messages());
		assertTrue(operands.messages().contains("T.java:3: error: incompatible types: int cannot"));
		Compiling returns = compile("{ return; }\n static int f() { return \"s\"; }");
		assertTrue(returns.messages().contains("T.java:2: error: return outside method"), returns.messages());
		assertTrue(returns.messages().contains("T.java:3: error: incompatible types"), returns.messages());
		assertError("void r() {\n this(); }", "T.java:3: error: call to this must be first statement in constructor");
		Compiling early = compile("int v; int g() { return v; }\n T(int a) { }\n T() {\n this(v); }\n T(long l) {\n this(g()); }\n"
				+ " class In { In(int a) { } In() { this(v + g()); } }\n T(In i) { }\n T(char c) {\n this(new In(1)); }");
		assertTrue(early.messages().contains("T.java:5: error: the instance field v cannot be read from a static context"), early.messages());
		assertTrue(early.messages().contains("T.java:7: error: the instance method T.g cannot"), early.messages());
		assertTrue(early.messages().contains("T.java:11: error: no enclosing instance"), early.messages());
		assertEquals(3, early.messages().split("\n").length, early.messages());
		// The second declaration of f is reported even though its type differs.
		assertError("int f;\n String f;", "T.java:3: error: the field f is declared twice");
		Compiling modifiers = compile("interface I {\n private int X = 1; }\n static class N {\n abstract void q(); }");
		assertTrue(modifiers.messages().contains("T.java:3: error: illegal modifier for the interface field X"), modifiers.messages());
		assertTrue(modifiers.messages().contains("T.java:5: error: an abstract method must be in an abstract class"), modifiers.messages());
		// An error in m does not stop checking of n.
		assertError("void m() { nope(); }\n int n() { return \"s\"; }", "T.java:3: error: incompatible types");
		// The private x of A is not visible in the subclass, and the message names it through U.
		Compiling inherited = new Compiling(folder, "U.java", "class A { private int x; }\npublic class U extends A {\n int m() { return x; } }");
		assertTrue(inherited.messages().contains("U.java:3: error: the field U.x is not visible"), inherited.messages());
		// These reads are all legal: the qualified T.b, b as the target of an assignment, a read
		// inside an anonymous class body, and a method reading c declared later.
		assertTrue(compile("static int a = T.b + (b = 3) + new Object() { int g() { return b; } }.g();\n static int b = a; static int f() { return c; } static int c;").succeeded);
		assertError("static Object o = new Nope();\n static int i = \"s\";", "T.java:3: error: incompatible types");
		// Extending an unknown class yields a single message line.
		assertEquals(1, new Compiling(folder, "U.java", "class U extends Nope { }\n").messages().split("\n").length);
	}

	@Test
	void nestedTypesQualifiedThisAndAccessFollowJavasRules() throws Exception {
		// The library package holds protected members that Probe can use only as a subclass. The
		// compiler finds it through the -classpath option.
		Files.createDirectories(folder.resolve("lib/base"));
		Files.writeString(folder.resolve("lib/base/Animal.java"), "package base;\npublic class Animal {\n"
				+ "protected static int count = 2;\nprotected int legs = 4;\nprotected void grow(int n) { legs += n; }\nprotected Animal() {}\nprotected static String kind() { return \"a\"; }\n}\n");
		// The program exercises inherited interface constants and member classes, single and
		// on-demand imports of nested types, protected access, private access across nested
		// classes, qualified this, and overloads by parameter type.
		String source = "import base.Animal;\nimport java.util.Map.Entry;\nimport java.util.AbstractMap.*;\n"
				+ "interface I { int P = 1; class In { } }\nclass A implements I {}\nclass B extends A { In in = new In(); int get() { return P; } }\n"
				+ "class Outer { static class Nest { static int k = 3; } }\n"
				+ "public class Probe extends Animal {\nprivate int p;\nint n;\nprivate int grow(String s) { return 0; }\nProbe h() { n++; return this; }\n"
				+ "private int o(int x) { return x; }\nprivate String o(String s) { return s; }\n"
				+ "static class SN { static int g(Probe a) { ++a.h().p; a.h().p *= 2; return a.o(a.p * 10 + a.n) + a.o(\"\").length(); } }\n"
				+ "static class Sib { private int q = 4; private Sib() {} int h(Sib s, Inner i) { return s.q + i.v; } }\n"
				+ "class Inner { private int v; private Inner() {} int sum() { legs++; Probe.this.legs++; grow(2 + grow(\"\")); return Probe.this.p + Inner.this.v + legs + count; } }\n"
				+ "public static void main(String[] args) {\nProbe m = new Probe(); m.p = 6; Inner in = m.new Inner(); in.v = 5;\n"
				+ "java.util.Map.Entry e = null; Entry f = e; SimpleEntry g = null;\nSystem.out.println(B.P + \" \" + new B().get() + \" \" + Outer.Nest.k + \" \" + Probe.SN.g(m)"
				+ " + \" \" + new Sib().h(new Sib(), in) + \" \" + in.sum() + \" \" + in.v + \" \" + Animal.count + Animal.kind() + (f == g) + new D().k);\n}\n}\n"
				+ "class D { int w = 5; int k = w; }\n";
		// Compiling puts these options before -od and the source path.
		Compiling result = new Compiling(folder, "Probe.java", source, "-classpath", folder.resolve("lib").toString());
		assertTrue(result.succeeded, result.messages());
		// Tracing SN.g: p goes 6 to 7 to 14 and each h() bumps n, so n = 2. That gives o(14*10+2)
		// + "".length() = 142. Sib gives 4 + 5 = 9. sum raises legs from 4 to 6, grow("") returns
		// 0, grow(2) makes legs 8, so it returns 14 + 5 + 8 + 2 = 29. new D().k is 5.
		assertEquals("1 1 3 142 9 29 5 2atrue5\n", result.run(folder, "Probe"));
		// W is not a subclass of Animal, so the protected static kind reached through Probe is not
		// accessible and compiling fails.
		assertFalse(new Compiling(folder, "Probe.java", source.replace("class Outer", "class W { String f() { return Probe.kind(); } }\nclass Outer"),
				"-classpath", folder.resolve("lib").toString()).succeeded);
		// The leading } closes T early, so U and V are separate top-level classes and the
		// wrapper's closing brace ends V. A private field is not visible from another top-level
		// class.
		assertError("}\nclass U { private int z; }\nclass V { int f(U u) { return u.z; }", "the field U.z is not visible");
	}
}
