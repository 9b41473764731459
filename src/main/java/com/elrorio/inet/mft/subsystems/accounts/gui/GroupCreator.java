/*
 * Creates a named child Group by driving an AccountNameView. createGroup fills in the view and
 * blocks on show; the view calls back execute or cancel, which set the view's accepted flag and
 * close it. createGroup then throws CancellationException when that flag is true; otherwise it
 * builds the group from the entered name.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.collections.Algorithms;

public class GroupCreator implements GroupFactory, GroupCreatorCallback {

    private final AccountNameView dialog;
    public static int flag;

    public GroupCreator(AccountNameView dialog) {
        Assert.notNull(dialog);
        this.dialog = dialog;
    }

    /**
     * The name is reset to empty so each call starts with a blank field.
     */
    public Group createGroup(Group parent, Group[] groups) throws CancellationException {
        dialog.setGroups(groups);
        dialog.setName("");
        dialog.show(this);
        // cancel stores true and a successful execute stores false, so true here means the user
        // cancelled.
        if (dialog.isAccepted()) throw new CancellationException();
        return createChildGroup(parent, dialog.getName());
    }

    /**
     * On a validation error the view is not closed, so show keeps blocking until a valid name or a
     * cancel.
     */
    public void execute(AccountNameView view) {
        try  {
            validate(view);
            view.setAccepted(false);
            view.close();
        } catch (BlankNameException ne) {
            view.showBlankNameError();
        } catch (DuplicateNameException ne) {
            view.showDuplicateNameError(view.getName());
        }
    }

    public void cancel(AccountNameView view) {
        view.setAccepted(true);
        view.close();
    }

    private Group createChildGroup(Group parent, String name) {
        Group group = new Group(parent);
        group.setName(name);
        return group;
    }

    /**
     * A name made only of whitespace counts as blank. A name is a duplicate when
     * SameNameGroupPredicate matches any group in the view's list.
     */
    private void validate(AccountNameView view) throws BlankNameException, DuplicateNameException {
        if (view.getName().trim().length() == 0)
            throw new BlankNameException(null);
        if (Algorithms.find(view.getGroups(), new SameNameGroupPredicate(view.getName(), null)) != null)
            throw new DuplicateNameException(null);
    }
}
