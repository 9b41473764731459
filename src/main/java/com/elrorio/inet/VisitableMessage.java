package com.elrorio.inet;

/**
 * Wrapper for a message which can be visited
 *
 * @param <H> message visitor
 */
public interface VisitableMessage<H extends Visitor> {

    /**
     * Visit message
     *
     * @param visitor message visitor
     */
    void accept(H visitor);

}
