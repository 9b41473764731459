/*
 * A Swing form for editing HTTP transport settings: the logo, the redirection URL, the connection
 * timeout, per-language properties, auto-logout with a grace period, and a set of feature
 * checkboxes. The constructor builds every component, then runs init, which creates components,
 * lays them out, sets texts, and wires listeners, in that order. It then hands itself to the
 * listener through onStart so the listener can fill values through the setters. User actions are
 * passed back to the same listener. Spinner values are converted between minutes or seconds and
 * milliseconds by the getters and setters.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * Each getter reads the current widget state directly, and each setter writes it without firing
 * listener callbacks, except setLanguages and addLanguage, which also reload the language table.
 */
public class HttpConfigurationPanel implements HttpConfigurationView {

    /**
     * The connection timeout spinner shows minutes while callers exchange milliseconds, so 5
     * minutes becomes 5 * 60000 = 300000 ms.
     */
    private static final long TIMEOUT_FACTOR = 60 * 1000;
    /**
     * The auto-logout spinner also shows minutes; 15 minutes becomes 900000 ms.
     */
    private static final long AUTOLOGOUT_TIME_FACTOR = 60 * 1000;
    /**
     * The grace period spinner shows seconds; 30 seconds becomes 30000 ms.
     */
    private static final long GRACE_PERIOD_TIME_FACTOR = 1000;

    /**
     * The listener receives the user actions, and most callbacks also get this view, so the
     * listener can call the setters in response.
     */
    private final Listener listener;
    /**
     * Texts and mnemonics for every label and button are looked up here by initI18n, using keys
     * from the strings table.
     */
    private final Resources resources;
    /**
     * The root component returned by asJComponent; the data area and the button bar are added to
     * it in initPanel.
     */
    private final JPanel panel;

    private final JLabel connectionTimeoutLabel;
    private final IntegerSpinner connectionTimeoutSpinner;
    private final JLabel connectionTimeoutUnitsLabel;
    private final JLabel logoLabel;
    private final JLabel logoDataLabel;
    private final JButton changeLogoButton;
    private final JLabel redirectionUrlLabel;
    private final JTextField redirectionUrlField;
    private final JLabel languageLabel;
    private final JComboBox languageBox;
    private final JButton addButton;
    private final JButton resetButton;
    /**
     * Holds the properties of the currently selected language; it is bound to the table at
     * construction and refilled through set when the selection changes.
     */
    private final LanguageTableModel tableModel;
    private final JTable table;
    private final JCheckBox showShortcutsBox;
    private final JCheckBox showLoginBox;
    private final JCheckBox showAccountLinkBox;
    private final JCheckBox showTransportTypeBox;
    private final JCheckBox showSearchBox;
    /**
     * When checked, getAutoLogoutTimeout returns a timeout built from the two spinners below; when
     * unchecked, it returns null.
     */
    private final JCheckBox autoLogoutBox;
    private final IntegerSpinner autoLogoutSpinner;
    private final JLabel gracePeriodLabel;
    private final IntegerSpinner gracePeriodSpinner;
    private final JLabel secondsLabel;
    private final JCheckBox documentViewerBox;
    private final JCheckBox flashUploadComponentBox;
    /**
     * Backs the email file transfer getter and setter.
     */
    private final JCheckBox adHocFileTransferBox;

    private final JButton formsButton;

    /**
     * Rejects a null listener through Assert before anything else, so every later callback can use
     * it without a check.
     */
    public HttpConfigurationPanel(HttpConfigurationView.Listener listener){
        Assert.notNull(listener);
        this.listener = listener;
        this.resources = new Resources(strings[4]);
        this.panel = new JPanel();

        this.connectionTimeoutLabel = new JLabel();
        // Bounds of 1 to 180 minutes mean getConnectionTimeout returns between 60000 and 10800000
        // ms.
        this.connectionTimeoutSpinner = new IntegerSpinner(1L, 180L);
        this.connectionTimeoutUnitsLabel = new JLabel();
        this.logoLabel = new JLabel();
        this.logoDataLabel = new JLabel();
        this.changeLogoButton = new JButton();
        this.redirectionUrlLabel = new JLabel();
        this.redirectionUrlField = new JTextField();
        this.languageLabel = new JLabel();
        this.languageBox = new JComboBox();
        this.addButton = new JButton();
        this.resetButton = new JButton();
        this.tableModel = new LanguageTableModel();
        this.table = new JTable(tableModel);
        this.showShortcutsBox = new JCheckBox();
        this.showLoginBox = new JCheckBox();
        this.showAccountLinkBox = new JCheckBox();
        this.showTransportTypeBox = new JCheckBox();
        this.showSearchBox = new JCheckBox();
        this.autoLogoutBox = new JCheckBox();
        // 1 to 60 minutes in steps of 1.
        this.autoLogoutSpinner = new IntegerSpinner(1L, 60L, 1L);
        this.gracePeriodLabel = new JLabel();
        // 10 to 60 seconds in steps of 10.
        this.gracePeriodSpinner = new IntegerSpinner(10L, 60L, 10L);
        this.secondsLabel = new JLabel();
        this.documentViewerBox = new JCheckBox();
        this.flashUploadComponentBox = new JCheckBox();
        this.adHocFileTransferBox = new JCheckBox();
        this. formsButton = new JButton();

        // init must finish before onStart, because the listener may call setters such as
        // setLanguages that rely on the table, renderer and listeners already being set up.
        init();
        listener.onStart(this);
        // When the static flag is set, each constructed panel flips the shared
        // AbstractEvent.enabled flag once.
        if (enabled) {
            AbstractEvent.enabled = !AbstractEvent.enabled;
        }
    }

    /**
     * Builds an array with one slot per combo box item, in the order the box holds them: sorted by
     * tag after setLanguages, with later additions appended at the end.
     */
    public TaggedProperties[] getLanguages() {
        TaggedProperties[] result = new TaggedProperties[languageBox.getItemCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (TaggedProperties) languageBox.getItemAt(i);
            if (enabled) {
                break;
            }
        }
        return result;
    }

    public void setLanguages(TaggedProperties[] languages) {
        // The sort runs on a copy, so the caller's array keeps its order.
        TaggedProperties[] sorted = languages.clone();
        Arrays.sort(sorted, new TaggedProperties.TagComparator());
        // A DefaultComboBoxModel built from a non-empty array selects its first element, so after
        // this line the first language by tag is selected.
        languageBox.setModel(new DefaultComboBoxModel<TaggedProperties>(sorted));
        // The new model is loaded into the table explicitly rather than through the item listener.
        // With an empty array the selection is null and the table keeps its previous content.
        languageBoxItemStateChanged(true);
        // Adding is only possible while at least one language is listed.
        addButton.setEnabled(languageBox.getItemCount() > 0);
    }

    /**
     * Appends without sorting, then selects the new item; the resulting SELECTED item event loads
     * it into the table.
     */
    public void addLanguage(TaggedProperties language) {
        languageBox.addItem(language);
        languageBox.setSelectedItem(language);
    }

    public void setLogo(byte[] bytes) {
        // The bytes are handed to ImageIcon as-is, and the icon shows inside the logo scroll pane.
        logoDataLabel.setIcon(new ImageIcon(bytes));
    }

    /**
     * Passing null as the parent means the error dialog is not placed relative to this panel.
     */
    public void showLoadLogoError(Exception e) {
        ExceptionPresenter.show(null, resources.getString(strings[19]), e);
    }

    public AutoLogoutTimeout getAutoLogoutTimeout() {
        // Returns null when auto-logout is off; otherwise both values are in ms, for example 15
        // minutes and 30 seconds give 900000 and 30000.
        return autoLogoutBox.isSelected()? new AutoLogoutTimeout(autoLogoutSpinner.getLongValue() * AUTOLOGOUT_TIME_FACTOR, gracePeriodSpinner.getLongValue() * GRACE_PERIOD_TIME_FACTOR): null;
    }

    /**
     * A null timeout unchecks the box, disables both spinners and sets both to 1. Otherwise the
     * box is checked and the milliseconds are divided back into units using integer division, so
     * 1200000 ms shows as 20 minutes and 90000 ms shows as 1 minute.
     */
    public void setAutologoutTimeout(AutoLogoutTimeout autologoutTimeout) {
        autoLogoutBox.setSelected(autologoutTimeout != null);
        autoLogoutSpinner.setEnabled(autologoutTimeout != null);
        autoLogoutSpinner.setLongValue(autologoutTimeout != null ? autologoutTimeout.getValue() / AUTOLOGOUT_TIME_FACTOR : 1L) ;
        gracePeriodSpinner.setEnabled(autologoutTimeout != null);
        gracePeriodSpinner.setLongValue(autologoutTimeout != null ? autologoutTimeout.getCancelTimeout() / GRACE_PERIOD_TIME_FACTOR : 1L);
    }

    public boolean getShowButtonsShortcuts() {
        return showShortcutsBox.isSelected();
    }

    public void setShowButtonsShortcuts(boolean on) {
        showShortcutsBox.setSelected(on);
    }

    public boolean getShowLoginInfo() {
        return showLoginBox.isSelected();
    }

    public void setShowLoginInfo(boolean on) {
        showLoginBox.setSelected(on);
    }

    public boolean getShowAccountLink() {
        return showAccountLinkBox.isSelected();
    }

    public void setShowAccountLink(boolean on) {
        showAccountLinkBox.setSelected(on);
    }

    public long getConnectionTimeout() {
        // Always a whole number of minutes in milliseconds.
        return connectionTimeoutSpinner.getLongValue() * TIMEOUT_FACTOR;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Integer division drops the remainder, so 150000 ms shows 2 minutes and is read back as
        // 120000.
        connectionTimeoutSpinner.setLongValue(connectionTimeout / TIMEOUT_FACTOR);
    }

    public boolean getShowTransferType() {
        return showTransportTypeBox.isSelected();
    }

    public void setShowTransferType(boolean on) {
        showTransportTypeBox.setSelected(on);
    }

    public boolean getDocumentViewerEnabled() {
        return documentViewerBox.isSelected();
    }

    public void setDocumentViewerEnabled(boolean on) {
        documentViewerBox.setSelected(on);
    }

    public boolean getUseFlashUploadComponent(){
        return flashUploadComponentBox.isSelected();
    }

    public void setUseFlashUploadComponent(boolean on){
        flashUploadComponentBox.setSelected(on);
    }

    public boolean getShowSearch() {
        return showSearchBox.isSelected();
    }

    public void setShowSearch(boolean on) {
        showSearchBox.setSelected(on);
    }

    public boolean getEmailFileTransferEnabled(){
        return adHocFileTransferBox.isSelected();
    }
    public void setEmailFileTransferEnabled(boolean on){
        adHocFileTransferBox.setSelected(on);
    }

    /**
     * A fixed name taken from the strings table, independent of any panel state.
     */
    public String getName() {
        return strings[5];
    }

    public JComponent asJComponent() {
        return panel;
    }

    public Listener getListener() {
        return listener;
    }

    public String getRedirectionUrl() {
        return redirectionUrlField.getText();
    }

    public void setRedirectionUrl(String redirectionUrl) {
        redirectionUrlField.setText(redirectionUrl);
    }

    /**
     * Texts are set before listeners are attached, and the listeners come last, so none of the
     * setup steps triggers a handler.
     */
    private void init() {
        initComponents();
        initPanel();
        initI18n();
        initListeners();
    }

    private void initComponents() {
        // Starts disabled to match the unchecked auto-logout box; setAutologoutTimeout and the box
        // listener change it later.
        gracePeriodSpinner.setEnabled(false);
        languageBox.setEditable(false);
        // The box holds TaggedProperties objects, which this renderer draws.
        languageBox.setRenderer(new LanguageCellRenderer());
        initTable();
    }

    private void initListeners() {
        // Keeps both spinners enabled exactly while the box is checked.
        autoLogoutBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                autoLogoutBoxItemStateChanged(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        formsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                HttpConfigurationPanel.this.formsButtonActionPerformed();
            }
        });
        changeLogoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                HttpConfigurationPanel.this.changeLogoButtonActionPerformed();
            }
        });
        // A selection change fires DESELECTED for the old item and SELECTED for the new one; only
        // the SELECTED event, passed as true, reloads the table.
        languageBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                HttpConfigurationPanel.this.languageBoxItemStateChanged(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                HttpConfigurationPanel.this.addButtonActionPerformed();
            }
        });
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                HttpConfigurationPanel.this.resetButtonActionPerformed();
            }
        });
        // Binds the shared clipboard menu controller from Registry to the URL field.
        Registry.getClipboardMenuController().bind(redirectionUrlField);
    }

    private void initPanel() {
        // A 12-pixel vertical gap separates the scrollable data area from the button bar below it.
        panel.setLayout(new BorderLayout(0, 12));
        panel.add(new JScrollPane(createDataPanel()), strings[7]);
        panel.add(createButtonBar(), strings[6]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private JComponent createDataPanel() {
        // The MigLayout grid places components in the order they are added, and the constraint
        // string on each add controls spans and row breaks, so reordering these calls changes the
        // form layout.
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[17], strings[18]));

        panel.add(logoLabel                                             , strings[11]);
        // The logo label sits in a scroll pane, so a large image scrolls inside its cell instead
        // of enlarging the form.
        panel.add(new JScrollPane(logoDataLabel)                        , strings[10]);
        panel.add(changeLogoButton                                      , strings[13]);
        panel.add(redirectionUrlLabel                                       );
        panel.add(redirectionUrlField                                   , strings[9] );
        panel.add(connectionTimeoutLabel                                    );
        panel.add(connectionTimeoutSpinner                              , strings[14]);
        panel.add(connectionTimeoutUnitsLabel                           , strings[13]);
        panel.add(languageLabel                                             );
        panel.add(languageBox                                           , strings[16]);
        panel.add(addButton                                             , strings[15]);
        panel.add(resetButton                                           , strings[13]);
        panel.add(new JScrollPane(table)                                , strings[8] );
        panel.add(autoLogoutBox                                         , strings[12]);
        panel.add(autoLogoutSpinner                                     , strings[15]);
        panel.add(gracePeriodLabel                                      , strings[15]);
        panel.add(gracePeriodSpinner                                    , strings[15]);
        panel.add(secondsLabel                                          , strings[13]);
        panel.add(documentViewerBox                                     , strings[9] );
        panel.add(flashUploadComponentBox                               , strings[9]);
        panel.add(adHocFileTransferBox, strings[9] );
        panel.add(showShortcutsBox                                      , strings[9] );
        panel.add(showLoginBox                                          , strings[9] );
        panel.add(showSearchBox                                         , strings[9] );
        panel.add(showTransportTypeBox                                  , strings[9] );
        panel.add(showAccountLinkBox                                    , strings[9] );

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private JComponent createButtonBar() {
        // Holds only the forms button, placed using its own constraint string.
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[2], ""));
        panel.add(formsButton, strings[0]);
        return panel;
    }

    /**
     * The forms callback is the only one that does not receive this view.
     */
    private void formsButtonActionPerformed() {
        listener.onShowForms();
    }

    private void addButtonActionPerformed() {
        listener.onAddLanguage(this);
    }

    private void resetButtonActionPerformed() {
        listener.onResetLanguages(this);
    }

    private void autoLogoutBoxItemStateChanged(boolean autologoutActive) {
        autoLogoutSpinner.setEnabled(autologoutActive);
        gracePeriodSpinner.setEnabled(autologoutActive);
    }

    /**
     * The flag is true only for a SELECTED event or for the direct call from setLanguages. A null
     * selection, as in an empty box, leaves the table unchanged.
     */
    private void languageBoxItemStateChanged(boolean stateChanged) {
        if (!stateChanged) {
            return;
        }
        TaggedProperties language = (TaggedProperties)languageBox.getSelectedItem();
        if (language != null) {
            tableModel.set(language);
        }
    }

    /**
     * Loading the image is left to the listener, which can answer through setLogo or
     * showLoadLogoError.
     */
    private void changeLogoButtonActionPerformed() {
        listener.onChangeLogo(this);
    }

    /**
     * Assumes the model has at least two columns, because columns 0 and 1 are fetched directly.
     */
    private void initTable() {
        table.putClientProperty(strings[3], true);
        // Only one row can be selected at a time, and column reordering is turned off below, so
        // column indexes 0 and 1 stay fixed.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0,0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(0).setMinWidth(5);
        // The preferred widths 5 and 15 act mainly as proportions when the table stretches to fill
        // its width, which gives column 1 about three times the space of column 0.
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
    }

    /**
     * Labels use getString and mnemonics use getChar from the same bundle, each with a key from
     * the strings table.
     */
    private void initI18n() {
        connectionTimeoutLabel.setText(resources.getString(strings[28]));
        connectionTimeoutUnitsLabel.setText(resources.getString(strings[27]));
        logoLabel.setText(resources.getString(strings[38]));
        changeLogoButton.setText(resources.getString(strings[41]));
        changeLogoButton.setMnemonic(resources.getChar(strings[29]));
        redirectionUrlLabel.setText(resources.getString(strings[21]));
        languageLabel.setText(resources.getString(strings[36]));
        addButton.setText(resources.getString(strings[34]));
        addButton.setMnemonic(resources.getChar(strings[39]));
        resetButton.setText(resources.getString(strings[33]));
        resetButton.setMnemonic(resources.getChar(strings[40]));
        // Runs after both button texts are set, so the shared width fits the longer of the two
        // labels.
        UITools.makeSameWidth(addButton, resetButton);
        showShortcutsBox.setText(resources.getString(strings[37]));
        showLoginBox.setText(resources.getString(strings[24]));
        showAccountLinkBox.setText(resources.getString(strings[32]));
        showTransportTypeBox.setText(resources.getString(strings[35]));
        showSearchBox.setText(resources.getString(strings[30]));
        autoLogoutBox.setText(resources.getString(strings[42]));
        gracePeriodLabel.setText(resources.getString(strings[26]));
        secondsLabel.setText(resources.getString(strings[43]));
        documentViewerBox.setText(resources.getString(strings[20]));

        flashUploadComponentBox.setText(resources.getString(strings[23]));
        adHocFileTransferBox.setText(resources.getString(strings[22]));
        formsButton.setText(resources.getString(strings[25]));
        formsButton.setMnemonic(resources.getChar(strings[31]));
    }

    /**
     * A public static switch read by the constructor and by getLanguages; it is shared by every
     * panel instance.
     */
    public static boolean enabled;
    /**
     * Every entry is computed once, when the class is initialized, by passing a literal through
     * toChars and then decrypt. The code refers to entries only by index, so inserting or
     * reordering entries would change which key, layout constraint or name each use receives.
     */
    private static final String[] strings = new String[]{
            decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars(""))
    };

    // Single-character strings get an extra XOR before decoding.
    private static char[] toChars(String s) {
        // toCharArray returns a fresh array, so the in-place changes here and in decrypt never
        // touch the literal. Strings longer or shorter than one character pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key.
    private static String decrypt(char[] chars) {
        // Each character's position modulo 5 picks its key, and the cycle restarts every five
        // characters; for example, position 7 gives 7 % 5 = 2, so key 77. The array is modified in
        // place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
