/*
 * Builds a settings tab that shows manager connections in a single-selection table, with edit,
 * add, remove and copy buttons and two check boxes, and passes button presses on to a
 * ConnectionListener controller. setController must run before any button is pressed, because the
 * action methods call the controller without a null check. setConnections replaces the list with a
 * name-sorted copy, fires a data-changed event on the table model and disables the
 * selection-dependent buttons. The action methods treat table row i as position i of the
 * connections list. Button and selection events arrive through listener objects, registered in
 * addListeners, that call back into the protected methods here.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class ConnectionsPanel implements TabProvider {

    /**
     * Supplies every label and mnemonic on this tab, looked up by keys taken from the strings
     * table.
     */
    final Resources resources = new Resources(strings[3]);

    private final JPanel panel = new JPanel();
    /**
     * The model gets this panel at construction, and refreshTable casts the table's model back to
     * ConnectionTableModel, so the model must stay of that type.
     */
    private final JTable table = new JTable(new ConnectionTableModel(this, null));
    private final JCheckBox primaryCheckBox = new JCheckBox();
    private final JCheckBox secondaryCheckBox = new JCheckBox();
    private final JButton editButton = new JButton();
    private final JButton addButton = new JButton();
    private final JButton removeButton = new JButton();
    private final JButton copyButton = new JButton();

    private ConnectionListener controller;
    /**
     * Empty immutable list until setConnections supplies a sorted LinkedList copy; the action
     * methods read table row i as element i of this list.
     */
    List<ManagerConnection> connections = Collections.emptyList();
    /**
     * Setting this only triggers a table refresh here; nothing in this class reads it back.
     */
    ManagerConnection selectedConnection;


    public ConnectionsPanel() {
        this.initGui();
    }

    /**
     * Must be called before any button press, because addConnection and the selection actions use
     * the controller unchecked; the argument goes through Assert.notNull before it is stored.
     */
    public void setController(ConnectionListener controller) {
        Assert.notNull(controller);
        this.controller = controller;
    }


    public String getTitle() {
        return this.resources.getString(strings[2]);
    }

    public JComponent build() {
        return this.panel;
    }

    /**
     * Copies the set into a new LinkedList, so later changes to the caller's set do not reach this
     * list, and sorts it with ManagerConnection.NameComparator before the table is refreshed.
     */
    public void setConnections(Set<ManagerConnection> connections) {
        this.connections = new LinkedList<ManagerConnection>(connections);
        Collections.sort(this.connections, new ManagerConnection.NameComparator());
        this.refreshTable();

        // A full refresh clears the table's row selection, and updateButtons never disables
        // anything, so edit, remove and copy are switched off here until a new row is selected.
        this.editButton.setEnabled(false);
        this.removeButton.setEnabled(false);
        this.copyButton.setEnabled(false);
    }

    public void setSelectedConnection(ManagerConnection selectedConnection) {
        this.selectedConnection = selectedConnection;
        this.refreshTable();
    }


    public boolean isPrimarySelected() {
        return this.primaryCheckBox.isSelected();
    }

    public void setPrimarySelected(boolean primary) {
        this.primaryCheckBox.setSelected(primary);
    }

    public boolean isSecondarySelected() {
        return this.secondaryCheckBox.isSelected();
    }

    public void setSecondarySelected(boolean secondary) {
        this.secondaryCheckBox.setSelected(secondary);
    }

    /**
     * Only enables buttons; with no selected row (-1) it leaves every state as it is. Copy also
     * needs at least two connections: a list of size 1 keeps it disabled, size 2 enables it.
     */
    protected void updateButtons() {
        if (this.table.getSelectedRow() != -1) {
            this.editButton.setEnabled(true);
            this.removeButton.setEnabled(true);
            this.copyButton.setEnabled(this.connections.size() > 1);
        }
    }

    /**
     * Does nothing without a selected row; otherwise it hands the connection at that row to the
     * controller and then selects the same row index again, so that row stays highlighted after
     * the call.
     */
    protected void editSelected() {
        int index = this.table.getSelectedRow();
        if (index != -1) {
            ManagerConnection selected = this.connections.get(index);
            this.controller.onConnectionAdded(selected);
            this.table.getSelectionModel().setSelectionInterval(index, index);
        }
    }

    /**
     * Needs no selection and delegates straight to the controller.
     */
    protected void addConnection() {
        this.controller.onCancelled();
    }

    /**
     * Acts only when a row is selected and passes the connection at that row to the controller.
     */
    protected void removeSelected() {
        int index = this.table.getSelectedRow();
        if (index != -1) {
            ManagerConnection selected = this.connections.get(index);
            this.controller.onConnectionEdited(selected);
        }
    }


    /**
     * Like removeSelected, it does nothing on -1 and otherwise hands the row's connection to the
     * controller.
     */
    protected void copySelected() {
        int index = this.table.getSelectedRow();
        if (index != -1) {
            ManagerConnection selected = this.connections.get(index);
            this.controller.onConnectionRemoved(selected);
        }
    }


    /**
     * Sets up the table, layout, texts and listeners, and runs disableButtons last, so edit,
     * remove and copy start disabled until a row is selected.
     */
    private void initGui() {
        this.configureTable();
        this.layoutPanel();
        this.initButtons();
        this.addListeners();
        this.disableButtons();
    }

    private void configureTable() {
        this.configureSelection();
    }

    private void layoutPanel() {
        this.panel.setLayout(new MigLayout(strings[16], strings[19], strings[17]));
        this.panel.add(this.createTablePanel(), strings[18]);
        this.panel.add(this.primaryCheckBox, strings[18]);
        this.panel.add(this.secondaryCheckBox, strings[18]);
        this.panel.setBorder(UITools.createRecommendedBorder());
    }

    private void initButtons() {
        this.editButton.setText(this.resources.getString(strings[7]));
        this.editButton.setMnemonic(this.resources.getChar(strings[11]));
        this.addButton.setText(this.resources.getString(strings[6]));
        this.addButton.setMnemonic(this.resources.getChar(strings[4]));
        this.removeButton.setText(this.resources.getString(strings[8]));
        this.removeButton.setMnemonic(this.resources.getChar(strings[9]));
        this.copyButton.setText(this.resources.getString(strings[5]));
        this.copyButton.setMnemonic(this.resources.getChar(strings[13]));
        // Only add, remove and copy are matched in width; edit keeps its own size.
        UITools.makeSameWidth(this.addButton, this.removeButton, this.copyButton);

        this.primaryCheckBox.setText(this.resources.getString(strings[12]));

        this.secondaryCheckBox.setText(this.resources.getString(strings[10]));
    }

    private void addListeners() {
        this.table.getSelectionModel().addListSelectionListener(new ConnectionSelectionListener2(this));
        this.editButton.addActionListener(new EditConnectionListener(this));
        this.addButton.addActionListener(new AddConnectionListener(this));
        this.removeButton.addActionListener(new RemoveConnectionListener(this));
        this.copyButton.addActionListener(new ApplyActionListener(this));
    }

    private void disableButtons() {
        this.editButton.setEnabled(false);
        this.removeButton.setEnabled(false);
        this.copyButton.setEnabled(false);
    }

    /**
     * Single selection makes getSelectedRow the one row every action works on, and turning off
     * header reordering stops users from dragging the columns into another order.
     */
    private void configureSelection() {
        this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.table.getTableHeader().setReorderingAllowed(false);
    }


    private JPanel createTablePanel() {
        // Places the scrolled table and the button row in a BorderLayout with a 12-pixel vertical
        // gap.
        JPanel tablePanel = new JPanel(new BorderLayout(0, 12));
        tablePanel.add(new JScrollPane(this.table), strings[0]);
        tablePanel.add(this.createButtonPanel(), strings[1]);
        return tablePanel;
    }


    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[16], strings[14], ""));
        buttonPanel.add(this.editButton);
        buttonPanel.add(this.addButton, strings[15]);
        buttonPanel.add(this.removeButton);
        buttonPanel.add(this.copyButton);
        return buttonPanel;
    }

    /**
     * fireTableDataChanged makes JTable clear its selection, which is why setConnections disables
     * the buttons itself.
     */
    private void refreshTable() {
        ConnectionTableModel model = (ConnectionTableModel) this.table.getModel();
        model.fireTableDataChanged();
    }

    /**
     * Turns the text into a char array; a one-character input is XORed with 120 before decode sees
     * it.
     */
    private static char[] toChars(String theString) {
        char[] codes = theString.toCharArray();
        if (codes.length == 1) {
            codes[0] ^= 120;
        }
        return codes;
    }

    /**
     * XORs each character in place with one of five values, chosen by its index modulo 5, and
     * returns the result as an interned String; the array passed in is overwritten.
     */
    private static String decode(char[] strings) {
        int lnt = strings.length;
        char[] dcrds = strings;
        for (int i = 0; lnt > i; ++i) {
            switch (i % 5) {
                case 0:
                    dcrds[i] = (char)(dcrds[i] ^ 51);
                    continue;
                case 1:
                    dcrds[i] = (char)(dcrds[i] ^ 35);
                    continue;
                case 2:
                    dcrds[i] = (char)(dcrds[i] ^ 11);
                    continue;
                case 3:
                    dcrds[i] = (char)(dcrds[i] ^ 114);
                    continue;
                default:
                    dcrds[i] = (char)(dcrds[i] ^ 120);
                    continue;
            }
        }
        return new String(dcrds).intern();
    }

    /**
     * Static, so it is filled when the class initializes, before instance fields such as resources
     * read from it; every use indexes it by position.
     */
    private static final String[] strings= new String[] {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

}
