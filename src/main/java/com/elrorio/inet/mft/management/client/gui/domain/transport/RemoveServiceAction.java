/*
 * Removes the selected service row from a table's ServiceTableModel after the user confirms.
 * actionPerformed reads the selection. describeRemoval picks a confirmation message that depends
 * on the descriptor type, and confirmRemoval shows it through a Confirmation. The row is removed
 * only when the confirmation returns true. The table is required at construction, and its model
 * must be a ServiceTableModel.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveServiceAction extends ContextAction {

    public RemoveServiceAction(EventContext context, JTable table) {
        super(context, nameLabel, descriptionLabel);
        Assert.notNull(table);
        this.table = table;
    }

    private JTable table;

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // Without a selected row there is nothing to remove.
        if (row == -1)
            return;
        ServiceTableModel model = (ServiceTableModel) table.getModel();
        ServiceDescriptor descriptor = model.getDescriptor(row);
        // The row index read before the dialog is the one removed, so the selection at click time
        // decides the target.
        if (confirmRemoval(descriptor)) {
            model.removeDescriptor(row);
        }
    }

    private boolean confirmRemoval(ServiceDescriptor descriptor) {
        return new Confirmation(context, confirmTitle, describeRemoval(descriptor)).show();
    }

    /**
     * Checks the types in a fixed order: FTP, SFTP, HTTP, then WebDAV. The first matching
     * instanceof wins. A descriptor that matches none gets defaultMessage.
     */
    private String describeRemoval(ServiceDescriptor descriptor) {
        if (descriptor instanceof FtpServiceDescriptor) {
            FtpServiceDescriptor ftpServiceDescriptor = (FtpServiceDescriptor) descriptor;
            // Host and port are joined with nothing between them. For example, host "h" and port
            // 21 give "h21". That value is the only argument of the formatted message.
            String url = ftpServiceDescriptor.getHost()+""+ftpServiceDescriptor.getPort();
            return new StringResource(context, hostPortMessage, new Object[] {url}).toString();
        }
        if (descriptor instanceof SftpServiceDescriptor) {
            SftpServiceDescriptor sftpServiceDescriptor = (SftpServiceDescriptor) descriptor;
            // Same host-and-port formatting as the FTP branch, using the same message key.
            String url = sftpServiceDescriptor.getHost()+""+sftpServiceDescriptor.getPort();
            return new StringResource(context, hostPortMessage, new Object[] {url}).toString();
        }
        if (descriptor instanceof HttpServiceDescriptor) {
            // HTTP and WebDAV messages take no arguments.
            return new StringResource(context, httpMessage).toString();
        }
        if (descriptor instanceof WebDavServiceDescriptor) {
            return new StringResource(context, webDavMessage).toString();
        }
        return new StringResource(context, defaultMessage).toString();
    }

    /**
     * Each of the nine constants is built when the class loads, through the two helpers below.
     */
    private static final String reserved = xorToString(toMaskedChars(""));
    private static final String descriptionLabel = xorToString(toMaskedChars(""));
    private static final String nameLabel = xorToString(toMaskedChars(""));
    private static final String confirmTitle = xorToString(toMaskedChars(""));
    private static final String prompt = xorToString(toMaskedChars(""));
    private static final String hostPortMessage = xorToString(toMaskedChars(""));
    private static final String httpMessage = xorToString(toMaskedChars(""));
    private static final String webDavMessage = xorToString(toMaskedChars(""));
    private static final String defaultMessage = xorToString(toMaskedChars(""));

    /**
     * Returns the source as chars. A single character is XORed with the key used at index 4 of the
     * cycle.
     */
    static private char[] toMaskedChars(String source)
        {
            final char chars[] = source.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 80;
            return chars;
        }

    /**
     * XORs every char in place with a key chosen by its index mod 5, then returns the interned
     * string.
     */
    static private String xorToString(char chars[])
        {
            char res[] = chars;
            for (int i = 0, l = res.length; i < l; i++) switch (i % 5)
            {
                case 0:
                    res[i] ^= 120;
                    break;
                case 1:
                    res[i] ^= 69;
                    break;
                case 2:
                    res[i] ^= 4;
                    break;
                case 3:
                    res[i] ^= 49;;
                    break;
                default:
                    res[i] ^= 80;
            }
            return new String(res).intern();
        }

}
