/*
 * Lists server key pairs in a ComponentTreePanel, with an entries map from alias to item and a
 * panel of action buttons beside the tree. addItem and removeItem keep the map and the tree in
 * step; setKeyPairs rebuilds both from a KeyPairMap, and getKeyPairs turns the map back into one.
 * Tree selection changes reach valueChanged, which shows the selected node's component and enables
 * the buttons that need an item only while a selected item exists. Each action and the CsrButton
 * are given this panel, so they can call back into these methods.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.server;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ComponentTreePanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.inet.mft.management.client.gui.keymanager.server.csr.CsrButton;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.miginfocom.swing.MigLayout;

public class ServerKeyPanel
    extends JPanel
    implements TreeSelectionListener {

    private static final String titleKey = decode(toXorChars(""));

    private final EventContext eventContext;
    private final EventContext childContext;
    private final ComponentTreePanel treePanel;
    /**
     * getSelectedItem looks up the selected node name in this map, so a node name that matches no
     * alias gives null.
     */
    private final Map<String, CertificateTreeItem> entries;
    private final Action addAction;
    private final JButton addButton;
    private final Action generateAction;
    private final JButton generateButton;
    private final Action deleteAction;
    private final JButton deleteButton;
    private final Action exportAction;
    private final JButton exportButton;

    private final Action viewAction;

    private final JButton viewButton;

    private final JButton csrButton;
	/**
	 * Static flag read at the start of setKeyPairs and getKeyPairs; while it is true, each of
	 * their loops stops after the first entry.
	 */
	public static boolean q;

    private static final String[] layoutConstraints = new String[] {
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars(""))};

    public ServerKeyPanel(EventContext eventContext) {
        Assert.notNull(eventContext);

        this.eventContext = eventContext;
        // Child context built from null and this panel's context; it is passed only to the
        // CsrButton.
        childContext = new CommonEventContext(null, this.eventContext);
        treePanel = new ComponentTreePanel();
        entries = CollectionTools.newMap();
        // The action classes do not match the field names: addButton fires ImportKeyPairAction,
        // generateButton fires ImportCertificateChainAction, deleteButton fires RemoveKeyAction,
        // exportButton fires GenerateKeyPairAction, and viewButton fires ExportKeyPairAction.
        addAction = new ImportKeyPairAction(this.eventContext, this);
        addButton = new JButton(addAction);
        generateAction = new ImportCertificateChainAction(this.eventContext, this);
        generateButton = new JButton(generateAction);
        deleteAction = new RemoveKeyAction(this.eventContext, this);
        deleteButton = new JButton(deleteAction);
        exportAction = new GenerateKeyPairAction(this.eventContext, this);
        exportButton = new JButton(exportAction);
        viewAction = new ExportKeyPairAction(this.eventContext, this);
        viewButton = new JButton(viewAction);
        csrButton = new CsrButton(this.eventContext, childContext, this);

        layoutPanels();
    }

    public void valueChanged(TreeSelectionEvent event) {
        treePanel.showComponent(treePanel.getSelectedNodeName());
        // addButton and exportButton are left as they are here, so they stay enabled with or
        // without a selection.
        boolean b = getSelectedItem() != null;
        generateButton.setEnabled(b);
        deleteButton.setEnabled(b);
        csrButton.setEnabled(b);
        viewButton.setEnabled(b);
    }

    /**
     * Checks only the keys of entries, which are the aliases of the items added through addItem.
     */
    public boolean aliasExists(String alias) {
        return entries.containsKey(alias);
    }

    public CertificateTreeItem getSelectedItem() {
        String selectedNodeName = treePanel.getSelectedNodeName();
        return entries.get(selectedNodeName);
    }

    /**
     * The map holds one item per alias, so adding a duplicate alias replaces the earlier map
     * entry; callers can test with aliasExists first.
     */
    public void addItem(CertificateTreeItem item) {
        treePanel.addNode(treePanel.getRoot(), item);
        entries.put(item.getAlias(), item);
    }

    public void removeItem(CertificateTreeItem item) {
        entries.remove(item.getAlias());
        treePanel.removeNode(item);
    }

    /**
     * Clears the tree and the map before rebuilding, so no alias from an earlier set stays behind;
     * items are added in the order that getAliases returns them.
     */
    public void setKeyPairs(KeyPairMap keyPairMap) {
		boolean b = q;
        treePanel.clear();
        entries.clear();
        for (String alias : keyPairMap.getAliases()) {
            KeyPairRecord keyPairRecord = keyPairMap.get(alias);
            addItem(new CertificateTreeItem(eventContext, alias, keyPairRecord));
			if(b)
            break;
        }
    }

    /**
     * Builds a fresh KeyPairMap from the entries map, so its order follows the map rather than the
     * tree.
     */
    public KeyPairMap getKeyPairs() {
        boolean b = q;
        KeyPairMap map = new KeyPairMap();

        for (CertificateTreeItem item : entries.values()) {
            map.set(item.getAlias(), item.getKeyPairRecord());
			if(b)
            break;
        }
        return map;
    }

    public String toString() {
        return new StringResource(eventContext, titleKey).toString();
    }

    private void layoutPanels() {
        // BorderLayout with a 12-pixel vertical gap; the tree and the button panel are placed
        // using layoutConstraints entries 0 and 1.
        setLayout(new BorderLayout(0, 12));
        treePanel.addTreeSelectionListener(this);
        add(treePanel, layoutConstraints[0]);
        add(createButtonPanel(), layoutConstraints[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonPanel() {
        // Gives all six buttons the same width before they are added to the MigLayout panel.
        UITools.makeSameWidth(
            addButton,
            exportButton,
            csrButton,
            generateButton,
            deleteButton,
            viewButton);
        JPanel panel = new JPanel(
            new MigLayout(layoutConstraints[2], layoutConstraints[3], ""));
        panel.add(addButton);
        // The buttons that act on a selected item start disabled, because nothing is selected yet;
        // valueChanged enables them later.
        csrButton.setEnabled(false);
        panel.add(csrButton);
        deleteButton.setEnabled(false);
        // Only deleteButton is given a component constraint, layoutConstraints entry 4.
        panel.add(deleteButton, layoutConstraints[4]);
        panel.add(exportButton);
        generateButton.setEnabled(false);
        panel.add(generateButton);
        viewButton.setEnabled(false);
        panel.add(viewButton);
        return panel;
    }

    /**
     * Returns the chars unchanged unless the string has exactly one char, which is XORed with a
     * fixed key.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= (int) 'S';
        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        // XORs each char in place, using a key chosen by position modulo five, and then interns
        // the result; an empty array gives an empty string.
        int k = chars.length;
        char[] kChars = chars;
        for (int i = 0; (k = k) > i; ++i) {
            int x = 83;
            switch (i % 5) {
                case 0:
                    x = 65;
                    break;
                case 1:
                    x = 61;
                    break;
                case 2:
                    x = 6;
                    break;
                case 3:
                    x = 64;
                    break;
                //case 4 => 83
            }
            kChars[i] ^= x;
        }
        return new String(kChars).intern();
    }
}
