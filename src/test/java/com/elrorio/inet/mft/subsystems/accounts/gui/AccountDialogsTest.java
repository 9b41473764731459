package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.CancellationException;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The group and account name dialogs' presenters, driven through a view that plays the user: each show()
 * runs the user's clicks, as the modal dialogs do.
 */
public class AccountDialogsTest {

    /** The group name dialog: types the names in turn and clicks OK, or cancels. */
    private static class GroupNameUser implements AccountNameView {
        /**
         * Each typed name is one OK click. The loop stops once the presenter closes the dialog, so
         * names after the accepted one are never used.
         */
        final List<String> typed = new ArrayList<String>();
        final List<String> errors = new ArrayList<String>();
        boolean cancel;
        private String name;
        private boolean accepted;
        private Group[] groups;
        private boolean open;

        public void show(GroupCreatorCallback controller) {
            open = true;
            for (String next : typed) {
                // The presenter closes the view when it accepts a name. Without this check, later
                // names would be fed to a closed dialog.
                if (!open) break;
                name = next;
                controller.execute(this);
            }
            // Cancel is sent only when no name was accepted, like a user who gives up after typing
            // the names.
            if (open && cancel) controller.cancel(this);
        }
        public void close() { open = false; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public boolean isAccepted() { return accepted; }
        public void setAccepted(boolean accepted) { this.accepted = accepted; }
        public Group[] getGroups() { return groups; }
        public void setGroups(Group[] groups) { this.groups = groups; }
        public void showBlankNameError() { errors.add("blank"); }
        public void showDuplicateNameError(String name) { errors.add("duplicate " + name); }
    }

    private static Group group(String name) {
        return new Group(name, new VirtualFileDescriptor[0]);
    }

    @Test
    public void aNewGroupTakesTheFirstFreeNameUnderItsParent() throws Exception {
        GroupNameUser user = new GroupNameUser();
        user.typed.add("  ");
        user.typed.add("staff");
        user.typed.add("partners");
        Group parent = group("staff");
        // "  " is refused as blank, so whitespace alone counts as blank. "staff" is refused as a
        // duplicate because the parent is among the existing groups. "partners" is accepted.
        Group created = new GroupCreator(user).createGroup(parent, new Group[]{parent, group("admins")});

        assertEquals("partners", created.getName());
        // Errors are recorded in click order, one per refused name.
        assertEquals(List.of("blank", "duplicate staff"), user.errors);
    }

    @Test(expected = CancellationException.class)
    public void cancellingTheGroupNameCreatesNoGroup() throws Exception {
        GroupNameUser user = new GroupNameUser();
        user.cancel = true;
        // With no typed names and cancel set, the presenter only receives cancel, and createGroup
        // must throw.
        new GroupCreator(user).createGroup(group("staff"), new Group[0]);
    }

    /** The account name dialog: types the names in turn and clicks OK, or cancels. */
    private static class AccountNameUser implements AccountSelectionView {
        final List<String> typed = new ArrayList<String>();
        final List<String> errors = new ArrayList<String>();
        private String name;
        private boolean accepted;
        private Account[] accounts;
        private boolean open;

        public void showDialog(AccountSelectionViewListener callback) {
            open = true;
            for (String next : typed) {
                if (!open) break;
                name = next;
                callback.accept(this);
            }
            // Unlike the group dialog, this one always cancels if it is still open after the typed
            // names. An empty list therefore means an immediate cancel.
            if (open) callback.cancel(this);
        }
        public void hideDialog() { open = false; }
        public String getNameField() { return name; }
        public void setNameField(String name) { this.name = name; }
        public boolean isAccepted() { return accepted; }
        public void setAccepted(boolean accepted) { this.accepted = accepted; }
        public Account[] getAccounts() { return accounts; }
        public void setAccounts(Account[] accounts) { this.accounts = accounts; }
        public void showRequiredError() { errors.add("required"); }
        public void showNameError(String name) { errors.add("taken " + name); }
    }

    @Test
    public void aCopiedAccountKeepsTheSelectedOnesSettingsUnderAFreeLogin() throws Exception {
        Account alice = new Account("Alice", "alice", new char[0], new VirtualFileDescriptor[0], null);
        alice.setEmailAddress("alice@example.com");
        Account bob = new Account("Bob", "bob", new char[0], new VirtualFileDescriptor[0], null);
        AccountNameUser user = new AccountNameUser();
        user.typed.add("");
        user.typed.add("bob");
        user.typed.add("carol");

        // "" is refused as required, "bob" as taken, and "carol" is accepted.
        Account carol = new DialogAccountSelector(user).select(alice, new Account[]{alice, bob});

        assertEquals("carol", carol.getLogin());
        // The new account carries over the selected account's settings, shown here by its email
        // address.
        assertEquals("alice@example.com", carol.getEmailAddress());
        // The selected account keeps its login, so select() returns a separate account rather than
        // renaming the original.
        assertEquals("alice", alice.getLogin());
        assertEquals(List.of("required", "taken bob"), user.errors);
    }

    @Test(expected = CancellationException.class)
    public void cancellingTheAccountNameMakesNoAccount() throws Exception {
        Account alice = new Account("Alice", "alice", new char[0], new VirtualFileDescriptor[0], (Date) null);
        // No typed names: the view cancels at once, so select() must throw.
        new DialogAccountSelector(new AccountNameUser()).select(alice, new Account[]{alice});
    }
}
