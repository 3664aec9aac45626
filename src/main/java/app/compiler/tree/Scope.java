package app.compiler.tree;

/**
 * A member of a type declaration: a field, a group of fields, an initializer, a method, a
 * constructor or a member type.
 */
public interface Scope {
}
