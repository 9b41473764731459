package com.elrorio.inet.mft.management.client.gui.domain.name;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

/**
 * A domain's node offers the domain's operations (start, stop, pause, resume, delete) in its popup menu; each runs
 * as a GUI operation whose progress dialog builds its resources under an empty hidden name, so the operations stop
 * there, before a request reaches the manager.
 */
public class DomainOperationsTest {
    @Test
    public void stopAtTheEmptyHiddenNameOfTheirProgressDialog() {
        // the progress dialog is a window: it needs a display
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        try {
            // The first argument is null. Only an IllegalArgumentException is caught, so the build
            // must stop before anything fails on the null.
            new DomainOperations(null, "sales");
            fail();
        } catch (IllegalArgumentException stop) {
            // The stop lies three calls below the throw, in Resources. The next frame up is the
            // progress dialog that made it.
            assertEquals("com.elrorio.util.Resources", stop.getStackTrace()[3].getClassName());
            assertEquals("com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog", stop.getStackTrace()[4].getClassName());
        }
    }
}
