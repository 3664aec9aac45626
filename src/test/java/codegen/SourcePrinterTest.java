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

import static org.junit.jupiter.api.Assertions.assertEquals;

class SourcePrinterTest {

	@Test
	void printsAClassWithAMethodWhoseConstantIfIsCollapsed() {
		TypeReference intType = new TypeReference(4);
		ParameterInfo a = new ParameterInfo(0, 0, null, intType, "a".toCharArray(), null);
		ArrayRef b = new ArrayRef(0, 0, null, intType, "b".toCharArray(),
				new BinaryExpression(new ParameterRef(0, 0, a), new IntConstant(0, 0, 1), 1));
		FrameState choice = new IfStatement(0, 0, new FalseConstant(0, 0), new ValueExpr(0, 0, new ParameterRef(0, 0, b)),
				new ValueExpr(0, 0, new IntConstant(0, 0, -2)));
		MethodBinding method = new MethodBinding("f".toCharArray());
		method.setModifiers(new BindingFlags(0, 0, BindingFlags.ACC_STATIC));
		method.parameters = new ParameterInfo[] { a };
		method.returnType = intType;
		method.frames = new FrameState[] {
				new WhileStatement(0, 0, new TrueConstant(0, 0), new Block(0, 0, new FrameState[] { b, choice })) };
		ScopeNode type = new ScopeNode(0, 0, "T".toCharArray(), null, null, new Scope[] { method });
		type.setModifiers(new BindingFlags(0, 0, BindingFlags.ACC_PUBLIC));
		SourcePrinter printer = new SourcePrinter(new BatchCompiler());
		printer.setCollapseIfs(true);

		assertEquals("\npublic class T {\n\n\tstatic int f(int a){\n\t\twhile (true){\n\t\t\tint b = a+1;"
				+ "\n\t\t\t\n\t\t\treturn  -2;\n\t\t}\n\t}\n}", printer.visitNode(type));
	}

	@Test
	void printsAnExpressionWithTheParenthesesItNeeds() {
		Expression sum = new BinaryExpression(new IntConstant(0, 0, 1), new IntConstant(0, 0, 2), 1);
		Expression product = new BinaryExpression(sum, new IntConstant(0, 0, 3), 5);

		assertEquals("((1+2)*3)", new SourcePrinter(new BatchCompiler()).printExpression(product));
	}
}
