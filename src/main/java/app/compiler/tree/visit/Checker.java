package app.compiler.tree.visit;

/**
 * What visits a tree to check it: the type checker.
 */
public interface Checker {
}
