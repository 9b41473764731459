/*
 * Manages editing of an ordered list of DataLossPrevention entries for one rule set, using a list
 * dialog, a key selection dialog for new entries, an AccessForm for changing one entry, and a
 * deletion confirmer. open keeps a working copy of the caller's list, loads the set's rule names
 * from Registry and shows the list dialog. Add, edit, delete and move requests come back through
 * the listener interfaces, change the working copy and push it to the list dialog again. Accepting
 * or cancelling the list dialog closes it and reports to the EntryEditorCallback. open must run
 * first, because it sets the callback, the rule names and the list that every other handler uses.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

public class DlpEntryEditorPresenter implements RuleEntryListener, KeySelectionListener, AccessFormListener, DialogListener {

    private final DataLossPreventionDialog entriesDialog;
    private final KeySelectionDialog newEntryDialog;
    private final AccessForm form;
    private final RuleDeletionConfirmer deletionConfirmer;

    private EntryEditorCallback callback;
    private String ruleSetName;
    private List<DataLossPrevention.Entry> entries;
    private List<String> ruleNames;
    private DataLossPrevention.Entry currentEntry;

    /**
     * The key selection dialog, the form and the confirmer are all created with the list dialog's
     * window as their parent.
     */
    public static DlpEntryEditorPresenter newInstance(Component owner) {
        DataLossPreventionDialog entriesDialog = new DataLossPreventionDialog(owner);
        KeySelectionDialog newEntryDialog = new KeySelectionDialog(entriesDialog.getDialog());
        AccessForm form = new AccessForm(entriesDialog.getDialog());
        RuleDeletionConfirmer deletionConfirmer = new RuleDeletionConfirmer(entriesDialog.getDialog());
        return new DlpEntryEditorPresenter(entriesDialog, newEntryDialog, form, deletionConfirmer);
    }

    public DlpEntryEditorPresenter(DataLossPreventionDialog entriesDialog, KeySelectionDialog newEntryDialog, AccessForm form, RuleDeletionConfirmer deletionConfirmer) {
        Assert.notNull(entriesDialog);
        this.entriesDialog = entriesDialog;
        Assert.notNull(newEntryDialog);
        this.newEntryDialog = newEntryDialog;
        Assert.notNull(form);
        this.form = form;
        Assert.notNull(deletionConfirmer);
        this.deletionConfirmer = deletionConfirmer;
    }

    public void open(EntryEditorCallback callback, String ruleSetName, List<DataLossPrevention.Entry> entries) {
        Assert.notNull(callback);
        this.callback = callback;
        Assert.notNull(ruleSetName);
        this.ruleSetName = ruleSetName;
        // Only the list is copied, so reordering, adding and removing stay local until onAccept;
        // the Entry objects are shared with the caller, and pullEntryFromForm writes into them
        // directly.
        this.entries = new LinkedList<>(entries);
        loadRuleNames();
        entriesDialog.setEntries(this.entries);
        entriesDialog.show(this);
    }

    @Override
    public void addEntry() {
        newEntryDialog.check();
        // Offers only those rule names of the set that no current entry already uses.
        newEntryDialog.setAliases(availableRuleNames());
        newEntryDialog.setAccesses(DataLossPrevention.Access.values());
        newEntryDialog.show(this);
    }

    @Override
    public void editEntry(DataLossPrevention.Entry entry, int index) {
        // currentEntry stays set after the form closes, and onFormApplied later writes the form's
        // values back into it.
        currentEntry = entry;
        pushEntryToForm();
        form.show(this);
    }

    @Override
    public void deleteEntry(DataLossPrevention.Entry entry) {
        deletionConfirmer.confirmDelete(this, entry);
    }

    @Override
    public void moveUp(int index) {
        final DataLossPrevention.Entry currentElement = entries.get(index);
        // index must be at least 1, or get(index - 1) throws; for example, index 2 swaps the
        // entries at positions 2 and 1.
        final DataLossPrevention.Entry preceedingElement = entries.get(index - 1);
        entries.set(index, preceedingElement);
        entries.set(index - 1, currentElement);
        entriesDialog.setEntries(entries);
    }

    @Override
    public void moveDown(int index) {
        final DataLossPrevention.Entry currentElement = entries.get(index);
        // index must be below size - 1, or get(index + 1) throws; with 3 entries, index 1 swaps
        // positions 1 and 2.
        final DataLossPrevention.Entry succeedingElement = entries.get(index + 1);
        entries.set(index, succeedingElement);
        entries.set(index + 1, currentElement);
        entriesDialog.setEntries(entries);
    }

    @Override
    public void onAccept(DataLossPreventionDialog dialog) {
        // Closes the dialog before reporting, then hands the callback the working list itself
        // rather than another copy.
        entriesDialog.close();
        callback.onAccept(this, entries);
    }

    @Override
    public void onCancel(DataLossPreventionDialog dialog) {
        entriesDialog.close();
        callback.onCancel(this);
    }

    @Override
    public void onAccept(KeySelectionDialog dialog) {
        newEntryDialog.dispose();
        DataLossPrevention.Entry entry = createEntry();
        // New entries are appended, so they appear at the end of the list.
        entries.add(entry);
        entriesDialog.setEntries(entries);
    }

    @Override
    public void onCancel(KeySelectionDialog dialog) {
        newEntryDialog.dispose();
    }

    @Override
    public void onFormApplied(AccessForm form) {
        // After disposing the form, pullEntryFromForm copies the form's alias, access and checked
        // state into currentEntry.
        this.form.dispose();
        pullEntryFromForm();
        entriesDialog.setEntries(entries);
    }

    @Override
    public void onDeleteConfirmed(DataLossPrevention.Entry entry) {
        // List.remove(Object) matches by equals and drops only the first matching entry.
        entries.remove(entry);
        entriesDialog.setEntries(entries);
    }

    @Override
    public void onFormCancelled(AccessForm form) {
        this.form.dispose();
    }

    @Override
    public void onCancel() {

    }

    private void pushEntryToForm() {
        form.setAliases(currentRuleNames());
        form.setSelectedAlias(currentEntry.getRuleName());
        form.setAccesses(DataLossPrevention.Access.values());
        form.setSelectedAccess(currentEntry.getAccess());
        form.setChecked(currentEntry.isEnabled());
    }

    private void pullEntryFromForm() {
        currentEntry.setRuleName(form.getSelectedAlias());
        currentEntry.setAccess(form.getSelectedAccess());
        currentEntry.setEnabled(form.isChecked());
    }

    private void loadRuleNames() {
        boolean break1 = EntryListPanel.breakEarly;
        List<DlpRule> rules = Registry.getDlpRules(ruleSetName);
        ruleNames = new LinkedList<>();
        for (DlpRule rule : rules) {
            ruleNames.add(rule.getName());
            if (break1) {
                break;
            }
        }
    }

    private DataLossPrevention.Entry createEntry() {
        // Builds the entry from the key selection dialog's chosen alias, chosen access and checked
        // state.
        return new DataLossPrevention.Entry(newEntryDialog.getSelectedAlias(), newEntryDialog.getSelectedAccess(), newEntryDialog.isChecked());
    }

    private List<String> availableRuleNames() {
        boolean break2 = EntryListPanel.breakEarly;
        // Starts from all of the set's rule names and removes each name an entry already uses;
        // each remove call drops one occurrence.
        List<String> availableNames = new LinkedList<>(ruleNames);

        for (DataLossPrevention.Entry entry : entries) {
            availableNames.remove(entry.getRuleName());
            if (break2) {
                break;
            }
        }

        return availableNames;
    }

    private List<String> currentRuleNames() {
        List<String> currentRuleNames = availableRuleNames();
        // Puts the edited entry's own name first, because availableRuleNames removed it as already
        // in use, so the form can keep the current rule.
        currentRuleNames.add(0, currentEntry.getRuleName());
        return currentRuleNames;
    }

}
