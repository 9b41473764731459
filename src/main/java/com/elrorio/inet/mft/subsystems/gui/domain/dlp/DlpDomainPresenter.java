/*
 * Coordinates the DLP rules tab for one domain. It loads the domain's rules, shows them in
 * DlpRulesPanel, and handles add, edit and remove through DlpRulePresenter, DlpRuleEditor,
 * DlpDialogs and DeleteDlpRuleTask, each of which calls back here. setDomain must run first, since
 * it sets the domain name, registers this object as the panel's controller and starts the load.
 * Each successful change passes the same list object to the panel and to Registry.setDlpRules.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.DeleteDlpRuleTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DlpRuleListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DlpRulesLoadListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DlpRulesLoadTask;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.List;

public class DlpDomainPresenter implements DlpRulesController, RuleListener, RuleEditorListener, DlpRuleCallback, DlpRulesLoadListener,
        DlpRuleListener {

    //presentation
    private final DlpRulesPanel view;
    private final DlpRulePresenter ruleCreator;
    private final DlpRuleEditor ruleEditor;
    private final DlpDialogs dialogs;
    private final DlpRulesLoadTask ruleLoader;
    private final DeleteDlpRuleTask ruleRemover;

    //state
    private String domainName;
    /**
     * Stays null until the load task reports onCompleted, and addRule and the add and remove
     * callbacks use it, so they depend on a finished load.
     */
    private List<DlpRule> rules;

    /**
     * Builds every collaborator against the same parent component.
     */
    public static DlpDomainPresenter create(Component component, DlpRulesPanel view) {
        return new DlpDomainPresenter(view,
                DlpRulePresenter.create(component),
                DlpRuleEditor.create(component),
                new DlpDialogs(component),
                DlpRulesLoadTask.create(component),
                DeleteDlpRuleTask.create(component));
    }

    public DlpDomainPresenter(DlpRulesPanel view,
                              DlpRulePresenter ruleCreator,
                              DlpRuleEditor ruleEditor,
                              DlpDialogs dialogs,
                              DlpRulesLoadTask ruleLoader,
                              DeleteDlpRuleTask ruleRemover) {
        Assert.notNull(view);
        this.view = view;

        Assert.notNull(ruleCreator);
        this.ruleCreator = ruleCreator;

        Assert.notNull(ruleEditor);
        this.ruleEditor = ruleEditor;

        Assert.notNull(dialogs);
        this.dialogs = dialogs;

        Assert.notNull(ruleLoader);
        this.ruleLoader = ruleLoader;

        Assert.notNull(ruleRemover);
        this.ruleRemover = ruleRemover;
    }

    public void setDomain(DomainDescriptor selectedDescriptor) {
        this.domainName = selectedDescriptor.getName();
        // The controller is set before the load is launched, so button events reaching the panel
        // already have a target.
        view.setController(this);
        ruleLoader.launch(this, domainName);
    }

    public void addRule() {
        ruleCreator.open(this, domainName, rules);
    }

    public void editRule(DlpRule selectedRule) {
        ruleEditor.beginEdit(this, domainName, selectedRule);
    }

    public void confirmRemoveRule(DlpRule selectedRule) {
        dialogs.confirmRemoval(this, selectedRule);
    }

    //rule creation callbacks
    public void onRuleUpdated(DlpRulePresenter ruleCreator, DlpRule newRule) {
        // The panel re-sorts this list by name in setRules, so the new rule lands in name order.
        rules.add(newRule);
        view.setRules(rules);
        Registry.setDlpRules(domainName, rules);
    }

    public void onRuleSelected(DlpRulePresenter ruleCreator) {
    }

    //rule edit callbacks
    public void onRuleSaved(DlpRuleEditor ruleEditor, DlpRule newRule) {
        // The editor has already copied the form into the rule object held in rules, so only a
        // refresh and re-publish are needed.
        view.setRules(rules);
        Registry.setDlpRules(domainName, rules);
    }

    public void onRuleCancelled(DlpRuleEditor ruleEditor) {
    }

    //dialog callbacks
    public void onDialogClosed() {
    }

    public void removeRule(DlpRule selectedRule) {
        // Reached from DlpDialogs after a Yes answer, and the list itself changes in onSuccess
        // once the delete task succeeds.
        ruleRemover.launch(this, domainName, selectedRule);
    }

    public void onConfirmCancelled() {
    }

    //rule load callbacks
    public void onCompleted(DlpRulesLoadTask loadTask, List<DlpRule> result) {
        // The loaded list replaces any earlier one, and the panel then sorts it in place.
        rules = result;
        view.setRules(rules);
        Registry.setDlpRules(domainName, rules);
    }

    public void onCancelled(DlpRulesLoadTask loadTask) {
    }

    //rule removal callbacks
    public void onSuccess(DeleteDlpRuleTask deleteDlpRuleTask, DlpRule removedRule) {
        // List.remove uses equals, so it drops the first rule equal to the removed one.
        rules.remove(removedRule);
        view.setRules(rules);
        Registry.setDlpRules(domainName, rules);
    }

    public void onFailure(DeleteDlpRuleTask deleteDlpRuleTask) {
    }

}
