package com.elrorio.inet;

public interface TextMessageVisitor extends Visitor
{
	void visit(TextMessage3 message);
}
