/*
 * Checks SourcePrinter in three ways. It prints a tree built by hand, with constant if statements
 * collapsed. It parenthesises nested binary expressions. It prints trees that the parser and
 * checker produce, including compiler-made accessor methods and captured-variable fields.
 */
package codegen;

import app.compiler.tree.ArrayRef;
import app.compiler.tree.BinaryExpression;
import app.compiler.tree.BindingFlags;
import app.compiler.tree.Expression;
import app.compiler.tree.FalseConstant;
import app.compiler.tree.FrameState;
import app.compiler.tree.IntConstant;
import app.compiler.tree.MethodBinding;
import app.compiler.tree.ParameterInfo;
import app.compiler.tree.ParameterRef;
import app.compiler.tree.Scope;
import app.compiler.tree.ScopeNode;
import app.compiler.tree.TrueConstant;
import app.compiler.tree.TypeReference;
import app.compiler.tree.ValueExpr;
import app.tree.Block;
import app.tree.IfStatement;
import app.tree.WhileStatement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SourcePrinterTest {

	@Test
	void printsAClassWithAMethodWhoseConstantIfIsCollapsed() {
		TypeReference intType = new TypeReference(4);
		// The single parameter of f, printed as "int a".
		ParameterInfo a = new ParameterInfo(0, 0, null, intType, "a".toCharArray(), null);
		// The expected text prints this as the local declaration int b = a+1.
		ArrayRef b = new ArrayRef(0, 0, null, intType, "b".toCharArray(),
				new BinaryExpression(new ParameterRef(0, 0, a), new IntConstant(0, 0, 1), 1));
		// With collapsing on, this false-condition if prints only its else branch as "return
		// -2;", and the then branch that reads b is dropped.
		FrameState choice = new IfStatement(0, 0, new FalseConstant(0, 0), new ValueExpr(0, 0, new ParameterRef(0, 0, b)),
				new ValueExpr(0, 0, new IntConstant(0, 0, -2)));
		MethodBinding method = new MethodBinding("f".toCharArray());
		method.setModifiers(new BindingFlags(0, 0, BindingFlags.ACC_STATIC));
		method.parameters = new ParameterInfo[] { a };
		method.returnType = intType;
		// The method body is while (true) around a block holding the declaration and the if.
		method.frames = new FrameState[] {
				new WhileStatement(0, 0, new TrueConstant(0, 0), new Block(0, 0, new FrameState[] { b, choice })) };
		ScopeNode type = new ScopeNode(0, 0, "T".toCharArray(), null, null, new Scope[] { method });
		type.setModifiers(new BindingFlags(0, 0, BindingFlags.ACC_PUBLIC));
		SourcePrinter printer = new SourcePrinter(new BatchCompiler());
		// Without this the constant if would print in full instead of as the else branch alone.
		printer.setCollapseIfs(true);

		assertEquals("\npublic class T {\n\n\tstatic int f(int a){\n\t\twhile (true){\n\t\t\tint b = a+1;"
				+ "\n\t\t\t\n\t\t\treturn  -2;\n\t\t}\n\t}\n}", printer.visitNode(type));
	}

	@Test
	void printsAnExpressionWithTheParenthesesItNeeds() {
		Expression sum = new BinaryExpression(new IntConstant(0, 0, 1), new IntConstant(0, 0, 2), 1);
		// Operator code 1 prints as + and 5 as *, as the expected string shows. The sum nested
		// under the product keeps its parentheses, and the outer expression is parenthesised as
		// well.
		Expression product = new BinaryExpression(sum, new IntConstant(0, 0, 3), 5);

		assertEquals("((1+2)*3)", new SourcePrinter(new BatchCompiler()).printExpression(product));
	}

	@TempDir
	Path folder;

	@Test
	void printsTheStatementsThatTheParserBuilds() throws Exception {
		Path file = folder.resolve("S.java");
		// The source covers each statement kind the parser builds, from do-while and labelled
		// loops to switch, synchronized, try-catch-finally and the conditional.
		Files.writeString(file, "public class S {\n static int f(int[] a, Object lock) throws Exception {\n"
				+ " int s = 0;\n do { s++; } while (s < 2);\n for (int v : a) s += v;\n"
				+ " outer: for (int i = 0; i < 3; i++) { if (i == s) continue outer; else break outer; }\n"
				+ " switch (s) { case 1: s = 2; break; default: s = 3; }\n"
				+ " synchronized (lock) { s--; }\n try { s = a[0]; } catch (RuntimeException e) { throw e; } finally { s = -s; }\n"
				+ " return s > 0 ? s : (int) 2L; } }\n");
		String printed = (String) new SourcePrinter(new BatchCompiler()).visitNode(Compiling.checked(new BatchCompiler(), file));
		// The fragments show the printer's form: spaces around a label or case colon, binary
		// operators with no spaces, the array operand in parentheses, the catch type fully
		// qualified, and the cast of 2L folded to 2.
		for (String part : new String[] { "int s = 0;", "s++;", "s<2", "for (int v : a)", "s += v;", "outer : ",
				"continue outer;", "break outer;", "case 1 : ", "default : ", "s = 3;", "s--;", "s = (a)[0];",
				"catch (java.lang.RuntimeException e){", "throw e;", "s = -s;", "return (s>0) ? s : 2;" })
			assertTrue(printed.contains(part), part + " in\n" + printed);
	}

	@Test
	void printsCompilerMadeMembersByTheNamesTheyHave() throws Exception {
		Path file = folder.resolve("P.java");
		// The inner class In writes the outer private field n, and the anonymous class reads the
		// captured final k.
		Files.writeString(file, "public class P {\n private int n;\n class In { void add() { n = n + 1; } }\n"
				+ " int g(final int k) { return new Object() { int h() { return k; } }.h(); } }\n");
		String printed = (String) new SourcePrinter(new BatchCompiler())
				.visitNode(Compiling.checked(new BatchCompiler(), file));
		// The private field is reached through generated static get$n and set$n methods that take
		// the outer object as arg0. The setter returns the assigned value. The anonymous class
		// reads k through its val$k field.
		for (String part : new String[] { "get$n(P arg0){", "return arg0.n;", "set$n(P arg0, int arg1){",
				"return arg0.n = arg1;", "return this.val$k;" })
			assertTrue(printed.contains(part), part + " in\n" + printed);
	}
}
