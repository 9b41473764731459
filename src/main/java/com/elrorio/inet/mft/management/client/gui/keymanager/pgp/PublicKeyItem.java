/*
 * Tree item for a PGP public key ring, shown as a tabbed pane with one tab named after the entry.
 * The tab holds a disabled, read-only six-row table of property names and values: the key
 * algorithm, four fixed values and the spaced hex fingerprint of the ring's primary public key.
 * The constructor builds the rows before the panel, and both steps need context and the key ring
 * to be assigned first. Name, text and user id are all the same string.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.bouncycastle.openpgp.PGPPublicKeyRing;

public class PublicKeyItem implements KeyItem {

    private static Icon keyIcon;

    static {
        // Static initializers run in textual order, so this icon is loaded before resourceKeys is
        // filled; the resource is looked up relative to this class.
        keyIcon = new ImageIcon(PublicKeyItem.class.getResource(decodeString(toObfuscatedChars(""))), "");
    }

    private final EventContext context;
    private final JTabbedPane tabbedPane;
    private final String name;
    private final JTable table;

    /**
     * Not final, because setKeyRing can replace it after construction.
     */
    private PGPPublicKeyRing keyRing;

    private static final String[] resourceKeys =
    {decodeString(toObfuscatedChars("")),
     decodeString(toObfuscatedChars("")),
     decodeString(toObfuscatedChars("")),
     decodeString(toObfuscatedChars("")),
     decodeString(toObfuscatedChars("")),
     decodeString(toObfuscatedChars("")),
     decodeString(toObfuscatedChars("")),
     decodeString(toObfuscatedChars("")),
     decodeString(toObfuscatedChars("")),
     decodeString(toObfuscatedChars("")),
     decodeString(toObfuscatedChars("")),
     decodeString(toObfuscatedChars("")),
     decodeString(toObfuscatedChars("")),
     decodeString(toObfuscatedChars(""))};

    public PublicKeyItem(EventContext context, String name,
            PGPPublicKeyRing keyRing) {
        Assert.notNull(context);
        this.context = context;
        tabbedPane = new JTabbedPane();
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(keyRing);
        this.keyRing = keyRing;
        // buildRows runs here, after context and keyRing are set, because it reads both; column
        // header 2 comes before header 1.
        table = new JTable(buildRows(), new Object[]{
                new StringResource(this.context, resourceKeys[2]).toString(),
                new StringResource(this.context, resourceKeys[1]).toString()});        
        buildPanel();
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return name;
    }

    public Icon getIcon() {
        return keyIcon;
    }

    public Icon getExpandedIcon() {
        return keyIcon;
    }

    public JComponent asJComponent() {
        return tabbedPane;
    }

    public PGPPublicKeyRing getKeyRing() {
        return keyRing;
    }

    /**
     * Replacing the ring does not rebuild the table, so its rows still show the ring given to the
     * constructor.
     */
    public void setKeyRing(PGPPublicKeyRing keyRing) {
        Assert.notNull(keyRing);
        this.keyRing = keyRing;
    }

    public String getUserId() {
        return name;
    }

    private void configureTable() {
        // The tooltip renderer is set only on the value column, where long values such as the
        // fingerprint appear.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        // With the table disabled and cell selection off, the table is a display only.
        table.setEnabled(false);
    }

    private void buildPanel() {
        configureTable();
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), resourceKeys[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(name, panel);
    }

    /**
     * Row labels are looked up through StringResource, but the values in rows 1 to 4 are the key
     * strings themselves, not looked up. Row 5 formats the primary key's fingerprint bytes with a
     * space between them.
     */
    private Object[][] buildRows() {
        Object[][] result = new Object[6][2];
        result[0][0] = new StringResource(context, resourceKeys[7]).toString();
        result[0][1] = getKeyAlgorithm();
        result[1][0] = new StringResource(context, resourceKeys[6]).toString();
        result[1][1] = resourceKeys[9];
        result[2][0] = new StringResource(context, resourceKeys[10]).toString();
        result[2][1] = resourceKeys[12];
        result[3][0] = new StringResource(context, resourceKeys[11]).toString();
        result[3][1] = resourceKeys[12];
        result[4][0] = new StringResource(context, resourceKeys[13]).toString();
        result[4][1] = resourceKeys[9];
        result[5][0] = new StringResource(context, resourceKeys[8]).toString();
        result[5][1] = HexFormat.formatData(
                keyRing.getPublicKey().getFingerprint(), " ");
        return result;
    }

    private String getKeyAlgorithm() {
        try {
            // Converts the primary PGP key to a java.security key using the name in
            // resourceKeys[4] and reports its algorithm name.
            return keyRing.getPublicKey().getKey(resourceKeys[4]).getAlgorithm();
        } catch (Exception e) {
            Logger.getLogger(resourceKeys[5]).
                    log(Level.WARNING, resourceKeys[3], e);
            return "";
        }
    }

    /**
     * Only a one-character input is changed here, XORed with the decoder's constant for index
     * positions 4, 9 and so on.
     */
    private static char[] toObfuscatedChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x35;
        }
        return result;
    }

    /**
     * XORs each character in place with one of five constants picked by its index modulo 5, then
     * interns the result.
     */
    private static String decodeString(char[] encoded) {
        for (int i = 0, len = encoded.length; i < len; i++) {
            encoded[i] ^= switch (i % 5) {
                case 0 -> 0x48;
                case 1 -> 0x36;
                case 2 -> 0x03;
                case 3 -> 0x07;
                default -> 0x35;
            };
        }
        return new String(encoded).intern();
    }
}
