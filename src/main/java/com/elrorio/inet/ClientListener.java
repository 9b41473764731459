/*
 * Visitor extension that receives StringPairRecord values through one handle callback.
 */
package com.elrorio.inet;

/**
 * @exclude
 */
public interface ClientListener extends Visitor {
    void handle(StringPairRecord record);
}
