/*
 * Shows four tabbed lists of SFTP algorithms (kex, cipher, MAC and compression) whose choices come
 * from the server's SftpAlgorithms configuration. Each list is paired with a
 * SelectionGuardListener on the panel's context. The getter and setter pairs let a caller load
 * stored selections into the lists and read the user's choices back.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.TabbedContextPanel;
import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.tools.StringResource;

class SftpAlgorithmsPanel extends TabbedContextPanel
{

    private static final String kexTabTitle = fromXorChars(toXorChars(""));

    private static final String cipherTabTitle = fromXorChars(toXorChars(""));

    private static final String macTabTitle = fromXorChars(toXorChars(""));

    private static final String compressionTabTitle = fromXorChars(toXorChars(""));

    /**
     * One list per algorithm family, each filled with the supported values and holding the current
     * selection.
     */
    private final ListPanel kexPanel;
    private final ListPanel cipherPanel;
    private final ListPanel macPanel;
    private final ListPanel compressionPanel;

    /**
     * Reads the supported algorithms from the Registry server parameters; if findConfiguration
     * returns null, the first getter call below throws NullPointerException. The guard listeners
     * are not kept in fields, and each is created against its list and the context.
     */
    public SftpAlgorithmsPanel(EventContext context) {
        super(context);
        SftpAlgorithms algorithms = (SftpAlgorithms) Registry.getServerParameters().findConfiguration(SftpAlgorithms.class);

        kexPanel = new ListPanel(this.context, algorithms.getSupportedKexes());
        new SelectionGuardListener(kexPanel.getList(), this.context);
        cipherPanel = new ListPanel(this.context, algorithms.getSupportedCiphers());
        new SelectionGuardListener(cipherPanel.getList(), this.context);
        macPanel = new ListPanel(this.context, algorithms.getSupportedMacs());
        new SelectionGuardListener(macPanel.getList(), this.context);
        compressionPanel = new ListPanel(this.context, algorithms.getSupportedCompressions());
        new SelectionGuardListener(compressionPanel.getList(), this.context);

        // Tab titles are resolved through StringResource with this panel's context, in the same
        // order as the lists are built.
        tabs.addTab(new StringResource(this.context, kexTabTitle).toString(), kexPanel);
        tabs.addTab(new StringResource(this.context, cipherTabTitle).toString(), cipherPanel);
        tabs.addTab(new StringResource(this.context, macTabTitle).toString(), macPanel);
        tabs.addTab(new StringResource(this.context, compressionTabTitle).toString(), compressionPanel);
    }

    /**
     * Returns whatever the kex list reports as selected; the other getters below do the same for
     * their lists.
     */
    public String[] getSelectedKexes() {
        return kexPanel.getSelectedElements();
    }

    /**
     * Passes the given names to the kex list as its selection; the other setters below do the same
     * for their lists.
     */
    public void setSelectedKexes(String[] kexes) {
        kexPanel.setSelectedElements(kexes);
    }

    public String[] getSelectedCiphers() {
        return cipherPanel.getSelectedElements();
    }

    public void setSelectedCiphers(String[] ciphers) {
        cipherPanel.setSelectedElements(ciphers);
    }

    public String[] getSelectedMacs() {
        return macPanel.getSelectedElements();
    }

    public void setSelectedMacs(String[] macs) {
        macPanel.setSelectedElements(macs);
    }

    public String[] getSelectedCompressions() {
        return compressionPanel.getSelectedElements();
    }

    public void setSelectedCompressions(String[] compressions) {
        compressionPanel.setSelectedElements(compressions);
    }

    /**
     * A single character is XORed with 40; anything longer, or empty, is returned as is.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] ^= 40;
        return cs;
    }

    // Removes the XOR mask, cycling through five keys by character position.
    private static String fromXorChars(char[] cs) {
        // Positions 1 and 2 both use key 104, and position 5 wraps back to key 3. The array is
        // changed in place and the result interned.
        for (int i = 0; i < cs.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 40;
                    break;
            }
            cs[i] = (char) (((int) cs[i]) ^ key);
        }
        return new String(cs).intern();
    }

}
