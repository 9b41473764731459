/*
 * Shows a sorted list of drop-zone descriptors in a single-tab panel with a single-selection table
 * and four buttons, and turns button clicks into calls on a DropZonePanelListener. The zones list
 * is shared with DropZoneTableModel, which reads it on every row query, so each change made here
 * is followed by fireTableDataChanged. The listener must be set through setListener before any
 * button is used or a row is shown, because the handlers and the table's path column call it.
 * Labels, mnemonics and layout constraints come from a string table built in the static
 * initializer and from a Resources bundle.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class DropZoneListPanel extends JPanel implements TreeItem, Identifiable {

    /**
     * Shared by all instances and loaded once in the static initializer.
     */
    private static final Icon icon;

    private final String panelId;
    final Resources resources;
    private final JTabbedPane tabs;
    private final JTable table;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton removeButton;
    private final JButton toolButton;
    /**
     * Package-visible so the table model can reach it for the path column; null until setListener
     * is called.
     */
    DropZonePanelListener listener;
    /**
     * Kept sorted by zone name after each change made here; package-visible because
     * DropZoneTableModel reads rows from it directly.
     */
    List<DropZoneDescriptor> zones;

    /**
     * Every component is created before initialize, because the build steps add and label these
     * fields. zones is assigned after the table exists; the model reads the field on each call
     * rather than keeping its own copy.
     */
    public DropZoneListPanel(String panelId) {
        this.panelId = panelId;
        resources = new Resources(strings[11]);
        tabs = new JTabbedPane();
        table = new JTable(new DropZoneTableModel(this, null));
        addButton = new JButton();
        editButton = new JButton();
        removeButton = new JButton();
        toolButton = new JButton();
        zones = CollectionTools.newList();
        initialize();
    }

    /**
     * Order matters: applyText sets the title of tab 0, which only exists after buildTabs has
     * added it.
     */
    private void initialize() {
        buildTabs();
        addListeners();
        applyText();
    }

    private void buildTabs() {
        setLayout(new BorderLayout());
        tabs.addTab("", buildListPanel());
        add(tabs, strings[10]);
    }

    private JPanel buildListPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        configureTable();
        panel.add(new JScrollPane(table), strings[10]);
        panel.add(buildButtonPanel(), strings[9]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void configureTable() {
        // Single selection makes getSelectedRow the one row that the edit, remove and tool buttons
        // act on.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JComponent buildButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[13], strings[14], ""));
        panel.add(toolButton);
        panel.add(addButton, strings[12]);
        panel.add(editButton);
        panel.add(removeButton);
        return panel;
    }

    private void addListeners() {
        table.getSelectionModel().addListSelectionListener(new ZoneSelectionListener(this));
        addButton.addActionListener(new FirstButtonListener(this));
        // Buttons that act on a selection start disabled because the table has no selected row
        // yet; updateButtons toggles them later.
        editButton.setEnabled(false);
        editButton.addActionListener(new SecondButtonListener(this));
        removeButton.setEnabled(false);
        removeButton.addActionListener(new ThirdButtonListener(this));
        toolButton.setEnabled(false);
        toolButton.addActionListener(new FourthButtonListener(this));
    }

    protected void updateButtons() {
        // JTable reports -1 when no row is selected.
        boolean hasSelection = table.getSelectedRow() != -1;
        editButton.setEnabled(hasSelection);
        removeButton.setEnabled(hasSelection);
        toolButton.setEnabled(hasSelection);
    }

    protected void onAdd() {
        this.listener.initialize(this);
    }

    protected void onEdit() {
        this.listener.saveDescriptor(this, getSelectedDescriptor());
    }

    /**
     * Precondition: a row is selected. With none, row is -1 and zones.get throws
     * IndexOutOfBoundsException. Row numbers equal list positions because no row sorter is
     * installed here.
     */
    public DropZoneDescriptor getSelectedDescriptor() {
        int row = table.getSelectedRow();
        return zones.get(row);
    }

    /**
     * Passes the selected zone's name to confirmRemoval; like getSelectedDescriptor, it needs a
     * selected row.
     */
    protected void onUpdate() {
        this.listener.confirmRemoval(this, getSelectedDescriptor().getZoneName());
    }

    /**
     * Passes the selected zone's name to confirmCopy; it needs a selected row.
     */
    protected void onDelete() {
        this.listener.confirmCopy(this, getSelectedDescriptor().getZoneName());
    }

    /**
     * Only add, edit and remove are given the same width; the tool button keeps its own size.
     * Widths are matched after the texts are set so that they reflect the labels.
     */
    private void applyText() {
        this.tabs.setTitleAt(0, resources.getString(strings[6]));
        addButton.setText(resources.getString(strings[4]));
        this.addButton.setMnemonic(resources.getChar(strings[3]));
        this.editButton.setText(resources.getString(strings[0]));
        this.editButton.setMnemonic(resources.getChar(strings[7]));
        this.removeButton.setText(resources.getString(strings[5]));
        this.removeButton.setMnemonic(resources.getChar(strings[2]));
        UITools.makeSameWidth(this.addButton, this.editButton, this.removeButton);
        this.toolButton.setText(resources.getString(strings[8]));
        this.toolButton.setMnemonic(resources.getChar(strings[1]));
    }

    public String getText() {
        return resources.getString(strings[6]);
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * The panel id is followed by the localized title, so an id "p" and a title "Zones" give
     * "pZones".
     */
    public String getId() {
        return panelId + toString();
    }

    public void setListener(DropZonePanelListener listener) {
        // The listener is checked with Assert.notNull before being stored, and it replaces any
        // earlier one.
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * Replaces the whole list with one built from the array, then sorts it by zone name before the
     * table is told to redraw.
     */
    public void setDescriptors(DropZoneDescriptor[] descriptors) {
        zones = CollectionTools.list(descriptors);
        Collections.sort(zones, new ZoneNameComparator(null));
        refreshTable();
    }

    private void refreshTable() {
        getTableModel().fireTableDataChanged();
    }

    private DropZoneTableModel getTableModel() {
        return (DropZoneTableModel) table.getModel();
    }

    /**
     * True when any descriptor matches the name under ZoneNamePredicate.
     */
    public boolean containsZone(String name) {
        return Algorithms.find(zones, new ZoneNamePredicate(name)) != null;
    }

    /**
     * Removing an entry with the same name first keeps names unique, so adding an existing name
     * replaces it. The list is re-sorted because the new entry is appended at the end. The table
     * is refreshed twice, once inside removeZone.
     */
    public void addDescriptor(DropZoneDescriptor descriptor) {
        removeZone(descriptor.getZoneName());
        zones.add(descriptor);
        Collections.sort(zones, new ZoneNameComparator(null));
        refreshTable();
    }

    /**
     * Only the first match is removed. An unknown name leaves the list unchanged, but the table is
     * still refreshed.
     */
    public void removeZone(String name) {
        DropZoneDescriptor zone = Algorithms.find(zones, new ZoneNamePredicate(name));
        if (zone != null) {
            zones.remove(zone);
        }

        refreshTable();
    }

    @Override
    public String toString() {
        return getText();
    }

    /**
     * Filled once in the static initializer; each index is a fixed position used by the code
     * above.
     */
    private static final String strings[];
    public static int counter = 0;

    static {
        strings = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
        // Loads the shared icon through this class's getResource after the string table is filled.
        icon = new ImageIcon(DropZoneListPanel.class.getResource(xorDecode(toXorChars(""))), "");
    }

    /**
     * Only a one-character string gets an extra XOR with a fixed value; strings of any other
     * length pass through unchanged to xorDecode. The array comes from toCharArray, so the source
     * string is not altered.
     */
    private static char[] toXorChars(String source) {
        char[] data = source.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0x56;
        }
        return data;
    }

    /**
     * Each character is XORed in place with one of five keys chosen by index modulo 5. Indices 4,
     * 9 and so on keep the initial k. For example, index 7 gives 7 % 5 = 2 and uses the case 2
     * key. The result is interned, so equal results share one instance.
     */
    private static String xorDecode(char[] data) {
        for (int i = 0; i < data.length; i++) {
            char c = data[i];
            char k = 86;

            switch (i % 5) {
                case 0:
                    k = 4;
                    break;
                case 1:
                    k = 77;
                    break;
                case 2:
                    k = 54;
                    break;
                case 3:
                    k = 115;
                    break;
            }

            data[i] = (char) (c ^ k);
        }

        return new String(data).intern();
    }

}
