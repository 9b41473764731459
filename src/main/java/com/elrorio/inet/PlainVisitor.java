/*
 * Visitor callback for PlainVisitable, called from its accept method.
 */
package com.elrorio.inet;

public interface PlainVisitor extends Visitor {

	void visit(PlainVisitable visitable);
}
