package app.tree;

/**
 * An expression that makes an object or an array. The extended syntax tells where the memory comes
 * from (on the stack with alloca, mapped with map) and whether it is left uninitialized (noInit).
 */
public interface Allocation {
	/**
	 * Bit flags that combine, e.g. ALLOCA | NO_INIT is 5.
	 */
	int ALLOCA = 1, MAP = 2, NO_INIT = 4;

	int getAllocationFlags();

	default boolean isNoInit() {
		return (getAllocationFlags() & NO_INIT) != 0;
	}
}
