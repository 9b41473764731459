/*
 * Swing panel for WebDAV web-interface settings: a logo image, a set of language property bundles,
 * several check boxes and a redirection URL. A default configuration is read from the registry for
 * each panel and is used when the passed array holds no WebDavConfiguration. Languages sit in a
 * combo sorted by tag, and the selected entry's properties fill a table through
 * refreshLanguageTable. Logo bytes are kept in a field by showLogo and written out as Base64 by
 * buildConfiguration. loadConfiguration, called by the constructor and by applyDefault, pushes the
 * stored configuration into the widgets.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.LocaleAction;
import com.elrorio.inet.mft.management.client.gui.common.PropertiesTableModel;
import com.elrorio.inet.mft.management.client.gui.common.TaggedPropertiesCellRenderer;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

class WebDavConfigPanel
        extends ContextPanel {

    /**
     * Field initializers run before the constructor body, so the registry is queried for each new
     * panel, before the Assert below checks the result.
     */
    final WebDavConfiguration defaultConfiguration = (WebDavConfiguration) Registry.getServerParameters().findConfiguration(WebDavConfiguration.class);

    private WebDavConfiguration configuration;

    /**
     * Image data shown in the preview; null until showLogo runs, and buildConfiguration then
     * writes an empty logo string.
     */
    private byte[] logoBytes;

    private final JLabel logoTitleLabel;
    private final JLabel logoPreviewLabel;
    private final JButton loadLogoButton;
    private final JLabel languageLabel;
    private final JComboBox languageCombo;
    private final JButton editLanguageButton;
    private final JButton addLanguageButton;
    private final PropertiesTableModel languageTableModel;
    private final JTable languageTable;
    private final JCheckBox appletAllowedCheck;
    private final JCheckBox showLoginInfoCheck;
    private final JCheckBox showAccountLinkCheck;
    private final JLabel redirectionLabel;
    private final JTextField redirectionUrlField;
    private final JCheckBox documentViewerCheck;

    public WebDavConfigPanel(EventContext eventContext, Configuration[] configurations) {
        super(eventContext);

        // Fails construction when the registry has no WebDAV configuration, since
        // selectConfiguration relies on this one as its fallback.
        Assert.notNull(defaultConfiguration);

        this.configuration = selectConfiguration(configurations);

        this.languageLabel = new JLabel();
        this.languageCombo = new JComboBox();
        this.languageCombo.setRenderer(new TaggedPropertiesCellRenderer(this.context));
        // The listener is given this panel, which exposes package-level refreshLanguageTable for
        // selection changes.
        this.languageCombo.addItemListener(new SelectionStateListener(this));

        this.editLanguageButton = new JButton(new LocaleAction(this.context, this.languageCombo));
        // Kept disabled until loadLanguages finds at least one language in the combo.
        this.editLanguageButton.setEnabled(false);
        this.addLanguageButton = new JButton(new ImportAction(this.context, this));


        this.languageTableModel = new PropertiesTableModel(this.context);
        this.languageTable = new JTable(this.languageTableModel);

        this.logoTitleLabel = new JLabel();
        this.logoPreviewLabel = new JLabel();
        // createLogoAction is called after the language widgets exist, and it is given this panel
        // as the target for loaded data.
        this.loadLogoButton = new JButton(createLogoAction());

        this.appletAllowedCheck = new JCheckBox();
        this.showLoginInfoCheck = new JCheckBox();
        this.showAccountLinkCheck = new JCheckBox();
        this.redirectionLabel = new JLabel();
        this.redirectionUrlField = new JTextField();
        this.documentViewerCheck = new JCheckBox();

        // The table is configured, the panel is laid out and labelled, and only then is the
        // configuration loaded into the widgets.
        initialize();
        loadConfiguration();
    }

    /**
     * Builds a new WebDavConfiguration from the widgets without replacing the stored
     * configuration.
     */
    public WebDavConfiguration buildConfiguration() {
        int debug = TransportEvent.guardFlag;

        WebDavConfiguration result = new WebDavConfiguration();
        // Stored logo bytes are Base64-encoded; with no bytes the logo is an empty string.
        result.setLogo(logoBytes != null ? Base64Format.formatData(logoBytes) : "");
        TaggedProperties[] properties = new TaggedProperties[languageCombo.getModel().getSize()];

        // Fills the array from the combo model in its displayed order, which after loadLanguages
        // is sorted by tag.
        for (int i = 0; i < properties.length; ++i) {
            properties[i] = (TaggedProperties) languageCombo.getModel().getElementAt(i);
            if (debug != 0) {
                break;
            }
        }

        result.setLanguages(properties);
        result.setAppletAllowed(appletAllowedCheck.isSelected());
        result.setShowLoginInfo(showLoginInfoCheck.isSelected());
        result.setShowAccountLink(showAccountLinkCheck.isSelected());
        result.setRedirectionUrl(redirectionUrlField.getText());
        result.setDocumentViewerEnabled(documentViewerCheck.isSelected());
        return result;
    }

    public void updateConfiguration() {
        configuration = buildConfiguration();
    }

    /**
     * Replaces the stored configuration with the given object itself, not a copy, and refreshes
     * every widget from it.
     */
    final void applyDefault(WebDavConfiguration defaults) {
        configuration = defaults;
        loadConfiguration();
    }

    public void loadConfiguration() {
        
        // showLogo also updates logoBytes, so a later buildConfiguration writes back the loaded
        // logo unless a new one was set.
        showLogo(configuration.getLogoBytes());
        loadLanguages(configuration);
        appletAllowedCheck.setSelected(configuration.getAppletAllowed());
        redirectionUrlField.setText(configuration.getRedirectionUrl());
        showLoginInfoCheck.setSelected(configuration.getShowLoginInfo());
        showAccountLinkCheck.setSelected(configuration.getShowAccountLink());
        documentViewerCheck.setSelected(configuration.getDocumentViewerEnabled());
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[7]).toString();
    }

    /**
     * Returns the first match of the Instance filter in the array, or else the registry default
     * checked by the constructor.
     */
    private WebDavConfiguration selectConfiguration(Configuration[] configurations) {
        WebDavConfiguration result = (WebDavConfiguration) Algorithms.find(configurations, new Instance(WebDavConfiguration.class));
        if (null == result) {
            result = defaultConfiguration;
        }

        return result;
    }

    /**
     * Sets single-row selection, no cell spacing and fixed column order. It sizes columns 0 and 1,
     * so the model must have at least two columns.
     */
    private void configureTable() {

        languageTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        languageTable.setIntercellSpacing(new Dimension(0, 0));
        languageTable.getTableHeader().setReorderingAllowed(false);
        languageTable.getColumnModel().getColumn(0).setMinWidth(5);
        languageTable.getColumnModel().getColumn(0).setPreferredWidth(5);
        languageTable.getColumnModel().getColumn(1).setMinWidth(5);
        languageTable.getColumnModel().getColumn(1).setPreferredWidth(15);
        languageTable.putClientProperty(strings[9], Boolean.TRUE);
    }

    /**
     * The holder gets this panel so loaded data can reach it. The error notification and file
     * chooser are built once and handed to LoadDataAction.
     */
    private LoadDataAction createLogoAction() {
        TransferDataHolder holder = new TransferDataHolder(this);
        Notification errorNotification = new Notification(this.context, strings[20], strings[22], 0);


        return new LoadDataAction(context, strings[21], holder, createFileChooser(), errorNotification);
    }

    private JFileChooser createFileChooser() {
        // The chooser title is resolved through StringResource at creation time.
        return new ImageFileChooser(new StringResource(context, strings[23]).toString());
    }

    private void localizeLabels() {
        languageLabel.setText(new StringResource(this.context, strings[1]).toString());
        logoTitleLabel.setText(new StringResource(this.context, strings[2]).toString());
        appletAllowedCheck.setText(new StringResource(this.context, strings[5]).toString());
        showLoginInfoCheck.setText(new StringResource(this.context, strings[0]).toString());
        showAccountLinkCheck.setText(new StringResource(this.context, strings[3]).toString());
        redirectionLabel.setText(new StringResource(this.context, strings[6]).toString());
        documentViewerCheck.setText(new StringResource(this.context, strings[4]).toString());
        // Runs after the texts are set, so both buttons take the wider of their two widths.
        UITools.makeSameWidth(editLanguageButton, addLanguageButton);
    }

    private void initialize() {
        // The table is configured before initLayout places it inside a scroll pane.
        initTable();
        initLayout();
        localizeLabels();
        bindClipboardMenus();
    }

    private void initTable() {
        configureTable();
    }

    private void initLayout() {
        setLayout(new BorderLayout(0, 0));

        add(new JScrollPane(buildPanel()), strings[8]);

        setBorder(UITools.createRecommendedBorder());
    }

    private void bindClipboardMenus() {
        Registry.getClipboardMenuController().bind(redirectionUrlField);
    }

    private void loadLanguages(WebDavConfiguration configuration) {
        // Sorting a clone leaves the configuration's own array in its original order; the clone is
        // shallow and shares the TaggedProperties objects.
        TaggedProperties[] languages = configuration.getLanguages().clone();
        Arrays.sort(languages, new TaggedProperties.TagComparator());
        // DefaultComboBoxModel selects the first element of a non-empty array, so the table shows
        // the first language by tag.
        DefaultComboBoxModel model = new DefaultComboBoxModel(languages);
        languageCombo.setModel(model);
        refreshLanguageTable();
        // Enables the edit button only when at least one language was loaded.
        editLanguageButton.setEnabled(languageCombo.getModel().getSize() > 0);
    }

    final void refreshLanguageTable() {
        // When nothing is selected, the table keeps whatever properties it last showed.
        TaggedProperties languages = (TaggedProperties) languageCombo.getSelectedItem();
        if (null != languages) {
            languageTableModel.setProperties(languages);
        }
    }

    /**
     * Updates the preview icon, clears any label text, and records the bytes for
     * buildConfiguration.
     */
    final void showLogo(byte[] logoBytes) {
        logoPreviewLabel.setIcon(new ImageIcon(logoBytes));
        logoPreviewLabel.setText("");
        this.logoBytes = logoBytes;
    }

    private JComponent buildPanel() {
        // Layout, column and row constraints come from strings. MigLayout places components in the
        // order they are added below.
        JPanel result = new JPanel(new MigLayout(strings[17], strings[10], strings[14]));

        result.add(logoTitleLabel, strings[11]);
        result.add(new JScrollPane(logoPreviewLabel), strings[18]);
        result.add(loadLogoButton, strings[15]);

        result.add(redirectionLabel);
        result.add(redirectionUrlField, strings[13]);

        result.add(languageLabel);
        result.add(languageCombo, strings[12]);
        result.add(editLanguageButton, strings[19]);
        result.add(addLanguageButton, strings[15]);
        result.add(new JScrollPane(languageTable), strings[16]);

        result.add(appletAllowedCheck, strings[13]);
        result.add(documentViewerCheck, strings[13]);
        result.add(showLoginInfoCheck, strings[13]);
        result.add(showAccountLinkCheck, strings[13]);

        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }


    /**
     * Filled once at class load through toXorChars and decodeString; entries serve as resource
     * keys, titles and layout constraints, looked up by index.
     */
    private final static String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};


    // Single-character strings get an extra XOR before the main decoding pass.
    private static char[] toXorChars(String string) {
        // Only a one-character input gets the extra XOR below.
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x17;
        }

        return result;
    }

    // Decodes in place with a repeating five-value XOR key.
    private static String decodeString(char[] encrypted) {
        char[] result = encrypted;
        // The key value is chosen by i % 5; positions 3 and 4 share 0x17. A one-character input is
        // thus XORed with 0x17 earlier and 0x65 here.
        for (int i = 0, c = result.length; i < c; i++) {
            result[i] = (char) (result[i] ^ ((i % 5 == 0) ? 0x65 : (i % 5) == 1 ? 0x3D : (i % 5) == 2 ? 0x0B : (i % 5) == 3 ? 0x17 : 0x17));
        }
        // The argument array is overwritten in place, since result aliases it, and intern returns
        // the canonical String.
        return new String(result).intern();
    }

}
