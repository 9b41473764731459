/*
 * Provides the JMX settings tab: one panel holding an editable host combo box, a port spinner and
 * an enabled check box. It is laid out by MigLayout and labelled from a resource bundle, with all
 * constraint strings and keys taken from resourceKeys. The controller fills it through setHosts,
 * setSelectedHost, setPort and setEnabled and reads the user's edits back through the matching
 * getters. build returns the same panel on every call.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.jmx;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class JmxSettingsView implements TabProvider {

    /**
     * Instance fields are initialised after the static resourceKeys array at the end of the class,
     * so the bundle key is ready here.
     */
    private final Resources  resources   = new Resources(resourceKeys[1]);
    private final JPanel     panel       = new JPanel();
    private final JLabel     hostLabel   = new JLabel();
    private final JComboBox  hostCombo   = new JComboBox();
    private final JLabel     portLabel   = new JLabel();
    /**
     * The spinner starts at 30050 until setPort replaces the value.
     */
    private final PortSpinner portSpinner = new PortSpinner(30050);
    private final JCheckBox  enabledCheckBox = new JCheckBox();

    public static int initCounter = 0;

    public JmxSettingsView() {
        int i = initCounter;
        initComponents();
        if (i != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public String getTitle() {
        return resources.getString(resourceKeys[0]);
    }

    public JComponent build() {
        return panel;
    }

    public void setHosts(String[] hosts) {
        int i = initCounter;
        // Clearing first keeps repeated calls from piling up entries.
        hostCombo.removeAllItems();
        for (String host : hosts) {
            hostCombo.addItem(host);
            if (i != 0) {
                break;
            }
        }
        if (AbstractEvent.flipped) {
            i++;
            initCounter = i;
        }
    }

    public String getSelectedHost() {
        // The combo is editable, so this can return text the user typed that is not in the host
        // list, or null if nothing is selected or typed.
        return (String) hostCombo.getSelectedItem();
    }

    public void setSelectedHost(String host) {
        hostCombo.setSelectedItem(host);
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    public boolean isEnabled() {
        return enabledCheckBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        enabledCheckBox.setSelected(enabled);
    }


    private void initComponents() {
        makeHostEditable();
        layoutComponents();
        setLabels();
    }

    private void makeHostEditable() {
        hostCombo.setEditable(true);
    }

    private void layoutComponents() {
        // MigLayout takes layout, column and row constraints in that order, here keys 8, 7 and 5;
        // keys 9 and 6 below are per-component constraints.
        panel.setLayout(new MigLayout(resourceKeys[8], resourceKeys[7], resourceKeys[5]));
        panel.add(hostLabel);
        panel.add(hostCombo , resourceKeys[9]);
        panel.add(portLabel);
        panel.add(portSpinner , resourceKeys[9]);
        panel.add(enabledCheckBox, resourceKeys[6]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void setLabels() {
        hostLabel.setText(resources.getString(resourceKeys[3]));
        portLabel.setText(resources.getString(resourceKeys[4]));
        enabledCheckBox.setText(resources.getString(resourceKeys[2]));
    }

    // Decodes an XOR-obfuscated string.
    private static String decryptString(char[] chars) {
        int len = chars.length;
        char[] out = chars;
        for (int i = 0; i < len; i++) {
            // XORs the array in place with a five-value mask; for example, index 3 gives 3 % 5 ==
            // 3 and so is XORed with 5.
            out[i] = (char) (out[i] ^ (i % 5 == 0 ? 72 :
                    i % 5 == 1 ? 80 :
                            i % 5 == 2 ? 53 :
                                    i % 5 == 3 ? 5 : 112));
        }

        return new String(out).intern();
    }


    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            // A one-char string gets an extra XOR here before decryptString runs.
            chars[0] = (char) (chars[0] ^ 112);
        }

        return chars;
    }

    /**
     * Ten keys: index 1 names the bundle, 0 is the tab title, 2 to 4 are label texts and 5 to 9
     * are layout constraints.
     */
    private static final String[] resourceKeys = {decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))};

}
