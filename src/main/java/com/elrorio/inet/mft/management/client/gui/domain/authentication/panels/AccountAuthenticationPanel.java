/*
 * A settings panel for operating-system account authentication services, which carry no editable
 * properties. The no-argument constructor runs initializeModel and then buildLayout, and the
 * descriptor constructor then passes its argument to selectService. The layout puts an empty,
 * scrollable content panel and an empty button bar into a BorderLayout. Because nothing is stored,
 * getService builds a fresh descriptor on every call and isCorrect always passes.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A view for configuring operating system account authentication services. Such services have no configurable
 * properties, so the panel is empty.
 *
 */
class AccountAuthenticationPanel extends JPanel implements ServiceSelector {

    /**
     * Each entry is built at class load by passing its literal through toXorChars and then
     * xorToString. Entry 0 is returned by toString, and entries 1 and 2 are the BorderLayout
     * constraints used in buildLayout.
     */
    private static final String[] encodedStrings = {
        xorToString(toXorChars("")),//0
        xorToString(toXorChars("")),//1
        xorToString(toXorChars("")),//2
    };

    public AccountAuthenticationPanel() {
        super();
        initializeModel();
        buildLayout();
    }

    public AccountAuthenticationPanel(AccountAuthenticationServiceDescriptor descriptor) {
        this();
        selectService(descriptor);
    }

    public boolean matches(ServiceDescriptor descriptor) {
        // instanceof yields false for null, so a null descriptor never matches.
        return (descriptor instanceof AccountAuthenticationServiceDescriptor);
    }

    /**
     * Constructs a native system account authentication service from this panel.
     *
     * @see ServiceSelector#getService()
     */
    public ServiceDescriptor getService() {
        // No panel state is read, so every call returns a new, independent descriptor.
        return new AccountAuthenticationServiceDescriptor();
    }

    public void selectService(ServiceDescriptor service) {
        // The cast throws ClassCastException for any other descriptor type, while null passes; the
        // result is not kept.
        AccountAuthenticationServiceDescriptor descriptor = (AccountAuthenticationServiceDescriptor) service;
    }

    public void applyChanges() {
    }

    /**
     * Determines whether the view is in correct state. This panel has nothing to validate, so it always returns
     * <code>true</code>.
     * @return <code>true</code>
     */
    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return encodedStrings[0];
    }

    private void initializeModel() {
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        // The scroll pane goes in the region named by entry 2 and the button bar in the region
        // named by entry 1.
        add(new JScrollPane(createContentPanel()), encodedStrings[2]);
        add(createButtonBar(), encodedStrings[1]);
    }

    private JPanel createContentPanel() {
        JPanel _panel = new JPanel();
        return _panel;
    }

    private JPanel createButtonBar() {
        // The button array is empty, so the bar holds no buttons; the 2 is passed to UITools
        // unchanged.
        return UITools.createButtonsPanel(new JButton[]{
                }, 2);
    }

    /**
     * Only a one-character input gets this extra XOR before xorToString; longer or empty inputs
     * pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] retChars = s.toCharArray();
        if (retChars.length == 1) {
            retChars[0] ^= 0x29;
        }
        return retChars;
    }
    /**
     * Changes the given array in place, XORing the character at index i with the key chosen by i %
     * 5 (index 7, for example, uses the case 2 key), then returns the interned string.
     */
    private static String xorToString(char[] s) {
        final int L = s.length;
        int key;
        for (int i = 0; i < L; ++i) {
            switch (i%5) {
            default: key=41; break;
            case 0: key=46; break;
            case 1: key=4; break;
            case 2: key=56; break;
            case 3: key=43; break;
            }
            s[i] ^= key;
        }
        return new String(s).intern();
    }
}
