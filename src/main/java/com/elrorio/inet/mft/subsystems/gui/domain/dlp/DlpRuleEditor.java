/*
 * Runs the edit flow for one existing DLP rule. beginEdit fills DlpRuleDialog from the rule and
 * shows it, and onOk validates the expression and hands a rule built from the form to
 * StoreDlpRuleTask. onCompleted then copies the form back into the original rule before telling
 * the listener. beginEdit must come before the other callbacks, since they use the listener,
 * domain and rule it stores.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreDlpRuleListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreDlpRuleTask;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.regex.Pattern;

public class DlpRuleEditor implements DlpDialogListener, DismissCallback, StoreDlpRuleListener {

    //presentation
    private final DlpRuleDialog form;
    private final ErrorNotifier errorDialog;
    private final StoreDlpRuleTask ruleOperation;


    //configuration
    private RuleEditorListener listener;
    private String domainName;

    private DlpRule rule;

    public static DlpRuleEditor create(Component component) {
        return new DlpRuleEditor(new DlpRuleDialog(component), new ErrorNotifier(component), StoreDlpRuleTask.create(component));
    }

    public DlpRuleEditor(DlpRuleDialog form, ErrorNotifier errorDialog, StoreDlpRuleTask ruleOperation) {
        Assert.notNull(form);
        this.form = form;

        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;

        Assert.notNull(ruleOperation);
        this.ruleOperation = ruleOperation;
    }

    public void beginEdit(RuleEditorListener listener, String domainName, DlpRule rule) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(rule);
        this.rule = rule;
        populateForm();
        form.show(this);
    }

    //form callbacks
    public void onOk(DlpRuleDialog ruleDialog) {
        try {
            // form.close is skipped when validation throws, and only the error notifier runs.
            validateForm();
            form.close();
            // A new rule object is stored, and the rule being edited stays unchanged until the
            // store completes.
            DlpRule newRule = buildRule();
            ruleOperation.launch(this, domainName, newRule);
        } catch (ValidationException e) {
            errorDialog.reportAndDismiss(this);
        }
    }

    public void onCancel(DlpRuleDialog ruleDialog) {
        form.close();
    }

    //validation  error callbacks
    public void dismiss() {
    }

    //save callbacks
    public void onCompleted(StoreDlpRuleTask task) {
        // Reads the form after it was closed, relying on it keeping the entered values, and the
        // rule is cleared afterwards, so the next edit needs a new beginEdit.
        applyToRule();
        listener.onRuleSaved(this, rule);
        rule = null;
    }

    public void onCancelled(StoreDlpRuleTask task) {
    }

    //internal operations
    private void populateForm() {
        form.setName(rule.getName());
        // The form's pattern field carries the rule description, and its contents field carries
        // the expression.
        form.setPattern(rule.getDescription());
        form.setScope(rule.getScope());
        form.setContents(rule.getExpression());
    }

    private void validateForm() throws ValidationException {
        checkExpression();
    }

    private void checkExpression() throws ValidationException {
        String expression = form.getContents();
        // An empty expression fails, and so does any exception from Pattern.compile, such as for
        // the unclosed class "[a-".
        if (expression.length() == 0) {
            throw new ValidationException();
        }
        try {
            Pattern.compile(expression);
        } catch (Exception e) {
            throw new ValidationException();
        }
    }

    private DlpRule buildRule() {
        return new DlpRule(form.getName(),
                form.getPattern(),
                form.getScope(),
                form.getContents());
    }

    private void applyToRule() {
        // The name is not copied back, so the edited rule keeps its original name.
        rule.setDescription(form.getPattern());
        rule.setScope(form.getScope());
        rule.setExpression(form.getContents());
    }

}
