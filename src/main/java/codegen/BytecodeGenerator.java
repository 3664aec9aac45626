package codegen;

import compiler.codegen.NodeVisitor;
import compiler.support.errors.UnsupportedNodeException;

/**
 * Turns a checked unit into its class files: visitNode(source) gives the unit's ClassFile[].
 */
public class BytecodeGenerator extends NodeVisitor {
	public String sourceFileName;

	public BytecodeGenerator(BatchCompiler compiler) {
		super(compiler);
	}

	@Override
	public Object visitNode(Object node) {
		throw new UnsupportedNodeException();
	}
}
