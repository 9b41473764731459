/*
 * Receives the outcomes of AccessMessageDialogs: an error box dismissed, a removal confirmed with
 * its rule, or a removal declined.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import com.elrorio.inet.mft.security.IPAccessRule;

public interface RuleConfirmListener {
    void onErrorDismissed();

    void onRemoveConfirmed(IPAccessRule rule);

    void onRemoveCancelled();
}
