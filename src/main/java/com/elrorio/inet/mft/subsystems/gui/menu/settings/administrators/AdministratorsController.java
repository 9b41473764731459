/*
 * Drives the administrators settings step. It loads the administrator set from the Registry into a
 * name-sorted list, hands that list to the panel, and reacts to the panel's add, edit and delete
 * requests. It opens the add, edit and password dialogs and validates their input, and it saves by
 * passing a set copy to an update task. attach must run before open, close or the task callbacks,
 * because they all use the menu it stores. The list, the selected administrator and a pending
 * password are state shared between the dialog callbacks.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStepListener;
import com.elrorio.inet.mft.subsystems.gui.operation.AdministratorsUpdateListener;
import com.elrorio.inet.mft.subsystems.gui.operation.AdministratorsUpdateTask;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AdministratorsController implements SettingsStep, AdministratorsPanelListener, AdministratorsUpdateListener,
        AdministratorDialogCallback, AdministratorDialogListener, AdministratorPanelListener, PasswordDialogListener {

    /**
     * Registry key under which loadAdministrators reads the administrator set.
     */
    private static final String registryKey = decodeString(toKeyChars(""));
    private final AdministratorsPanel presenter;
    private final AdministratorDialog addForm;
    private final AdministratorDialog2 form;
    private final PasswordDialog passwordForm;
    private final AdministratorDialogs dialogs;
    private final AdministratorsUpdateTask operation;
    /**
     * Set only by attach. open, close, onCompleted and onCancelled use it without a null check.
     */
    private SettingsStepListener menu;

    /**
     * Working list, kept sorted by name. The panel stores this same reference, so it must be
     * re-sorted and re-sent to the panel after every change.
     */
    private List<Administrator> administrators;
    private Administrator selected;
    /**
     * Password chosen in the password dialog for the administrator being edited. It stays null
     * until that dialog is confirmed.
     */
    private String newPassword;

    /**
     * The password dialog is parented on the edit dialog's window, so it appears over the edit
     * form rather than over the main window.
     */
    public static AdministratorsController create(Component parent, AdministratorsPanel presenter) {
        AdministratorDialog2 form2 = new AdministratorDialog2(parent);
        return new AdministratorsController(
                presenter,
                new AdministratorDialog(parent),
                form2,
                new PasswordDialog(form2.getDialog()),
                new AdministratorDialogs(parent),
                new AdministratorsUpdateTask(
                        new IndeterminateProgressDialog(parent, true),
                        new ManagerErrorDialog(parent)
                )
        );
    }

    public AdministratorsController(AdministratorsPanel presenter, AdministratorDialog addForm, AdministratorDialog2 form,
                                    PasswordDialog passwordForm, AdministratorDialogs dialogs,
                                    AdministratorsUpdateTask operation) {

        Assert.notNull(presenter);
        this.presenter = presenter;
        Assert.notNull(addForm);
        this.addForm = addForm;
        Assert.notNull(form);
        this.form = form;
        Assert.notNull(passwordForm);
        this.passwordForm = passwordForm;
        Assert.notNull(dialogs);
        this.dialogs = dialogs;
        Assert.notNull(operation);
        this.operation = operation;
    }

    /**
     * The list must be loaded before initView, because initView pushes it to the panel. The menu
     * is notified last, once the view is ready.
     */
    public void attach(SettingsStepListener menu) {
        Assert.notNull(menu);
        this.menu = menu;

        loadAdministrators();

        initView();

        menu.stepAttached(this);
    }

    public void open() {
        menu.stepAccepted(this);
    }

    /**
     * Passes a HashSet copy, so the task works on a snapshot; entries equal by equals collapse
     * into one.
     */
    public void save() {
        operation.configure(this, new HashSet<>(administrators));
    }

    public void close() {
        menu.stepClosed(this);
    }

    public void onAdd() {
        addForm.clearFields();
        addForm.show(this);
    }

    /**
     * Clears any password left from an earlier edit. The enabled switch is editable only if
     * another administrator stays enabled.
     */
    public void onEdit(Administrator administrator) {
        selected = administrator;
        newPassword = null;
        form.setUsername(administrator.getName());
        form.setPassword(administrator.getUsername());
        form.setAdministrator(administrator.isEnabled());
        form.setAdministratorEnabled(hasOtherEnabledAdministrator());
        form.show(this);
    }

    public void onDelete(Administrator administrator) {
        dialogs.confirmDeleteAdministrator(this, administrator);
    }

    /**
     * Validation runs before the form is hidden, so on any failure the add form stays open and
     * only an error message is shown. Each exception type maps to one message.
     */
    public void onConfirm(AdministratorDialog dialog) {
        try {
            validateNewAdministrator();
            addForm.hide();
            Administrator administrator = new Administrator(
                    addForm.getName(),
                    addForm.getUsername(),
                    addForm.getPassword(),
                    addForm.isEnabled()
            );
            // The new entry is added and the list re-sorted before it is re-sent, so the table
            // shows it in name order.
            administrators.add(administrator);
            Collections.sort(administrators, new Administrator.NameComparator());
            presenter.setAdministrators(administrators);
        } catch (AdministratorPanelException e) {
            dialogs.showEmptyUsernameError(this);
        } catch (PasswordDialogException e) {
            dialogs.showEmptyPasswordError(this);
        } catch (AdministratorTableException e) {
            dialogs.showPasswordMismatchError(this);
        } catch (AdministratorDialogException e) {
            dialogs.showDuplicateError(this, addForm.getUsername());
        }
    }

    public void onCancel(AdministratorDialog dialog) {
        addForm.hide();
    }

    /**
     * Applies the edit dialog's values to the selected object in place. The password changes only
     * if the password dialog was confirmed during this edit.
     */
    public void onAdd(AdministratorDialog2 dialog) {
        form.dispose();
        selected.setName(form.getUsername());
        selected.setEnabled(form.isAdministrator());
        if (newPassword != null) {
            selected.setPassword(newPassword);
        }
        Collections.sort(administrators, new Administrator.NameComparator());
        presenter.setAdministrators(administrators);
    }

    /**
     * Closes the edit dialog without applying any of its values.
     */
    public void onEdit(AdministratorDialog2 dialog) {
        form.dispose();
    }

    /**
     * Resets the pending password so that only a password confirmed in this password dialog is
     * applied.
     */
    public void onRemove(AdministratorDialog2 form) {
        newPassword = null;
        passwordForm.clearFields();
        passwordForm.show(this);
    }

    /**
     * Stores the password only when validation passes. It is applied to the administrator later,
     * by onAdd of the edit dialog.
     */
    public void onConfirm(PasswordDialog passwordDialog) {
        try {
            validatePassword();
            passwordForm.hide();
            newPassword = passwordDialog.getPassword();
        } catch (PasswordDialogException e) {
            dialogs.showEmptyPasswordError(this);
        } catch (AdministratorTableException e) {
            dialogs.showPasswordMismatchError(this);
        }
    }

    public void onCancel(PasswordDialog passwordDialog) {
        passwordForm.hide();
    }

    /**
     * Removes by equals, then refreshes the panel, which also disables its selection buttons.
     */
    public void onDeleteConfirmed(Administrator administrator) {
        administrators.remove(administrator);
        presenter.setAdministrators(administrators);
    }

    public void onDeleteCancelled() {
        //empty
    }

    public void onDismissed() {
        //empty
    }

    public void onCompleted(AdministratorsUpdateTask operation) {
        menu.stepOpened(this);
    }

    public void onCancelled(AdministratorsUpdateTask operation) {
        menu.stepSaved(this);
    }

    /**
     * The new LinkedList holds the same Administrator objects as the registry set, so in-place
     * edits and enable changes also affect those objects. A null registry value makes the
     * LinkedList constructor throw.
     */
    private void loadAdministrators() {
        Set<Administrator> registryAdministrators = (Set<Administrator>) Registry.get(registryKey);
        administrators = new LinkedList<>(registryAdministrators);
        Collections.sort(administrators, new Administrator.NameComparator());
    }

    private void initView() {
        presenter.setListener(this);
        presenter.setAdministrators(administrators);
    }

    /**
     * Checks run in a fixed order and stop at the first failure. An empty username with mismatched
     * passwords reports only the username error. The duplicate check uses exact, case-sensitive
     * equals on usernames.
     */
    private void validateNewAdministrator() throws AdministratorPanelException, PasswordDialogException, AdministratorTableException, AdministratorDialogException {
        String username = addForm.getUsername();
        if (username.length() == 0) {
            throw new AdministratorPanelException();
        }
        if (addForm.getPassword().length() == 0) {
            throw new PasswordDialogException();
        }
        if (!addForm.getPassword().equals(addForm.getConfirmPassword())) {
            throw new AdministratorTableException();
        }
        for (int i = 0, count = administrators.size(); i < count; ++i) {
            if ((administrators.get(i).getUsername().equals(username))) {
                throw new AdministratorDialogException();
            }
        }
    }

    /**
     * The empty check comes first, so an empty pair reports emptiness rather than a mismatch.
     */
    private void validatePassword() throws PasswordDialogException, AdministratorTableException {
        if (passwordForm.getPassword().length() == 0) {
            throw new PasswordDialogException();
        }
        if (!passwordForm.getPassword().equals(passwordForm.getNewPassword())) {
            throw new AdministratorTableException();
        }
    }

    /**
     * Compares by identity. With A enabled and B disabled, editing A returns false, so the edit
     * form locks its enabled switch.
     */
    private boolean hasOtherEnabledAdministrator() {
        for (Administrator administrator : administrators) {
            if (administrator.isEnabled() && administrator != selected) {
                return true;
            }
        }
        return false;
    }

    // Prepares an encoded string constant for decoding
    private static char[] toKeyChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x76;
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        char[] buffer = chars;
        for (int i = 0, c, l = buffer.length; i < l; i++) {
            int k;
            switch (i % 5) {
                case 0: k = 59; break;
                case 1: k = 16; break;
                case 2: k = 78; break;
                case 3: k = 3; break;
                default: k = 118;
            }
            c = buffer[i];
            c ^= k;
            buffer[i] = (char)c;
        }
        return new String(buffer).intern();
    }
}
