package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class SftpServicePanel extends ContextPanel implements ServiceSelector {

    final private static int DEFAULT_PORT = 22;

    final private JLabel typeLabel = new MarkedLabel();
    final private JComboBox hostBox = new JComboBox(getInetAddressList());
    final private JLabel hostLabel;
    final private PortSpinner portSpinner;
    final private JLabel portLabel;
    final private JComboBox authTypeBox;
    final private JLabel keyAliasLabel;
    final private JComboBox keyAliasBox;

    public SftpServicePanel(EventContext context, String[] keyAliases) {
        super(context);
        hostBox.setEditable(true);
        hostLabel = new MarkedLabel();
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        portLabel = new JLabel();
        authTypeBox = new JComboBox(SftpServiceDescriptor.SUPPORTED_TYPES);
        keyAliasLabel = new JLabel();
        keyAliasBox = new JComboBox(keyAliases);
        if (keyAliases.length == 0) {
            keyAliasBox.setEnabled(false);
        }
        initComponents();
    }

    public SftpServicePanel(EventContext context, String[] keyAliases, SftpServiceDescriptor descriptor) {
        this(context, keyAliases);
        selectService(descriptor);
    }

    public boolean matches(ServiceDescriptor descriptor) {
        return descriptor instanceof SftpServiceDescriptor;
    }

    public ServiceDescriptor getService() {
        return new SftpServiceDescriptor(hostBox.getSelectedItem().toString(), portSpinner.getIntValue(),
                authTypeBox.getSelectedItem().toString(), keyAliasBox.getSelectedItem().toString());
    }

    public void selectService(ServiceDescriptor service) {
        SftpServiceDescriptor descriptor = (SftpServiceDescriptor) service;
        hostBox.setSelectedItem(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort() );
        authTypeBox.setSelectedItem(descriptor.getAuthenticationType());
        String keyAlias = descriptor.getKeyAlias();
        if (StringTools.isValidString(keyAlias)) {
            keyAliasBox.setSelectedItem(keyAlias);
        }
    }

    public void applyChanges() {
    }

    public boolean isCorrect() {
        try {
            ComponentVerifier.isTrue(hostBox.getSelectedItem().toString().trim().length() != 0,
                    hostBox, strings[10]);
        } catch (VerificationException e) {
            new Notification(context, strings[11], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String toString() {
        return strings[9];
    }

    private void setLabelTexts() {
        typeLabel.setText(new StringResource(context, strings[1]).toString());
        hostLabel.setText(new StringResource(context, strings[3]).toString());
        portLabel.setText(new StringResource(context, strings[2]).toString());
        keyAliasLabel.setText(new StringResource(context, strings[4]).toString());
    }

    private void initComponents() {
        buildLayout();
        setLabelTexts();
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), strings[0]);
    }

    private JPanel createFieldsPanel() {
        JPanel panel = new JPanel(new MigLayout("", strings[8], strings[5]));

        panel.add(typeLabel);
        panel.add(hostBox, strings[7]);
        panel.add(hostLabel);
        panel.add(portSpinner, strings[6]);
        panel.add(portLabel);
        panel.add(authTypeBox, strings[6]);
        panel.add(keyAliasLabel);
        panel.add(keyAliasBox);
        return panel;
    }

    public String[] getInetAddressList() {
        return Registry.getServerParameters().getInetAddresses();
    }

    
    static private char[] prepare(String s){
        char xor = (char) '+';
        char[] chars =  s.toCharArray();
        int len =  chars.length;
        if(len == 1) chars[0]^= xor;
        return chars;
    }
    
    static private String decode(char[] chars){
        char[] keys = new char[] {
                 'D'
                , '<'
                , 'r'
                , '\u0005'
                , '+'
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
        };
    }
}
