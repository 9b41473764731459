/*
 * Visitor extension adding a single visit overload for DefaultRecord values.
 */
package com.elrorio.inet;

public interface ResultVisitor extends Visitor {
   void visit(DefaultRecord record);
}
