package com.elrorio.inet.mft.subsystems.gui.vfs;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * An account's folders are edited through the resource list (EntryListPanel) and ResourcePanel, which opens
 * FileDescriptorEditor (a new folder), VirtualFileEditor (a folder's settings) and OverwriteConfirmer (removal).
 * Each of their dialogs names its resource bundle with an empty hidden string, so each stops when it is made.
 */
public class ResourceEditorsTest {
    @Test
    public void theResourceListAndItsEditorsStopAtTheirEmptyBundleNames() {
        // EntryListPanel takes no arguments; the editors get a null parent.
        Runnable[] makers = {
                EntryListPanel::new,
                () -> FileDescriptorEditor.create(null),
                () -> VirtualFileEditor.create(null),
                () -> new OverwriteConfirmer(null),
        };
        for (Runnable make : makers) {
            try {
                make.run();
                fail("made with an empty bundle name");
            } catch (IllegalArgumentException stop) {
                // Frame 2 must be Resources for each maker, so all four stop at the same depth.
                assertEquals("com.elrorio.util.Resources", stop.getStackTrace()[2].getClassName());
            }
        }
    }
}
