/*
 * Edits an existing ManagerConnection through a ConnectionDialog. open copies the connection's
 * fields into the dialog, registers this controller as the dialog's listener and shows it. onOk
 * checks host, username and passwords. Only when all checks pass does it close the dialog, write
 * the values back into the same connection object and report it as saved. A failed check shows an
 * error through ConnectionErrorReporter and leaves the form open. Cancel closes the dialog and
 * reports the cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;

import java.awt.Component;

public class EditConnectionController implements ConnectionDialogListener, Resettable {

    private final ConnectionDialog dialog;
    private final ConnectionErrorReporter messages;
    private ConnectionEditListener listener;
    private ManagerConnection connection;

    public static EditConnectionController create(Component parent) {
        ConnectionDialog dialog = new ConnectionDialog(parent);
        // Error messages are parented to the JDialog, so they appear over the form rather than
        // over the original parent.
        ConnectionErrorReporter messages = new ConnectionErrorReporter(dialog.getDialog());
        return new EditConnectionController(dialog, messages);
    }

    public EditConnectionController(ConnectionDialog dialog, ConnectionErrorReporter messages) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(messages);
        this.messages = messages;
    }

    public void open(ConnectionEditListener listener, ManagerConnection connection) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(connection);
        this.connection = connection;
        // The name only feeds the title; no field edits it, and copyToConnection never changes it.
        dialog.setTitle(this.connection.getName());
        dialog.setHost(this.connection.getHost());
        dialog.setPort(this.connection.getPort());
        dialog.setTimeout(this.connection.getTimeout());
        dialog.setUsername(this.connection.getUsername());
        dialog.setPassword(this.connection.getPassword());
        // Called last. Because the dialog is modal, this call blocks until the dialog is hidden.
        dialog.open(this);
    }

    public void onOk(ConnectionDialog dialog) {
        try {
            validateFields();
            // The dialog is closed before the connection is changed and reported. If any check
            // throws, neither happens and the form stays open for correction.
            this.dialog.close();
            copyToConnection();
            listener.onConnectionSaved(this, connection);
        } catch (MissingHostException e) {
            messages.showEmptyHostError(this);
        } catch (MissingUsernameException e) {
            messages.showEmptyUsernameError(this);
        } catch (ConfirmPasswordException e) {
            messages.showPasswordMismatchError(this);
        }
    }

    public void onCancel(ConnectionDialog dialog) {
        this.dialog.close();
        listener.onConnectionCancelled(this);
    }

    /**
     * Empty: the error reporter calls reset after each message, and this controller has nothing to
     * restore.
     */
    public void reset() {
    }

    private void validateFields() throws ConfirmPasswordException,
            MissingUsernameException, MissingHostException {
        // Checks run in this order and stop at the first failure, so an empty host is reported
        // even when the username is also empty.
        validateHost();
        validateUsername();
        validatePasswords();
    }

    private void copyToConnection() {
        connection.setHost(dialog.getHost());
        connection.setPort(dialog.getPort());
        connection.setTimeout(dialog.getTimeout());
        connection.setUsername(dialog.getUsername());
        connection.setPassword(dialog.getPassword());
    }

    private void validateHost() throws MissingHostException {
        // Only a zero-length host is refused; a host made only of spaces passes.
        if (dialog.getHost().length() == 0)
            throw new MissingHostException(null);
    }

    private void validateUsername() throws MissingUsernameException {
        if (dialog.getUsername().length() == 0)
            throw new MissingUsernameException(null);
    }

    private void validatePasswords() throws ConfirmPasswordException {
        String password = dialog.getPassword();
        String confirmPassword = dialog.getConfirmPassword();
        // An empty password is refused even when the confirmation matches it. Otherwise the two
        // must be exactly equal, so "abc" against "abd" fails.
        if (password.length() == 0 || !password.equals(confirmPassword))
            throw new ConfirmPasswordException(null);
    }
}
