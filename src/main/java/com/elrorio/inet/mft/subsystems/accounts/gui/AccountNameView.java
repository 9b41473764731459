package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;

/**
 * The dialog that asks the name of a new group.
 */
public interface AccountNameView {
    /**
     * Shows the dialog; the controller gets OK and cancel presses until close.
     */
    void show(GroupCreatorCallback controller);

    void close();

    String getName();

    void setName(String name);

    boolean isAccepted();

    void setAccepted(boolean accepted);

    Group[] getGroups();

    void setGroups(Group[] groups);

    void showBlankNameError();

    void showDuplicateNameError(String name);
}
