package codegen;

import app.classfile.writer.ConstantPool;
import app.compiler.Instruction;
import compiler.codegen.NodeVisitor;
import compiler.support.errors.UnsupportedNodeException;

/**
 * Turns a checked unit into its class files: visitNode(source) gives the unit's ClassFile[].
 */
public class BytecodeGenerator extends NodeVisitor {
	public String sourceFileName;
	public ConstantPool constantPool;
	public Instruction currentInstruction;
	/*
	 * The source positions where lines end, ascending.
	 */
	public int[] stackTypes;

	public BytecodeGenerator(BatchCompiler compiler) {
		super(compiler);
		constantPool = new ConstantPool(compiler);
	}

	@Override
	public Object visitNode(Object node) {
		throw new UnsupportedNodeException();
	}
}
