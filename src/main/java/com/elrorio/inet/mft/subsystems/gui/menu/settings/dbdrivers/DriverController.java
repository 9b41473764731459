/*
 * Coordinates editing of the ordered list of database driver names on a settings step. When
 * attached, it loads the names from the Registry, shows them in a DriverListPanel and then handles
 * the panel's add, edit, remove and move requests through the name, edit and confirmation dialogs.
 * Each change is made to driverNames, and the whole list is then pushed back to the panel with
 * setItems. attach must run first, since it sets the parent listener and loads driverNames, which
 * every later handler uses. save hands the list to a SetDbDriversTask, whose completion callbacks
 * report back to the parent step listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStepListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DbDriversTaskListener;
import com.elrorio.inet.mft.subsystems.gui.operation.SetDbDriversTask;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.awt.Component;
import java.util.List;

public class DriverController implements SettingsStep, DriverListListener, DriverDialogListener, DriverEditDialogListener,
        DriverDialogListener2, DbDriversTaskListener {

    /**
     * Panel that shows the names and sends user requests here once publishChanges has registered
     * this controller.
     */
    private final DriverListPanel model;
    private final NameInputDialog nameDialog;
    private final DriverEditDialog editDialog;
    private final DriverDialogs errorReporter;
    private final SetDbDriversTask operation;

    private SettingsStepListener parentPanel;
    /**
     * Working list built from the registry array; it stays null until attach, and it must allow
     * add, set and remove, which the handlers call.
     */
    private List<String> driverNames;

    /**
     * Set in onEdit, then read by onConfirm to replace that entry and by validateEdit to exempt it
     * from the duplicate check.
     */
    private int editIndex;

    /**
     * Builds every dialog and the save task against the same owner component.
     */
    public static DriverController create(Component owner, DriverListPanel panel) {
        return new DriverController(panel, new NameInputDialog(owner), new DriverEditDialog(owner),
                new DriverDialogs(owner), new SetDbDriversTask(new IndeterminateProgressDialog(owner, true),
                new ManagerErrorDialog(owner)));
    }

    /**
     * Rejects null for each collaborator; the parent listener and the name list are set later, by
     * attach.
     */
    public DriverController(DriverListPanel model, NameInputDialog nameDialog, DriverEditDialog editDialog,
                            DriverDialogs errorReporter, SetDbDriversTask operation) {
        Assert.notNull(model);
        this.model = model;
        Assert.notNull(nameDialog);
        this.nameDialog = nameDialog;
        Assert.notNull(editDialog);
        this.editDialog = editDialog;
        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;
        Assert.notNull(operation);
        this.operation = operation;
    }


    /**
     * Order matters: the names are loaded before publishChanges pushes them to the panel, and the
     * parent learns of the attachment only after the panel shows them.
     */
    public void attach(SettingsStepListener listener) {
        Assert.notNull(listener);
        this.parentPanel = listener;
        this.loadDrivers();
        this.publishChanges();
        this.parentPanel.stepAttached(this);
    }

    public void open() {
        this.parentPanel.stepAccepted(this);
    }

    public void save() {
        this.operation.execute(this, this.driverNames);
    }

    public void close() {
        this.parentPanel.stepClosed(this);
    }

    /**
     * Clears text left from an earlier add; the name dialog is modal, so show blocks until the
     * dialog is hidden.
     */
    public void onAdd() {
        this.nameDialog.clearText();
        this.nameDialog.show(this);
    }

    /**
     * The index is stored before the dialog opens because onConfirm and validateEdit later rely on
     * it.
     */
    public void onEdit(String value, int index) {
        this.editIndex = index;
        this.editDialog.setValue(value);
        this.editDialog.show(this);
    }

    /**
     * Nothing is removed here; onConfirmed does the removal when it is called with the name.
     */
    public void onRemove(String name) {
        this.errorReporter.confirmAction(this, name);
    }

    /**
     * Swaps the entry with the one before it, for example [a, b, c] with index 2 becomes [a, c,
     * b]; index 0 would call get(-1) and throw, so callers must pass 1 or more.
     */
    public void onMoveUp(int index) {
        String movedString = this.driverNames.get(index);
        String aboveString = this.driverNames.get(index - 1);
        this.driverNames.set(index, aboveString);
        this.driverNames.set(index - 1, movedString);
        this.model.setItems(this.driverNames);
    }

    /**
     * Swaps with the next entry, for example [a, b, c] with index 0 becomes [b, a, c]; the last
     * index has no successor and would throw.
     */
    public void onMoveDown(int index) {
        String movedString = this.driverNames.get(index);
        String belowString = this.driverNames.get(index + 1);
        this.driverNames.set(index, belowString);
        this.driverNames.set(index + 1, movedString);
        this.model.setItems(this.driverNames);
    }

    /**
     * The dialog is hidden only after validation passes, so an empty or duplicate name leaves it
     * open with its text while the notice appears; a valid name is appended at the end.
     */
    public void onAccept(NameInputDialog dialog) {
        try {
            this.validateNew();
            this.nameDialog.hide();
            this.driverNames.add(nameDialog.getText());
            this.model.setItems(this.driverNames);
        } catch (EmptyNameException ignored) {
            this.errorReporter.showNotice(this);
        } catch (DuplicateNameException ignored) {
            this.errorReporter.showNoticeFor(this, nameDialog.getText());
        }

    }

    public void onCancel(NameInputDialog dialog) {
        this.nameDialog.hide();
    }

    /**
     * Same pattern for edits: validate, close, then overwrite the entry at editIndex; a failure
     * keeps the dialog open and shows the matching notice.
     */
    public void onConfirm(DriverEditDialog dialog) {
        try {
            this.validateEdit();
            this.editDialog.close();
            this.driverNames.set(this.editIndex, this.editDialog.getValue());
            this.model.setItems(this.driverNames);
        } catch (EmptyNameException ignored) {
            this.errorReporter.showNotice(this);
        } catch (DuplicateNameException ignored) {
            this.errorReporter.showNoticeFor(this, this.editDialog.getValue());
        }
    }

    public void onCancelled(DriverEditDialog dialog) {
        this.editDialog.close();
    }

    public void onDismissed() {
    }

    /**
     * List.remove(Object) drops only the first equal entry, and the add and edit checks keep names
     * unique, so that is the only match.
     */
    public void onConfirmed(String value) {
        this.driverNames.remove(value);
        this.model.setItems(this.driverNames);
    }

    public void onDeclined() {
    }

    public void onCompleted(SetDbDriversTask task) {
        this.parentPanel.stepOpened(this);
    }

    public void onCancelled(SetDbDriversTask task) {
        this.parentPanel.stepSaved(this);
    }

    /**
     * The registry value is cast to String[], so a value of any other type fails with
     * ClassCastException.
     */
    private void loadDrivers() {
        this.driverNames = CollectionTools.list((String[]) Registry.get(registryKey));
    }

    /**
     * Registers this controller as the panel's listener before filling the panel.
     */
    private void publishChanges() {
        this.model.setListener(this);
        this.model.setItems(this.driverNames);
    }

    /**
     * Emptiness is checked before duplicates, so an empty name always gets the empty-name notice;
     * the duplicate test is an exact, case-sensitive contains.
     */
    private void validateNew() throws DuplicateNameException, EmptyNameException {
        String name = this.nameDialog.getText();
        if (name.length() == 0) {
            throw new EmptyNameException(null);
        }
        if (driverNames.contains(name)) {
            throw new DuplicateNameException(null);
        }
    }

    /**
     * Like validateNew, but a match at editIndex is allowed, so an unchanged name passes: with [a,
     * b] and editIndex 0, a value of a matches only index 0 and is accepted, while b matches index
     * 1 and is rejected.
     */
    private void validateEdit() throws DuplicateNameException, EmptyNameException {
        boolean skipFlag = DriverListPanel.skipFlag;
        String name = this.editDialog.getValue();
        if (name.length() == 0) {
            throw new EmptyNameException(null);
        }
        int lnt = this.driverNames.size();
        int i = 0;
        while (i < lnt) {
            if (this.driverNames.get(i).equals(name)
                    && i != this.editIndex)
                throw new DuplicateNameException(null);
            i++;
            if (skipFlag) break;
        }
    }

    /**
     * Turns the text into a char array; a single character is XORed with 33 before decode runs.
     */
    private static char[] toChars(String theString) {
        char[] codes = theString.toCharArray();
        if (codes.length == 1) {
            codes[0] ^= 33;
        }
        return codes;
    }

    /**
     * XORs each character in place with one of five values, picked by index modulo 5, and returns
     * an interned String.
     */
    private static String decode(char[] strings) {
        int lnt = strings.length;
        char[] dcrds = strings;
        for (int i = 0; lnt > i; ++i) {
            switch (i % 5) {
                case 0:
                    dcrds[i] = (char)(dcrds[i] ^ 98);
                    continue;
                case 1:
                    dcrds[i] = (char)(dcrds[i] ^ 105);
                    continue;
                case 2:
                    dcrds[i] = (char)(dcrds[i] ^ 88);
                    continue;
                case 3:
                    dcrds[i] = (char)(dcrds[i] ^ 119);
                    continue;
                default:
                    dcrds[i] = (char)(dcrds[i] ^ 33);
                    continue;
            }
        }
        return new String(dcrds).intern();
    }

    /**
     * Registry key that loadDrivers reads the driver name array from.
     */
    private static final String registryKey = decode(toChars(""));
}
