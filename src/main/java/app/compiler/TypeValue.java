package app.compiler;

/**
 * A value known at compile time, as the constant pool takes it.
 */
public interface TypeValue {
	int intValue();

	long longValue();

	float floatValue();

	double doubleValue();
}
