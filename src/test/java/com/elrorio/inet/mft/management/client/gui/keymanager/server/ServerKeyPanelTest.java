package com.elrorio.inet.mft.management.client.gui.keymanager.server;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.util.event.CommonEventContext;

import org.junit.Test;

/**
 * The server key manager (the key pairs a server presents) builds its actions on itself and then lays out its
 * tree and buttons with constraints that are empty hidden strings: the screen stops there, before any key pair
 * is listed or imported.
 */
public class ServerKeyPanelTest {
    @Test
    public void stopsAtItsEmptyHiddenLayoutConstraints() {
        try {
            new ServerKeyPanel(new CommonEventContext());
            fail();
        } catch (IllegalArgumentException e) {
            // Only the message prefix is checked, so a rejected constraint on any component
            // passes.
            assertTrue(e.getMessage().startsWith("cannot add to layout"));
        }
    }
}
