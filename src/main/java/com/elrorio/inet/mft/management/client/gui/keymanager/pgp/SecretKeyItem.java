/*
 * Tree item for a PGP secret key ring, built the same way as the public key item: a tabbed pane
 * whose one tab is named after the entry and holds a disabled six-row table. Row 0 shows the
 * algorithm of the ring's public key, row 5 its spaced hex fingerprint, and rows 1 to 4 all show
 * the same key string. Unlike the public item, the ring is final and cannot be replaced. Its
 * resource keys come from its own XOR helpers with different constants.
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

import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class SecretKeyItem implements KeyItem {

    private static Icon keyIcon;

    static {
        keyIcon =
                new ImageIcon(PublicKeyItem.class.getResource(decodeString(toObfuscatedChars(""))), "");
    }

    private final EventContext context;
    private final JTabbedPane tabbedPane;
    private final String name;
    private final PGPSecretKeyRing secretKeyRing;
    private final JTable table;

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
     decodeString(toObfuscatedChars(""))};

    public SecretKeyItem(EventContext context, String name,
            PGPSecretKeyRing secretKeyRing) {
        Assert.notNull(context);
        this.context = context;
        tabbedPane = new JTabbedPane();
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(secretKeyRing);
        this.secretKeyRing = secretKeyRing;
        // The rows are built after context and the ring are assigned, since buildRows reads both;
        // header 5 comes before header 4.
        table = new JTable(buildRows(), new Object[]{
                new StringResource(this.context, resourceKeys[5]).toString(),
                new StringResource(this.context, resourceKeys[4]).toString()});        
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

    public PGPSecretKeyRing getKeyRing() {
        return secretKeyRing;
    }

    public String getUserId() {
        return name;
    }

    private void configureTable() {
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setEnabled(false);
    }

    private void buildPanel() {
        configureTable();
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), resourceKeys[3]);
        panel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(name, panel);
    }

    /**
     * Every value in rows 1 to 4 is the raw string resourceKeys[11], while only the row labels go
     * through StringResource.
     */
    private Object[][] buildRows() {
        Object[][] result = new Object[6][2];
        result[0][0] = new StringResource(context, resourceKeys[7]).toString();
        result[0][1] = getKeyAlgorithm();
        result[1][0] = new StringResource(context, resourceKeys[9]).toString();
        result[1][1] = resourceKeys[11];
        result[2][0] = new StringResource(context, resourceKeys[10]).toString();
        result[2][1] = resourceKeys[11];
        result[3][0] = new StringResource(context, resourceKeys[6]).toString();
        result[3][1] = resourceKeys[11];
        result[4][0] = new StringResource(context, resourceKeys[8]).toString();
        result[4][1] = resourceKeys[11];
        result[5][0] = new StringResource(context, resourceKeys[12]).toString();
        result[5][1] = HexFormat.formatData(
                secretKeyRing.getPublicKey().getFingerprint(), " ");
        return result;
    }

    private String getKeyAlgorithm() {
        try {
            // Reads the algorithm from the public half of the secret ring, converting it with the
            // name in resourceKeys[1].
            return secretKeyRing.getPublicKey().getKey(resourceKeys[1]).
                    getAlgorithm();
        } catch (Exception e) {
            Logger.getLogger(resourceKeys[0]).
                    log(Level.WARNING, resourceKeys[2], e);
            return "";
        }
    }

    /**
     * Only a one-character input is changed here, XORed with the constant the decoder uses at
     * index positions 4, 9 and so on.
     */
    private static char[] toObfuscatedChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x06;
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
                case 0 -> 0x5C;
                case 1 -> 0x72;
                case 2 -> 0x0D;
                case 3 -> 0x5D;
                default -> 0x06;
            };
        }
        return new String(encoded).intern();
    }
}
