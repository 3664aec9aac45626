package app.compiler.tree;

/**
 * What checks a tree: the type checker.
 */
public interface Checkable {
}
