/*
 * Predicate matching a DomainDescriptor whose name equals the domainName of the AddTriggerAction2
 * it was built with.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.functor.UnaryPredicate;

class DomainNameFilter extends UnaryPredicate<DomainDescriptor> {

    final AddTriggerAction2 action;

    DomainNameFilter(AddTriggerAction2 action) {
        this.action = action;
    }

    @Override
    public boolean evaluate(DomainDescriptor argument) {
        // domainName is read on every call, so a later change on the action changes what matches;
        // a null domainName never matches.
        return argument.getName().equals(action.domainName);
    }
}
