/*
 * Callback from GroupMembersDialog: one method for the add button, one for remove or window close.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

public interface GroupMembersCallback {
    void onAddRequested(GroupMembersDialog dialog);

    void onCancel(GroupMembersDialog dialog);
}
