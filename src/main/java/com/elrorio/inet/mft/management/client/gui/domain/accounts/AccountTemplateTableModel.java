/*
 * Backs a one-column Swing table of account templates that shows each template's name and resolves
 * the header through StringResource. Templates are held in a raw list in display order. Every
 * mutator changes that list and then fires a full data-changed event so views reload.
 * TemplateSelectionListener2 maps a sorted view row through getBaseIndex before passing it to
 * getTemplate, because indexes here are list positions.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class AccountTemplateTableModel extends AbstractTableModel {

    private final EventContext context;
    /**
     * Raw list; the casts in getTemplates and getTemplate assume it holds only AccountTemplate
     * objects.
     */
    private final List templates;
    private static final String[] columnNames;

    public AccountTemplateTableModel(EventContext ctx) {
        Assert.notNull(ctx);
        context = ctx;
        templates = new ArrayList();
    }

    /**
     * toArray with a presized typed array returns an AccountTemplate[] separate from the list, so
     * writing into that array does not change the rows.
     */
    public AccountTemplate[] getTemplates() {
        return (AccountTemplate[])templates.toArray(new AccountTemplate[templates.size()]);
    }

    /**
     * The list is cleared first, so a null array throws inside Arrays.asList after the old rows
     * are gone, and no event is fired.
     */
    public void setTemplates(AccountTemplate newTemplates[]) {
        templates.clear();
        templates.addAll(Arrays.asList(newTemplates));
        fireTableDataChanged();
    }

    public AccountTemplate getTemplate(int index) {
        return (AccountTemplate)templates.get(index);
    }

    public void addTemplate(AccountTemplate template) {
        templates.add(template);
        fireTableDataChanged();
    }

    public void replaceTemplate(int index, AccountTemplate template) {
        templates.set(index, template);
        fireTableDataChanged();
    }

    public void removeTemplate(int index) {
        templates.remove(index);
        fireTableDataChanged();
    }

    public boolean containsTemplate(AccountTemplate template) {
        // Relies on AccountTemplate equality through List.contains.
        return templates.contains(template);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return templates.size();
    }

    /**
     * Only column 0 exists; any other column throws IndexOutOfBoundsException.
     */
    public Object getValueAt(int row, int column) {
        AccountTemplate template = getTemplate(row);
        switch (column) {
            case 0:
                return template.getName();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getColumnName(int i) {
        return (new StringResource(context, columnNames[i])).toString();

    }

    /**
     * A one-character literal is XORed with 5; longer ones are left for decrypt.
     */
    private static char[] toChars(String s1) {
        char[] c = s1.toCharArray();
        if (c.length == 1){
            c[0] = (char)((char)c[0] ^ 5);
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
            // The key repeats every five characters, so index 7 takes the same key as index 2.
            switch (i % 5) {
                case 0: {
                    c2 = 'p';
                    break;
                }
                case 1: {
                    c2 = ']';
                    break;
                }
                case 2: {
                    c2 = '&';
                    break;
                }
                case 3: {
                    c2 = '\27';
                    break;
                }
                default: {
                    c2 = '\5';
                    break;
                }
            }
            array[n] = (char)(c ^ c2);
        }
        return new String(result).intern();
    }

    static {

        // Exactly one header key, which matches the single column getValueAt serves.
        columnNames = (new String[]{decrypt(toChars(""))});
    }
    
}
