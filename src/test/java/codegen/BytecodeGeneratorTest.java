/*
 * Compiles small programs with the project's compiler through the Compiling helper into the temp
 * folder. It then runs the class files and compares what they print with what Java defines. Each
 * test first asserts that compiling succeeded, showing the compiler's messages if not, so a run
 * only happens on class files that were written.
 */
package codegen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BytecodeGeneratorTest {
	@TempDir
	Path folder;

	@Test
	void theClassFilesVerifyAndRun() throws Exception {
		// The field is written with a Unicode escape, which the source reader must translate
		// before the name side matches. The first option adds the LineNumberTable.
		Compiling result = new Compiling(folder, "Probe.java", String.join("\n",
				"public class Probe {",
				"    interface Shape { long area(); }",
				"    static class Square implements Shape {",
				"        int \\u0073ide = 3;",
				"        public long area() { return (long) side * side; }",
				"    }",
				"    public static void main(String[] args) {",
				"        Shape[] shapes = { new Square(), new Square() };",
				"        long total = 0;",
				"        for (Shape shape : shapes) total += shape.area();",
				"        String text = \"total \" + total;",
				"        try {",
				"            System.out.println(text + \" \" + 10 / (int) (total - 18));",
				"        } catch (ArithmeticException e) {",
				"            System.out.println(text + \" caught\");",
				"        } finally {",
				"            System.out.println(\"done\");",
				"        }",
				"    }",
				"}"), "-lineNumberTable", "-sourceFile");
		assertTrue(result.succeeded, result.messages());
		// Each Square gives 3 * 3 = 9, so total is 18. Then total - 18 is 0, and 10 / 0 throws
		// ArithmeticException before println runs. The handler prints "total 18 caught" and the
		// finally block prints "done".
		assertEquals("total 18 caught\ndone\n", result.run(folder, "Probe"));
	}

	@Test
	void nestedClassesReachPrivateMembersThroughAccessors() throws Exception {
		Compiling result = new Compiling(folder, "Outer.java", String.join("\n",
				"public class Outer {",
				"    private int count;",
				"    private static int total;",
				"    private static String tag(String s) { return \"<\" + s + \">\"; }",
				"    private int twice(int x) throws Exception { return x * 2; }",
				"    class Inner { int bump() throws Exception { count++; count += 2; return twice(count); } }",
				"    static class Nested { private int n = 1; private int k() { return 2; } String t() { total = total + 5; return tag(\"n\" + total); } }",
				"    static class Sub extends Nested { int s() { return super.n + super.k(); } }",
				"    static class Ext extends Inner { Ext(Outer o) { o.super(); } }",
				"    public static void main(String[] args) throws Exception {",
				"        Outer outer = new Outer();",
				"        System.out.println(outer.new Inner().bump() + new Nested().t() + outer.count + new Sub().s());",
				"        try { ((Outer) null).new Inner(); } catch (NullPointerException e) { System.out.println(\"new\"); }",
				"        try { new Ext(null); } catch (NullPointerException e) { System.out.println(\"super\"); }",
				"    }",
				"}"));
		assertTrue(result.succeeded, result.messages());
		// bump takes count from 0 to 1, then to 3, and returns twice(3) = 6. t sets total to 5 and
		// returns "<n5>". outer.count is 3, and Sub.s() gives 1 + 2 = 3. The int 6 plus the string
		// starts the concatenation, giving "6<n5>33". Creating an Inner on a null outer, whether
		// directly or through o.super() in Ext, must throw NullPointerException.
		assertEquals("6<n5>33\nnew\nsuper\n", result.run(folder, "Outer"));
	}

	@Test
	void aSourceOnTheClassPathIsCompiledWithTheMainOne() throws Exception {
		java.nio.file.Files.createDirectories(folder.resolve("lib/p"));
		java.nio.file.Files.writeString(folder.resolve("lib/p/Base.java"),
				"package p; class Base { public int n = 1; public int base() { return 2; } public String toString() { return \"b\"; } }");
		java.nio.file.Files.writeString(folder.resolve("lib/p/Helper.java"),
				"package p; public class Helper extends Base { protected int step(int n) { return n + 1; } protected static class Tag { public Tag() { } public String toString() { return \"t\"; } } public static String greet(String who) { return \"Hi \" + who + \"!\"; } }");
		Compiling result = new Compiling(folder, "app/Main.java", "public class Main extends p.Helper {"
				+ " public String toString() { return \"m\" + super.toString(); }"
				+ " static class N extends p.Helper { int two() { return step(1); } Object tag() { return new p.Helper.Tag(); } }"
				+ " class In { int three() { return base() + new p.Helper().n; } }"
				+ " public static void main(String[] a) { System.out.println(p.Helper.greet(\"there\") + new Main() + new N().two() + new Main().new In().three() + new N().tag()); } }",
				"-classpath", folder.resolve("lib").toString());
		assertTrue(result.succeeded, result.messages());
		assertTrue(java.nio.file.Files.exists(folder.resolve("out/p/Helper.class")));
		// greet gives "Hi there!". new Main() prints "m" plus Base's "b". two() is step(1) = 2,
		// three() is base() 2 plus n 1 = 3, and tag() prints "t". Base is package-private in p, so
		// Main reaches its members through Helper. The check above shows Helper's source was
		// compiled into out as well.
		assertEquals("Hi there!mb23t\n", result.run(folder, "Main"));
	}

	@Test
	void aFinallyOrALoopBodyThatCannotCompleteEndsTheCode() throws Exception {
		Compiling result = new Compiling(folder, "Probe.java", String.join("\n",
				"public class Probe {",
				"    static int n;",
				"    static int f(int a) { try { a++; } finally { return a; } }",
				"    static int h(int a) { while (true) { try { if (a > 0) break; } finally { return 5; } } }",
				"    static int k(int a) { do { return a + 1; } while (a > 0); }",
				"    public static void main(String[] args) {",
				"        int[] a = { 0 };",
				"        try {",
				"            while (a[n] == 0",
				"                    && n < 2) n++;",
				"        } catch (RuntimeException e) {",
				"            System.out.println(e.getStackTrace()[0].getLineNumber());",
				"        }",
				"        System.out.println(f(1) + \" \" + n + \" \" + h(1) + \" \" + k(1));",
				"        try {",
				"            System.out.println(n > 5 ? 0",
				"                    : a[n]);",
				"        } catch (RuntimeException e) {",
				"            System.out.print(e.getStackTrace()[0].getLineNumber());",
				"        }",
				"        try {",
				"            System.out.println(a.length",
				"                    + \"\".length() + a[n]);",
				"        } catch (RuntimeException e) {",
				"            System.out.print(\" \" + e.getStackTrace()[0].getLineNumber());",
				"        }",
				"        try {",
				"            for (n = 0; n < 5",
				"                    && a[n] == 0; n++) { }",
				"        } catch (RuntimeException e) {",
				"            System.out.print(\" \" + e.getStackTrace()[0].getLineNumber());",
				"        }",
				"        try {",
				"            for (n = 0; n < 5; n++, a[n] = 0) {",
				"                a[0] = n;",
				"            }",
				"        } catch (RuntimeException e) {",
				"            System.out.println(\" \" + e.getStackTrace()[0].getLineNumber());",
				"        }",
				"    }",
				"}"), "-lineNumberTable");
		assertTrue(result.succeeded, result.messages());
		assertEquals("9\n2 1 5 2\n17 23 29 34\n", result.run(folder, "Probe"));
	}

	@Test
	void superCallsInnerClassesAndFieldInitializersFollowTheLanguage() throws Exception {
		Compiling result = new Compiling(folder, "Probe.java", String.join("\n",
				"class Base {",
				"    int f = 1;",
				"    Base() { show(); }",
				"    void show() { }",
				"    String who() { return \"base\" + (super.hashCode() == hashCode()); }",
				"}",
				"class Middle extends Base { String who() { return \"middle \" + super.who(); } }",
				"public class Probe extends Middle {",
				"    final int fin = 5;",
				"    final char ch = (char) ('a' + fin);",
				"    private int p = 1;",
				"    private static int sp = 3;",
				"    int q = 2;",
				"    static int start = init();",
				"    int twice = 2 * start;",
				"    static int init() { return 10; }",
				"    void show() { System.out.print(fin + \" \" + this.fin + ch + \" \"); }",
				"    String who() { return super.who() + super.f; }",
				"    class Inner {",
				"        int v = p;",
				"        class Again extends Inner { }",
				"        void bump(Probe o) { o.p += 10; }",
				"        class Deep {",
				"            String go() {",
				"                int a = q++;",
				"                int b = (q += 6);",
				"                return a + \" \" + b + \" \" + q + \" \" + (sp <<= 1) + \" \" + p + \" \" + v;",
				"            }",
				"        }",
				"    }",
				"    public static void main(String[] args) {",
				"        Probe m = new Probe();",
				"        m.p = 4;",
				"        System.out.println(m.who() + \" \" + m.twice + \" \" + m.new Inner().new Deep().go() + \" \" + m.new Inner().new Again().v);",
				"        Probe o = new Probe();",
				"        m.new Inner().bump(o);",
				"        System.out.println(m.p + \" \" + o.p);",
				"    }",
				"}"));
		assertTrue(result.succeeded, result.messages());
		// Base() calls the overriding show() before Probe's initializers run. fin and ch are
		// constant variables, so it still prints "5 5f ", since 'a' + 5 is 'f'. who() gives
		// "middle basetrue", and super.f adds 1. twice is 2 * 10 = 20. go() gives a = 2, b = 9, q
		// = 9, sp = 6, p = 4 and v = 4, and Again inherits v = 4. The second Probe prints "5 5f "
		// again, and bump makes o.p 1 + 10 = 11.
		assertEquals("5 5f middle basetrue1 20 2 9 9 6 4 4 4\n5 5f 4 11\n", result.run(folder, "Probe"));
	}

	@Test
	void expressionsCompileAndRunAsJavaDefinesThem() throws Exception {
		Compiling result = new Compiling(folder, "Probe.java", String.join("\n",
				"public class Probe {",
				"    static String m(Object o) { return \"o\"; }",
				"    static String m(String s) { return \"s\"; }",
				"    public static void main(String[] args) {",
				"        String s = \"a\";",
				"        String[] parts = {\"x\"};",
				"        int k = 4;",
				"        s += k; s += 'c'; s = s + (1 + 2); parts[0] += \"y\" + (\"z\" + k);",
				"        System.out.println(s + parts[0] + java.lang.Math.abs(-7) + java.lang.Integer.MAX_VALUE);",
				"        synchronized (Probe.class) { System.out.println(m(String.class) + String.class + (null instanceof String)); }",
				"        CharSequence cs = \"abc\"; java.io.Serializable ser = parts;",
				"        java.util.List list = new java.util.Vector();",
				"        list.add(new StringBuffer(cs).append(\"abc\".contains(\"b\")));",
				"        final int ten = 10;",
				"        byte b = ten; short sh = 'a'; char c = (byte) 65; byte p = (1 + 2); byte q = (int) ten;",
				"        boolean t = args.length == 0;",
				"        int[] ks = (int[]) new int[] {k}.clone();",
				"        String v = String.valueOf(new char[] {'v'}, 0, 1) + (String.valueOf(k) + ks[0]);",
				"        System.out.println(list + \" \" + b + sh + c + p + q + ((\"a\" + ten) == \"a10\") + ((\"a\" + null) == \"anull\")",
				"                + (1 / -0.0) + (1 / 0.0) + \" \" + (t ? 70000 : 'a') + (false ? 'a' : 66) + ((Object[]) ser).length + v);",
				"    }",
				"}"));
		assertTrue(result.succeeded, result.messages());
		// s becomes "a4", then "a4c", then "a4c3", and parts[0] becomes "x" + "yz4". String.class
		// is a Class, so m picks the Object overload. "a" + ten is a constant and interned, so ==
		// is true; "a" + null is not a constant, so == is false. The five locals print 10, 97, A,
		// 3 and 10. 70000 does not fit a char, so the first conditional is an int. The constant 66
		// does fit, so the second is a char and prints B. v is "v" + "4" + 4.
		assertEquals("a4c3xyz472147483647\noclass java.lang.Stringfalse\n[abctrue] 1097A310truefalse-InfinityInfinity 70000B1v44\n",
				result.run(folder, "Probe"));
	}

	@Test
	void anonymousAndLocalClassesReadTheLocalsTheyCapture() throws Exception {
		Compiling result = new Compiling(folder, "Probe.java", String.join("\n",
				"public class Probe {",
				"    static abstract class Base { int start; Base(int start) { this.start = start; } abstract int next(); }",
				"    static class Boxed { Runnable r; Boxed(Runnable r) { this.r = r; } Boxed() { this(new Runnable() { public void run() { System.out.println(\"b\"); } }); } }",
				"    class Cell { int k = 4; }",
				"    class Holder { int of() { return new Cell() { }.k; } boolean same() { return equals(\"y\"); } }",
				"    public static void main(String[] args) {",
				"        final String prefix = \"a\".trim();",
				"        final int step = \"abcde\".length();",
				"        final int one = 1;",
				"        Runnable r = new Runnable() { public void run() { System.out.println(prefix + step); } };",
				"        Base b = new Base(10) { int next() { return start + step; } };",
				"        class Twice { int k; Twice() { this(step); } Twice(int k) { this.k = k; } int of(int x) { return step * x; } }",
				"        class Thrice extends Twice { int of(int x) { return super.of(x) + prefix.length(); } }",
				"        class Chain { Chain next() { return new Chain(); } int again() { return new Object() { int v = new Chain().of(); }.v; } int of() { return step; } }",
				"        r.run();",
				"        new Boxed().r.run();",
				"        new Runnable() { public void run() { switch (1) { case one: System.out.println(\"c\"); } } }.run();",
				"        System.out.println(Twice.class.getSimpleName() + r.getClass().isAnonymousClass());",
				"        System.out.println(b.next() + new Twice().of(2) + new Thrice().of(1) + new Chain().next().again() + new Probe().new Holder().of()",
				"            + new Probe().new Cell() { }.k);",
				"        System.out.println(new Probe().new Holder().same() + \" \" + new java.util.TimerTask() { public void run() { } }.cancel());",
				"    }",
				"}"));
		assertTrue(result.succeeded, result.messages());
		// prefix + step prints a5. Boxed() passes its own anonymous Runnable to this(...), so b
		// prints. case one works because one is a constant variable. The sum is 15 + 10 + 6 + 5 +
		// 4 + 4 = 44. same() compares a Holder with "y", and cancel() on a task never scheduled
		// gives false.
		assertEquals("a5\nb\nc\nTwicetrue\n44\nfalse false\n", result.run(folder, "Probe"));
		// The Java binary-name rules number anonymous classes and put a number before a local
		// class's name.
		assertTrue(java.nio.file.Files.exists(folder.resolve("out/Probe$2.class")));
		assertTrue(java.nio.file.Files.exists(folder.resolve("out/Probe$1Twice.class")));
		Compiling wrong = new Compiling(folder, "Wrong.java", "public class Wrong { int f;\n static Object o = new Object() { int g() { return f; } }; }");
		assertTrue(wrong.messages().contains("Wrong.java:2"), wrong.messages());
	}
}
