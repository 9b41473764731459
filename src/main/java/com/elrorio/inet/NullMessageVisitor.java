package com.elrorio.inet;

/**
 * Null message handler
 */
public interface NullMessageVisitor extends Visitor {

    void visit(NullMessage message);

}
