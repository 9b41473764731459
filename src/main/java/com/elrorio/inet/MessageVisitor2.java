/*
 * Visitor callback that NamedMessage2.accept calls with the message itself.
 */
package com.elrorio.inet;

public interface MessageVisitor2 extends Visitor {

    void visit(NamedMessage2 namedMessage);

}
