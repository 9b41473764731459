package com.elrorio.inet;

/**
 * Message of an unrecognized type
 */
public class NullMessage implements VisitableMessage<NullMessageVisitor> {

    public void accept(NullMessageVisitor visitor) {
        visitor.visit(this);
    }

}
