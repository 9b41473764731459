/*
 * Runs the management-access settings step. It loads the current configuration from the registry,
 * keeps a working list of its IP rules, and redraws the rules panel after every change. Adding
 * uses one dialog, editing uses IPAccessRuleDialog, and deleting uses a confirm box. Add and edit
 * check the working list for empty or duplicate addresses before changing it. attach must be
 * called first, because it sets the settings listener and loads the rules that every other method
 * uses. save rebuilds a configuration from the list and the panel's values and launches the save
 * task only when the result differs from the loaded one.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStepListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ManagementAccessConfigTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ManagementAccessConfigListener;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.awt.Component;
import java.util.List;

public class ManageAccessController implements
        SettingsStep, AccessRuleActions, ManagerAccessDialogListener, RuleDialogListener, RuleConfirmListener, ManagementAccessConfigListener {
    private final IpAccessRulesPanel view;
    private final ManagerAccessDialog addDialog;
    private final IPAccessRuleDialog ruleDialog;
    private final AccessMessageDialogs messages;
    private final ManagementAccessConfigTask saveOperation;
    private SettingsStepListener settingsPanel;
    private ManagementAccessServiceConfiguration configuration;
    /**
     * Working list built in attach. Adds, edits, moves and removals change it in place, and the
     * view is then refreshed from it.
     */
    private List<IPAccessRule> rules;
    /**
     * Position of the rule being edited. Set by editRule, then used by onConfirm to replace that
     * slot and by validateEditedAddress to exempt it from the duplicate check.
     */
    private int editIndex;

    /**
     * Wires every collaborator to one owner component; the save task gets its own progress and
     * error dialogs.
     */
    public static ManageAccessController create(Component owner, IpAccessRulesPanel panel) {
        return new ManageAccessController(
                panel,
                new ManagerAccessDialog(owner),
                new IPAccessRuleDialog(owner),
                new AccessMessageDialogs(owner),
                new ManagementAccessConfigTask(
                        new IndeterminateProgressDialog(owner, true),
                        new ManagerErrorDialog(owner)
                )
        );
    }

    public ManageAccessController(IpAccessRulesPanel view, ManagerAccessDialog addDialog, IPAccessRuleDialog ruleDialog, AccessMessageDialogs messages, ManagementAccessConfigTask saveOperation) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(addDialog);
        this.addDialog = addDialog;
        Assert.notNull(ruleDialog);
        this.ruleDialog = ruleDialog;
        Assert.notNull(messages);
        this.messages = messages;
        Assert.notNull(saveOperation);
        this.saveOperation = saveOperation;
    }

    /**
     * The listener is stored and the rules loaded before stepAttached is reported, so the settings
     * panel sees a ready step.
     */
    public void attach(SettingsStepListener listener) {
        Assert.notNull(listener);
        this.settingsPanel = listener;
        loadConfiguration();
        populateView();
        settingsPanel.stepAttached(this);
    }

    public void open() {
        settingsPanel.stepAccepted(this);
    }

    /**
     * When nothing changed, no task runs and stepOpened is reported at once, the same callback a
     * completed save gives.
     */
    public void save() {
        ManagementAccessServiceConfiguration configuration = buildConfiguration();
        if (!this.configuration.equals(configuration)) {
            saveOperation.launch(this, configuration);
            return;
        }
        settingsPanel.stepOpened(this);
    }

    public void close() {
        settingsPanel.stepClosed(this);
    }

    public void add() {
        // Clears earlier input so a reopened add dialog starts empty.
        addDialog.reset();
        addDialog.show(this);
    }

    /**
     * The index must be this rule's position in rules, because onConfirm overwrites that slot.
     */
    public void editRule(IPAccessRule rule, int index) {
        editIndex = index;
        ruleDialog.setAddressField(rule.getAddressMask());
        ruleDialog.setReasonField(rule.getReason());
        ruleDialog.setAllowed(rule.isAllowed());
        ruleDialog.show(this);
    }

    public void deleteRule(IPAccessRule rule) {
        messages.confirmDelete(this, rule);
    }

    /**
     * Swaps the rule with the one before it, so index must be at least 1. For example, index 2
     * swaps slots 1 and 2.
     */
    public void moveRuleUp(int index) {
        IPAccessRule r1 = rules.get(index);
        IPAccessRule r2 = rules.get(index - 1);
        rules.set(index, r2);
        rules.set(index - 1, r1);
        view.setRules(rules);
    }

    /**
     * Swaps the rule with the one after it, so index must be below rules.size() - 1.
     */
    public void moveRuleDown(int index) {
        IPAccessRule r1 = rules.get(index);
        IPAccessRule r2 = rules.get(index + 1);
        rules.set(index, r2);
        rules.set(index + 1, r1);
        view.setRules(rules);
    }

    public void onAccept(ManagerAccessDialog source) {
        try {
            // Validation runs before close, so an empty or duplicate address leaves the add dialog
            // open behind the error box.
            validateNewAddress();
            addDialog.close();
            // getName supplies the address that validateNewAddress just checked.
            IPAccessRule newOne = new IPAccessRule(addDialog.getName(), addDialog.getValue(), addDialog.isGranted());
            rules.add(newOne);
            view.setRules(rules);
        } catch (AccessDeniedException ex) {
            // AccessDeniedException means the address was empty; AccessValidationException means a
            // rule already has it.
            messages.showEmptyAddressError(this);
        } catch (AccessValidationException ex) {
            messages.showDuplicateError(this, addDialog.getName());
        }
    }

    public void onCancel(ManagerAccessDialog source) {
        addDialog.close();
    }

    public void onConfirm(IPAccessRuleDialog source) {
        try {
            // Same flow as onAccept, but the result replaces the rule at editIndex instead of
            // being appended.
            validateEditedAddress();
            ruleDialog.close();
            IPAccessRule changed = new IPAccessRule(ruleDialog.getAddressField(), ruleDialog.getReasonField(), ruleDialog.isAllowed());
            rules.set(editIndex, changed);
            view.setRules(rules);
        } catch (AccessDeniedException ex) {
            messages.showEmptyAddressError(this);
        } catch (AccessValidationException ex) {
            messages.showDuplicateError(this, ruleDialog.getAddressField());
        }
    }

    public void onCancel(IPAccessRuleDialog source) {
        ruleDialog.close();
    }

    public void onRemoveConfirmed(IPAccessRule rule) {
        // List.remove(Object) takes out the first element that equals the given rule.
        rules.remove(rule);
        view.setRules(rules);
    }

    /**
     * Nothing to undo: the list is untouched until a removal is confirmed.
     */
    public void onRemoveCancelled() {
    }

    /**
     * Nothing to restore: the dialog behind the error box is still open for correction.
     */
    public void onErrorDismissed() {
    }

    /**
     * A finished save reports stepOpened, as save does when nothing changed.
     */
    public void onCompleted(ManagementAccessConfigTask operation) {
        settingsPanel.stepOpened(this);
    }

    public void onCancelled(ManagementAccessConfigTask operation) {
        settingsPanel.stepSaved(this);
    }

    /**
     * The working list is built from the configuration that is stored under the registry key.
     */
    private void loadConfiguration() {
        configuration = (ManagementAccessServiceConfiguration) Registry.get(registryKey);
        rules = CollectionTools.list(configuration.getRules());
    }

    private void populateView() {
        // Registers this controller for the panel's rule actions before filling the panel with
        // rules and timeout values.
        view.setRuleActions(this);
        view.setRules(rules);
        view.setTimeout(configuration.getAuthenticationTimeout());
        view.setRetryCount(configuration.getMaxAuthenticationAttempts());
        view.setLockout(configuration.getMaxAuthenticationTimeout());
    }

    private ManagementAccessServiceConfiguration buildConfiguration() {
        // Rules in their current order, plus the timeout, retry and lockout values read back from
        // the panel; the last argument is null.
        return new ManagementAccessServiceConfiguration(rules.toArray(new IPAccessRule[rules.size()]),
                view.getTimeout(),
                view.getRetryCount(),
                view.getLockout(),
                null);
    }

    private void validateNewAddress() throws AccessDeniedException, AccessValidationException {
        final String address = addDialog.getName();
        if (address.length() == 0) throw new AccessDeniedException();
        for (int i = 0, s = rules.size(); i < s; i++) {
            IPAccessRule existingRule = rules.get(i);
            if (existingRule.getAddressMask().equals(address)) throw new AccessValidationException();
        }
    }

    private void validateEditedAddress() throws AccessDeniedException, AccessValidationException {
        final String address = ruleDialog.getAddressField();
        if (address.length() == 0) throw new AccessDeniedException();
        for (int i = 0, s = rules.size(); i < s; i++) {
            IPAccessRule ipAccessRule = rules.get(i);
            // Skipping editIndex lets a rule keep its own address. Editing slot 2 with slot 2's
            // address passes, while slot 0's address is rejected.
            if (ipAccessRule.getAddressMask().equals(address) && i != editIndex)
                throw new AccessValidationException();
        }
    }

    /**
     * Registry key for the stored management-access configuration.
     */
    private static final String registryKey = xorDecode(toXorChars(""));

    /**
     * Same decoding helpers as the dialogs, with this class's own constants.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] ^= 0x64;
        return cs;
    }

    // Reverses the XOR encoding of the string constant with a repeating five-char key.
    private static String xorDecode(final char[] cs) {
        char[] key = {0x67, 0x31, 0x0c, 0x5e, 0x64};
        for (int i = 0, l = cs.length; i < l; i++) {
            cs[i] ^= key[i % key.length];
        }
        return new String(cs).intern();
    }
}
