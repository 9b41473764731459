/*
 * Visitor that FlaggedValue.accept calls with itself.
 */
package com.elrorio.inet;

public interface StringFlagVisitor extends Visitor {

    void visit(FlaggedValue obj);

}
