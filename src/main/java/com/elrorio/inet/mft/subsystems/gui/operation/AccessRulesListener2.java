/*
 * Callback for AccessRulesTask that receives the fetched IP access rules on success, or notice of
 * cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.security.IPAccessRule;

public interface AccessRulesListener2 {

    public void onCompleted(AccessRulesTask task, IPAccessRule[] accessRules);

    public void onCancelled(AccessRulesTask task);
}
