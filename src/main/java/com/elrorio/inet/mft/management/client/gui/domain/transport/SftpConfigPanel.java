/*
 * Swing panel for editing SFTP server settings. The constructor picks a configuration from the
 * passed array, then from the registry's server parameters, else a new default. It creates the
 * widgets, lays them out and labels them, and then loads that configuration into them.
 * buildConfiguration reads the widgets back into a new SftpConfiguration, converting minutes to
 * milliseconds and buffer units to bytes. updateConfiguration stores that result, and
 * loadConfiguration pushes the stored one into the widgets. Label texts and layout constraints
 * come from a static strings table indexed by position.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class SftpConfigPanel
        extends ContextPanel {

    /**
     * Column count shared by the version field and both banner areas; the areas also get
     * TEXT_AREA_ROWS rows.
     */
    private final static int TEXT_FIELD_COLUMNS = 20;
    private final static int TEXT_AREA_ROWS = 3;
    /**
     * Multiplier between the buffer spinners and the byte sizes stored in the configuration: a
     * spinner value of 64 means 65536 bytes.
     */
    private final int BUFFER_UNIT = 1024;

    /**
     * Current configuration, read by loadConfiguration and replaced by updateConfiguration;
     * selectConfiguration never returns null, so it is always set.
     */
    private SftpConfiguration configuration;

    private final JLabel softwareVersionLabel;
    private final JTextField softwareVersionField;
    private final JLabel startupBannerLabel;
    private final JTextArea startupBannerArea;
    private final JLabel authBannerLabel;
    private final JTextArea authBannerArea;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;

    private final JLabel algorithmsLabel;
    private final SftpAlgorithmsPanel algorithmsPanel;
    private final JCheckBox receiveBufferCheck;
    private final IntegerSpinner receiveBufferSpinner;
    private final JLabel receiveBufferLabel;
    private final JCheckBox sendBufferCheck;
    private final IntegerSpinner sendBufferSpinner;
    private final JLabel sendBufferLabel;

    public SftpConfigPanel(EventContext eventContext, Configuration[] configurations) {
        super(eventContext);

        // Has to be set before loadConfiguration runs at the end of the constructor, because that
        // method reads this field.
        this.configuration = selectConfiguration(configurations);

        this.softwareVersionLabel = new JLabel();
        this.softwareVersionField = new JTextField(TEXT_FIELD_COLUMNS);
        this.startupBannerLabel = new JLabel();
        this.startupBannerArea = new JTextArea(TEXT_AREA_ROWS, TEXT_FIELD_COLUMNS);
        this.authBannerLabel = new JLabel();
        this.authBannerArea = new JTextArea(TEXT_AREA_ROWS, TEXT_FIELD_COLUMNS);
        this.timeoutLabel = new JLabel();
        this.timeoutSpinner = new IntegerSpinner(0L, 999L, 1L, 5L);


        this.algorithmsLabel = new JLabel();
        this.algorithmsPanel = new SftpAlgorithmsPanel(this.context);
        this.receiveBufferCheck = new JCheckBox();
        this.receiveBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        this.receiveBufferLabel = new JLabel();
        // The controller is given the check box and the spinner it governs; the instance itself is
        // not kept in a field.
        new EnablingController(this.receiveBufferCheck, new JComponent[]{this.receiveBufferSpinner});
        this.sendBufferCheck = new JCheckBox();
        this.sendBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        this.sendBufferLabel = new JLabel();
        new EnablingController(this.sendBufferCheck, new JComponent[]{this.sendBufferSpinner});

        // Every widget is created above, because initialize lays them out and labels them and
        // loadConfiguration then fills them.
        initialize();
        loadConfiguration();
    }

    /**
     * Builds a fresh object from the widget state and leaves the stored configuration alone; only
     * updateConfiguration makes the result current.
     */
    public SftpConfiguration buildConfiguration() {
        SftpConfiguration result = new SftpConfiguration();


        // The spinner holds minutes and the configuration holds milliseconds, so 5 becomes 5 * 60
        // * 1000 = 300000.
        result.setConnectionTimeout(timeoutSpinner.getLongValue() * 60L * 1000L);
        result.setSoftwareVersion(softwareVersionField.getText());
        result.setStartupBanner(startupBannerArea.getText());
        result.setAuthBanner(authBannerArea.getText());
        result.setSupportedKexes(algorithmsPanel.getSelectedKexes());
        result.setSupportedCiphers(algorithmsPanel.getSelectedCiphers());
        result.setSupportedMacs(algorithmsPanel.getSelectedMacs());
        result.setSupportedCompressions(algorithmsPanel.getSelectedCompressions());
        // An unchecked box stores null instead of a size; a checked spinner at 128 stores 128 *
        // 1024 = 131072 bytes.
        result.setReceiveBufferSize(receiveBufferCheck.isSelected() ? new Integer(receiveBufferSpinner.getIntValue() * BUFFER_UNIT) : null);
        result.setSendBufferSize(sendBufferCheck.isSelected() ? new Integer(sendBufferSpinner.getIntValue() * BUFFER_UNIT) : null);
        return result;
    }

    public void updateConfiguration() {
        configuration = buildConfiguration();
    }

    public void loadConfiguration() {
        // Integer division back to minutes drops any remainder, so 90000 ms shows as 1 and is
        // saved again as 60000.
        timeoutSpinner.setLongValue(configuration.getConnectionTimeout() / 60L / 1000L);

        String banner = configuration.getSoftwareVersion();
        // Null texts are shown as empty strings, so the three text widgets never receive null.
        softwareVersionField.setText(banner != null ? banner : "");

        banner = configuration.getStartupBanner();
        startupBannerArea.setText(banner != null ? banner : "");

        banner = configuration.getAuthBanner();
        authBannerArea.setText(banner != null ? banner : "");

        // The four algorithm lists go to algorithmsPanel, which buildConfiguration queries again
        // for the selections.
        algorithmsPanel.setSelectedKexes(configuration.getSupportedKexes());
        algorithmsPanel.setSelectedCiphers(configuration.getSupportedCiphers());
        algorithmsPanel.setSelectedMacs(configuration.getSupportedMacs());
        algorithmsPanel.setSelectedCompressions(configuration.getSupportedCompressions());

        // The check box records whether a size is set. With no size, the spinner still gets 64. A
        // stored size is divided by 1024 with truncation, so 1500 bytes loads as 1.
        receiveBufferCheck.setSelected(configuration.getReceiveBufferSize() != null);
        receiveBufferSpinner.setIntValue(configuration.getReceiveBufferSize() != null ? configuration.getReceiveBufferSize().intValue() / BUFFER_UNIT : 64);
        sendBufferCheck.setSelected(configuration.getSendBufferSize() != null);
        sendBufferSpinner.setIntValue(configuration.getSendBufferSize() != null ? configuration.getSendBufferSize().intValue() / BUFFER_UNIT : 64);
    }

    /**
     * Returns true unless ComponentVerifier rejects the software version field. On a
     * VerificationException it shows a notification with the exception message, focuses the
     * component the exception names, and returns false.
     */
    public boolean verifyInput() {
        try {
            ComponentVerifier.notEmpty(softwareVersionField, strings[9]);
        } catch (VerificationException e) {
            new Notification(context, strings[10], e.getMessage(), 0).show();
            e.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Display name of the panel, resolved through StringResource on every call.
        return new StringResource(context, strings[12]).toString();
    }

    /**
     * Three-step fallback: the first match of the Instance filter in the passed array, then the
     * registry's server parameters, then a new SftpConfiguration, so the caller never gets null.
     */
    private SftpConfiguration selectConfiguration(Configuration[] configurations) {
        SftpConfiguration result = (SftpConfiguration) Algorithms.find(configurations, new Instance(SftpConfiguration.class));
        if (null == result) {
            result = (SftpConfiguration) Registry.getServerParameters().findConfiguration(SftpConfiguration.class);
        }
        if (null == result) {
            return new SftpConfiguration();
        } else {
            return result;
        }
    }

    /**
     * Each text is a StringResource built from one strings entry; the index picks the entry, so
     * the table and these calls must stay in step.
     */
    private void localizeLabels() {

        softwareVersionLabel.setText(new StringResource(this.context, strings[6]).toString());
        startupBannerLabel.setText(new StringResource(this.context, strings[5]).toString());
        authBannerLabel.setText(new StringResource(this.context, strings[8]).toString());
        timeoutLabel.setText(new StringResource(this.context, strings[7]).toString());
        algorithmsLabel.setText(new StringResource(this.context, strings[0]).toString());
        receiveBufferCheck.setText(new StringResource(this.context, strings[4]).toString());
        receiveBufferLabel.setText(new StringResource(this.context, strings[3]).toString());
        sendBufferCheck.setText(new StringResource(this.context, strings[2]).toString());
        sendBufferLabel.setText(new StringResource(this.context, strings[1]).toString());
    }

    private void initialize() {
        // The layout is built first; labels and clipboard menus are then applied to the same
        // component instances it placed.
        initLayout();

        localizeLabels();
        bindClipboardMenus();
    }

    private void bindClipboardMenus() {
        // The version field and both banner areas are bound to the clipboard menu controller
        // obtained from the registry.
        Registry.getClipboardMenuController().bind(softwareVersionField);
        Registry.getClipboardMenuController().bind(startupBannerArea);
        Registry.getClipboardMenuController().bind(authBannerArea);
    }

    private void initLayout() {
        setLayout(new BorderLayout());

        // The content panel is wrapped in a scroll pane and added under a BorderLayout constraint
        // taken from strings.
        add(new JScrollPane(buildPanel()), strings[11]);

        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel buildPanel() {
        // MigLayout places components in the order they are added, so moving an add call moves the
        // widget on screen. Constraint strings come from the table by index.
        JPanel result = new JPanel(new MigLayout("", strings[16], strings[15]));

        result.add(timeoutLabel, strings[18]);
        result.add(timeoutSpinner, strings[17]);

        result.add(algorithmsLabel, strings[19]);
        result.add(sendBufferCheck);
        result.add(sendBufferSpinner, strings[17]);
        result.add(sendBufferLabel, strings[19]);
        result.add(receiveBufferCheck);
        result.add(receiveBufferSpinner, strings[17]);
        result.add(receiveBufferLabel, strings[19]);

        result.add(softwareVersionLabel, strings[18]);
        result.add(softwareVersionField, strings[19]);
        result.add(startupBannerLabel, strings[14]);
        result.add(new JScrollPane(startupBannerArea), strings[19]);
        result.add(authBannerLabel, strings[14]);
        result.add(new JScrollPane(authBannerArea), strings[19]);

        result.add(algorithmsPanel, strings[13]);
        
        return result;
    }

    /**
     * Filled once at class load by passing each literal through toXorChars and then decodeString;
     * members refer to entries only by index.
     */
    private final static String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars(""))};


    // Single-character strings get an extra XOR before the main decoding pass.
    private static char[] toXorChars(String string) {
        // Only a one-character input gets the extra XOR; longer inputs are returned as their plain
        // char array.
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x49;
        }
        return result;
    }

    // Decodes in place with a repeating five-value XOR key.
    private static String decodeString(char[] encrypted) {
        char[] result = encrypted;
        // The key value is chosen by i % 5, so positions 0, 5 and 10 share one value. A
        // one-character input is XORed with 0x49 earlier and 0x2A here.
        for (int i = 0, c = result.length; i < c; i++) {
            result[i] = (char) (result[i] ^ ((i % 5 == 0) ? 0x2A : (i % 5) == 1 ? 0x18 : (i % 5) == 2 ? 0x5C : (i % 5) == 3 ? 0x1F : 0x49));
        }
        // The char array is overwritten in place, since result aliases the argument; intern
        // returns the canonical String for the text.
        return new String(result).intern();
    }

}
