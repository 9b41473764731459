/*
 * Callback that a StringPair calls with itself from its accept method.
 */
package com.elrorio.inet;

public interface StringPairVisitor extends Visitor {

    void visit(StringPair stringPair);
}
