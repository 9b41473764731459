/*
 * Creates a new connection through a ConnectionEditorDialog and checks it against a collection of
 * existing connections. open stores the listener and that collection, clears the form and shows it
 * with this controller as its listener. onOk checks name, host, user and passwords in that order.
 * Only when all checks pass does it close the dialog, build a new ManagerConnection from the
 * fields and report it as added. Each failure shows a message and keeps the dialog open; cancel
 * closes the dialog and notifies the listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.Collection;

public class NewConnectionController implements ConnectionEditorListener, Resettable {

    private final ConnectionEditorDialog dialog;
    private final ConnectionErrorReporter messages;
    private ConnectionListener2 listener;
    /**
     * Held as given rather than copied, so the duplicate check sees the collection's contents at
     * the moment OK is pressed.
     */
    private Collection<ManagerConnection> existingConnections;

    public static NewConnectionController create(Component parent) {
        ConnectionEditorDialog dialog = new ConnectionEditorDialog(parent);
        ConnectionErrorReporter messages = new ConnectionErrorReporter(dialog.getDialog());
        return new NewConnectionController(dialog, messages);
    }

    public NewConnectionController(ConnectionEditorDialog dialog, ConnectionErrorReporter messages) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(messages);
        this.messages = messages;
    }

    public void open(ConnectionListener2 listener, Collection<ManagerConnection> connections) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(connections);
        existingConnections = connections;
        dialog.clearFields();
        dialog.show(this);
    }

    public void onOk(ConnectionEditorDialog dialog) {
        try {
            validateFields();
            this.dialog.close();
            ManagerConnection connection = buildConnection();
            // The connection is built only after validation and close, so the listener never
            // receives one that failed a check.
            listener.onConnectionAdded(this, connection);
        } catch (EmptyNameException e) {
            messages.showEmptyNameError(this);
        } catch (DuplicateNameException e) {
            // The duplicate message includes the rejected name, read back from the dialog.
            messages.showDuplicateNameError(this, this.dialog.getName());
        } catch (EmptyHostException e) {
            messages.showEmptyHostError(this);
        } catch (EmptyUsernameException e) {
            messages.showEmptyUsernameError(this);
        } catch (PasswordMismatchException e) {
            messages.showPasswordMismatchError(this);
        }
    }

    public void onCancel(ConnectionEditorDialog dialog) {
        this.dialog.close();
        // A cancel is reported through onConnectionsChanged, with this controller as the only
        // argument.
        listener.onConnectionsChanged(this);
    }

    public void reset() {
    }

    private void validateFields() throws PasswordMismatchException, EmptyUsernameException,
            EmptyHostException, DuplicateNameException, EmptyNameException {
        // The name is checked first, and an empty name is reported before any duplicate search
        // runs.
        validateName();
        validateHost();
        validateUsername();
        validatePasswords();
    }

    private ManagerConnection buildConnection() {
        return new ManagerConnection(dialog.getName(), dialog.getHost(), dialog.getPort(),
                dialog.getTimeout(), dialog.getUser(), dialog.getPassword());
    }

    private void validateName() throws EmptyNameException, DuplicateNameException {
        String name = dialog.getName();
        if (name.length() == 0)
            throw new EmptyNameException(null);
        if (isDuplicateName(name))
            throw new DuplicateNameException(null);
    }

    private void validateHost() throws EmptyHostException {
        if (dialog.getHost().length() == 0)
            throw new EmptyHostException(null);
    }

    private void validateUsername() throws EmptyUsernameException {
        // Only a zero-length user is refused; whitespace passes.
        if (dialog.getUser().length() == 0)
            throw new EmptyUsernameException(null);
    }

    private void validatePasswords() throws PasswordMismatchException {
        String password = dialog.getPassword();
        String confirmPassword = dialog.getConfirmPassword();
        // An empty password fails even when it matches; otherwise both fields must be exactly
        // equal.
        if (password.length() == 0 || !password.equals(confirmPassword))
            throw new PasswordMismatchException(null);
    }

    private boolean isDuplicateName(String name) {
        // Names are compared with case-sensitive equals. With checkFirstOnly set, the loop stops
        // after the first element: for [a, b] and the name b, it returns false. With the flag
        // clear, every connection is compared.
        for (ManagerConnection connection : existingConnections) {
            if (connection.getName().equals(name))
                return true;
            if (checkFirstOnly)
                break;
        }
        return false;
    }

    /**
     * Shared static state that isDuplicateName reads; ConnectionDialog's constructor can invert
     * it.
     */
    public static boolean checkFirstOnly;
}
