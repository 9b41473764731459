/*
 * A Swing panel for editing an FTP service entry: an editable host combo seeded with the server's
 * inet addresses, a port spinner, a type combo and a key-alias combo. The constructor creates the
 * widgets and then calls initComponents, which lays them out, sets the label texts, attaches the
 * type listener and applies the defaults. The descriptor constructor then overwrites those
 * defaults through selectService. getService reads the widgets back into a new
 * FtpServiceDescriptor, and isCorrect checks the host first. All UI text and layout constraints
 * come from the static strings table, which is built through prepare and decode.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Unchecked warnings are suppressed because every combo box here is a raw JComboBox.
 */
@SuppressWarnings("unchecked")
final class FtpServicePanel extends ContextPanel implements ServiceSelector {

    private final static String DEFAULT_TYPE = decode(prepare(""));
    private final static int DEFAULT_PORT = 21;

    private final JLabel hostLabel = new MarkedLabel();
    /**
     * This initializer runs after super(context) but before the constructor body, so the Registry
     * server parameters must already be available when the panel is constructed.
     */
    private final JComboBox hostBox = new JComboBox(getInetAddressList());
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel typeLabel;
    private final JComboBox typeBox;
    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasBox;

    private String[] keyAliases;

    public FtpServicePanel(EventContext context, String[] keyAliases) {
        super(context);
        hostBox.setEditable(true);
        portLabel = new MarkedLabel();
        portSpinner = new PortSpinner(1, 65535);
        typeLabel = new JLabel();
        // With no key aliases, the type box offers only strings[0] and is disabled.
        // updateKeyAliasState treats that entry as the type that turns the alias box off.
        typeBox = new JComboBox(keyAliases.length > 0 ? FtpServiceDescriptor.SUPPORTED_TYPES : new String[]{strings[0]});
        if (keyAliases.length == 0) {
            typeBox.setEnabled(false);
        }
        keyAliasLabel = new JLabel();
        keyAliasBox = new JComboBox(keyAliases);
        // The alias box starts disabled whatever aliases exist; only updateKeyAliasState turns it
        // on.
        keyAliasBox.setEnabled(false);
        initComponents();
    }

    public FtpServicePanel(EventContext context, String[] keyAliases, FtpServiceDescriptor descriptor) {
        this(context, keyAliases);
        selectService(descriptor);
    }

    public boolean matches(ServiceDescriptor descriptor) {
        return descriptor instanceof FtpServiceDescriptor;
    }

    public ServiceDescriptor getService() {
        // The key alias is cast rather than converted with toString, so it stays null when the
        // alias box has no selection.
        return new FtpServiceDescriptor(hostBox.getSelectedItem().toString(), portSpinner.getIntValue(),
                typeBox.getSelectedItem().toString(), (String) keyAliasBox.getSelectedItem());
    }

    public void selectService(ServiceDescriptor service) {
        FtpServiceDescriptor descriptor = (FtpServiceDescriptor) service;
        hostBox.setSelectedItem(descriptor.getHost());

        portSpinner.setIntValue(descriptor.getPort() );
        typeBox.setSelectedItem(descriptor.getType());
        // A descriptor without a key alias leaves the alias box on its current selection instead
        // of clearing it.
        if (descriptor.getKeyAlias() != null) {
            keyAliasBox.setSelectedItem(descriptor.getKeyAlias());
        }
    }

    public void applyChanges() {

    }

    public boolean isCorrect() {
        try {
            // The host must have at least one non-blank character: "  " trims to length 0 and
            // fails. The failure shows a strings[8] notification with the message, moves focus to
            // hostBox and returns false.
            ComponentVerifier.isTrue(hostBox.getSelectedItem().toString().trim().length() != 0,
                    hostBox, strings[9]);

        } catch (VerificationException e) {
            new Notification(context, strings[8], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public void updateKeyAliasState() {
        Object type = typeBox.getSelectedItem();
        // Any type other than strings[0] enables the alias box, including a null selection,
        // because equals(null) is false.
        keyAliasBox.setEnabled(!strings[0].equals(type));
    }

    public String toString() {
        return strings[7];
    }

    private void initComponents() {
        buildLayout();
        setLabelTexts();
        // The listener is attached before setDefaults, so the default type selection in
        // setDefaults already reaches it.
        addListeners();
        setDefaults();
    }

    private void setDefaults() {
        portSpinner.setIntValue(DEFAULT_PORT);
        typeBox.setSelectedItem(DEFAULT_TYPE);
    }

    private void buildLayout() {
        setLayout(new BorderLayout(0, 0));

        // strings[5] and strings[6] serve as BorderLayout constraints: the fields go in a scroll
        // pane and the button row is the second component.
        add(new JScrollPane(createFieldsPanel()), strings[5]);
        add(createButtonPanel(), strings[6]);
    }

    private JPanel createFieldsPanel() {
        // The layout constraints are empty; strings[12] and strings[11] give the column and row
        // constraints.
        JPanel panel = new JPanel(new MigLayout("", strings[12], strings[11]));

        panel.add(hostLabel);
        panel.add(hostBox, strings[13]);
        panel.add(portLabel);
        panel.add(portSpinner, strings[10]);
        panel.add(typeLabel);
        panel.add(typeBox, strings[10]);
        panel.add(keyAliasLabel);
        panel.add(keyAliasBox);
        return panel;
    }

    private JPanel createButtonPanel() {
        return UITools.createButtonsPanel(new JButton[]{
        }, 2);
    }

    private void setLabelTexts() {
        hostLabel.setText(new StringResource(context, strings[3]).toString());
        portLabel.setText(new StringResource(context, strings[1]).toString());
        typeLabel.setText(new StringResource(context, strings[4]).toString());
        keyAliasLabel.setText(new StringResource(context, strings[2]).toString());
    }

    private void addListeners() {
        typeBox.addActionListener(new RefreshActionListener(this));
    }

    public String[] getInetAddressList() {
        return Registry.getServerParameters().getInetAddresses();
    }

    
    /**
     * Only a single-character input is XORed with 'S'; any other length comes back as its plain
     * char array.
     */
    static private char[] prepare(String s){
        char xor = (char) 'S';
        char[] chars =  s.toCharArray();
        int len =  chars.length;
        if(len == 1) chars[0]^= xor;
        return chars;
    }
    
    /**
     * Each char is XORed in place with keys[i % 5], so index 7 uses keys[2]. The result is
     * interned, so equal values share one String instance.
     */
    static private String decode(char[] chars){
        char[] keys = new char[] {
                 'F'
                , (char)14
                , (char)29
                , '>'
                , 'S'
        };
        char[] outs = chars;
        int len1 =  outs.length;
        int i = 0;
        while(len1 >i){
            char t = outs[i];
            char xr = keys[(i % keys.length)];
            outs[i] = (char) ( (int) xr ^ (int) t );
            i++;
        }
        return new String(outs).intern();
    }
    /**
     * Components and strings are matched by index, so reordering this table changes texts and
     * constraints across the class.
     */
    private static final String[] strings;
    static {
        strings = new String[] {
                 decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
        };
    }
}
