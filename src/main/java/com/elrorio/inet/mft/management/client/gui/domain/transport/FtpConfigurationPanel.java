/*
 * Swing panel that edits an FTP transport configuration. The constructor picks the configuration
 * to edit, builds every widget, then calls initialize to lay out and localize them, then calls
 * loadConfiguration to copy the configuration's values into them. buildConfiguration reads the
 * widgets back into a new FtpConfiguration, converting minutes to milliseconds and buffer units to
 * bytes, and updateConfiguration stores that result as the current configuration. verifyInput
 * checks only that the port range is ordered. updateCipherSuitesFor reselects cipher suites using
 * the filter mapped to the protocol combo's current option. Label keys, protocol names and layout
 * constraints are all built at class load by the XOR routines at the end of the class.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ArrayFilter;
import com.elrorio.inet.mft.subsystems.gui.PassThroughFilter;
import com.elrorio.inet.mft.subsystems.gui.StringWhitelistFilter;
import com.elrorio.inet.util.PortRange;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class FtpConfigurationPanel extends ContextPanel {

    private static final String defaultKey = xorDecode(toXorChars(""));
    /**
     * Items shown in the protocol combo; the same strings are the keys of protocolFilters, so a
     * selected item can be looked up directly.
     */
    private static final String[] protocolNames;
    /**
     * Maps each protocol option to the ArrayFilter used by updateCipherSuitesFor; built in the
     * static block right after protocolNames, which must be assigned first.
     */
    private static final Map<String, ArrayFilter> protocolFilters;

    private static final int TEXT_FIELD_COLUMNS = 20;
    private static final int TEXT_AREA_ROWS = 3;

    private static final String welcomePrefixKey = xorDecode(toXorChars(""));
    private static final String welcomeSuffixKey = xorDecode(toXorChars(""));
    
    /**
     * Bytes per buffer-spinner step: the spinners show kibibyte counts and the configuration
     * stores bytes.
     */
    private final int bufferUnit = 1024;

    static {
        protocolNames = new String[]{
            xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
            };
        // The three filters are given in the same order as protocolNames, so reordering either
        // array changes which filter an option applies.
        protocolFilters = CollectionTools.map(
            protocolNames,
            new ArrayFilter[]{
                new PassThroughFilter(),
                StringWhitelistFilter.createAllowedFilter(),
                StringWhitelistFilter.createRestrictedFilter()
            });
    }

    /**
     * Configuration currently shown; read by loadConfiguration and replaced by
     * updateConfiguration, never edited in place by this panel.
     */
    private FtpConfiguration configuration;

    private final JLabel commandTimeoutLabel;
    private final IntegerSpinner commandTimeoutSpinner;
    private final JLabel commandTimeoutUnitLabel;
    private final JLabel dataTimeoutLabel;
    private final IntegerSpinner dataTimeoutSpinner;
    private final JLabel dataTimeoutUnitLabel;
    private final JLabel redirectionLabel;
    private final JTextField redirectionField;
    private final JLabel portRangeLabel;
    private final PortSpinner portRangeLowSpinner;
    private final JLabel portRangeSeparatorLabel;
    private final PortSpinner portRangeHighSpinner;

    private final JLabel welcomeLabel;
    private final JTextArea welcomeArea;
    private final JLabel cipherSuitesLabel;
    private final JLabel protocolLabel;
    private final JComboBox protocolCombo;
    private final ListPanel cipherSuiteList;

    private final JCheckBox commandClientAuthCheck;
    private final JCheckBox dataClientAuthCheck;
    private final JCheckBox blockBounceCheck;
    private final JCheckBox blockPasvCheck;
    private final JCheckBox shutdownSslCheck;
    private final JCheckBox shutdownDataSslCheck;

    private final JCheckBox receiveBufferCheck;
    private final IntegerSpinner receiveBufferSpinner;
    private final JLabel receiveBufferLabel;
    private final JCheckBox sendBufferCheck;
    private final IntegerSpinner sendBufferSpinner;
    private final JLabel sendBufferLabel;

    private final JCheckBox forceDataEncryptionCheck;

    /**
     * Indexed keys used for label resources, layout constraints, the verification messages and
     * toString; callers use fixed indices, so entries must not be reordered.
     */
    private static final String[] labels;
    static {
        labels = new String[]{
            xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
                ,xorDecode(toXorChars(""))
            };
    }

    public FtpConfigurationPanel(EventContext context, Configuration configurations[]) {
        super(context);

        // Runs before any widget exists because loadConfiguration, called at the end of the
        // constructor, reads this field.
        this.configuration = selectConfiguration(configurations);

        // Server-wide FTP settings from the Registry; used here only to supply the full list of
        // cipher suites that the list panel offers.
        FtpConfiguration defaults = (FtpConfiguration)
            Registry.getServerParameters().findConfiguration(FtpConfiguration.class);
        this.commandTimeoutLabel = new JLabel();
        // Timeout spinners count whole minutes (0 to 999); buildConfiguration and
        // loadConfiguration convert to and from milliseconds.
        this.commandTimeoutSpinner = new IntegerSpinner(0L, 999L, 1L, 5L);
        this.commandTimeoutUnitLabel = new JLabel();
        this.dataTimeoutLabel = new JLabel();
        this.dataTimeoutSpinner = new IntegerSpinner(0L, 999L, 1L, 1L);
        this.dataTimeoutUnitLabel = new JLabel();
        this.redirectionLabel = new JLabel();
        this.redirectionField = new JTextField();
        this.portRangeLabel = new JLabel();
        // A low port of 0 means no port range; both spinners show 0 when the configuration has
        // none.
        this.portRangeLowSpinner = new PortSpinner(0L, 65535L, 0);
        this.portRangeSeparatorLabel = new JLabel();
        this.portRangeHighSpinner = new PortSpinner(0L, 65535L, 0);

        this.welcomeLabel = new JLabel();
        // Text built from two resources joined by a space; loadConfiguration later replaces it
        // with the configuration's own welcome message.
        this.welcomeArea =
                new JTextArea(
                    new StringResource(this.context, welcomePrefixKey).toString() + " " +
                    new StringResource(this.context, welcomeSuffixKey).toString(),
                    TEXT_AREA_ROWS,
                    TEXT_FIELD_COLUMNS);
        this.cipherSuitesLabel = new JLabel();

        this.protocolLabel = new JLabel();
        this.protocolCombo = new JComboBox(protocolNames);

        this.cipherSuiteList = new ListPanel(this.context, defaults.getCipherSuites());
        // Constructed only for its effect on the list; the panel keeps no reference to it.
        new SelectionGuardListener(this.cipherSuiteList.getList(), this.context);
        this.commandClientAuthCheck = new JCheckBox();
        this.dataClientAuthCheck = new JCheckBox();
        this.blockBounceCheck = new JCheckBox();
        this.blockPasvCheck = new JCheckBox();
        // Starts checked, but loadConfiguration overwrites the state from the configuration before
        // the panel is shown.
        this.shutdownSslCheck = new JCheckBox("", true);
        this.shutdownDataSslCheck = new JCheckBox();

        this.receiveBufferCheck = new JCheckBox();
        // Buffer spinners range from 64 to 1024 in steps of 64, in units of bufferUnit bytes.
        this.receiveBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        this.receiveBufferLabel = new JLabel();
        // The spinner and its checkbox are passed together to an EnablingController; the
        // controller itself is not stored.
        new EnablingController(receiveBufferCheck, new JComponent[]{receiveBufferSpinner});

        this.sendBufferCheck = new JCheckBox();
        this.sendBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        this.sendBufferLabel = new JLabel();
        new EnablingController(sendBufferCheck, new JComponent[]{sendBufferSpinner});

        this.forceDataEncryptionCheck = new JCheckBox();

        // Must run before loadConfiguration: it adds the protocol listener and lays out the
        // widgets that loading fills in.
        initialize();
        loadConfiguration();

    }

    /**
     * Builds a new object from the current widget state; the protocol combo is not stored, as it
     * only affects which cipher suites are selected.
     */
    public FtpConfiguration buildConfiguration() {
        FtpConfiguration config = new FtpConfiguration();
        config.setWelcomeMessage(this.welcomeArea.getText());
        config.setRedirectionIp(this.redirectionField.getText());
        // Minutes to milliseconds: a spinner value of 5 gives 5 * 60000 = 300000.
        config.setCommandConnectionTimeout(this.commandTimeoutSpinner.getLongValue() * 60000);
        config.setDataConnectionTimeout(this.dataTimeoutSpinner.getLongValue() * 60000);
        // The range is set only when the low port is nonzero; otherwise the new configuration
        // keeps whatever port range FtpConfiguration starts with.
        if (this.portRangeLowSpinner.getIntValue() != 0)
            config.setPortRange(new PortRange(
                this.portRangeLowSpinner.getIntValue(),
                this.portRangeHighSpinner.getIntValue()));
        config.setShutdownSsl(this.shutdownSslCheck.isSelected());
        config.setShutdownDataSsl(this.shutdownDataSslCheck.isSelected());
        config.setCommandNeedClientAuth(this.commandClientAuthCheck.isSelected());
        config.setDataNeedClientAuth(this.dataClientAuthCheck.isSelected());
        config.setBlockBounceAttack(this.blockBounceCheck.isSelected());
        config.setBlockPasvAttack(this.blockPasvCheck.isSelected());
        config.setCipherSuites(this.cipherSuiteList.getSelectedElements());
        // An unchecked box stores null; a checked box with spinner value 128 stores 128 * 1024 =
        // 131072 bytes.
        config.setReceiveBufferSize(
            this.receiveBufferCheck.isSelected() ?
                new Integer(this.receiveBufferSpinner.getIntValue() * bufferUnit) :
                null);
        config.setSendBufferSize(
            this.sendBufferCheck.isSelected() ?
                new Integer(this.sendBufferSpinner.getIntValue() * bufferUnit) :
                null);
        config.setForceDataChannelEncryption(this.forceDataEncryptionCheck.isSelected());
        return config;
    }

    /**
     * Only the panel's own field changes; to write the values back into the widgets,
     * loadConfiguration must be called again.
     */
    public void updateConfiguration() {
        configuration = buildConfiguration();
    }

    public void loadConfiguration() {
        // Integer division drops partial minutes: a stored 90000 ms loads as 1 and is saved back
        // as 60000.
        commandTimeoutSpinner.setLongValue(configuration.getCommandConnectionTimeout() / 60000);
        dataTimeoutSpinner.setLongValue(configuration.getDataConnectionTimeout() / 60000);
        redirectionField.setText(configuration.getRedirectionIp());
        PortRange range = configuration.getPortRange();
        // A missing range shows as 0 to 0, which buildConfiguration reads as no range.
        portRangeLowSpinner.setIntValue(range != null ? range.getLowerBound() : 0);
        portRangeHighSpinner.setIntValue(range != null ? range.getUpperBound() : 0);
        welcomeArea.setText(configuration.getWelcomeMessage());
        commandClientAuthCheck.setSelected(configuration.getCommandNeedClientAuth());
        dataClientAuthCheck.setSelected(configuration.getDataNeedClientAuth());
        blockBounceCheck.setSelected(configuration.getBlockBounceAttack());
        blockPasvCheck.setSelected(configuration.getBlockPasvAttack());
        shutdownSslCheck.setSelected(configuration.getShutdownSsl());
        shutdownDataSslCheck.setSelected(configuration.getShutdownDataSsl());
        cipherSuiteList.setSelectedElements(configuration.getCipherSuites());
        receiveBufferCheck.setSelected(configuration.getReceiveBufferSize() != null);
        // When no size is stored, the spinner is still set to its minimum of 64, even though the
        // unchecked box means buildConfiguration will save null.
        receiveBufferSpinner.setIntValue(
            configuration.getReceiveBufferSize() != null ?
                configuration.getReceiveBufferSize().intValue() / bufferUnit :
                64);
        sendBufferCheck.setSelected(configuration.getSendBufferSize() != null);
        sendBufferSpinner.setIntValue(
            configuration.getSendBufferSize() != null ?
                configuration.getSendBufferSize().intValue() / bufferUnit :
                64);
        forceDataEncryptionCheck.setSelected(configuration.isForceDataChannelEncryption());
    }

    /**
     * Returns true only if the low port is at most the high port. A failed check surfaces as a
     * VerificationException, which is caught to show a notification titled by labels[33] and to
     * move focus to the component the exception names.
     */
    public boolean verifyInput() {
        try {
            ComponentVerifier.isTrue(
                portRangeLowSpinner.getIntValue() <= portRangeHighSpinner.getIntValue(),
                portRangeLowSpinner,
                labels[34]);
            return true;
        }
        catch (VerificationException e) {
            new Notification(context, labels[33], e.getMessage(), 0).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // Returns the raw labels entry; unlike the on-screen labels, it does not go through
        // StringResource.
        return labels[21];
    }

    /**
     * Fallback order: the first FtpConfiguration among the passed configurations, then the
     * server-wide one from the Registry, then a newly built default, so the result is never null.
     */
    private FtpConfiguration selectConfiguration(Configuration[] configurations) {
        FtpConfiguration result = (FtpConfiguration) Algorithms.find(configurations, new Instance(FtpConfiguration.class));
        if (result == null)
            result = (FtpConfiguration)
                Registry.getServerParameters().findConfiguration(FtpConfiguration.class);
        if (result == null)
            return new FtpConfiguration();
        else
            return result;
    }

    //BUILDER ------------------------------------------------------------------

    private void localizeLabels() {
        // Each widget text is looked up through StringResource against the panel's event context,
        // using the key at the given labels index.
        commandTimeoutLabel.setText(new StringResource(context, labels[0]).toString());
        commandTimeoutUnitLabel.setText(new StringResource(context, labels[9]).toString());

        dataTimeoutLabel.setText(new StringResource(context, labels[2]).toString());
        dataTimeoutUnitLabel.setText(new StringResource(context, labels[1]).toString());

        redirectionLabel.setText(new StringResource(context, labels[4]).toString());

        portRangeLabel.setText(new StringResource(context, labels[15]).toString());
        // A space is appended so the separator does not sit against the high-port spinner.
        portRangeSeparatorLabel.setText(new StringResource(context, labels[5]).toString() + ' ');

        welcomeLabel.setText(new StringResource(context, labels[11]).toString());

        commandClientAuthCheck.setText(new StringResource(context, labels[14]).toString());
        dataClientAuthCheck.setText(new StringResource(context, labels[3]).toString());
        blockBounceCheck.setText(new StringResource(context, labels[8]).toString());
        blockPasvCheck.setText(new StringResource(context, labels[19]).toString());
        shutdownSslCheck.setText(new StringResource(context, labels[20]).toString());
        shutdownDataSslCheck.setText(new StringResource(context, labels[17]).toString());
        cipherSuitesLabel.setText(new StringResource(context, labels[12]).toString());

        protocolLabel.setText(new StringResource(context, labels[7]).toString());

        receiveBufferCheck.setText(new StringResource(context, labels[10]).toString());
        receiveBufferLabel.setText(new StringResource(context, labels[13]).toString());
        sendBufferCheck.setText(new StringResource(context, labels[16]).toString());
        sendBufferLabel.setText(new StringResource(context, labels[18]).toString());

        forceDataEncryptionCheck.setText(new StringResource(context, labels[6]).toString());
    }

    /**
     * Order matters: the layout is built before the texts are set and before the protocol listener
     * is attached.
     */
    private void initialize() {
        initLayout();
        localizeLabels();
        addProtocolListener();
        bindClipboardMenus();
    }

    private void bindClipboardMenus() {
        // The redirection field and the welcome text area are the only two text inputs, and both
        // are registered with the shared clipboard menu controller.
        Registry.getClipboardMenuController().bind(redirectionField);
        Registry.getClipboardMenuController().bind(welcomeArea);
    }

    private void addProtocolListener() {
        updateCipherSuites();
    }

    private void initLayout() {
        setLayout(new BorderLayout());
        // The form is wrapped in a scroll pane and added with labels[32] as its BorderLayout
        // constraint.
        add(new JScrollPane(buildPanel()), labels[32]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel buildPanel() {
        // MigLayout takes layout, column and row constraints in that order; the layout constraints
        // are empty here.
        JPanel panel = new JPanel(new MigLayout("", labels[22], labels[28]));
        // MigLayout places components in the order they are added, each with its constraint
        // string, so changing the add order rearranges the form.
        panel.add(commandTimeoutLabel, labels[23]);
        panel.add(commandTimeoutSpinner, labels[31]);
        panel.add(commandTimeoutUnitLabel, labels[29]);
        panel.add(dataTimeoutLabel, labels[23]);
        panel.add(dataTimeoutSpinner, labels[31]);
        panel.add(dataTimeoutUnitLabel, labels[29]);
        panel.add(sendBufferCheck);
        panel.add(sendBufferSpinner, labels[31]);
        panel.add(sendBufferLabel, labels[29]);
        panel.add(receiveBufferCheck);
        panel.add(receiveBufferSpinner, labels[31]);
        panel.add(receiveBufferLabel, labels[29]);
        panel.add(redirectionLabel, labels[23]);
        panel.add(redirectionField, labels[25]);
        panel.add(portRangeLabel, labels[23]);
        panel.add(portRangeLowSpinner, labels[27]);
        panel.add(portRangeSeparatorLabel);
        panel.add(portRangeHighSpinner, labels[29]);
        panel.add(welcomeLabel, labels[26]);
        panel.add(new JScrollPane(welcomeArea), labels[25]);
        panel.add(protocolLabel, labels[23]);
        panel.add(protocolCombo, labels[29]);
        // The list panel's own border is removed before it is placed in the form.
        this.cipherSuiteList.setBorder(null);
        panel.add(this.cipherSuiteList, labels[24]);
        panel.add(forceDataEncryptionCheck, labels[30]);
        panel.add(commandClientAuthCheck, labels[30]);
        panel.add(dataClientAuthCheck,labels[30]);
        panel.add(blockBounceCheck,labels[30]);
        panel.add(blockPasvCheck,labels[30]);
        panel.add(shutdownSslCheck,labels[30]);
        panel.add(shutdownDataSslCheck,labels[30]);
        return panel;
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// Listener Adaptors
    ///////////////////////////////////////////////////////////////////////////////

    private void updateCipherSuites() {
        // Attaches an OptionsItemListener that holds this panel; this is the only listener added
        // to the combo here.
        this.protocolCombo.addItemListener(new OptionsItemListener(this));
    }

    // Selects the cipher suites allowed by the filter of the chosen protocol option
    final void updateCipherSuitesFor(){
        // The selected item is one of protocolNames, so the lookup on the next line finds a
        // filter.
        String protocol = this.protocolCombo.getSelectedItem().toString();
        // The filter is applied to every element of the list, not just the current selection, and
        // its result becomes the new selection.
        String allowed[] = this.protocolFilters.get(protocol).filter(this.cipherSuiteList.getElements());
        this.cipherSuiteList.setSelectedElements(allowed);
    }

    // First step of decoding a string constant
    private static char[] toXorChars(String str) {
    	// toCharArray returns a new array, so the in-place XOR here and in xorDecode leaves the
    	// source string unchanged.
    	char[] result = str.toCharArray();
    	// Only single-character input is changed here. After xorDecode also XORs index 0 with 76,
    	// such a character ends up XORed with 90 ^ 76 = 22.
    	if (result.length == 1) result[0] ^= 90;
    	return result;
    }

    // Second step of decoding a string constant: XOR with a five-value key
	private static String xorDecode(char[] source) {
        int length = source.length;
        for (int index = 0; index < length; index++) {
            // Each character is XORed with the key for its position; applying the same step again
            // returns the original characters.
            source[index] ^= getKey(index);
        }

        // The result is interned, so equal decoded strings share one instance.
        return new String(source).intern();
	}

    private static int getKey(int i) {
        // The key repeats every five positions: index 7 gives 7 % 5 = 2, so the key is 21, and
        // index 5 starts over at 76.
        switch(i % 5) {
            case 0:
                return 76;
            case 1:
                return 62;
            case 2:
                return 21;
            case 3:
                return 77;
            default:
                return 90;
        }
    }
}
