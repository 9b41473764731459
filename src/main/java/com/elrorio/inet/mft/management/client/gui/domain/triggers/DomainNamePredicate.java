/*
 * Predicate matching a DomainDescriptor whose name equals the domainName held by the
 * AddTriggerAction it was built with.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.functor.UnaryPredicate;

class DomainNamePredicate extends UnaryPredicate<DomainDescriptor> {

    final AddTriggerAction action;

    DomainNamePredicate(AddTriggerAction action) {
        this.action = action;
    }

    @Override
    public boolean evaluate(DomainDescriptor descriptor) {
        // domainName is read at each evaluation rather than copied, and equals with a null
        // domainName returns false.
        return descriptor.getName().equals(action.domainName);
    }
}
