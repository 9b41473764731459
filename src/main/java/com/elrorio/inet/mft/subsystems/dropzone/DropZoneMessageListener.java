/*
 * Callbacks that DropZoneMessenger makes after each dialog closes: one per error message, plus a
 * confirmed/cancelled pair for delete and another for copy, where each confirmed callback carries
 * the zone name the user agreed to.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

public interface DropZoneMessageListener {

    void onNoAccounts( final DropZoneMessenger messenger );

    void onNoThemes( final DropZoneMessenger messenger );

    void onInvalidDirectory( final DropZoneMessenger messenger );

    void onNoLicense( final DropZoneMessenger messenger );

    void onDuplicateZone( final DropZoneMessenger messenger );

    void onDeleteConfirmed( final DropZoneMessenger messenger, final String zoneName );

    void onDeleteCancelled( final DropZoneMessenger messenger );

    void onCopyConfirmed( final DropZoneMessenger messenger, final String zoneName );

    void onCopyCancelled( final DropZoneMessenger messenger );

}
