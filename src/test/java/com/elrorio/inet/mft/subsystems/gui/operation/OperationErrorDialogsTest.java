package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.RemoteErrorDialog;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Every management operation (BackgroundTask of this package) takes a ManagerErrorDialog or a RemoteErrorDialog,
 * made by its create(parent): their resource bundle's name is an empty hidden string, so the operations stop
 * there, before any request reaches the manager.
 */
public class OperationErrorDialogsTest {
    @Test
    public void theOperationsErrorDialogsStopAtTheirEmptyHiddenBundleName() {
        // Both dialogs are made with a null parent, since construction stops before any window is
        // shown.
        for (Runnable make : new Runnable[]{() -> new ManagerErrorDialog(null), () -> new RemoteErrorDialog(null)}) {
            try {
                make.run();
                fail("an error dialog was made with an empty bundle name");
            } catch (IllegalArgumentException stop) {
                // Frame 2 must be Resources. An extra call layer inside the dialogs' construction
                // would shift it.
                assertEquals("com.elrorio.util.Resources", stop.getStackTrace()[2].getClassName());
            }
        }
    }
}
