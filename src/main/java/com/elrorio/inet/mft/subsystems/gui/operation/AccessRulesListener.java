/*
 * A callback that receives a SetAccessRulesTask's success or failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface AccessRulesListener {

    void onSuccess(SetAccessRulesTask task);

    void onFailure(SetAccessRulesTask task);
}
