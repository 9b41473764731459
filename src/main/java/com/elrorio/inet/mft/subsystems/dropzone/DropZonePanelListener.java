/*
 * Actions the drop-zone list panel hands to its listener: open the new-zone form, edit a given
 * descriptor, confirm removal or copy of a named zone, and compute the path shown for a zone name.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;

public interface DropZonePanelListener
{
    void initialize( DropZoneListPanel panel );

    void saveDescriptor( DropZoneListPanel panel, DropZoneDescriptor dropzonedescriptor );

    void confirmRemoval( DropZoneListPanel panel, String s );

    void confirmCopy( DropZoneListPanel panel, String s );

    String buildZonePath( String s );
}
