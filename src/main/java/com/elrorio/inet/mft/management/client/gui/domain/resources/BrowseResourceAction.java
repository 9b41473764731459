/*
 * Tests the resource in the selected table row against the server. actionPerformed maps the view
 * row to a model index and, for FTP or SFTP descriptors that use credentials, collects a username
 * and password through CredentialsDialog. It then hands the descriptor to a TestReverseProxyTask.
 * The task, its progress and error dialogs, and the InfoDialog are created once per action and
 * reused for every run. The action is also the task's listener and shows the info dialog when a
 * test completes.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.InfoDialog;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.RemoteErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.operation.TestReverseProxyListener;
import com.elrorio.inet.mft.subsystems.gui.operation.TestReverseProxyTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JTable;

/**
 * Context action which tests the resource selected in the resource table.
 * Before the test execution, FTP and SFTP resources which use credentials
 * ask the user for a username and password.
 * @see CredentialsDialog
 */
final class BrowseResourceAction extends ContextAction implements TestReverseProxyListener {

    /**
     * Built once in the constructor. Each execute call reports back to this action through
     * onCompleted or onCancelled.
     */
    private final TestReverseProxyTask task;
    private final InfoDialog infoDialog;
    /**
     * Table whose selection picks the resource. Its model must be a SortableTableModel for the
     * cast in actionPerformed to succeed.
     */
    private final JTable table;
    private final ResourceTableModel model;

    /**
     * Built at class load; entries 0 and 1 go to the ContextAction constructor.
     */
    private final static String[] labels = new String[] {
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars(""))
    };

    public BrowseResourceAction(EventContext context, JTable table, ResourceTableModel model) {
        super(context, labels[0], labels[1]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(model);
        this.model = model;
        JFrame frame = Registry.getFrame();
        task = new TestReverseProxyTask(new IndeterminateProgressDialog(frame, false), new RemoteErrorDialog(frame));
        infoDialog = new InfoDialog(frame);
    }

    public void actionPerformed(ActionEvent actionevent) {
        // -1 means no row is selected, so nothing is tested.
        int i = table.getSelectedRow();
        if(i == -1) {
            return;
        }

        // Converts the view row, which can differ from the model order after sorting, into the
        // index that ResourceTableModel uses.
        i = ((SortableTableModel) table.getModel()).getBaseIndex(i);
        ResourceDescriptor descriptor = model.getDescriptor(i);
        
        // If a FTP data type should use authentication, prompt credentials
        if(descriptor instanceof FtpResourceDescriptor) {
            FtpResourceDescriptor ftpResourceDescriptor = (FtpResourceDescriptor) descriptor;
            // Credentials are written onto the descriptor the model holds. A cancelled prompt ends
            // the action without a test.
            if(ftpResourceDescriptor.getUsingCredentials() && !promptFtpCredentials(ftpResourceDescriptor)) {
                return;
            }
            // When the flag is false, an FTP descriptor is tested here and the method returns.
            // When it is true, control continues to the SFTP check and the final execute call.
            if(!DefaultPanelHost.controlFlag) {
                task.execute(this, descriptor);
                return;
            }
        }
        
        // If a SFTP data type should use authentication, prompt credentials
        if(descriptor instanceof SftpResourceDescriptor) {
            SftpResourceDescriptor sftpResourceDescriptor = (SftpResourceDescriptor) descriptor;
            if(sftpResourceDescriptor.getUsingCredentials() && !promptSftpCredentials(sftpResourceDescriptor)) {
                return;
            }
        }
        
        // Descriptors of any other type are tested without a credentials prompt.
        task.execute(this, descriptor);
    }

    /**
     * Called by the task after a finished test; shows the info dialog created in the constructor.
     */
    public void onCompleted(TestReverseProxyTask testReverseProxyTask) {
        infoDialog.showMessage();
    }

    /**
     * A cancelled test triggers no further UI.
     */
    public void onCancelled(TestReverseProxyTask testreverseproxytask) {

    }

    /**
     * Shows a new CredentialsDialog each time. It returns false on cancel and leaves the
     * descriptor untouched; otherwise it copies both values onto it.
     */
    private boolean promptFtpCredentials(FtpResourceDescriptor ftpResourceDescriptor) {
        CredentialsDialog d = new CredentialsDialog(context);
        if(isCredentialsCancelled(d)) {
            return false;
        }
        ftpResourceDescriptor.setUsername(d.getUsername());
        ftpResourceDescriptor.setPassword(d.getPassword());
        return true;
    }
    
    private boolean promptSftpCredentials(SftpResourceDescriptor sftpResourceDescriptor) {
        CredentialsDialog d = new CredentialsDialog(context);
        if(isCredentialsCancelled(d)) {
            return false;
        }
        sftpResourceDescriptor.setUsername(d.getUsername());
        sftpResourceDescriptor.setPassword(d.getPassword());
        return true;
    }

    /**
     * Shows the dialog, disposes it after setVisible returns, then reports whether it was
     * cancelled.
     */
    private boolean isCredentialsCancelled(CredentialsDialog d) {
        d.setVisible(true);
        d.dispose();
        return d.isCanceled();
    }

    /**
     * Only a one-character input is changed: it is XORed once with the key xorToString uses where
     * i % 5 == 4.
     */
    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '\013');
        }
        return chars;
    }

    /**
     * In-place XOR with a key picked by index modulo 5, followed by interning. The argument array
     * is overwritten.
     */
    private static String xorToString(char[] text) {
        for (int i = 0, l = text.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 11;
                    break;
            }
            text[i] = (char) (text[i] ^ key);
        }
        return new String(text).intern();
    }

}
