package com.elrorio.inet.mft.subsystems.dropzone;

import org.junit.Test;

/**
 * The drop zone management panel (what DropZoneController shows) stops at its resource bundle's
 * name, a hidden string that is empty in this source.
 */
public class DropZoneListPanelTest {

    @Test(expected = IllegalArgumentException.class)
    public void panelStopsAtItsEmptyHiddenResourceName() {
        // The constructor alone is expected to throw.
        new DropZoneListPanel("domain");
    }
}
