/*
 * Adds a new transport service to a domain's service table through a dialog loop. Each pass shows
 * a ServiceDialog. If the user does not cancel, the chosen descriptor is wrapped in a
 * ServicePermissionEvent that carries the table, and the descriptor is added to the table model
 * only when no handler denies it. A denial shows a notification whose text depends on the
 * descriptor type. The string constants are held in masked form and restored once at class load by
 * the two static helpers at the bottom.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.management.client.gui.requests.ServicePermissionEvent;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddServiceAction extends ContextAction {

    /**
     * Used as the title of the notification shown when an add is denied.
     */
    private static final String notificationTitle = fromXorChars(toXorChars(""));

    private static final String httpMessage =fromXorChars(toXorChars(""));
    private static final String hostPortMessage =fromXorChars(toXorChars(""));
    private static final String defaultMessage =fromXorChars(toXorChars(""));
    private static final String webDavMessage =fromXorChars(toXorChars(""));
    /**
     * Passed to the ContextAction constructor with the second element first.
     */
    private static final String[] strings = {fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

    /**
     * The table whose model must be a ServiceTableModel, because actionPerformed casts it and adds
     * accepted descriptors there.
     */
    private final JTable serviceTable;

    public AddServiceAction(EventContext context_, JTable serviceTable_) {
        super(context_, strings[1], strings[0]);
        Assert.notNull(serviceTable_);
        serviceTable = serviceTable_;
    }

    /**
     * One dialog instance is reused for every pass of the loop. The loop ends on cancel, on a
     * successful add, or after a denial when TransportEvent.guardFlag is nonzero. With a zero
     * flag, a denial reopens the dialog.
     */
    public void actionPerformed(ActionEvent e) {
        ServiceTableModel model = (ServiceTableModel) serviceTable.getModel();
        ServiceDialog dialog = new ServiceDialog(context);
        while (true) {
            if (runDialog(dialog)) {
                break;
            }
            ServiceDescriptor descriptor = dialog.getSelectedDescriptor();
            try {
                ServicePermissionEvent event = new ServicePermissionEvent(context, "", descriptor, serviceTable);
                // Throws PermissionException when the event has been denied, for example by
                // DomainPanel.handle for an FTP or SFTP host and port already in the table. The
                // add below is then skipped.
                event.requirePermission();
                model.addDescriptor(descriptor);
            }
            catch (PermissionException ex) {
                Notification notification = new Notification(context, notificationTitle, getDenialMessage(descriptor));
                notification.show();
                if (TransportEvent.guardFlag == 0) continue;
            }
            break;
        }
    }

    /**
     * Shows the dialog, disposes it, then reports whether it was canceled. A true result tells the
     * caller to stop the loop.
     */
    private boolean runDialog(ServiceDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Chooses the denial text by descriptor type, tested in the order FTP, SFTP, HTTP, WebDAV. FTP
     * and SFTP join host and port into one string and pass it as the single argument of the
     * host-and-port message. HTTP and WebDAV get fixed messages, and any other type, or null, gets
     * the default message.
     */
    private String getDenialMessage(ServiceDescriptor descriptor) {
        String descriptorHost;

        if (descriptor instanceof FtpServiceDescriptor) {
            FtpServiceDescriptor ftpDescriptor = (FtpServiceDescriptor) descriptor;
            descriptorHost = ftpDescriptor.getHost()+ "";
            descriptorHost += ftpDescriptor.getPort();
            return new StringResource(context, hostPortMessage, new Object[]{descriptorHost}).toString();
        }
        if (descriptor instanceof SftpServiceDescriptor) {
            SftpServiceDescriptor sftpDescriptor = (SftpServiceDescriptor) descriptor;
            descriptorHost = sftpDescriptor.getHost()+ "";
            descriptorHost += sftpDescriptor.getPort();
            return new StringResource(context, hostPortMessage, new Object[]{descriptorHost}).toString();
        }
        if (descriptor instanceof HttpServiceDescriptor)
            return new StringResource(context, httpMessage).toString();
        if (descriptor instanceof WebDavServiceDescriptor)
            return new StringResource(context, webDavMessage).toString();

        return new StringResource(context, defaultMessage).toString();

    }

    /**
     * Returns the characters of s. A one-character string has its character XORed with 24 first;
     * longer or empty strings come back unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] ^= 24;
        return cs;
    }

    // Removes the XOR mask, cycling through five keys by character position.
    private static String fromXorChars(char[] cs) {
        // Works in place on the given array; position 7, for example, uses key 117 because 7 % 5
        // is 2. The result is interned, so equal results share one String instance.
        for (int i = 0; i < cs.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 24;
                    break;
            }
            cs[i] = (char) (((int) cs[i]) ^ key);
        }
        return new String(cs).intern();
    }
}
