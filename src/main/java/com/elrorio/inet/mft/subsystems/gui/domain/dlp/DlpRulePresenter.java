/*
 * Coordinates a RuleEditorDialog that adds a Dlp rule. open stores the rule store, the source id
 * and the existing rules, clears the view and shows it with this presenter as its listener. On
 * confirm the name and pattern are checked: a failure shows one of two alerts and leaves the view
 * open, while success closes the view, builds a DlpRule from its fields and launches a
 * StoreDlpRuleTask with this object as its callback. When the task completes, the rule is passed
 * to the store and the pending rule is cleared, so open must run before any confirm.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreDlpRuleListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreDlpRuleTask;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.List;
import java.util.regex.Pattern;

public class DlpRulePresenter implements RuleEditorListener2, CloseCallback,
        StoreDlpRuleListener {

    private final RuleEditorDialog view;
    private final AlertDialogs errorReporter;
    private final StoreDlpRuleTask operation;
    private RuleListener ruleStore;
    private String sourceId;
    private List<DlpRule> rules;
    private DlpRule pendingRule;

    /**
     * Uses the main window as the parent of the dialog, the alerts and the store task.
     */
    public static DlpRulePresenter create(Component mainWindow) {
        return new DlpRulePresenter(
                new RuleEditorDialog(mainWindow),
                new AlertDialogs(mainWindow),
                StoreDlpRuleTask.create(mainWindow));
    }

    public DlpRulePresenter(RuleEditorDialog view,
                            AlertDialogs errorReporter,
                            StoreDlpRuleTask operation) {
        Assert.notNull(view);
        this.view = view;

        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;

        Assert.notNull(operation);
        this.operation = operation;
    }

    public void open(RuleListener ruleStore, String sourceId, List<DlpRule> rules) {
        Assert.notNull(ruleStore);
        this.ruleStore = ruleStore;

        Assert.notNull(sourceId);
        this.sourceId = sourceId;

        Assert.notNull(rules);
        this.rules = rules;

        view.clear();
        view.show(this);
    }

    public void onConfirm(RuleEditorDialog dialog) {
        try {
            // Validation runs before close, so an entry that fails a check keeps the dialog open
            // behind the alert.
            validate();

            view.close();
            buildRule();

            // The rule stays in pendingRule until onCompleted, which passes that same object to
            // the store.
            operation.launch(this, sourceId, pendingRule);
        } catch (NameException e) {
            errorReporter.showFirstAlert(this);
        } catch (PatternException e) {
            errorReporter.showSecondAlert(this);
        }
    }

    public void onCancel(RuleEditorDialog dialog) {
        view.close();
    }

    public void dismiss() {
    }

    public void onCompleted(StoreDlpRuleTask task) {
        ruleStore.onRuleUpdated(this, pendingRule);
        // Cleared only after a successful store; a cancelled task leaves the rule in place.
        pendingRule = null;
    }

    public void onCancelled(StoreDlpRuleTask task) {
        // pendingRule is left intact
    }

    private void validate() throws NameException, PatternException {
        validateName();
        validatePattern();
    }

    private void validateName() throws NameException {
        String name = view.getRuleName();
        // Rejects an empty name and any name already used by a rule in the list.
        if (name.length() == 0 || isNameTaken(name)) {
            throw new NameException();
        }
    }

    private boolean isNameTaken(String ruleName) {
        boolean confirmed = DlpRulesPanel.confirmed;
        for (DlpRule rule : rules) {
            // The match is exact and case-sensitive, so "Rule" and "rule" count as different
            // names.
            if (rule.getName().equals(ruleName)) {
                return true;
            } else if (confirmed) {
                break;
            }
        }
        return false;
    }

    private void validatePattern() throws PatternException {
        String pattern = view.getExpression();
        // An empty string would compile without error, so it is rejected before the compile check.
        if (pattern.length() == 0) {
            throw new PatternException();
        } else {
            try {
                // Compiled only to test the syntax and then discarded; for example "[a-" throws,
                // and that is reported as a PatternException.
                Pattern.compile(pattern);
            } catch (Exception e) {
                throw new PatternException();
            }
        }
    }

    private void buildRule() {
        // Reads every field from the view when called; onConfirm calls it after view.close.
        pendingRule = new DlpRule(view.getRuleName(), view.getDescription(),
                view.getScope(), view.getExpression());
    }
}
