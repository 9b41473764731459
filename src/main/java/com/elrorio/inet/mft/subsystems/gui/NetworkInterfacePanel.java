/*
 * Supplies a tab whose component is a panel holding one scrollable, single-selection table of
 * network interfaces. The table model reads this object's interfaces and resources fields
 * directly, so the panel passes itself to the model while its fields are being set up.
 * setInterfaces and clear store a new array and then fire a table-data-changed event so the rows
 * are drawn again. build returns the same panel on every call, and the title comes from the
 * resource bundle.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.net.NetworkInterfaceInfo;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class NetworkInterfacePanel implements TabProvider {

    /**
     * The static constants are set when the class loads, so they are ready before this instance
     * field is initialized.
     */
    final Resources resources = new Resources(NetworkInterfacePanel.encodedStrings[0]);
    private final JPanel panel = new JPanel();
    /**
     * While the JTable is built it asks the model for its column names, which reads
     * owner.resources, so that field must be declared above this one.
     */
    private JTable table = new JTable(new InterfaceTableModel(this, null));
    /**
     * Starts as an empty array rather than null, and setInterfaces rejects null, so getRowCount
     * always has an array to read.
     */
    NetworkInterfaceInfo[] interfaces = new NetworkInterfaceInfo[0];
    private static final String[] encodedStrings = {
            /*0*/ xorDecode(toXorChars("")),
            /*1*/ xorDecode(toXorChars("")),
            /*2*/ xorDecode(toXorChars("")),
            /*3*/ xorDecode(toXorChars("")),
            /*4*/ xorDecode(toXorChars("")),
            /*5*/ xorDecode(toXorChars("")),
    };

    public NetworkInterfacePanel() {
        init();
    }

    public String getTitle() {
        return resources.getString(encodedStrings[5]);
    }

    public JComponent build() {
        return panel;
    }

    /**
     * The caller's array is kept without copying, so later changes to its elements appear only
     * after the next refresh.
     */
    public void setInterfaces(NetworkInterfaceInfo[] interfaces) {
        Assert.notNull(interfaces);
        this.interfaces = interfaces;
        refreshTable();
    }

    public void clear() {
        // Goes through setInterfaces so that clearing also triggers the table refresh.
        setInterfaces(new NetworkInterfaceInfo[0]);
    }

    private void init() {
        // The table is configured before it is wrapped in the scroll pane and added to the panel.
        setupTable();
        layoutPanel();
    }

    private void setupTable() {
        configureTable();
    }

    private void layoutPanel() {
        // MigLayout takes layout, column and row constraints in that order.
        panel.setLayout(new MigLayout(encodedStrings[4], encodedStrings[3], encodedStrings[2]));
        panel.add(new JScrollPane(table), encodedStrings[1]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Users cannot drag the column headers into a different order.
        table.getTableHeader().setReorderingAllowed(false);
    }

    private void refreshTable() {
        ((InterfaceTableModel) table.getModel()).fireTableDataChanged();
    }

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        // Only a one-character value changes here before xorDecode runs.
        if (chars.length == 1) {
            chars[0] ^= 97;
        }

        return chars;
    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;

        // The key is picked by index modulo 5, so chars at index 0, 5 and 10 all use the case-0
        // key.
        for (int i = 0, encodedLength = encoded.length; i < encodedLength; i++) {
            char c = decoded[i];
            switch (i % 5) {
                case 0:
                    c ^= (char) 25;
                    break;
                case 1:
                    c ^= (char) 115;
                    break;
                case 2:
                    c ^= (char) 25;
                    break;
                case 3:
                    c ^= (char) 120;
                    break;
                default:
                    c ^= (char) 97;
            }

            decoded[i] = c;
        }

        // The result is interned, so equal strings share one instance.
        return new String(decoded).intern();
    }
}
