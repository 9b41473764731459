/*
 * Deletes the selected table resource after the user confirms. The view row is mapped to a model
 * index, and the confirmation shows the descriptor. A DeleteResourceTask then removes the resource
 * by name from the domain on the server, and only after that is the row removed from the
 * ResourceTableModel. Any failure is fired as an ErrorEvent and leaves the model as it was.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteResourceAction extends ContextAction {

    private final JTable table;
    private final ResourceTableModel model;
    private final String domainName;

    /**
     * Built at class load. Entries 3 and 2 go to the ContextAction constructor, and entries 1 and
     * 0 go to the confirmation.
     */
    private final static String[] labels = new String[] {
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
    };


    /**
     * All three references are asserted non-null before they are stored.
     */
    public DeleteResourceAction(EventContext context, String domainName, JTable table, ResourceTableModel model) {
        super(context, labels[3], labels[2]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(model);
        this.model = model;
    }

    public void actionPerformed(ActionEvent actionevent) {
        int row = table.getSelectedRow();
        if(row == -1) {
            return;
        }

        // The same base index is used to read the descriptor and later to remove the row, so both
        // steps refer to the same model entry.
        row = ((SortableTableModel) table.getModel()).getBaseIndex(row);
        ResourceDescriptor resourceDescriptor = model.getDescriptor(row);
        if(!confirmDelete(resourceDescriptor)) {
            return;
        }

        try {
            // execute throws when the server deletion fails. That skips removeEntry, so the table
            // only loses rows the server has deleted.
            new DeleteResourceTask(context, domainName, resourceDescriptor.getName()).execute();
            model.removeEntry(row);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * True when the user accepts the confirmation that shows the descriptor.
     */
    private boolean confirmDelete(ResourceDescriptor resourceDescriptor) {
        return new Confirmation(context, labels[1], labels[0]).show(resourceDescriptor);
    }

    /**
     * Only a one-character input is XORed, with the key xorToString uses where i % 5 == 4.
     */
    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '0');
        }
        return chars;
    }

    /**
     * In-place XOR of each char with a key chosen by i % 5, followed by interning.
     */
    private static String xorToString(char[] text) {
        for (int i = 0, l = text.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 48;
                    break;
            }
            text[i] = (char) (text[i] ^ key);
        }
        return new String(text).intern();
    }

}
