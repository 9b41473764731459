/*
 * Provides the autostart settings tab: a single-selection table of domain name and flag pairs,
 * with Enable and Disable buttons below it. setDomains keeps the given DomainsAutoStart reference,
 * takes its entries as a list sorted by name and refreshes the table. The space key and the two
 * buttons each write the new flag into both the domains object and the matching list entry, so the
 * table and the object stay in step. After each change the table is refreshed and the edited row
 * is selected again. getDomains returns the same object that was passed in, with every edit
 * applied.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class AutoStartPanel implements TabProvider {

    final Resources resources;

    private final JPanel panel;
    private final JTable table;
    private final JButton enableButton;
    private final JButton disableButton;

    private DomainsAutoStart domains;
    /**
     * Starts as an immutable empty list so there is a list before setDomains; it is then replaced,
     * never modified in place.
     */
    List<Pair<String, Boolean>> entries;
    public static int counter;

    public AutoStartPanel() {
        int current = counter;
        resources = new Resources(strings[6]);

        panel = new JPanel();
        // The model receives this panel; refreshTable later casts the table model back to
        // AutostartTableModel.
        table = new JTable(new AutostartTableModel(this));
        enableButton = new JButton();
        disableButton = new JButton();

        entries = Collections.emptyList();

        initialize();
        if (current != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    public String getTitle() {
        return resources.getString(strings[3]);
    }

    /**
     * Returns the same panel on every call; nothing is rebuilt.
     */
    public JComponent build() {
        return panel;
    }

    /**
     * A null argument throws NullPointerException at asList.
     */
    public void setDomains(DomainsAutoStart domains) {
        int current = counter;
        this.domains = domains;

        entries = this.domains.asList();
        // Sorts by name with String.compareTo, which is case-sensitive: "Zeta" sorts before
        // "alpha" because 'Z' (90) is less than 'a' (97).
        Collections.sort(entries, new DomainNameComparator(this));
        refreshTable();

        // A full data change clears the JTable selection, so both buttons are turned off to match.
        enableButton.setEnabled(false);
        disableButton.setEnabled(false);
        if (AbstractEvent.flag) {
            current++;
            counter = current;
        }
    }

    public DomainsAutoStart getDomains() {
        return domains;
    }

    /**
     * getSelectedRow returns -1 when nothing is selected; any other value turns both buttons on.
     */
    protected void onSelectionChanged() {
        if (!(table.getSelectedRow() == -1)) {
            enableButton.setEnabled(true);
            disableButton.setEnabled(true);
        }
    }

    /**
     * Acts only when the selected cell is in column 1: row 2, column 0 does nothing, while row 2,
     * column 1 flips that entry, for example from true to false.
     */
    protected void toggleSelected() {
        int row = table.getSelectedRow();
        int column = table.getSelectedColumn();

        if (row == -1 || column != 1) {
            return;
        }

        // The selected view row is used as the list index, which holds because no row sorter is
        // set and the list order is the display order.
        Pair<String, Boolean> entry = entries.get(row);
        boolean status = !entry.second;

        // Both the domains object and the list entry are written, so what is saved and what the
        // table shows agree.
        domains.set(entry.first, status);
        entry.second = status;

        refreshTable();

        // refreshTable cleared the selection, so the row is selected again to allow repeated
        // toggles and keep the buttons enabled.
        table.getSelectionModel().setSelectionInterval(row, row);
    }

    /**
     * Works in any column and sets true whatever the current value, so pressing it twice has the
     * same effect as pressing it once.
     */
    protected void enableSelected() {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }

        Pair<String, Boolean> entry = entries.get(row);
        boolean status = true;

        domains.set(entry.first, status);
        entry.second = status;

        refreshTable();

        table.getSelectionModel().setSelectionInterval(row, row);
    }

    /**
     * Mirrors enableSelected with false: any column, same effect when repeated, row selected again
     * afterwards.
     */
    protected void disableSelected() {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }

        Pair<String, Boolean> entry = entries.get(row);
        boolean status = false;

        domains.set(entry.first, status);
        entry.second = status;

        refreshTable();

        table.getSelectionModel().setSelectionInterval(row, row);
    }

    /**
     * disableButtons runs last so both buttons start off no matter what the earlier steps did.
     */
    private void initialize() {
        initTable();
        layoutPanel();
        configureButtons();
        registerListeners();
        disableButtons();
    }

    private void initTable() {
        configureTable();
    }

    private void layoutPanel() {
        // The 12 pixel vertical gap separates the scrolling table from the button row.
        panel.setLayout(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), strings[4]);
        panel.add(createButtonPanel(), strings[5]);

        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void configureButtons() {
        enableButton.setText(resources.getString(strings[10]));
        enableButton.setMnemonic(resources.getChar(strings[9]));
        disableButton.setText(resources.getString(strings[8]));
        disableButton.setMnemonic(resources.getChar(strings[7]));

        // Runs after both texts are set, since the common width comes from the labelled buttons.
        UITools.makeSameWidth(enableButton, disableButton);
    }

    private void registerListeners() {
        table.getSelectionModel().addListSelectionListener(new SelectionListener(this));

        table.addMouseListener(new TableMouseListener(this));
        table.addKeyListener(new SpaceKeyListener(this));

        enableButton.addActionListener(new EnableListener(this));
        disableButton.addActionListener(new DisableListener(this));
    }

    private void disableButtons() {
        enableButton.setEnabled(false);
        disableButton.setEnabled(false);
    }

    private void configureTable() {
        // Single selection makes getSelectedRow name the only row to edit; with reordering off,
        // the column index checked in toggleSelected always refers to the same column.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JPanel createButtonPanel() {
        // Only enableButton gets a cell constraint; disableButton uses defaults.
        JPanel buttons = new JPanel(new MigLayout(strings[2], strings[1], ""));
        buttons.add(enableButton, strings[0]);
        buttons.add(disableButton);

        return buttons;
    }

    /**
     * The cast relies on the model installed in the constructor; firing a full data change makes
     * the table reread every row.
     */
    private void refreshTable() {
        ((AutostartTableModel) table.getModel()).fireTableDataChanged();
    }

    // XORs each char with a five-key cycle to recover the string constant
    private static String unmaskToString(final char[] encoded){
       // The array is overwritten in place, with i % 5 selecting the key.
       for(int i = 0, size = encoded.length; i < size; i++){
           final int key;
           switch(i % 5){
               case 0:
                   key = 101;
                   break;
               case 1:
                   key = 93;
                   break;
               case 2:
                   key = 6;
                   break;
               case 3:
                   key = 10;
                   break;
               default:
                   key = 82;
                   break;
           }
           encoded[i] = (char)(encoded[i] ^ key);
       }
       return new String(encoded).intern();
   }
   /**
    * Only a one-character input is pre-XORed with 0x52; others are returned unchanged.
    */
   private static char[] toMaskedChars(final String string){
       final char[] chars = string.toCharArray();
       if(chars.length == 1){
           chars[0] = (char)(chars[0] ^ 0x52);
       }
       return chars;
   }

   /**
    * Built at class initialization; code reads entries by index, so the order of entries must not
    * change.
    */
   private static final String[] strings = {
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars(""))
   };
}
