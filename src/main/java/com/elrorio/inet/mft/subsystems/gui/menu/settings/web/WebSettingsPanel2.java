/*
 * Builds the Swing tab for the HTTP and HTTPS listener settings and exposes each control through
 * the getters and setters that WebSettingsController2 calls. The constructor creates every
 * component and then runs initialize, which sets up the editors, lays out the server and SSL
 * sub-panels, applies the localized labels and adds the listeners. Layout constraints and label
 * keys come from resourceKeys, which is rebuilt when the class loads, and one entry names the
 * Resources bundle. Protocol selection events travel through ProtocolItemListener to
 * fireProtocolChanged and on to the registered ProtocolChangeListener, so setListener must be
 * called before any protocols are added.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * A panel for modifying the web configuration.
 */
public class WebSettingsPanel2
        implements TabProvider {

    final Resources resources;

    private final JPanel panel;

    private final TitledBorder httpBorder;
    private final JCheckBox httpEnabled;
    private final JComboBox httpAddresses;
    private final JLabel httpAddressLabel;
    private final PortSpinner httpPort;

    private final JCheckBox httpsEnabled;
    private final JComboBox httpsAddresses;
    private final JLabel httpsAddressLabel;
    private final PortSpinner httpsPort;
    private final TitledBorder httpsBorder;

    private final JLabel keyAliasLabel;
    private final JComboBox keyAliases;
    private final JLabel defaultDomainLabel;
    private final JComboBox protocolList;
    private final SelectableList<String> ciphers;
    private final JCheckBox clientCertRequired;
    private final JCheckBox renegotiation;

    /**
     * Must be set before any protocol item event arrives, because fireProtocolChanged calls it
     * without a null check.
     */
    private ProtocolChangeListener listener;

    /**
     * Entries are read by index for layout constraints, label texts and the bundle name (index
     * 12), so reordering them changes which text or constraint each control gets.
     */
    private static final String[] resourceKeys = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * Every component is created before initialize runs, because the layout and label steps use
     * them. Both borders start with empty titles, which applyLabels fills in.
     */
    public WebSettingsPanel2() {
        boolean flag = CacheSettingsEditor.breakFlag;
        resources = new Resources(resourceKeys[12]);

        panel = new JPanel();

        httpBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        httpEnabled = new JCheckBox();
        httpAddresses = new JComboBox();
        httpAddressLabel = new JLabel();
        httpPort = new PortSpinner();

        httpsEnabled = new JCheckBox();
        httpsAddresses = new JComboBox();
        httpsAddressLabel = new JLabel();
        httpsPort = new PortSpinner();
        httpsBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");

        keyAliasLabel = new JLabel();
        keyAliases = new JComboBox();
        defaultDomainLabel = new JLabel();
        protocolList = new JComboBox();
        ciphers =  new SelectableList<String>(new String[0], false);
        clientCertRequired = new JCheckBox();
        renegotiation = new JCheckBox();

        initialize();

        if (flag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * Rejects null, so fireProtocolChanged always has a target once this has run.
     */
    public void setListener(ProtocolChangeListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public String getTitle() {
        return resources.getString(resourceKeys[11]);
    }

    public JComponent build() {
        return panel;
    }

    public boolean isHttpEnabled() {
        return httpEnabled.isSelected();
    }

    public void setHttpEnabled(boolean httpEnabled) {
        this.httpEnabled.setSelected(httpEnabled);
    }

    /**
     * Clears the combo box first, so each call replaces the address list instead of adding to it.
     */
    public void setHttpAddresses(String[] addresses) {
        boolean flag = CacheSettingsEditor.breakFlag;
        httpAddresses.removeAllItems();
        for (String address : addresses) {
            httpAddresses.addItem(address);
            if (flag) {
                break;
            }
        }
    }

    public String getHttpAddress() {
        return (String)httpAddresses.getSelectedItem();
    }

    /**
     * Because the combo box is editable, an address that is not in the list still becomes the
     * selection instead of being ignored.
     */
    public void setHttpAddress(String httpAddress) {
        httpAddresses.setSelectedItem(httpAddress);
    }

    public int getHttpPort() {
        return httpPort.getIntValue();
    }

    public void setHttpPort(int httpPort) {
        this.httpPort.setIntValue(httpPort);
    }

    public boolean isHttpsEnabled() {
        return httpsEnabled.isSelected();
    }

    public void setHttpsEnabled(boolean httpsEnabled) {
        this.httpsEnabled.setSelected(httpsEnabled);
    }

    /**
     * Replaces the HTTPS address list in the same way that setHttpAddresses does for HTTP.
     */
    public void setHttpsAddresses(String[] addresses) {
        boolean flag = CacheSettingsEditor.breakFlag;
        httpsAddresses.removeAllItems();
        for (String address : addresses) {
            httpsAddresses.addItem(address);
            if (flag) {
                break;
            }
        }
    }

    public String getHttpsAddress() {
        return (String)httpsAddresses.getSelectedItem();
    }

    public void setHttpsAddress(String httpAddress) {
        httpsAddresses.setSelectedItem(httpAddress);
    }

    public int getHttpsPort() {
        return httpsPort.getIntValue();
    }

    public void setHttpsPort(int httpsPort) {
        this.httpsPort.setIntValue(httpsPort);
    }

    /**
     * Clears the combo box and adds each alias. The first alias added becomes the selection.
     */
    public void setKeyAliases(String[] keyAliases) {
        boolean flag = CacheSettingsEditor.breakFlag;
        this.keyAliases.removeAllItems();
        for (String alias : keyAliases) {
            this.keyAliases.addItem(alias);
            if (flag) {
                break;
            }
        }
    }

    /**
     * A null alias is ignored. Since this combo box is not editable, an alias that is not in the
     * list also leaves the current selection unchanged.
     */
    public void setKeyAlias(String keyAlias) {
        if (keyAlias != null) {
            keyAliases.setSelectedItem(keyAlias);
        }
    }

    public String getKeyAlias() {
        return (String) keyAliases.getSelectedItem();
    }

    /**
     * Clearing the list and then adding its first item changes the selection. Each change fires
     * item events that reach the listener while this loop is still running.
     */
    public void setProtocols(String[] protocols) {
        boolean flag = CacheSettingsEditor.breakFlag;
        protocolList.removeAllItems();
        for (String protocol : protocols) {
            protocolList.addItem(protocol);
            if (flag) {
                break;
            }
        }
    }

    public String getProtocol() {
        return (String) protocolList.getSelectedItem();
    }

    public void setCiphers(String[] selectables) {
        ciphers.set(selectables, true);
    }

    /**
     * The ciphers left unchecked in the list; the controller saves them as the excluded cipher
     * list.
     */
    public String[] getUnselectedCiphers() {
        return ciphers.getUnselected();
    }

    public void setUnselectedCiphers(String[] unselected) {
        ciphers.setUnselected(unselected);
    }

    public boolean isClientCertificateRequired() {
        return clientCertRequired.isSelected();
    }

    public void setClientCertificateRequired(boolean isClientCertificateRequired) {
        clientCertRequired.setSelected(isClientCertificateRequired);
    }

    public boolean isSslRenegotiationAllowed() {
        return renegotiation.isSelected();
    }

    public void setSslRenegotiationAllowed(boolean renegotiationAllowed) {
        renegotiation.setSelected(renegotiationAllowed);
    }

    /**
     * Called by ProtocolItemListener for every item event, deselection included, so a single
     * change in the combo box can notify the listener twice.
     */
    protected void fireProtocolChanged() {
        listener.onProtocolChanged();
    }

    /**
     * Each step works on components created in the constructor, and listener wiring comes last.
     */
    private void initialize() {
        configureEditors();
        layoutMainPanel();
        applyLabels();
        addListeners();
    }

    /**
     * The address combos are editable so that an address the server does not offer can be typed
     * in. The protocol list uses WebResourceCellRenderer for its items.
     */
    private void configureEditors() {
        httpAddresses.setEditable(true);
        httpsAddresses.setEditable(true);

        protocolList.setRenderer(new WebResourceCellRenderer(this));
        SelectableListListener.bind(ciphers);
    }

    /**
     * Both sub-panels are added with the same constraint entry.
     */
    private void layoutMainPanel() {
        panel.setLayout(new MigLayout(resourceKeys[10], resourceKeys[9], resourceKeys[4]));
        panel.add(createServerPanel(), resourceKeys[7]);
        panel.add(createSslPanel(), resourceKeys[7]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Replaces the empty border titles and gives every label and checkbox its localized text.
     */
    private void applyLabels() {
        httpBorder.setTitle(resources.getString(resourceKeys[18]));
        httpEnabled.setText(resources.getString(resourceKeys[19]));
        httpAddressLabel.setText(resources.getString(resourceKeys[20]));

        httpsEnabled.setText(resources.getString(resourceKeys[21]));
        httpsAddressLabel.setText(resources.getString(resourceKeys[14]));
        httpsBorder.setTitle(resources.getString(resourceKeys[13]));

        keyAliasLabel.setText(resources.getString(resourceKeys[22]));
        defaultDomainLabel.setText(resources.getString(resourceKeys[16]));
        clientCertRequired.setText(resources.getString(resourceKeys[17]));
        renegotiation.setText(resources.getString(resourceKeys[15]));
    }

    /**
     * Links each listener's checkbox to its own address combo and port spinner through
     * EnablingController. Protocol selection events are routed through ProtocolItemListener.
     */
    private void addListeners() {
        new EnablingController(httpEnabled, new JComponent[] { httpAddresses, httpPort });
        new EnablingController(httpsEnabled, new JComponent[] { httpsAddresses, httpsPort});
        protocolList.addItemListener(new ProtocolItemListener(this));
    }

    /**
     * Both the HTTP and the HTTPS rows sit in this sub-panel under httpBorder, and each row is
     * added with the same constraint entries.
     */
    private JComponent createServerPanel() {
        JPanel serverPanel = new JPanel(new MigLayout(resourceKeys[1], resourceKeys[2], resourceKeys[4]));
        serverPanel.add(httpEnabled);
        serverPanel.add(httpAddresses, resourceKeys[3]);
        serverPanel.add(httpAddressLabel);
        serverPanel.add(httpPort, resourceKeys[0]);

        serverPanel.add(httpsEnabled);
        serverPanel.add(httpsAddresses, resourceKeys[3]);
        serverPanel.add(httpsAddressLabel);
        serverPanel.add(httpsPort, resourceKeys[0]);

        serverPanel.setBorder(BorderFactory.createCompoundBorder(httpBorder, UITools.createRecommendedBorder()));
        return serverPanel;
    }

    /**
     * Holds the key alias, protocol and cipher controls inside httpsBorder. defaultDomainLabel is
     * placed just before the protocol combo box.
     */
    private JComponent createSslPanel() {
        JPanel sslPanel = new JPanel(new MigLayout(resourceKeys[1], resourceKeys[2], resourceKeys[4]));
        sslPanel.add(keyAliasLabel, resourceKeys[5]);
        sslPanel.add(keyAliases, resourceKeys[7]);
        sslPanel.add(defaultDomainLabel, resourceKeys[5]);
        sslPanel.add(protocolList, resourceKeys[7]);
        sslPanel.add(new JScrollPane(ciphers), resourceKeys[6]);
        sslPanel.add(clientCertRequired, resourceKeys[8]);
        sslPanel.add(renegotiation, resourceKeys[8]);

        sslPanel.setBorder(BorderFactory.createCompoundBorder(httpsBorder, UITools.createRecommendedBorder()));
        return sslPanel;
    }

    /**
     * A single-character string is XORed with the constant that decodeString uses at positions 4,
     * 9 and so on. Longer strings are returned as they are.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\030';
        }

        return chars;
    }

    /**
     * XORs each character in place with this class's constant for its index mod 5; for example,
     * index 5 gives 5 % 5 = 0 and uses case 0. The result is interned.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        int j = chars.length;

        while (i < j) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '\006';
                    break;
                case 1:
                    chars[i] ^= '@';
                    break;
                case 2:
                    chars[i] ^= 21;
                    break;
                case 3:
                    chars[i] ^= '8';
                    break;
                default:
                    chars[i] ^= '\030';
            }
            i++;
        }

        return new String(chars).intern();
    }
}
