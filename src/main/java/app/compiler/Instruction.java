package app.compiler;

/**
 * What the code generator is emitting instructions for; position is where it is in the source.
 */
public class Instruction {
	public int position;
}
