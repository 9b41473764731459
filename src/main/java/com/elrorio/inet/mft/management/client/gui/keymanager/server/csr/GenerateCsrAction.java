/*
 * Creates a certificate signing request for the certificate item selected in the server key panel.
 * Without a selection it does nothing. Otherwise it shows a dialog holding a CsrFilePanel and,
 * once the user confirms, executes a CsrWriteEvent on the events context with the first
 * certificate's subject and the record's key pair. If that fails, an ErrorEvent is fired and the
 * same dialog is shown again, so the loop ends only on success or cancel.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.server.csr;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.keymanager.server.CertificateTreeItem;
import com.elrorio.inet.mft.management.client.gui.keymanager.server.ServerKeyPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

class GenerateCsrAction extends ContextAction {
    private static final String actionName;
    private static final String actionDescription;
    private static final String dialogTitle = xorToString(toMaskedChars(""));
    private final EventContext eventContext;
    private final ServerKeyPanel keyManager;
    
    static {
        actionName = xorToString(toMaskedChars(""));
        actionDescription = xorToString(toMaskedChars(""));
    }

    /**
     * context serves the action's own texts, dialog and error reporting; events carries only the
     * CsrWriteEvent, and CsrButton hands that same events object to the writer.
     */
    public GenerateCsrAction(EventContext context, EventContext events, ServerKeyPanel keyManager) {
        super(context, actionName, actionDescription);
        Assert.notNull(events);
        this.eventContext = events;
        Assert.notNull(keyManager);
        this.keyManager = keyManager;
    }

    public void actionPerformed(ActionEvent event) {
        CertificateTreeItem selectedItem = keyManager.getSelectedItem();
        // With nothing selected, the click is ignored without any message.
        if (selectedItem == null) { return; }

        // One panel and dialog are reused for every retry, so the path typed before a failure is
        // still there when the dialog reopens.
        CsrFilePanel glue = new CsrFilePanel(context);
        StandardDialog dialog = new StandardDialog(Registry.getFrame(), new StringResource(context, dialogTitle).toString(), glue, context);
        boolean canceled;
        do {
            canceled = awaitDialog(dialog);
            if (!canceled) {
                KeyPairRecord record = selectedItem.getKeyPairRecord();
                // This runs outside the try, so an empty certificate array or a non-X.509 first
                // entry throws out of actionPerformed instead of being reported through
                // ErrorEvent.
                X509Certificate certificate = (X509Certificate)(record.getCertificates()[0]);
                // getName returns the RFC 2253 form, which CsrFileWriter parses back with
                // X500Principal.
                String subject = certificate.getSubjectX500Principal().getName();
                try {
                    KeyPair keyPair = record.getKeyPair();
                    String path = glue.getPath();
                    // Returning right after execute ends the loop on success; any Throwable from
                    // the key pair, the path or the write falls to the catch and the do-while
                    // shows the dialog again.
                    new CsrWriteEvent(eventContext, subject, keyPair, path).execute();
                    return;
                } catch(Throwable t) {
                    //noinspection ErrorNotRethrown
                    new ErrorEvent(context, t, true).fire();
                }
            }
        } while(!canceled);
    }

    /**
     * dispose directly follows setVisible, so this relies on setVisible(true) blocking until the
     * user closes the dialog, as it does for a modal dialog.
     */
    private  boolean awaitDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * A one-character input gets an extra XOR; inputs of other lengths pass through unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] results = s.toCharArray();
        if (results.length == 1) {
            results[0] ^= 83;
        }
        return results;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 (index 5 wraps back to the key
     * for 0) and interns the result.
     */
    private static String xorToString(char[] chars) {
        char[] results = chars;
        for(int i = 0, n = results.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 71; break;
                case 1: key = 62; break;
                case 2: key = 41; break;
                case 3: key = 87; break;
                default: key = 83; break;
            }
            results[i] ^= key;
        }
        return new String(results).intern();
    }
}
