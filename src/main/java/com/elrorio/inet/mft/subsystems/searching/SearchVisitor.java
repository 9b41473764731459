/*
 * Double-dispatch hook: the implementor accepts a handler of type H and returns whatever the
 * handler produces.
 */
package com.elrorio.inet.mft.subsystems.searching;

public interface SearchVisitor<H extends VisitorBase> {

    Object visit(H handler) throws Exception;

}
