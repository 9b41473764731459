/*
 * Orders drop-zone descriptors by zone name with String.compareTo, so ordering is case-sensitive
 * and by character code, and a null zone name throws NullPointerException. The package-private
 * constructor ignores its ZoneSelectionListener argument.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;

import java.util.Comparator;

class ZoneNameComparator implements Comparator<DropZoneDescriptor> {
    private ZoneNameComparator() {
    }

    public int compare( final DropZoneDescriptor dropZoneDescriptor, final DropZoneDescriptor dropZoneDescriptor2 ) {
        return dropZoneDescriptor.getZoneName().compareTo( dropZoneDescriptor2.getZoneName() );
    }

    ZoneNameComparator( final ZoneSelectionListener zoneSelectionListener ) {
        this();
    }
}
