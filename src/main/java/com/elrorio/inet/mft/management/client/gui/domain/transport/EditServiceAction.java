/*
 * Lets the user edit the service in the selected row of a table. The row's descriptor is shown in
 * a ServiceDialog, and the edited result replaces that row in the ServiceTableModel unless it
 * duplicates another entry. actionPerformed drives the flow. runEditDialog shows the dialog,
 * disposes it and reports cancellation. notifyDuplicate warns the user before the loop shows the
 * dialog again. The table is fixed at construction and must use a ServiceTableModel, because each
 * action casts its model.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditServiceAction extends ContextAction {

    public EditServiceAction(EventContext context, JTable table) {
        super(context, nameLabel, descriptionLabel);
        Assert.notNull(table);
        this.table = table;
    }

    private final JTable table;

    public void actionPerformed(ActionEvent e) {

        // The shared static flag is read once per action, so the loop condition uses this snapshot
        // and ignores later changes to the field.
        int guard = TransportEvent.guardFlag;

        int row = table.getSelectedRow();
        // A selected row of -1 means nothing is selected, so there is nothing to edit.
        if (row == -1)
            return;
        
        ServiceTableModel model = (ServiceTableModel) table.getModel();
        ServiceDescriptor original = model.getDescriptor(row);
        // One dialog instance serves every pass of the retry loop below.
        ServiceDialog dialog = new ServiceDialog(context, original);
        ServiceDescriptor actual;
        do {
            // A cancelled dialog leaves the row untouched.
            if (runEditDialog(dialog)) {
                return;
            }
            actual = dialog.getSelectedDescriptor();
            // An unchanged descriptor is accepted even though the model already contains it. Only
            // a changed descriptor that matches an existing entry counts as a duplicate.
            if (original.equals(actual) || !model.containsDescriptor(actual)) {
                break;
            }
            notifyDuplicate(actual);
        } while (guard == 0);
        model.setDescriptor(row, actual);
    }

    private boolean runEditDialog(ServiceDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyDuplicate(ServiceDescriptor d) {
        new Notification(context, duplicateTitle, duplicateMessage).show(d);
    }

    private static final String nameLabel = xorToString(toMaskedChars(""));
    private static final String descriptionLabel = xorToString(toMaskedChars(""));
    private static final String duplicateTitle = xorToString(toMaskedChars(""));
    private static final String duplicateMessage = xorToString(toMaskedChars(""));

    /**
     * Returns the source as a char array. A lone character is XORed with the same key that
     * xorToString uses for every fifth position.
     */
    static private char[] toMaskedChars(String source)
        {
            final char chars[] = source.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 64;
            return chars;
        }

    /**
     * XORs each char in place with one of five keys, chosen by index mod 5, then interns the
     * result. The static labels are built through this method when the class loads.
     */
    static private String xorToString(char chars[])
        {
            char res[] = chars;
            for (int i = 0, l = res.length; i < l; i++) switch (i % 5)
            {
                case 0:
                    res[i] ^= 96;
                    break;
                case 1:
                    res[i] ^= 14;
                    break;
                case 2:
                    res[i] ^= 67;
                    break;
                case 3:
                    res[i] ^= 127;;
                    break;
                default:
                    res[i] ^= 64;
            }
            return new String(res).intern();
        }

}
