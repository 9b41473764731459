/*
 * Button whose action runs the certificate request dialog; constructing it also creates a writer
 * that serves the resulting write events on events.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.server.csr;

import com.elrorio.inet.mft.management.client.gui.keymanager.server.ServerKeyPanel;
import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

public class CsrButton extends JButton {
    public static boolean sharedFlag;

    public CsrButton(EventContext context, EventContext events, ServerKeyPanel keyManager) {
        super(new GenerateCsrAction(context, events, keyManager));
        // The writer binds itself to events in its own constructor, so no reference to it is kept
        // here.
        new CsrFileWriter(events);
    }
}
