/*
 * A Swing panel that shows certificate and public-key entries as nodes of a ComponentTreePanel. It
 * also indexes them by alias in two maps, which the add, remove and load methods keep in step with
 * the tree. Four buttons wrap actions that are given this panel so they can query and change its
 * entries. Tree selection shows the selected node's component and toggles two of the buttons. load
 * replaces all entries from keystore maps, and the toCertificateMap and toPublicKeyMap methods
 * copy them back out.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.client;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ComponentTreePanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.miginfocom.swing.MigLayout;

public final class KeyManagerPanel extends JPanel implements TreeSelectionListener        {
    private static final String title;
    public static boolean shortCircuit;

    private final EventContext context;
    private final ComponentTreePanel treePanel;
    /**
     * Maps each alias to its item; together with publicKeyNodes, this makes up the set of names
     * that hasEntry checks.
     */
    private final Map<String, CertificateItem> certificateNodes;
    private final Map<String, PublicKeyItem> publicKeyNodes;

    private final Action importAction;
    private final JButton importButton;
    private final Action exportAction;
    private final JButton exportButton;
    private final Action deleteAction;
    private final JButton deleteButton;
    private final Action viewAction;
    private final JButton viewButton;

    // Layout positions and constraints
    private static final String[] layoutStrings;

    static {
        String[] decoded = new String[5];
        title = decodeString(toKeyChars(""));
        decoded[0] = decodeString(toKeyChars(""));
        decoded[1] = decodeString(toKeyChars(""));
        decoded[2] = decodeString(toKeyChars(""));
        decoded[3] = decodeString(toKeyChars(""));
        decoded[4] = decodeString(toKeyChars(""));
        layoutStrings = decoded;
    }

    public KeyManagerPanel(EventContext context) {
        Assert.notNull(context);

        this.context = context;

        treePanel = new ComponentTreePanel();
        certificateNodes = CollectionTools.newMap();
        publicKeyNodes = CollectionTools.newMap();

        // Each action receives this panel; ImportAction, for example, calls hasEntry and the add
        // methods on it.
        importAction = new ImportAction(this.context, this);
        importButton = new JButton(importAction);

        exportAction = new ExportKeyAction(this.context, this);
        exportButton = new JButton(exportAction);

        deleteAction = new GenerateKeyAction(this.context, this);
        deleteButton = new JButton(deleteAction);

        viewAction = new DeleteKeyAction(this.context, this);
        viewButton = new JButton(viewAction);

        // Must come after the buttons are created above, because createButtonPanel lays them out.
        initLayout();
    }

    public void valueChanged(TreeSelectionEvent e) {
        treePanel.showComponent(treePanel.getSelectedNodeName());

        // The two buttons are enabled only when the selected name matches an entry in either map;
        // a node found in neither map gives null and disables both.
        KeyTreeItem item = getSelectedEntry();
        boolean enabled = item != null;

        exportButton.setEnabled(enabled);
        viewButton.setEnabled(enabled);
    }

    public boolean hasEntry(String alias) {
        // A name present in either map counts, so an import cannot give a certificate and a public
        // key the same alias.
        return certificateNodes.containsKey(alias) || publicKeyNodes.containsKey(alias);
    }

    public CertificateMap toCertificateMap() {
        // A new map is built on each call, so later additions or removals in the panel do not
        // change a map that was already returned.
        CertificateMap result = new CertificateMap();
        for (CertificateItem item : certificateNodes.values()) {
            result.set(item.getAlias(), item.getCertificateRecord());
        }
        return result;
    }

    public PublicKeyMap toPublicKeyMap() {
        PublicKeyMap result = new PublicKeyMap();
        for (PublicKeyItem item : publicKeyNodes.values()) {
            result.set(item.getAlias(), item.getPublicKeyRecord());
        }
        return result;
    }

    public KeyTreeItem getSelectedEntry() {
        String selectedNodeName = treePanel.getSelectedNodeName();

        // Certificates are checked first; otherwise Map.get on publicKeyNodes returns null when
        // the name is in neither map.
        if (certificateNodes.containsKey(selectedNodeName)) {
            return certificateNodes.get(selectedNodeName);
        } else {
            return publicKeyNodes.get(selectedNodeName);
        }
    }

    public void addCertificateEntry(CertificateItem entry) {
        treePanel.addNode(entry);
        certificateNodes.put(entry.getAlias(), entry);
    }

    public void addPublicKeyEntry(PublicKeyItem entry) {
        treePanel.addNode(entry);
        publicKeyNodes.put(entry.getAlias(), entry);
    }

    public void removeEntry(KeyTreeItem selectedEntry) {
        // The entry is removed from both maps because the caller does not say which kind it is;
        // removing an absent alias changes nothing.
        certificateNodes.remove(selectedEntry.getAlias());
        publicKeyNodes.remove(selectedEntry.getAlias());
        treePanel.removeNode(selectedEntry);
    }

    @Override
    public String toString() {
        return new StringResource(context, title).toString();
    }

    public void load(CertificateMap certificates, PublicKeyMap publicKeys) {
        // The tree and both maps are cleared first, so load replaces entries rather than merging
        // them; entries then go through the add methods, certificates before public keys.
        treePanel.clear();
        certificateNodes.clear();
        publicKeyNodes.clear();

        for (String alias : certificates.getAliases()) {
            CertificateRecord record = certificates.get(alias);
            addCertificateEntry(new CertificateItem(context, alias, record));
        }
        for (String alias : publicKeys.getAliases()) {
            PublicKeyRecord record = publicKeys.get(alias);
            addPublicKeyEntry(new PublicKeyItem(context, alias, record));
        }

    }

    private void initLayout() {
        setLayout(new BorderLayout(0, 12));

        treePanel.addTreeSelectionListener(this);
        add(treePanel, layoutStrings[0]);
        add(createButtonPanel(), layoutStrings[1]);

        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonPanel() {
        // Widths are made equal before the buttons are added to the MigLayout panel.
        UITools.makeSameWidth(importButton, exportButton, deleteButton, viewButton);

        // MigLayout takes layout constraints first and column constraints second, which is why
        // entry 4 comes before entry 3.
        MigLayout layout = new MigLayout(layoutStrings[4], layoutStrings[3], "");
        JPanel panel = new JPanel(layout);

        panel.add(importButton);

        // These two buttons start disabled; valueChanged enables them once a known entry is
        // selected.
        exportButton.setEnabled(false);
        panel.add(exportButton, layoutStrings[2]);

        panel.add(deleteButton);

        viewButton.setEnabled(false);
        panel.add(viewButton);

        return panel;
    }

    // Decodes the masked string constants
    private static char[] toKeyChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character string is pre-XORed, with 0x10, which is also the mask used for
        // indexes 4, 9 and so on.
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each char in place using a cycle of five masks chosen by index, then interns the
        // result; for example, index 7 gives 7 % 5 = 2 and the mask 0x6f.
        int len$ = chars.length;
        for (int i$ = 0; len$ > i$; i$++) {
            char c = chars[i$];
            int mask;
            switch (i$ % 5) {
                case 0:
                    mask = 0x3f;
                    break;
                case 1:
                    mask = 0x72;
                    break;
                case 2:
                    mask = 0x6f;
                    break;
                case 3:
                    mask = 0x2e;
                    break;
                default:
                    mask = 0x10;
                    break;
            }
            chars[i$] = (char) (c ^ mask);
        }
        return new String(chars).intern();
    }
}
