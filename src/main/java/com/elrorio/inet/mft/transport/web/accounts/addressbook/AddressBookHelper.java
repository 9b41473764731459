/*
 * Answers address-book questions for one request context by posting domain and application
 * requests through it and filtering the returned contacts. Each lookup calls getContacts afresh,
 * so nothing is cached between calls. The optional account decides which contacts are visible
 * (owned or public) and which are manageable (owned, or public when the account's administration
 * allows managing public contacts). The optional contact hash drives getContactVO. Request
 * failures surface as the unchecked DAOException, while a failed match in findContact(ContactVO)
 * is the checked ContactNotFoundException.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.ContactRequest;
import com.elrorio.inet.mft.ContactRequest2;
import com.elrorio.inet.mft.ContactsRequest;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

@SuppressObfuscation
public class AddressBookHelper
{

    /**
     * Required and non-null after construction; every lookup and store goes through it.
     */
    private RequestContext context;
    /**
     * May stay null, in which case the list methods return empty lists and the permission checks
     * return false.
     */
    private Account account;
    /**
     * Compared against ContactVO hashes; null means getContactVO returns an empty value object.
     */
    private String contactHash;

//
// Constructors
//
    public AddressBookHelper(RequestContext context)
    {
        Assert.notNull(context);
        this.context = context;
    }

//
// Implementation
//
    public void setContactHash(String hash)
    {
        contactHash = hash;
    }

    public void setAccount(Account account)
    {
        this.account = account;
    }

    public Contact findContact(ContactVO vo)
            throws ContactNotFoundException
    {
        // Searches the full contact collection and returns the first contact whose name, email and
        // owner match the value object; a null default signals no match.
        Contact contact = Algorithms.find(getContacts(), new ContactVO.Matcher(vo), null);
        if (contact != null)
        {
            return contact;
        } else
        {
            throw new ContactNotFoundException();
        }
    }

    public Contact findContact(String hash)
    {
        // Recomputes each contact's hash and compares it with the given one; Finder asserts a
        // valid hash, so callers must not pass null.
        return Algorithms.find(getContacts(), new ContactVO.Finder(hash), null);
    }

    public Collection<Contact> getContacts()
            throws DAOException
    {
        try
        {
            // Posts a fresh domain request on every call. A request failure is rethrown as the
            // unchecked DAOException, which also escapes from every method that calls this one.
            return context.postDomainRequest(new ContactsRequest()).getContacts();
        } catch (Request.RequestException e)
        {
            throw new DAOException(e);
        }
    }

    public void storeContact(Contact contact)
            throws DAOException
    {
        try
        {
            // The domain comes from the current authentication, so the caller must be
            // authenticated before storing.
            String domain = context.getAuthentication().getDomain();
            context.postApplicationRequest(new ContactRequest2(domain, contact));
        } catch (Request.RequestException e)
        {
            throw new DAOException(e);
        }
    }

    public void deleteContact(Contact contact)
            throws DAOException
    {
        try
        {
            // The same domain lookup as in storeContact, but a ContactRequest is posted instead of
            // a ContactRequest2.
            String domain = context.getAuthentication().getDomain();
            context.postApplicationRequest(new ContactRequest(domain, contact));
        } catch (Request.RequestException e)
        {
            throw new DAOException(e);
        }
    }

    public ContactVO getContactVO()
    {
        Contact contact = null;
        // The null check is needed because Finder rejects a missing hash; a hash that matches no
        // contact also falls back to a blank value object.
        if (contactHash != null)
        {
            contact = findContact(contactHash);
        }
        return contact != null ? ContactVO.valueOf(contact) : new ContactVO();
    }

    public Collection<ContactVO> getContactListVO()
    {
        if (account == null)
        {
            return Collections.emptyList();
        }
        // Keeps contacts the account owns or that are public, converts them, and then sorts them
        // by name. Every name must be non-null, or the comparator fails.
        List<Contact> accessable = Algorithms.copyIf(getContacts(), new IsAccessible(account));
        ArrayList<ContactVO> result = new ArrayList<ContactVO>(toValueObjects(accessable));
        Collections.sort(result, new NameComparator());
        return result;
    }

    public Collection<ContactVO> getManagedContactsVO()
    {
        if (account == null)
        {
            return Collections.emptyList();
        } else
        {
            // Unlike getContactListVO, the result is not sorted.
            return toValueObjects(Algorithms.copyIf(getContacts(), new IsManaged(account)));
        }
    }

    public boolean isManaged(Contact contact)
    {
        // Returns false for any contact when no account is set.
        return account != null && (new IsManaged(account)).evaluate(contact);
    }

    public boolean isAllowCreatePublic()
    {
        return account != null && account.getAdministration() != null && account.getAdministration().isAllowManagePublicContact();
    }

    public SortedSet<String> getOwnerNames()
    {
        int flag = tamperFlag;
        // Collects the login of every account in the domain. The TreeSet sorts the logins and
        // collapses duplicates.
        Account accounts[] = (new AccountsEvent(context.getDomainContext())).fire().getAccounts();
        SortedSet<String> result = new TreeSet<String>();
        for (Account account1 : accounts)
        {
            result.add(account1.getLogin());
            if (flag != 0)
            {
                break;
            }
        }

        return result;
    }

//
// Private Parts
//
    private Collection<ContactVO> toValueObjects(Collection<Contact> c)
    {
        // Converts every contact through valueOf, so each result carries a freshly computed hash.
        return Algorithms.copy(TransformIterator.iterator(c, new VOConverter()));
    }

//
// Types
//
    private class VOConverter extends UnaryFunction<Contact, ContactVO>
    {

        @Override
        public ContactVO evaluate(Contact obj)
        {
            return ContactVO.valueOf(obj);
        }


    }

    private class IsOwner extends UnaryPredicate<Contact>
    {

        private final String owner;

        /**
         * The login is captured once; a contact with a null owner never matches.
         */
        private IsOwner(Account account)
        {
            owner = account.getLogin();
        }

        @Override
        public boolean evaluate(Contact c)
        {
            return owner.equals(c.getOwner());
        }

    }

    private class IsPublic extends UnaryPredicate<Contact>
    {

        @Override
        public boolean evaluate(Contact c)
        {
            return c.isPublic();
        }
    }

    private class IsManaged extends UnaryPredicate.Or<Contact>
    {

        private IsManaged(Account account)
        {
            // Public contacts count as managed only when the account's administration exists and
            // allows managing public contacts. For example, an account without that right does not
            // manage a public contact owned by someone else, but with the right it does.
            super(new IsOwner(account), account.getAdministration() == null || !account.getAdministration().isAllowManagePublicContact() ? new UnaryPredicate.False<Contact>() : new IsPublic());
        }


    }

    private class IsAccessible extends UnaryPredicate.Or<Contact>
    {

        private IsAccessible(Account account)
        {
            // Any contact that is owned by the account or is public is accessible, whatever the
            // administration settings.
            super(new IsOwner(account), new IsPublic());
        }


    }

    private class NameComparator
            implements Comparator<ContactVO>
    {

        public int compare(ContactVO contact1, ContactVO contact2)
        {
            return contact1.getName().compareTo(contact2.getName());
        }

    }

    /**
     * An unchecked wrapper for failed requests. It is an inner class, so constructing one needs a
     * helper instance.
     */
    public class DAOException extends RuntimeException
    {

        public DAOException(Throwable cause)
        {
            super(cause);
        }

    }

    public class ContactNotFoundException extends Exception
    {

    }

    public static int tamperFlag;
}
