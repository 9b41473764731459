/*
 * Message with no data whose accept just calls the visitor back with itself.
 */
package com.elrorio.inet;

public class PlainVisitable implements VisitableMessage<PlainVisitor> {

	public PlainVisitable() {}
	
	public void accept(PlainVisitor visitor) {
		visitor.visit(this);
	}
}
