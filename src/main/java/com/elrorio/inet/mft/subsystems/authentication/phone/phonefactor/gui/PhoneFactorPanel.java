/*
 * Swing panel where the user edits phone factor authentication settings, and that plugs into the
 * phone authentication subview framework. It lays out a user name field with a button beside it,
 * two password fields and an international calls checkbox. All labels and messages are read from a
 * Resources bundle through keys held in the static strings table. Every decision goes to the
 * PhoneFactorActions controller: init asks it to fill the fields, submit asks it to validate and
 * save, and the button asks it to browse for a directory. The controller works back on the panel
 * through the PhoneFactorView getters, setters and error methods.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneServiceSubview;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.browser.CompoundBrowserFactory;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.tools.longtask.ProgressBarDialog;
import com.elrorio.util.gui.windows.FileSelectionDialog;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;

import net.miginfocom.swing.MigLayout;

/**
 * This class allows you to configure phone factor authentication process.
 * 
 * @see PhoneFactorActions
 * @see Registry
 * @see MessageDialog
 * @see FileSelectionDialog
 * @see PhoneFactorController
 */
public class PhoneFactorPanel extends JPanel implements PhoneFactorView, PhoneServiceSubview {
    /**
     * The icon's resource path and description are produced at class load by the same character
     * transform used for the strings table.
     */
    private static final Icon logoIcon = new ImageIcon(
            PhoneFactorPanel.class.getClassLoader().getResource(xorToString(xorToChars(""))),
            "");
    /**
     * Receives every user action. The panel holds no logic of its own beyond layout, wiring and
     * display.
     */
    private final PhoneFactorActions controller;
    private final Resources resources;
    private final JLabel userNameLabel;
    private final JTextField userNameField;
    private final JButton submitButton;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JCheckBox internationalCallsBox;
    private final JTextPane helpPane;
	/**
	 * Progress dialog owned by this panel and handed out by getProgressView. The controller runs
	 * the service update command inside it.
	 */
	private final LongTaskView progressView;

    /**
     * Resource keys, layout constraints and other text used by the panel, each produced once at
     * class load by xorToString(xorToChars(...)). The rest of the class refers to them only by
     * index, so reordering entries changes which text every caller gets.
     */
    private static final String[] strings = {
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
            xorToString(xorToChars("")),
    		  xorToString(xorToChars("")),
              xorToString(xorToChars("")),

             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars("")),
             xorToString(xorToChars(""))
    };

    /**
     * Creates new instance.
     */
    public PhoneFactorPanel(PhoneFactorActions controller) {
        super();
        Assert.notNull(controller);
        this.controller = controller;
        // The bundle must exist before the progress dialog is built, because ProgressBarDialog
        // takes it as an argument. It must also exist before initComponents, which reads every
        // label from it.
        this.resources = new Resources(strings[5]);
        this.userNameLabel = new JLabel();
        this.userNameField = new JTextField();
        this.submitButton = new JButton();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.confirmLabel = new JLabel();
        this.confirmField = new JPasswordField();
        this.internationalCallsBox = new JCheckBox();
        this.helpPane = new JTextPane();
        this.progressView = new ProgressBarDialog(this, resources, strings[6]);
        this.setName(strings[7]);
        // Runs last because it lays out, labels and wires the components assigned above.
        initComponents();
    }

    @Override
    public String getUserName() {
        return userNameField.getText();
    }

    @Override
    public void setUserName(String serviceName) {
        userNameField.setText(serviceName);
    }

    @Override
    public String getPassword() {
        // JPasswordField.getPassword returns a new char array. It is turned into a String so the
        // controller can check its length and compare it with equals.
        return new String(passwordField.getPassword());
    }

    @Override
    public void setPassword(String password) {
        passwordField.setText(password);
    }

    @Override
    public String getConfirmPassword() {
        return new String(confirmField.getPassword());
    }

    @Override
    public void setConfirmPassword(String confirmPassword) {
        confirmField.setText(confirmPassword);
    }

    @Override
    public boolean isInternationalCallsAllowed() {
        return internationalCallsBox.isSelected();
    }

    @Override
    public void setInternationalCallsAllowed(boolean internationalCallsAllowed) {
        internationalCallsBox.setSelected(internationalCallsAllowed);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName() {
        return resources.getString(strings[4]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showUserNameError() {
        // Each error method shows a message under the shared title key at index 3, then moves
        // focus to the field the controller rejected.
        MessageDialog.showError(this, resources.getString(strings[3]),
            resources.getString(strings[19]));
        userNameField.requestFocus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showPasswordError() {
        MessageDialog.showError(this, resources.getString(strings[3]),
        resources.getString(strings[18]));
        passwordField.requestFocus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showConfirmError() {
        MessageDialog.showError(this, resources.getString(strings[3]),
        resources.getString(strings[2]));
        confirmField.requestFocus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String browseDirectory() throws CancellationException {
        // A CancellationException from the dialog is not caught here. It passes to the controller,
        // which ignores it. Otherwise the chosen directory comes back as an absolute path.
        File licenseFrom = FileSelectionDialog.getDirectory(
            this,
            resources.getString(strings[9]),
            resources.getString(strings[8]));
        return licenseFrom.getAbsolutePath();
    }

	@Override
	public LongTaskView getProgressView() {
		return progressView;
	}

	/**
     * {@inheritDoc}
     */
    @Override
    public boolean init(ServiceDescriptor serviceDescriptor) {
        // Returns whatever the controller reports. With PhoneFactorController, false means the
        // descriptor was null or not exactly a PFServiceDescriptor.
        return controller.populateView(this, serviceDescriptor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceDescriptor submit(EventContext ctx, String servicePath, ServiceDescriptor oldServiceDescriptor) throws PhoneAuthenticationSubview.SubviewException {
        try {
            // Every exception from the controller is wrapped in SubviewException, the only checked
            // type this method declares. That includes validation errors the user has already
            // seen.
            return controller.submitDescriptor(this, ctx, servicePath, oldServiceDescriptor);
        }
        catch (Exception e) {
            throw new PhoneAuthenticationSubview.SubviewException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent asComponent() {
        return this;
    }

    private void initComponents() {
        // Called once from the constructor: place the components, then give them texts, then
        // attach listeners.
        layoutComponents();
        setTexts();
        bindListeners();
    }

    private void layoutComponents() {
        // The form sits in a MigLayout panel whose layout, column and row constraints are entries
        // 22, 23 and 25. That panel is wrapped in a scroll pane and added to this BorderLayout
        // panel with the constraint at index 24.
        setLayout(new BorderLayout(0, 0));
        
        JPanel configPane = new JPanel(new MigLayout(strings[22], strings[23], strings[25]));
        configPane.add(userNameLabel);
        configPane.add(userNameField);
        // Components are added in reading order. MigLayout positions them using the constraint
        // strings passed with some of them, such as index 26 for the button and index 21 for both
        // password fields.
        configPane.add(submitButton, strings[26]);
        configPane.add(passwordLabel);
        configPane.add(passwordField, strings[21]);
        configPane.add(confirmLabel);
        configPane.add(confirmField, strings[21]);
        configPane.add(internationalCallsBox, strings[20]);
        
        configPane.setBorder(UITools.createRecommendedBorder());
        
        add(new JScrollPane(configPane), strings[24]);
    }

    private void bindListeners() {
        // The button and the help pane get small listener classes that call back into the
        // package-private methods onSubmit and openLink. The three text fields are registered with
        // the shared clipboard menu controller.
        submitButton.addActionListener(new SubmitActionListener(this));
        helpPane.addHyperlinkListener(new HyperlinkHandler(this));
        Registry.getClipboardMenuController().bind(userNameField);
		Registry.getClipboardMenuController().bind(passwordField);
		Registry.getClipboardMenuController().bind(confirmField);
    }

    void openLink(HyperlinkEvent e) {
        // Entered and exited events are ignored, so only an activated link opens the browser.
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        
        try {
            // The URL goes to the default browser factory. Any failure, checked or unchecked, is
            // shown as an error message formatted with the URL and the exception text instead of
            // escaping to the caller.
            CompoundBrowserFactory.defaultFactory().create()
                .display(e.getURL());
        } catch (Exception ex) {
            MessageDialog.showError(
                this,
                resources.getString(strings[17]),
                resources.getString(strings[16], e.getURL(), ex.toString()));
        }
    }

    private void setTexts() {
        userNameLabel.setText(resources.getString(strings[10]));
        submitButton.setText(resources.getString(strings[14]));
        submitButton.setMnemonic(resources.getChar(strings[15]));
        passwordLabel.setText(resources.getString(strings[11]));
        confirmLabel.setText(resources.getString(strings[12]));
        internationalCallsBox.setText(resources.getString(strings[13]));
    }

    private void loadHelpPage() {
        try {
            // Loads the help document from a resource relative to the class. JEditorPane.setPage
            // throws IOException for a null URL, so a missing resource also leads to the fallback
            // text from the bundle.
            helpPane.setPage(getClass().getResource(strings[0]));
        } catch (IOException e) {
        	helpPane.setText(resources.getString(strings[1]));
        }
    }

    final void onSubmit() {
        // The button beside the user name field saves nothing. It asks the controller to pick a
        // license directory, and the chosen path fills the user name field.
        controller.browseLicenseDirectory(this);
    }

    private static char[] xorToChars(String string) {
        // String.toCharArray gives a new array. Only a one-character input gets an extra XOR with
        // 75 here. Since xorToString then XORs index 0 with 76, the net key for that character is
        // 75 ^ 76 = 7.
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 75;
        }

        return chars;
    }

    private static String xorToString(char[] chars) {
        // Each char is XORed in place with a key chosen by its position modulo 5, cycling 76, 126,
        // 38, 121, 75. For example, index 7 gives 7 % 5 = 2, so key 38.
        for (int i = 0, count = chars.length; i < count; i++) {
            chars[i] ^= xorbyte(i);
        }

        // Interning makes every produced constant share the JVM's canonical String instance for
        // its text.
        return new String(chars).intern();
    }

    private static int xorbyte(int i) {
        // Remainder 4 falls to the default branch, so key 75 applies to indices 4, 9, 14 and so
        // on.
        switch (i % 5) {
        default: return 75;
        case 1: return 126;
        case 2: return 38;
        case 3: return 121;
        case 0: return 76;
        }
    }

}
