/*
 * Builds a Swing panel that edits an AftpServiceConfiguration. The constructor picks a starting
 * configuration, creates the fields, lays them out, attaches the protocol listener and then copies
 * the configuration's values into the fields. buildConfiguration reads the fields back into a new
 * configuration, converting minutes to milliseconds and KiB to bytes, and refreshConfiguration
 * keeps that result as the state populateFields later restores. The cipher-suite list offers the
 * FtpConfiguration's suites, while its selection comes from the AFTP configuration or from the
 * filter tied to the chosen protocol name.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.AftpServiceConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ArrayFilter;
import com.elrorio.inet.mft.subsystems.gui.PassThroughFilter;
import com.elrorio.inet.mft.subsystems.gui.StringWhitelistFilter;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Its only mutable state is configuration; every Swing field is final and created once in the
 * constructor.
 */
class AftpTransportSettingsPanel extends ContextPanel {

    private static final String DEFAULT_TEXT = xorDecode(xorEncode(""));
    /**
     * Entries are used by index as resource keys, as MigLayout and BorderLayout constraints, as
     * the bundle name (20) and as the toString text (21), so reordering entries changes which role
     * each one plays.
     */
    private static final String[] resourceKeys = new String[]{
            xorDecode(xorEncode("")), xorDecode(xorEncode("")), xorDecode(xorEncode("")),
            xorDecode(xorEncode("")), xorDecode(xorEncode("")), xorDecode(xorEncode("")),
            xorDecode(xorEncode("")), xorDecode(xorEncode("")), xorDecode(xorEncode("")),
            xorDecode(xorEncode("")), xorDecode(xorEncode("")), xorDecode(xorEncode("")),
            xorDecode(xorEncode("")), xorDecode(xorEncode("")), xorDecode(xorEncode("")),
            xorDecode(xorEncode("")), xorDecode(xorEncode("")), xorDecode(xorEncode("")),
            xorDecode(xorEncode("")), xorDecode(xorEncode("")), xorDecode(xorEncode("")),
            xorDecode(xorEncode(""))
    };
    private static final String[] protocolNames = new String[]{xorDecode(xorEncode("")), xorDecode(xorEncode("")), xorDecode(xorEncode(""))};
    private static final Map<String, ArrayFilter> protocolFilters;
    /**
     * The timeout is stored in milliseconds but edited in minutes: 5 minutes becomes 5 * 60000 =
     * 300000 ms.
     */
    private static final long MILLIS_PER_MINUTE = 60 * 1000;
    /**
     * Buffer sizes are edited in KiB and stored in bytes: a spinner value of 256 becomes 256 *
     * 1024 = 262144.
     */
    private static final int BYTES_PER_KIB = 1024;

    static {
        // Pairs the three protocol names with three filters in array order; updateCipherSuites
        // looks a filter up by the combo box's selected item, which comes from the same names.
        protocolFilters = CollectionTools.map(protocolNames, new ArrayFilter[]{
                new PassThroughFilter(),
                StringWhitelistFilter.createAllowedFilter(),
                StringWhitelistFilter.createRestrictedFilter()
        });
    }

    /**
     * applyLabelTexts reads every label text through this bundle, using entries of resourceKeys as
     * keys.
     */
    private final Resources resources = new Resources(resourceKeys[20]);

    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitLabel;
    private final JLabel readBufferLabel;
    private final IntegerSpinner readBufferSpinner;
    private final JLabel readBufferUnitLabel;
    private final JCheckBox tcpReceiveCheckBox;
    private final IntegerSpinner tcpReceiveSpinner;
    private final JLabel tcpReceiveUnitLabel;
    private final JCheckBox tcpSendCheckBox;
    private final IntegerSpinner tcpSendSpinner;
    private final JLabel tcpSendUnitLabel;
    private final JLabel cipherSuitesLabel;
    private final JLabel protocolLabel;
    private final JComboBox protocolComboBox;
    private final ListPanel cipherSuiteList;
    private final JCheckBox needClientAuthCheckBox;
    private final JCheckBox shutdownSslCheckBox;
    /**
     * Not final: refreshConfiguration replaces it and populateFields reads it.
     */
    private AftpServiceConfiguration configuration;

    public AftpTransportSettingsPanel(EventContext eventContext, Configuration[] configurations) {
        super(eventContext);
        // Resolved first because populateFields, at the end of this constructor, reads it.
        configuration = resolveConfiguration(configurations);
        FtpConfiguration ftpConfiguration = (FtpConfiguration) Registry.getServerParameters().findConfiguration(FtpConfiguration.class);

        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(0L, 999L, 1L, 5L);
        timeoutUnitLabel = new JLabel();
        readBufferLabel = new JLabel();
        readBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        readBufferUnitLabel = new JLabel();
        cipherSuitesLabel = new JLabel();
        protocolLabel = new JLabel();
        protocolComboBox = new JComboBox(protocolNames);
        // The list's elements are the FtpConfiguration's cipher suites; which of them are selected
        // is set later from the AFTP configuration or by a protocol filter.
        cipherSuiteList = new ListPanel(context, ftpConfiguration.getCipherSuites());
        new SelectionGuardListener(cipherSuiteList.getList(), context);
        needClientAuthCheckBox = new JCheckBox();
        // Starts checked, but populateFields overwrites it from the configuration at the end of
        // this constructor.
        shutdownSslCheckBox = new JCheckBox("", true);

        tcpReceiveCheckBox = new JCheckBox();
        tcpReceiveSpinner = new IntegerSpinner(64L, 1024L, 64L);
        tcpReceiveUnitLabel = new JLabel();
        new EnablingController(tcpReceiveCheckBox, new JComponent[]{
                tcpReceiveSpinner
        });

        tcpSendCheckBox = new JCheckBox();
        tcpSendSpinner = new IntegerSpinner(64L, 1024L, 64L);
        tcpSendUnitLabel = new JLabel();
        new EnablingController(tcpSendCheckBox, new JComponent[]{
                tcpSendSpinner
        });

        // Layout runs before populateFields and attaches the protocol listener; populateFields
        // never changes the combo box, so it does not pass through that listener.
        initLayout();
        populateFields();
    }

    public AftpServiceConfiguration buildConfiguration() {
        long timeoutMillis = timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE;
        int readBufferSize = readBufferSpinner.getIntValue() * BYTES_PER_KIB;
        // An unchecked box yields null, which populateFields maps back to an unchecked box;
        // checked with 128 KiB it yields 131072.
        Integer tcpReceiveBufferSize = tcpReceiveCheckBox.isSelected() ? Integer.valueOf(tcpReceiveSpinner.getIntValue() * BYTES_PER_KIB) : null;
        Integer tcpSendBufferSize = tcpSendCheckBox.isSelected() ? Integer.valueOf(tcpSendSpinner.getIntValue() * BYTES_PER_KIB) : null;
        String[] cipherSuites = cipherSuiteList.getSelectedElements();
        boolean needClientAuth = needClientAuthCheckBox.isSelected();
        boolean shutdownSsl = shutdownSslCheckBox.isSelected();
        return new AftpServiceConfiguration(timeoutMillis,
                readBufferSize,
                tcpReceiveBufferSize,
                tcpSendBufferSize,
                cipherSuites,
                needClientAuth,
                shutdownSsl);
    }

    /**
     * Snapshots the current field values so a later populateFields restores them instead of the
     * starting configuration.
     */
    public void refreshConfiguration() {
        configuration = buildConfiguration();
    }

    public void populateFields() {
        // Integer division: 300000 ms shows as 5 minutes, and 90000 ms also shows as 1.
        timeoutSpinner.setLongValue(configuration.getTimeoutMillis() / MILLIS_PER_MINUTE);
        readBufferSpinner.setIntValue(configuration.getReadBufferSize() / BYTES_PER_KIB);
        cipherSuiteList.setSelectedElements(configuration.getCipherSuites());
        needClientAuthCheckBox.setSelected(configuration.isNeedClientAuth());
        tcpReceiveCheckBox.setSelected(configuration.getTcpReceiveBufferSize() != null);
        // With no stored size the spinner shows 64 while its checkbox is cleared, so
        // buildConfiguration still returns null until the box is checked.
        tcpReceiveSpinner.setIntValue(configuration.getTcpReceiveBufferSize() != null ? configuration.getTcpReceiveBufferSize().intValue() / BYTES_PER_KIB : 64);
        tcpSendCheckBox.setSelected(configuration.getTcpSendBufferSize() != null);
        tcpSendSpinner.setIntValue(configuration.getTcpSendBufferSize() != null ? configuration.getTcpSendBufferSize().intValue() / BYTES_PER_KIB : 64);
        shutdownSslCheckBox.setSelected(configuration.isShutdownSsl());
    }

    public boolean isInputValid() {
        return true;
    }

    @Override
    public String toString() {
        return resourceKeys[21];
    }

    /**
     * Search order is an AftpServiceConfiguration among the given configurations, then the server
     * registry's, then a new default instance, so the result is never null.
     */
    private AftpServiceConfiguration resolveConfiguration(Configuration[] configurations) {
        AftpServiceConfiguration result = (AftpServiceConfiguration) Algorithms.find(configurations, new Instance(AftpServiceConfiguration.class));
        if (result == null) {
            result = (AftpServiceConfiguration) Registry.getServerParameters().findConfiguration(AftpServiceConfiguration.class);
        }
        return result == null ? new AftpServiceConfiguration() : result;
    }

    /**
     * Each control takes its text from a fixed index of resourceKeys; the indices are not in field
     * order, so an edit here must keep each control paired with its key.
     */
    private void applyLabelTexts() {
        timeoutLabel.setText(resources.getString(resourceKeys[10]));
        timeoutUnitLabel.setText(resources.getString(resourceKeys[11]));
        readBufferLabel.setText(resources.getString(resourceKeys[7]));
        readBufferUnitLabel.setText(resources.getString(resourceKeys[8]));
        tcpReceiveCheckBox.setText(resources.getString(resourceKeys[9]));
        tcpReceiveUnitLabel.setText(resources.getString(resourceKeys[5]));
        tcpSendCheckBox.setText(resources.getString(resourceKeys[6]));
        tcpSendUnitLabel.setText(resources.getString(resourceKeys[4]));
        cipherSuitesLabel.setText(resources.getString(resourceKeys[3]));
        protocolLabel.setText(resources.getString(resourceKeys[1]));
        needClientAuthCheckBox.setText(resources.getString(resourceKeys[0]));
        shutdownSslCheckBox.setText(resources.getString(resourceKeys[2]));
    }

    /**
     * Content is built before texts are applied and listeners attached; all three steps act on
     * fields the constructor has already assigned.
     */
    private void initLayout() {
        initContent();
        applyLabelTexts();
        initListeners();
    }

    private void initListeners() {
        addProtocolListener();
    }

    private void initContent() {
        setLayout(new BorderLayout());
        // Entry 19 is the BorderLayout constraint for the scroll pane wrapping the settings grid.
        add(new JScrollPane(createSettingsPanel()), resourceKeys[19]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createSettingsPanel() {
        // Entries 14 and 18 are the MigLayout column and row constraints; below, 16 and 15 mark
        // label and spinner cells, 12 the unit labels and combo box, 17 the cipher list and 13 the
        // two SSL checkboxes.
        JPanel panel = new JPanel(new MigLayout("", resourceKeys[14], resourceKeys[18]));
        panel.add(timeoutLabel, resourceKeys[16]);
        panel.add(timeoutSpinner, resourceKeys[15]);
        panel.add(timeoutUnitLabel, resourceKeys[12]);
        panel.add(readBufferLabel, resourceKeys[16]);
        panel.add(readBufferSpinner, resourceKeys[15]);
        panel.add(readBufferUnitLabel, resourceKeys[12]);
        // The TCP rows have no separate label: the checkbox carries the text and is added with
        // default constraints.
        panel.add(tcpSendCheckBox);
        panel.add(tcpSendSpinner, resourceKeys[15]);
        panel.add(tcpSendUnitLabel, resourceKeys[12]);
        panel.add(tcpReceiveCheckBox);
        panel.add(tcpReceiveSpinner, resourceKeys[15]);
        panel.add(tcpReceiveUnitLabel, resourceKeys[12]);
        panel.add(protocolLabel, resourceKeys[16]);
        panel.add(protocolComboBox, resourceKeys[12]);
        cipherSuiteList.setBorder(null);
        panel.add(cipherSuiteList, resourceKeys[17]);
        panel.add(needClientAuthCheckBox, resourceKeys[13]);
        panel.add(shutdownSslCheckBox, resourceKeys[13]);
        return panel;
    }

    private void addProtocolListener() {
        protocolComboBox.addItemListener(new TransportItemListener(this));
    }

    /**
     * Reads the selected protocol name, runs its filter over every suite in the list and makes the
     * filter's output the new selection, replacing whatever populateFields selected;
     * package-private so code outside this class in the package can call it.
     */
    final void updateCipherSuites() {
        String protocol = protocolComboBox.getSelectedItem().toString();
        ArrayFilter transportFilter = protocolFilters.get(protocol);
        String[] filteredSuites = transportFilter.filter(cipherSuiteList.getElements());
        cipherSuiteList.setSelectedElements(filteredSuites);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] xorEncode(String text) {
        final char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 107;
        }
        return chars;
    }

    // Second step: applies the rotating XOR key and interns the result.
    private static String xorDecode(final char[] chars) {
        // The key depends on i % 5, so positions 0, 5 and 10 share a key; interning makes equal
        // results the same String instance.
        for (int i = 0, len = chars.length; len > i; ++i) {
            chars[i] ^= (char) (i % 5 == 0 ? 36 : i % 5 == 1 ? 82 : i % 5 == 2 ? 54 : i % 5 == 3 ? 16 : 107);
        }
        return new String(chars).intern();
    }

}
