/*
 * Swing panel that shows trading partners in a single-tab table with test, edit, remove and view
 * buttons, and forwards each user action to a PartnerListener controller. The partners list is
 * shared with TradingPartnerTableModel through this panel. setPartners and putPartner keep it
 * sorted by name, and every change fires a table data change. A selection listener and the button
 * listeners call back into the public methods here, so setController must be called before any of
 * these actions fire.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;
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

public class TradingPartnerPanel extends JPanel
        implements
            TreeItem,
            Identifiable {

    /**
     * Loaded once from a class-relative resource when the class initializes.
     */
    private static final Icon icon = new ImageIcon(TradingPartnerPanel.class.getResource(decode(toChars(""))), "");

    private final String idPrefix;
    final Resources resources;

    private final JTabbedPane tabs;
    private final JTable partnerTable;
    private final JButton editButton;
    private final JButton removeButton;
    private final JButton viewButton;
    private final JButton testButton;

    private PartnerListener controller;
    /**
     * Package-visible so the table model can read it; getSelectedPartner uses the table row
     * directly as the index into it.
     */
    List<TradingPartner> partners;

    public static boolean readOnly;

    /**
     * Resource keys and layout constraints, each used at a fixed index in the methods below; index
     * 14 names the resource bundle.
     */
    private static final String[] strings = new String[]{
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))
    };


    /**
     * The table model receives this panel before partners is assigned, and partners is created
     * before initComponents wires the listeners.
     */
    public TradingPartnerPanel(String idPrefix) {
        this.idPrefix = idPrefix;

        resources = new Resources(strings[14]);
        tabs = new JTabbedPane();
        partnerTable = new JTable(new TradingPartnerTableModel(this));
        editButton = new JButton();
        removeButton = new JButton();
        viewButton = new JButton();
        testButton = new JButton();

        partners = CollectionTools.newList();

        initComponents();
    }

    public String getText() {
        return resources.getString(strings[8]);
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * toString returns the localized label, so two panels with the same prefix produce the same
     * id.
     */
    public String getId() {
        return idPrefix + toString();
    }

    public void setController(PartnerListener controller) {
        Assert.notNull(controller);
        this.controller = controller;
    }

    /**
     * The edit button is not touched here; its state stays as it is, whatever the selection.
     */
    public void updateButtons() {
        boolean selected = partnerTable.getSelectedRow() != -1;
        removeButton.setEnabled(selected);
        viewButton.setEnabled(selected);
        testButton.setEnabled(selected);
    }

    public void addPartner() {
        controller.partnerCreated(this);
    }

    public void openPartner() {
        controller.partnerAssigned(this, getSelectedPartner());
    }

    /**
     * With no selection, getSelectedRow returns -1 and the list access throws
     * IndexOutOfBoundsException, so the actions that call this assume a row is selected.
     */
    public TradingPartner getSelectedPartner() {
        int selectedRow = partnerTable.getSelectedRow();
        return partners.get(selectedRow);
    }

    public void renamePartner() {
        controller.partnerRenamed(this, getSelectedPartner().getName());
    }

    public void testPartner() {
        controller.partnerTestRequested(this, getSelectedPartner());
    }

    /**
     * Replaces the list with a new one built from the array, sorted by name.
     */
    public void setPartners(TradingPartner[] partners) {
        this.partners = CollectionTools.list(partners);
        Collections.sort(this.partners, new PartnerNameComparator());
        refreshTable();
    }

    public boolean containsPartner(String name) {
        return Algorithms.find(partners, new TradingPartnerNamePredicate(name)) != null;
    }

    /**
     * Removing by name first keeps at most one entry per name. removePartner also refreshes, so
     * the table is notified twice.
     */
    public void putPartner(TradingPartner tradingPartner) {
        removePartner(tradingPartner.getName());
        partners.add(tradingPartner);
        Collections.sort(partners, new PartnerNameComparator());
        refreshTable();
    }

    @Override
    public String toString() {
        return getText();
    }


    private void initComponents() {
        layoutTabs();
        addListeners();
        applyLabels();
    }

    /**
     * A single tab with an empty title; applyLabels sets its title at index 0.
     */
    private void layoutTabs() {
        setLayout(new BorderLayout());
        tabs.addTab("", createTablePanel());
        add(tabs, strings[10]);
    }

    private JPanel createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout(0, 12));
        configureTable();
        tablePanel.add(new JScrollPane(partnerTable), strings[10]);
        tablePanel.add(createButtonPanel(), strings[9]);
        tablePanel.setBorder(UITools.createRecommendedBorder());
        return tablePanel;
    }

    private void configureTable() {
        partnerTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        partnerTable.setIntercellSpacing(new Dimension(0, 0));
        partnerTable.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Constraint strings come from fixed indices; only the edit button gets its own component
     * constraint, strings[12].
     */
    private JComponent createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[11], strings[13], ""));
        buttonPanel.add(testButton);
        buttonPanel.add(editButton, strings[12]);
        buttonPanel.add(removeButton);
        buttonPanel.add(viewButton);
        return buttonPanel;
    }

    /**
     * Remove, view and test start disabled until updateButtons enables them on a selection; edit
     * stays enabled.
     */
    private void addListeners() {
        partnerTable.getSelectionModel().addListSelectionListener(new SelectionHandler(this));
        editButton.addActionListener(new ActionHandler2(this));
        removeButton.setEnabled(false);
        removeButton.addActionListener(new ActionDelegate2(this));
        viewButton.setEnabled(false);
        viewButton.addActionListener(new ForwardingActionListener2(this));
        testButton.setEnabled(false);
        testButton.addActionListener(new AddButtonListener(this));
    }


    private void applyLabels() {
        tabs.setTitleAt(0, resources.getString(strings[8]));

        editButton.setText(resources.getString(strings[3]));
        editButton.setMnemonic(resources.getChar(strings[7]));

        removeButton.setText(resources.getString(strings[2]));
        removeButton.setMnemonic(resources.getChar(strings[0]));

        viewButton.setText(resources.getString(strings[6]));
        viewButton.setMnemonic(resources.getChar(strings[1]));

        // Only edit, remove and view are given equal widths; the test button keeps its own size.
        UITools.makeSameWidth(editButton, removeButton, viewButton);

        testButton.setText(resources.getString(strings[4]));
        testButton.setMnemonic(resources.getChar(strings[5]));
    }

    /**
     * Refreshes even when no partner matched the name.
     */
    public void removePartner(String name) {
        TradingPartner toRemove = Algorithms.find(partners, new TradingPartnerNamePredicate(name));
        if (toRemove != null)
            partners.remove(toRemove);
        refreshTable();
    }

    private void refreshTable() {
        getTableModel().fireTableDataChanged();
    }

    private TradingPartnerTableModel getTableModel() {
        return (TradingPartnerTableModel) partnerTable.getModel();
    }

    /**
     * A one-character input is XORed with 0x69 here and then again by decode with its position-0
     * key, 96; longer inputs pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0]^0x69);
        }
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i]^key);
        }
        return new String(chars).intern();
    }
}
