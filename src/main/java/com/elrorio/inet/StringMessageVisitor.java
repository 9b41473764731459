/*
 * Visitor whose one callback receives StringMessage2, called from its accept method.
 */
package com.elrorio.inet;

public interface StringMessageVisitor extends Visitor
{
	void visit(StringMessage2 sm);
}
