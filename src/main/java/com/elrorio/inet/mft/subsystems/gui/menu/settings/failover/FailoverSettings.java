/*
 * Drives the failover settings step by moving a FailoverServiceConfiguration between Registry, the
 * panel and the substitution rule controller. attach must be called first, because it stores the
 * parent listener, loads the configuration, fills the widgets and registers this object as the
 * panel's test listener. open validates the fields and reports either accepted or rejected to the
 * parent. refresh validates and then configures the sync task. save builds a configuration from
 * the current widgets and launches the configuration task without validating. The task outcomes
 * arrive through the listener methods and are passed on to the parent.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStepListener;
import com.elrorio.inet.mft.subsystems.gui.operation.FailoverConfigurationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.FailoverConfigurationTask;
import com.elrorio.inet.mft.subsystems.gui.operation.FailoverSyncListener;
import com.elrorio.inet.mft.subsystems.gui.operation.FailoverSyncTask;
import com.elrorio.util.Assert;

import java.awt.Component;

public class FailoverSettings implements SettingsStep, Refreshable, FailoverCallback, FailoverSyncListener, FailoverConfigurationListener {
    /**
     * Each task gets its own progress dialog and error dialog, all parented to the same component.
     */
    public static FailoverSettings create(Component parent, FailoverPanel failoverPanel, FailoverRulesPanel substitutionsPanel) {
        SubstitutionRuleController connector = new SubstitutionRuleController(substitutionsPanel, new RuleEditorDialog(parent), new RuleMessageBox(parent));
        return new FailoverSettings(failoverPanel, new FailoverDialogs(parent), connector, new FailoverSyncTask(new IndeterminateProgressDialog(parent, true), new ManagerErrorDialog(parent)), new FailoverConfigurationTask(new IndeterminateProgressDialog(parent, true), new ManagerErrorDialog(parent)));
    }
    private final FailoverPanel panel;
    private final FailoverDialogs dialogs;
    private final SubstitutionRuleController connector;
    /**
     * Used only by refresh.
     */
    private final FailoverSyncTask startAction;
    /**
     * Used only by save.
     */
    private final FailoverConfigurationTask stopAction;
    /**
     * Stays null until attach; open, close and the task callbacks depend on it.
     */
    private SettingsStepListener parent;
    private FailoverServiceConfiguration configuration;
    /**
     * The Registry key under which the stored failover configuration is kept.
     */
    private static final String registryKey = xorDecode(toXorChars(""));
    public FailoverSettings(FailoverPanel panel, FailoverDialogs dialogs, SubstitutionRuleController connector, FailoverSyncTask startAction, FailoverConfigurationTask stopAction) {
        Assert.notNull(panel);
        this.panel = panel;
        Assert.notNull(dialogs);
        this.dialogs = dialogs;
        Assert.notNull(connector);
        this.connector = connector;
        Assert.notNull(startAction);
        this.startAction = startAction;
        Assert.notNull(stopAction);
        this.stopAction = stopAction;
    }
    public void attach(SettingsStepListener parent) {
        Assert.notNull(parent);
        this.parent = parent;
        // The configuration must load before the fields and rules are filled; stepAttached comes
        // last, so the parent sees a populated step.
        loadConfiguration();
        populateFields();
        populateSubstitutions();
        this.parent.stepAttached(this);
    }
    public void open() {
        try {
            // Checks stop at the first failure, in this order: host, username, password.
            validateInputs();
            parent.stepAccepted(this);
        } catch (HostException hostError) {
            // The dialog's callback, onComplete, does nothing here; the parent is told the step
            // was rejected only after the message is closed.
            dialogs.notifyCancelled(this);
            parent.stepRejected(this);
        } catch (UsernameException usernameError) {
            dialogs.notifyInvalid(this);
            parent.stepRejected(this);
        } catch (PasswordException passwordError) {
            dialogs.notifyError(this);
            parent.stepRejected(this);
        }
    }
    public void save() {
        // Not validated, so blank fields are saved as they are.
        FailoverServiceConfiguration configuration = buildConfiguration();
        stopAction.launch(this, configuration);
    }
    public void close() {
        parent.stepClosed(this);
    }
    public void refresh() {
        try {
            validateInputs();
            FailoverServiceConfiguration configuration = buildConfiguration();
            // Reached from the panel's fireTest, because populateFields registers this object as
            // the panel listener.
            startAction.configure(this, configuration);
        } catch (HostException hostError) {
            dialogs.notifyCancelled(this);
        } catch (UsernameException usernameError) {
            dialogs.notifyInvalid(this);
        } catch (PasswordException passwordError) {
            dialogs.notifyError(this);
        }
    }
    /**
     * Dialog completion needs no further action.
     */
    public void onComplete() {
    }
    public void onCompleted(FailoverSyncTask action) {
    }
    public void onCancelled(FailoverSyncTask action) {
    }
    /**
     * A successful configuration task is reported as stepOpened.
     */
    public void onSuccess(FailoverConfigurationTask action) {
        parent.stepOpened(this);
    }
    /**
     * A failed configuration task is reported as stepSaved.
     */
    public void onFailure(FailoverConfigurationTask action) {
        parent.stepSaved(this);
    }
    private void loadConfiguration() {
        // The cast fails if the Registry holds another type under this key.
        configuration = (FailoverServiceConfiguration) Registry.get(registryKey);
    }
    private void populateFields() {
        panel.setListener(this);
        panel.setEnabled(configuration.isEnabled());
        panel.setHost(configuration.getManagerConfiguration().getHost());
        panel.setPort(configuration.getManagerConfiguration().getPort());
        panel.setUsername(configuration.getManagerConfiguration().getUsername());
        panel.setPassword(configuration.getManagerConfiguration().getPassword());
        panel.setForceStart(configuration.isForceStart());
    }
    private void populateSubstitutions() {
        connector.load(configuration.getIpSubstitutor());
    }
    private void validateInputs() throws HostException, UsernameException, PasswordException {
        checkHost();
        checkUsername();
        checkPassword();
    }
    private void checkHost() throws HostException {
        String host = panel.getHost();
        // Blank values fail only while the enabled box is ticked; an unticked box with an empty
        // host passes.
        if (panel.isEnabled() && host.length() == 0) {
            throw new HostException(null);
        }
    }
    private void checkUsername() throws UsernameException {
        String username = panel.getUsername();
        if (panel.isEnabled() && username.length() == 0) {
            throw new UsernameException(null);
        }
    }
    private void checkPassword() throws PasswordException {
        String password = panel.getPassword();
        if (panel.isEnabled() && password.length() == 0) {
            throw new PasswordException(null);
        }
    }
    private FailoverServiceConfiguration buildConfiguration() {
        // The timeout is taken in milliseconds, so 30 seconds on the panel is stored as 30000.
        ManagerConfiguration managerConfiguration = new ManagerConfiguration(panel.getHost(), panel.getPort(), panel.getTimeout(), panel.getUsername(), panel.getPassword());
        IPSubstitutor substitutor = connector.getSubstitutor();
        return new FailoverServiceConfiguration(managerConfiguration, substitutor, panel.isEnabled(), panel.isForceStart());
    }
/**
 * For a single-character input, applies an extra mask to that character.
 */
private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4d;
		}
		return chars;
	}

	/**
	 * XORs each character with one of five masks, cycling by index modulo 5.
	 */
	private static String xorDecode(char[] chars){
    	for(int i = 0, n = chars.length; i < n; i++){
			switch (i%5) {
			case 0: chars[i] ^= 0x20;break;
			case 1: chars[i] ^= 0x25;break;
			case 2: chars[i] ^= 0x71;break;
			case 3: chars[i] ^= 0x38;break;
			default: chars[i] ^= 0x4d;break;
			}
		}
    	return new String(chars).intern();
	}
}
