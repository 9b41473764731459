/*
 * Contract deciding, from a ConnectionContext, whether a bind succeeds, reported as a boolean.
 */
package com.elrorio.inet;

public interface BindHandler {

    boolean bind(ConnectionContext context);

}
