/*
 * Edits the resource in the selected table row. The license is checked first, then the view row is
 * mapped to a model index and an EditResourceDialog is built from that descriptor. If the user
 * confirms, the new descriptor is stored through SaveResourceTask and replaces the old one at the
 * same model index. All steps share one catch block, so any failure is fired as an ErrorEvent and
 * leaves the model unchanged; unlike adding, there is no retry loop.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Context action which edits the resource selected in the resource table.
 * The edited descriptor is stored on the server side and replaces the
 * old one in the table model.
 */
final class EditResourceAction extends ContextAction {

    private final JTable table;
    private final ResourceTableModel model;
    private final String domainName;

    /**
     * Built at class load. Entries 3 and 2 go to the ContextAction constructor, and entries 1 and
     * 0 go to the license notification.
     */
    private final static String[] labels = new String[] {
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
    };


    public EditResourceAction(EventContext context, String domainName, JTable table, ResourceTableModel model) {
        super(context, labels[3], labels[2]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(model);
        this.model = model;
    }

    public void actionPerformed(ActionEvent actionevent) {
        // One catch covers the license lookup, the dialog and the save, so a failed save keeps the
        // old descriptor in the model.
        try {
            if(!checkDescriptorAllowed()) {
                return;
            }
            // The license is checked before the selection, so a refused license shows its notice
            // even when no row is selected.
            int row = table.getSelectedRow();
            if(row == -1) {
                return;
            }

            // The base index is used both for the lookup and for replaceDescriptor, so the same
            // model entry is read and replaced.
            row = ((SortableTableModel) table.getModel()).getBaseIndex(row);
            ResourceDescriptor descriptor = model.getDescriptor(row);
            EditResourceDialog editResourceDialog = new EditResourceDialog(context, descriptor);
            if(isEditCancelled(editResourceDialog)) {
                return;
            }

            // The edited descriptor is saved first. The model is changed only if execute returned
            // without throwing.
            ResourceDescriptor newDescriptor = editResourceDialog.getDescriptor();
            new SaveResourceTask(context, domainName, newDescriptor).execute();
            model.replaceDescriptor(row, newDescriptor);
        } catch(Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Shows the dialog, disposes it after setVisible returns, then reads the cancel flag.
     */
    private boolean isEditCancelled(EditResourceDialog editResourceDialog) {
        editResourceDialog.setVisible(true);
        editResourceDialog.dispose();
        return editResourceDialog.isCanceled();
    }

    /**
     * Unlike the add action's version, this one lets errors from the server parameters propagate
     * to the catch in actionPerformed.
     */
    private boolean checkDescriptorAllowed() throws Throwable {
        if(!Registry.getServerParameters().allowsDescriptor(ResourceServiceDescriptor.class)) {
            showLicenseMessage(Registry.getServerParameters().getLicense().getType());
            return false;
        }

        return true;
    }

    /**
     * Error notification that shows the given license type.
     */
    private void showLicenseMessage(String license) {
        new Notification(context, labels[1], labels[0], JOptionPane.ERROR_MESSAGE).show(license);
    }

    /**
     * Only a one-character input changes: it is XORed with the key xorToString uses where i % 5 ==
     * 4.
     */
    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'm');
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by i % 5, then interns the string. The argument
     * array is overwritten.
     */
    private static String xorToString(char[] text) {
        for (int i = 0, l = text.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 109;
                    break;
            }
            text[i] = (char) (text[i] ^ key);
        }
        return new String(text).intern();
    }

}
