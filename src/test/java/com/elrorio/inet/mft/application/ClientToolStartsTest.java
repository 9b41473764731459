package com.elrorio.inet.mft.application;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The starts of the management GUI, the configuration tool and the log backup tool: the GUI stops
 * at the SSL defaults' empty hidden provider name, the two tools at their empty hidden option names.
 */
public class ClientToolStartsTest {

    @Test
    public void guiClientStopsAtItsEmptySslProviderName() throws Exception {
        try {
            GuiClientApplication.main(new String[0]);
            fail("the management GUI started");
        } catch (LinkageError e) {
            assertStoppedAt(e, "SSLParameters");
        }
    }

    @Test
    public void configurationToolStopsAtItsEmptyOptionNames() {
        try {
            ConfigurationApplication.configurationFor(new String[0]);
            fail("the configuration tool read its options");
        } catch (LinkageError e) {
            assertStoppedAt(e, "AbstractOption");
        }
    }

    @Test
    public void logBackupToolStopsAtItsEmptyOptionNames() throws Exception {
        try {
            // Class.forName initializes the class, so its static initializer runs without main
            // being called.
            Class.forName(BackupLogApplication.class.getName());
            fail("the log backup tool's options were made");
        } catch (LinkageError e) {
            assertStoppedAt(e, "AbstractOption");
        }
    }

    /** The class failed in its initializer (now, or earlier in this JVM) with an empty-name check. */
    private static void assertStoppedAt(LinkageError e, String where) {
        // Both branches read getCause: on the first load it is the initializer's exception, on a
        // later load it belongs to the NoClassDefFoundError.
        Throwable cause = e instanceof ExceptionInInitializerError ? e.getCause() : e.getCause();
        assertTrue(String.valueOf(cause), cause != null);
        if (e instanceof ExceptionInInitializerError) {
            assertTrue(cause instanceof IllegalArgumentException);
            boolean seen = false;
            // The "." prefix matches only a class with exactly this simple name, not one whose
            // name merely ends with it.
            for (StackTraceElement element : cause.getStackTrace()) seen |= element.getClassName().endsWith("." + where);
            assertTrue("stopped elsewhere: " + cause, seen);
        } else {
            // After an earlier failure only the cause's text is left to name the
            // IllegalArgumentException.
            assertTrue(String.valueOf(cause), String.valueOf(cause).contains(IllegalArgumentException.class.getName()));
        }
    }
}
