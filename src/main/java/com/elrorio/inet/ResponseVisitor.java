/*
 * Visitor whose single callback receives TextMessage2 instances.
 */
package com.elrorio.inet;

public interface ResponseVisitor extends Visitor
{
	void handle(TextMessage2 msg);
}
