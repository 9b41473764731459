package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.FileOperationRule;
import com.elrorio.inet.mft.RegularExpressionFileOperationRule;
import com.elrorio.inet.mft.UploadLimitServiceDescriptor;
import com.elrorio.inet.mft.management.ManagementTask;
import com.elrorio.inet.mft.management.ServiceUpdateCommand;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ViewPresenter;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Presents a domain's banned files, the file rules of its upload limit service, in a {@link BannedFilesPanel}: adds
 * the rule that a {@link RegularExpressionRuleDialog} asks for, deletes the selected rules, and applies or discards
 * the panel's rules.
 */
public class BannedFilesController extends ViewPresenter<UploadLimitServiceDescriptor, BannedFilesPanel>
        implements BannedFilesPanel.Listener, RegularExpressionRuleForm.Listener {

    private BannedFilesPanel view;

    public BannedFilesController(EventContext context, DomainDescriptor domain) {
        super(context,
                domain.getName(),
                (UploadLimitServiceDescriptor) domain.findServiceDescriptor(UploadLimitServiceDescriptor.class));
    }

    @Override
    public void attach(BannedFilesPanel view) {
        super.attach(view);
        // view is stored before show hands this over as listener, so callbacks such as onSubmit
        // find it set.
        this.view = view;
        view.show(this);
    }

    public void onAddRule(BannedFilesPanel view) {
        new RegularExpressionRuleDialog(view.asJComponent()).show(this);
    }

    public void onDeleteRule(BannedFilesPanel view) {
        // Works on a copy so the panel gets the result in one setRules call. removeAll drops every
        // rule equal to a selected one, including equal duplicates.
        List<FileOperationRule> rules = new ArrayList<FileOperationRule>(view.getRules());
        rules.removeAll(view.getSelection());
        view.setRules(rules);
    }

    public void onApplyChanges(BannedFilesPanel view) {
        apply(view);
    }

    public void onDiscardChanges(BannedFilesPanel view) {
        discard(view);
    }

    /**
     * Checks run as pattern, then scopes, then duplicate. The first failure shows its error and
     * keeps the form open; only a rule passing all three is added and closes the form.
     */
    public void onSubmit(RegularExpressionRuleForm form) {
        RegularExpressionFileOperationRule rule = new RegularExpressionFileOperationRule();
        try {
            rule.setPattern(form.getPattern());
        } catch (IllegalArgumentException e) {
            form.showBadPatternError(e.getCause().getCause().getMessage());
            return;
        }
        FileOperationRule.Scope[] scopes = form.getScopes();
        // A rule must cover at least one scope.
        if (scopes.length == 0) {
            form.showBadScopeError();
            return;
        }
        rule.setScopes(scopes);
        // Duplicate detection uses the rule's equals, so pattern and scopes are set before the
        // check.
        if (view.getRules().contains(rule)) {
            form.showAlreadyContainsError();
            return;
        }
        view.addRule(rule);
        form.hide();
    }

    public void onCancel(RegularExpressionRuleForm form) {
        form.hide();
    }

    @Override
    protected void initView(UploadLimitServiceDescriptor descriptor, BannedFilesPanel view) {
        view.setRules(descriptor.getRules());
        view.setEnabled(descriptor.isEnabled());
    }

    @Override
    protected void initDefaultView(BannedFilesPanel view) {
        // With no descriptor the panel starts with no rules and disabled.
        view.setRules(Collections.<FileOperationRule>emptySet());
        view.setEnabled(false);
    }

    @Override
    protected UploadLimitServiceDescriptor newDescriptor(BannedFilesPanel view) {
        // Rules are copied into a HashSet, so equal rules collapse to one.
        return new UploadLimitServiceDescriptor(new HashSet<FileOperationRule>(view.getRules()), view.isEnabled());
    }

    @Override
    protected ManagementTask createSetRequest(UploadLimitServiceDescriptor descriptor) {
        // The update carries both the current and the new descriptor.
        return new ServiceUpdateCommand(context, domainName, currentDescriptor, descriptor, true);
    }
}
