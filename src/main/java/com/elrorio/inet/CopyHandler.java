/*
 * Visitor callback that receives a PathPairRequest naming a source and a target.
 */
package com.elrorio.inet;

public interface CopyHandler extends Visitor {

    void handleCopy(PathPairRequest task);
}
