package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Matches the groups of a name, but the given group itself.
 */
class SameNameGroupPredicate extends UnaryPredicate<Group> {
    private final String name;
    private final Group except;

    SameNameGroupPredicate(String name, Group except) {
        this.name = name;
        this.except = except;
    }

    @Override
    public boolean evaluate(Group group) {
        // except is compared by identity, so a null except excludes no group; name must not be
        // null.
        return group != except && name.equals(group.getName());
    }
}
