/*
 * Connects the rules table, the editor dialog and the message box, and holds the working list of
 * substitution rules. load copies the rules out of an IPSubstitutor into a LinkedList, gives that
 * same list to the view, and registers itself as the view's TableListener. getSubstitutor turns
 * the list back into an IPRuleSubstitutor, or a NullSubstitutor when the list is empty. The dirty
 * flag records whether the open dialog is editing an existing row (set by onInsert) or adding one
 * (cleared by onCreate), and onOk runs saveEdit when it is set. Validation runs before the dialog
 * closes, so input that fails validation leaves the dialog open behind the message.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.IPRuleSubstitutor;
import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.util.Assert;

import java.util.LinkedList;
import java.util.List;

public class SubstitutionRuleController implements TableListener, DialogListener, MessageListener {

    private final FailoverRulesPanel view;
    private final RuleEditorDialog dialog;
    private final RuleMessageBox messages;
    private List<IPRuleSubstitutor.SubstitutionRule> rules;
    /**
     * True while the dialog edits an existing rule, false while it adds one; it is reset each time
     * the dialog is opened.
     */
    private boolean dirty;

    public SubstitutionRuleController(FailoverRulesPanel view, RuleEditorDialog dialog, RuleMessageBox messages) {
        Assert.notNull(view);
        this.view = view;

        Assert.notNull(dialog);
        this.dialog = dialog;

        Assert.notNull(messages);
        this.messages = messages;
    }

    /**
     * Must run before any other method: rules stays null until loadRules sets it, and the view
     * needs its listener before any button is pressed.
     */
    public void load(IPSubstitutor substitutor) {
        loadRules(substitutor);
        view.setRules(rules);
        view.setListener(this);
    }

    public IPSubstitutor getSubstitutor() {
        // Builds the IPRuleSubstitutor from the live working list rather than from a copy.
        return rules.isEmpty()
            ? new IPSubstitutor.NullSubstitutor()
            : new IPRuleSubstitutor(rules);
    }

    /** {@inheritDoc} */
    public void onCreate(FailoverRulesPanel tab) {
        dirty = false;
        // The IP field is cleared before the modal dialog opens, because setListener blocks until
        // the dialog closes.
        dialog.clearIp();
        dialog.setListener(this);
    }

    /** {@inheritDoc} */
    public void onInsert(FailoverRulesPanel tab, int row) {
        // The row index matches the list index because the view shows this same list; rules that
        // are not ExactSubstitutionRule leave the dialog unopened.
        IPRuleSubstitutor.SubstitutionRule rule = rules.get(row);
        if (rule instanceof IPRuleSubstitutor.ExactSubstitutionRule) {
            fillDialog((IPRuleSubstitutor.ExactSubstitutionRule) rule);
            dirty = true;
            dialog.setListener(this);
        }
    }

    /** {@inheritDoc} */
    public void onUpdate(FailoverRulesPanel tab, int row) {
        IPRuleSubstitutor.SubstitutionRule rule = rules.get(row);
        // The rule is fetched only to build the question text; the actual removal in
        // onDeleteConfirmed reads the selected row again.
        messages.confirmDelete(this, rule);
    }

    /** {@inheritDoc} */
    public void onOk(RuleEditorDialog dialog) {
        if (dirty)
        {
            saveEdit();
            if (FailoverRulesPanel.counter == 0)
                return;
        }
        saveNew();
    }

    /** {@inheritDoc} */
    public void onCancel(RuleEditorDialog dialog) {
        // The dialog passed in is the one that raised the event, which here is the same instance
        // as the field.
        dialog.close();
    }

    /** {@inheritDoc} */
    public void onInfoDismissed(RuleMessageBox messages) {
    }

    /** {@inheritDoc} */
    public void onErrorDismissed(RuleMessageBox messages) {
    }

    /** {@inheritDoc} */
    public void onDeleteConfirmed(RuleMessageBox messages) {
        // The row is read again here; for example, removing row 2 of 4 leaves three rules, and
        // setRules refreshes the table.
        int row = view.getSelectedRow();
        rules.remove(row);
        view.setRules(rules);
    }

    /** {@inheritDoc} */
    public void onDeleteDeclined(RuleMessageBox messages) {
    }

    private void loadRules(IPSubstitutor substitutor) {
        // Copying into a new LinkedList keeps edits away from the substitutor's own rules until
        // getSubstitutor builds a new one.
        rules = substitutor instanceof IPRuleSubstitutor
            ? new LinkedList<IPRuleSubstitutor.SubstitutionRule>(((IPRuleSubstitutor) substitutor).getRules())
            : new LinkedList<IPRuleSubstitutor.SubstitutionRule>();
    }

    private void fillDialog(IPRuleSubstitutor.ExactSubstitutionRule rule) {
        dialog.clearIp();
        dialog.setIp(rule.getIp());
        dialog.setSubstitution(rule.getSubstitution());
    }

    private void saveEdit() {
        try {
            // Validating before close keeps the dialog open when the input is rejected.
            validate();
            dialog.close();

            // The table selection has not changed while the modal dialog was open, so this is the
            // row that onInsert edited.
            int row = view.getSelectedRow();
            IPRuleSubstitutor.ExactSubstitutionRule rule = buildRule();
            // Replaces the rule at its index, so the table order stays the same.
            rules.set(row, rule);
            view.setRules(rules);
        } catch ( SaveException ex ) {
            // An empty IP is reported with showInfo and an empty substitution with showError.
            messages.showInfo(this);

        } catch ( RestoreException ex ) {
            messages.showError(this);

        }
    }

    private void saveNew() {
        try {
            validate();
            dialog.close();

            IPRuleSubstitutor.ExactSubstitutionRule rule = buildRule();
            rules.add(rule);
            view.setRules(rules);
        } catch ( SaveException ex ) {
            messages.showInfo(this);

        } catch ( RestoreException ex ) {
            messages.showError(this);

        }
    }

    private void validate() throws SaveException, RestoreException {
        // The IP is checked first, so when both fields are empty only SaveException is thrown; an
        // IP made only of spaces counts as empty after trimming.
        if ( dialog.getIp().length() == 0 )
            throw new SaveException(null);

        if ( dialog.getSubstitution().length() == 0 )
            throw new RestoreException(null);
    }

    private IPRuleSubstitutor.ExactSubstitutionRule buildRule() {
        // Both values are read trimmed, so they match what validate just checked.
        return new IPRuleSubstitutor.ExactSubstitutionRule(dialog.getIp(), dialog.getSubstitution());
    }
}
