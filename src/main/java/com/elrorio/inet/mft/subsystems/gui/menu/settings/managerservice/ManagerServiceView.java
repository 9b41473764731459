/*
 * Swing settings panel with an editable host combo box, a port spinner and a timeout spinner, laid
 * out in label and field pairs by MigLayout. Labels and the tab title come from a Resources
 * object, and the panel is assembled once in the constructor, so build returns that same panel on
 * every call. The timeout is shown to the user in seconds but read and written in milliseconds
 * through its getter and setter. setHosts replaces the whole host list.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ManagerServiceView implements TabProvider {

    /**
     * Factor between the spinner's seconds and the milliseconds exposed by getTimeoutMillis.
     */
    private static final long MILLIS_PER_SECOND = 1000L;

    private final Resources         resources;

    private final JPanel            panel;
    private final JLabel            hostLabel;
    private final JComboBox         hostCombo;
    private final JLabel            portLabel;
    private final PortSpinner       portSpinner;
    private final JLabel            timeoutLabel;
    private final IntegerSpinner    timeoutSpinner;
        
    /**
     * Used by position: 0 is the title key, 1 to 3 the host, timeout and port label keys, 4 the
     * constraint for each input field, 5 to 7 the MigLayout constraints, and 8 the name given to
     * Resources.
     */
    private static final String keys[] = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
    };

    /**
     * Creates a new view for Manager service configuration.
     */
    public ManagerServiceView() {
        // Created before buildUi runs, because applyLabels reads its strings.
        resources    = new Resources(keys[8]);

        panel            = new JPanel();
        hostLabel        = new JLabel();
        hostCombo        = new JComboBox();
        portLabel        = new JLabel();
        portSpinner      = new PortSpinner();
        timeoutLabel     = new JLabel();
        timeoutSpinner   = new IntegerSpinner(1L, 1000L, 1L, 30L);

        // Must come after every component is created, since layoutComponents adds each of them to
        // the panel.
        buildUi();
    }
    
    /**
     * Returns the Manager service configuration tab title.
     * @return Tab title for Manger service controller.
     */
    public String getTitle() {
        return resources.getString(keys[0]);
    }
    
    /**
     * Builds and returns the Manger service configuration tab.
     * @return Tab component for Manager service controller.
     */
    public JComponent build() {
        return panel;
    }

    public void setHosts(String[] hosts) {
        // Clears old entries first, so a second call leaves only the new list; a null array throws
        // NullPointerException in the loop.
        hostCombo.removeAllItems();

        for (String host : hosts) {
            hostCombo.addItem(host);
        }
    }

    public String getHost() {
        // May be null when the combo has no selection.
        return (String) hostCombo.getSelectedItem();
    }

    public void setHost(String host) {
        // Because the combo is editable, a host missing from the list set by setHosts can still be
        // selected and shown.
        hostCombo.setSelectedItem(host);
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    public long getTimeoutMillis() {
        // Scales the spinner's seconds up; 30 becomes 30000 ms.
        return timeoutSpinner.getLongValue() * MILLIS_PER_SECOND;
    }

    public void setTimeoutMillis(long millis) {
        // Integer division truncates, so 2500 ms shows as 2 and reads back as 2000 ms, and
        // anything under 1000 ms becomes 0.
        timeoutSpinner.setLongValue(millis / 1000L);
    }

    private void buildUi() {
        makeHostEditable();
        layoutComponents();
        applyLabels();
    }
    
    private void makeHostEditable() {
        hostCombo.setEditable(true);
    }

    private void layoutComponents() {
        // MigLayout takes layout, column and row constraints in that order, so keys[6], keys[5]
        // and keys[7] fill those roles.
        MigLayout layout = new MigLayout(keys[6], keys[5], keys[7]);
        panel.setLayout(layout);

        // Add order sets the on-screen order: label then field for host, port and timeout, with
        // every field given keys[4].
        panel.add(hostLabel);
        panel.add(hostCombo, keys[4]);
        panel.add(portLabel);
        panel.add(portSpinner, keys[4]);
        panel.add(timeoutLabel);
        panel.add(timeoutSpinner, keys[4]);

        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void applyLabels() {
        // Key indexes do not follow row order: the port label uses keys[3] and the timeout label
        // uses keys[2].
        hostLabel.setText(resources.getString(keys[1]));
        portLabel.setText(resources.getString(keys[3]));
        timeoutLabel.setText(resources.getString(keys[2]));
    }

    private static char[] toChars(String src) {
        // Same single-character XOR as decode's fifth value; inputs of any other length are
        // returned unchanged.
        char[] chars = src.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= '\'';
        }

        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] cipherChars) {
        char[] decodedChars = cipherChars;
        int len = decodedChars.length;
                
        // The XOR value cycles through five entries by index mod 5, so index 6 gives km = 1 and
        // uses the second entry.
        for (int ki = 0; ki < len; ki++) {
            int km = ki % 5;
        
            char bt;
        
            switch(km) {
                case 0: bt = '\u003A'; break;
                case 1: bt = '\u0038'; break;
                case 2: bt = '\u0023'; break;
                case 3: bt = '\u0055'; break;
                default: bt = '\'';
            }
        
            decodedChars[ki] ^= bt;
        }
        
        return new String(decodedChars).intern();
    }

}
