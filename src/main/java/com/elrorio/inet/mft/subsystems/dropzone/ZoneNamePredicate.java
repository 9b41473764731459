/*
 * Matches descriptors whose zone name equals the given name, ignoring case. zoneName must be
 * non-null, and a null descriptor name never matches.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.util.functor.UnaryPredicate;

class ZoneNamePredicate extends UnaryPredicate<DropZoneDescriptor> {

    private final String zoneName;

    ZoneNamePredicate(String zoneName) {
        this.zoneName = zoneName;
    }

    @Override
    public boolean evaluate(DropZoneDescriptor descriptor) {
        return zoneName.equalsIgnoreCase(descriptor.getZoneName());
    }

}
