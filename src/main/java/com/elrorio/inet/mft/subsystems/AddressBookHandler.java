/*
 * Connects one domain's contact list to an add form, an edit form and three background tasks that
 * save, delete and load contacts. The constructor registers this handler with the store and fills
 * it from the domain descriptor. Adding runs addTo, then onTaskStarted, then the save task, and
 * onSaved puts the contact in the store. Editing runs addToWithContact, which remembers
 * currentContact, then onAccepted, which deletes the old contact and saves the new one. A failed
 * check throws ValidationException, and the public caller catches it and does nothing more.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.AddressBookServiceDescriptor;
import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public class AddressBookHandler implements ContactTarget, TaskListener, DialogListener2, ContactHandler, ContactAssigner, ContactListener {
    
    /**
     * Name of the domain, read once from the descriptor; every save, delete and fetch task is
     * issued for this domain.
     */
    private final String domainName;
    private final ContactCollection contactStore;
    private final StatusDialog contactAddForm;
    private final ConfigDialog contactEditForm;
    private final ContactSaveTask contactAddListener;
    private final DeleteContactsTask contactDeleteListener;
    private final ContactLoadTask contactLoadListener;
    /**
     * Contact being edited. addToWithContact sets it, and onAccepted and validateUpdate read it as
     * the old value. It stays set after the edit ends.
     */
    private Contact currentContact;

    /**
     * Registry key used to look up the Manager in getAccountLogins, built once at class load by
     * chars then decode.
     */
    private static final String managerServiceKey = decode(chars(""));

    private AddressBookHandler(
            DomainDescriptor domainDescriptor,
            ContactCollection contactStore,
            StatusDialog contactAddForm,
            ConfigDialog contactEditForm,
            ContactSaveTask contactAddListener,
            DeleteContactsTask contactDeleteListener,
            ContactLoadTask contactLoadListener
    ) {
        // The descriptor is not null-checked like the other arguments; its name is read here and
        // the descriptor is used again by loadContacts.
        this.domainName = domainDescriptor.getName();

        Assert.notNull(contactStore);
        this.contactStore = contactStore;

        Assert.notNull(contactAddForm);
        this.contactAddForm = contactAddForm;

        Assert.notNull(contactEditForm);
        this.contactEditForm = contactEditForm;

        Assert.notNull(contactAddListener);
        this.contactAddListener = contactAddListener;

        Assert.notNull(contactDeleteListener);
        this.contactDeleteListener = contactDeleteListener;

        Assert.notNull(contactLoadListener);
        this.contactLoadListener = contactLoadListener;

        // The handler is registered with the store first. The store is then filled straight from
        // the domain descriptor, without running the load task.
        this.contactStore.addEntry(this);
        this.loadContacts(domainDescriptor);
    }

    public AddressBookHandler(DomainDescriptor domainDescriptor) {
        // Each of the three tasks gets its own progress dialog and error dialog, all parented to
        // the frame held by Registry.
        this(
                domainDescriptor,
                new ContactListPanel(domainDescriptor.getName()),
                new StatusDialog(Registry.getFrame()),
                new ConfigDialog(Registry.getFrame()),
                new ContactSaveTask(
                        new IndeterminateProgressDialog(Registry.getFrame(), true),
                        new ManagerErrorDialog(Registry.getFrame())
                ),
                new DeleteContactsTask(
                        new IndeterminateProgressDialog(Registry.getFrame(), true),
                        new ManagerErrorDialog(Registry.getFrame())
                ),
                new ContactLoadTask(
                        new IndeterminateProgressDialog(Registry.getFrame(), true),
                        new ManagerErrorDialog(Registry.getFrame())
                )
        );
    }
    
    public void addTo(ContactListPanel target) {
        try {
            // A failed license check throws here, so the form is neither filled nor shown; the
            // empty catch ends the call.
            checkLicense();
            this.populateForm(this.contactAddForm, null);
            this.contactAddForm.show(this);
        } catch (ValidationException ve) {}
    }

    public void addToWithContact(ContactListPanel target, Contact contact) {
        try {
            checkLicense();

            // Remembered before the form opens so that onAccepted can compare the edited values
            // against it and delete it when they differ.
            this.currentContact = contact;
            this.populateForm(this.contactEditForm, contact);
            this.contactEditForm.show(this);
        } catch (ValidationException ve) {}
    }

    public void addAllTo(ContactListPanel target, Contact... contacts) {
        // The store is not touched here; assignContacts, which receives a DeleteContactsTask as
        // source, is where contacts leave the store.
        this.contactDeleteListener.deleteContacts(this, this.domainName, contacts);
    }

    public void removeFrom(ContactListPanel target) {
        // The store is not touched here; contactsUpdated, which receives a ContactLoadTask as
        // source, adds the contacts it is given.
        this.contactLoadListener.fetchContacts(this, this.domainName);
    }

    public ContactListPanel getAddressBook() {
        // The cast holds because the public constructor, the only way to build this class, passes
        // a ContactListPanel as the store.
        return (ContactListPanel) this.contactStore;
    }
    
    public void onTaskStarted(StatusDialog statusDialog) {
        try {
            // Validation runs before hide, so on any failure the add dialog stays open with the
            // user's input.
            this.validateAdd(statusDialog);
            Contact contact = this.readContact(statusDialog);
            statusDialog.hide();
            this.contactAddListener.execute(this, this.domainName,  contact);
        } catch (ValidationException ve) {}
    }

    public void onTaskStopped(StatusDialog statusDialog) {
        statusDialog.hide();
    }

    public void onAccepted(ConfigDialog configDialog) {
        try {
            this.validateUpdate(configDialog);
            Contact oldContact = this.currentContact;
            Contact newContact = this.readContact(configDialog);
            configDialog.hide();
            // An edit that leaves the contact equal to the old one issues no task. Otherwise the
            // delete of the old contact is issued before the save of the new one.
            if (!newContact.equals(oldContact)) {
                this.contactDeleteListener.deleteContacts(this, this.domainName, oldContact);
                this.contactAddListener.execute(this, this.domainName, newContact);
            }
        } catch (ValidationException ve) {}
    }

    public void onCancelled(ConfigDialog configDialog) {
        configDialog.hide();
    }

    public void onSaved(ContactSaveTask source, Contact contact) {
        // The store gains the contact in this callback from the save task, not when the form
        // closes.
        this.contactStore.addContact(contact);
    }

    public void onCancelled(ContactSaveTask source) {}

    public void assignContacts(DeleteContactsTask source, Contact... contact) {
        for (Contact target : contact) {
            this.contactStore.removeContact(target);

            if (ContactListPanel.allowDuplicates)
                break;
        }
    }

    public void clearContacts(DeleteContactsTask source) {}

    public void contactsUpdated(
        ContactLoadTask source,
        Contact[] currentContacts
    ) {

        this.contactStore.addContacts(currentContacts);
    }

    public void contactsCleared(ContactLoadTask source) {}
    
    private void loadContacts(DomainDescriptor domainDescriptor) {
        // A domain without an AddressBookServiceDescriptor yields an empty array, so the store
        // receives no contacts rather than null.
        AddressBookServiceDescriptor addressBook =
            (AddressBookServiceDescriptor) domainDescriptor.findServiceDescriptor(AddressBookServiceDescriptor.class);  
        Contact[] contacts = addressBook != null
            ?  addressBook.getContacts() : new Contact[0];
        this.contactStore.addContacts(contacts);
    }

    private String[] getAccountLogins(String domainName) {
        String[] result;

        try {
            // Only ManagerException is caught. In that case the login list is empty and the form
            // still opens.
            Manager manager = (Manager) Registry.get(managerServiceKey);
            Account[] accounts = manager.getAccounts(domainName);
            result = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                result[i] = accounts[i].getLogin();
                if (ContactListPanel.allowDuplicates)
                    break;
            }
        } catch (Manager.ManagerException me) {
            result = new String[0];
        }

        return result;
    }

    /**
     * @param settings Interface for specifying AddressBook Dialog settings
     */
    private void populateForm(SettingsAccessor settings, Contact contact) {
        // With a null contact (the add form), every text field becomes an empty string. The login
        // choices come from the domain's accounts either way.
        settings.setAll(this.getAccountLogins(this.domainName));
        settings.setFirstValue(contact != null ? contact.getName() : "");
        settings.setSecondValue(contact != null ? contact.getEmail() : "");
        settings.setThirdValue(contact != null ? contact.getCompany() : "");
        settings.setFourthValue(contact != null ? contact.getOwner() : "");
    }

    /**
     * @param settings Interface for specifying AddressBook Dialog settings
     */
    private Contact readContact(SettingsAccessor settings) {
        // Fields map first to name, second to email, third to company and fourth to owner,
        // matching populateForm.
        Contact contact = new Contact(settings.getFirstValue(), settings.getSecondValue());
        contact.setCompany(settings.getThirdValue());
        contact.setOwner(settings.getFourthValue());
        return contact;
    }

    private void validateAdd(StatusDialog settings) throws ValidationException {
        this.validateName(settings.getFirstValue());
        // The single email string becomes a one-element array, so the empty-array branch in
        // validateEmails is not reached from here.
        this.validateEmails(settings.getSecondValue());
        this.checkDuplicate(this.readContact(settings));
    }

    private void validateUpdate(ConfigDialog settings) throws ValidationException {
        this.validateName(settings.getFirstValue());
        this.validateEmails(settings.getSecondValue());
        Contact oldContact = this.currentContact;
        Contact newContact = this.readContact(settings);
        // An unchanged contact skips the duplicate check, since the store still holds it and the
        // check would reject it.
        if (!newContact.equals(oldContact)) {
            this.checkDuplicate(newContact);
        }
    }
            
    private void checkLicense() throws ValidationException {
        // When the server parameters do not allow the address book descriptor, the store is given
        // the license type and the action is aborted.
        if (!Registry.getServerParameters().allowsDescriptor(AddressBookServiceDescriptor.class)) {
            this.contactStore.addEntryName(Registry.getServerParameters().getLicense().getType());
            throw new ValidationException(this, null);
        }
    }
    
    /**
     * @param name AddressBook Record Name
     */
    private void validateName(String name) throws ValidationException {
        // An invalid name is passed to the store before the exception aborts the caller.
        if (!StringTools.isValidString(name)) {
            this.contactStore.removeEntryName(name);
            throw new ValidationException(this, null);
        }
    }

    /**
     * @param emails Collection of AddressBook Record Emails
     */
    private void validateEmails(String... emails) throws ValidationException {
        if (emails.length == 0) {
            this.contactStore.deselectEntry(null);
            throw new ValidationException(this, null);
        }
        for (String email : emails) {
            // The string check runs first, so EmailAddress parses only strings that pass it.
            if (!StringTools.isValidString(email) ||
                    !new EmailAddress(email).isValid()) {

                this.contactStore.deselectEntry(email);
                throw new ValidationException(this, null);
            }

            if (ContactListPanel.allowDuplicates)
                break;
        }
    }

    private void checkDuplicate(Contact contact) throws ValidationException {
        // A contact already in the store has its name selected in the store, and then the action
        // is aborted.
        if (this.contactStore.hasContact(contact)) {
            this.contactStore.selectEntry(contact.getName());
            throw new ValidationException(this, null);
        }
    }

    private static char[] chars(String text) {
        // A one-character input is XORed with a fixed value before decode runs; longer inputs pass
        // through unchanged.
        char[] cs = text.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x41;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        // Each char is XORed with one of five fixed keys chosen by its index modulo 5, and the
        // result is interned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 65;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
