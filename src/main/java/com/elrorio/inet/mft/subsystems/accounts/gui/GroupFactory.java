package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.CancellationException;

/**
 * Creates a new group under a parent group, with a name that none of the groups has.
 */
public interface GroupFactory {
    /**
     * Throws CancellationException when no group is made.
     */
    Group createGroup(Group parent, Group[] groups) throws CancellationException;
}
