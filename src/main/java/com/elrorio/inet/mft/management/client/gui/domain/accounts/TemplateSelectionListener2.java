/*
 * Keeps the delete and copy actions of an AccountTemplatePanel in step with its template table's
 * selection. On each selection change, delete is enabled whenever a row is selected. Copy is
 * enabled only when the selected template's name differs, ignoring case, from the fixed
 * defaultName.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.gui.tools.SortableTableModel;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TemplateSelectionListener2 implements ListSelectionListener {
    final AccountTemplatePanel panel;

    TemplateSelectionListener2(AccountTemplatePanel p) {
        panel = p;
    }

    public void valueChanged(ListSelectionEvent evt) {
        // getSelectedRow returns a view index, and -1 when nothing is selected.
        int row = panel.table.getSelectedRow();
        boolean rowsSelected = row != -1;
        panel.deleteAction.setEnabled(rowsSelected);

        // Sorting can reorder the view, so getBaseIndex converts the view row into the list
        // position that templateModel expects.
        SortableTableModel model = (SortableTableModel) panel.table.getModel();
        int modelIndex = model.getBaseIndex(row);
        AccountTemplate selectedTemplate = panel.templateModel.getTemplate(modelIndex);
        panel.copyAction.setEnabled(rowsSelected && !selectedTemplate.getName().equalsIgnoreCase(defaultName));
    }

    /**
     * Template name that keeps copying disabled; set once by the static initializer.
     */
    private static final String defaultName;

    /**
     * A one-character literal is XORed with 104; longer ones pass through for decrypt.
     */
    private static char[] toChars(String s1) {
        char[] c = s1.toCharArray();
        if (c.length == 1){
            c[0] = (char)((char)c[0] ^ 104);
        }
        return c;
    }

    // Restores an XOR-masked string
    private static String decrypt(final char[] chars) {
        final char[] result = chars;
        for (int length = result.length, i = 0; length > i; ++i) {
            final char[] array = result;
            final int n = i;
            final char c = array[n];
            char c2 = ' ';
            // The key depends on the index modulo five; for example, index 6 uses the same key as
            // index 1.
            switch (i % 5) {
                case 0: {
                    c2 = '\b';
                    break;
                }
                case 1: {
                    c2 = '\"';
                    break;
                }
                case 2: {
                    c2 = 'u';
                    break;
                }
                case 3: {
                    c2 = '\24';
                    break;
                }
                default: {
                    c2 = 'h';
                    break;
                }
            }
            array[n] = (char)(c ^ c2);
        }
        return new String(result).intern();
    }    static {
        defaultName = decrypt(toChars(""));
    }
}
