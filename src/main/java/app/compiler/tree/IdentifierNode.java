/*
 * A constant expression node holding a character array; code generation prints it as a string
 * literal, and type checking answers the string type.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

public class IdentifierNode extends ConstantValue
{
    private char[] value;
    
    public IdentifierNode(final int n, final int n2, final char[] value) {
        super(n, n2);
        this.value = value;
    }
    
    public char[] getValue() {
        return value;
    }
    
    public int getValueLength() {
        return this.value.length;
    }
    
    @Override
    public void accept(final NodeVisitor nodeVisitor) {
        nodeVisitor.visitNode(this);
    }
    
    @Override
    public void acceptExpression(final NodeVisitor nodeVisitor) {
        nodeVisitor.printStringLiteral(this);
    }
    
    @Override
    public int kind() {
        return 11;
    }
    
    public void setValue(final char[] value) {
        this.value = value;
    }
    
    @Override
    public TypeReference resolve(final TypeChecker typeChecker) {
        // The string type is loaded before the cached reference in slot 11 is read, which is the
        // same number that kind answers.
        typeChecker.context.options.loadType(typeChecker.stringName);
        return typeChecker.cachedTypes[11];
    }
}
