package app.classfile.writer;

import app.compiler.tree.DoubleConstant;
import app.compiler.tree.IdentifierNode;
import app.compiler.tree.IntConstant;
import app.compiler.tree.LongConstant;
import app.compiler.tree.TypeReference;
import codegen.BatchCompiler;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ConstantPoolTest {

	@Test
	void equalEntriesShareOneIndexAndLongsTakeTwoSlots() {
		BatchCompiler compiler = new BatchCompiler();
		ConstantPool pool = new ConstantPool(compiler);
		char[] name = "name".toCharArray();
		assertEquals(1, pool.getUtf8Index(name));
		assertEquals(2, pool.getLongIndex(new LongConstant(0, 0, 7L)));
		assertEquals(4, pool.getDoubleIndex(new DoubleConstant(0, 0, 0.0)));
		assertEquals(6, pool.getMethodTypeIndex(new IntConstant(0, 0, 7)));
		assertEquals(1, pool.getUtf8Index(name));
		assertEquals(2, pool.getLongIndex(new LongConstant(0, 0, 7L)));
		assertEquals(4, pool.getDoubleIndex(new DoubleConstant(0, 0, 0.0)));
		assertEquals(6, pool.getMethodTypeIndex(new IntConstant(0, 0, 7)));

		TypeReference object = compiler.baseTypes[12];
		assertEquals(8, pool.getClassIndex(object));
		assertEquals(8, pool.getClassIndex(object));
		assertEquals(7, pool.getUtf8Index(compiler.internalName(object)));
		IdentifierNode literal = new IdentifierNode(0, 0, "hi".toCharArray());
		assertEquals(10, pool.getStringIndex(literal));
		assertEquals(10, pool.getStringIndex(literal));
		assertEquals(9, pool.getUtf8Index(literal.getValue()));
	}

	@Test
	void putBootstrapMethodsWritesTheClassFileLayout() {
		BatchCompiler compiler = new BatchCompiler();
		ConstantPool pool = new ConstantPool(compiler);
		pool.getUtf8Index("a\u0000\u00e9\u20ac".toCharArray());
		pool.getMethodTypeIndex(new IntConstant(0, 0, 0x01020304));
		pool.getDoubleIndex(new DoubleConstant(0, 0, 1.5));
		pool.getClassIndex(compiler.baseTypes[12]);
		int[] expected = {
				0, 7,
				1, 0, 8, 'a', 0xC0, 0x80, 0xC3, 0xA9, 0xE2, 0x82, 0xAC,
				3, 1, 2, 3, 4,
				6, 0x3F, 0xF8, 0, 0, 0, 0, 0, 0,
				1, 0, 16, 'j', 'a', 'v', 'a', '/', 'l', 'a', 'n', 'g', '/', 'O', 'b', 'j', 'e', 'c', 't',
				7, 0, 5 };
		int[] target = new int[expected.length];
		assertEquals(expected.length - 1, pool.putBootstrapMethods(target, -1));
		assertArrayEquals(expected, target);
	}
}
