package compiler.support.errors;

/**
 * A node reached a visitor that has no visit method of its own for it.
 */
public class UnsupportedNodeException extends RuntimeException {
}
