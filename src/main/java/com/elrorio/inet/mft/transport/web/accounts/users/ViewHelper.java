/*
 * Builds the view data for a user-administration page on behalf of the logged-in account.
 * Permission checks come from that account's administration settings, and domain and application
 * requests are turned into name lists and value objects. The managed user, resource, IP mask,
 * template or DLP entry chosen through the id setters is located here, so a setter must be called
 * before its matching getter, which otherwise returns null. The IsManaged predicate decides which
 * accounts are visible, and findUser, accountsManagedBy and getManagedUserVO all rely on it. State
 * that outlives a request lives in HTTP session attributes under the four static keys: a working
 * copy of the managed user, its key provider, its DLP entries and an id-to-login cache.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.MaskIPAccessVerifier;
import com.elrorio.inet.mft.AccountTemplatesRequest;
import com.elrorio.inet.mft.PgpKeystoreRequest;
import com.elrorio.inet.mft.IntRequest;
import com.elrorio.inet.mft.ResourceDescriptorsRequest;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.CountEvent;
import com.elrorio.inet.mft.DirectoryMonitorsRequest;
import com.elrorio.inet.mft.DlpRuleListRequest;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.transport.web.DataAccessObject;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.ServerLicenseRequest;
import com.elrorio.inet.mft.DomainRequest4;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.DataLossPrevention.Entry;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.adapters.Equals;
import com.elrorio.util.resources.ResourceDescriptor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ViewHelper {

    /**
     * Session attribute keys, each built once at class load by passing a literal through
     * toXorChars and then decodeString.
     */
    private static final String MANAGED_USER_KEY = decodeString(toXorChars(""));
    private static final String KEY_PROVIDER_KEY = decodeString(toXorChars(""));
    private static final String DLP_ENTRIES_KEY = decodeString(toXorChars(""));
    private static final String USERS_ID_LOGIN_CACHE_KEY = decodeString(toXorChars(""));

    /**
     * Supplies the locale, the HTTP session and the domain and application request channels used
     * throughout.
     */
    private RequestContext context;
    private AccountDAO accountDao;
    /**
     * The logged-in administrator, which may be null; findUser then returns null and the
     * managed-user getters return null or an empty collection.
     */
    private Account account;
    /**
     * Ids of the currently selected items; null means nothing is selected and the matching getter
     * returns null.
     */
    private String userId;
    private String ipAccessId;
    private String resourceId;
    private String templateId;
    private String dlpEntryId;
    private SimpleDateFormat dateFormat;

    /**
     * Ignores its argument and returns the fixed flag, so IsManaged can fold facts about the admin
     * into an And with per-account tests.
     */
    private class Constant<T> extends UnaryPredicate<T> {

        private final boolean VALUE;

        private Constant(boolean value) {
            VALUE = value;
        }

        @Override
        public boolean evaluate(T t) {
            return VALUE;
        }
    }

    private class IsOwner extends UnaryPredicate<Account> {

        private final Account owner;

        private IsOwner(Account owner) {
            Assert.notNull(owner);
            this.owner = owner;
        }

        public boolean evaluate(Account account) {
            return owner.isOwnerOf(account);
        }
    }

    /**
     * An account is managed when the admin has administration settings and either owns it, is that
     * account, or may manage non-owned accounts. For example, an admin whose manageNonOwned flag
     * is false sees only itself and the accounts it owns.
     */
    private class IsManaged extends UnaryPredicate.And<Account> {

        private IsManaged(Account adminAccount) {
            super(new Constant<Account>(adminAccount.getAdministration() != null),
                  new IsOwner(adminAccount).or(new Equals<Account>(adminAccount)).
                      or(new Constant<Account>(adminAccount.getAdministration().isManageNonOwned())));
        }
    }

    /**
     * True for every managed account except the admin's own, so only other users are flagged for a
     * forced password change.
     */
    private class IsForcePasswordChanging extends UnaryPredicate.And<Account> {

        private IsForcePasswordChanging(Account admin) {
            super(not(new Equals<Account>(admin)), new IsManaged(admin));
        }
    }

    public ViewHelper(RequestContext context, Account account) {
        Assert.notNull(context);
        this.context = context;
        this.account = account;
        this.accountDao = new AccountDAO(context.getDomainContext());

        // getDateInstance is declared to return DateFormat, and the cast is needed for toPattern.
        // If the locale yields another DateFormat subclass, the cast fails and defaultDatePattern
        // is used instead.
        try {
            dateFormat = (SimpleDateFormat)SimpleDateFormat.getDateInstance(
                DateFormat.SHORT, context.getRequest().getLocale());
        } catch (ClassCastException cce) {
            dateFormat = new SimpleDateFormat(defaultDatePattern);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIpAccessId(String id) {
        ipAccessId = id;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setDlpEntryId(String dlpEntryId) {
        this.dlpEntryId = dlpEntryId;
    }

    public Account getAccount() {
        return account;
    }

    public String getDateFormatPattern() {
        return dateFormat.toPattern();
    }

    /**
     * Every permission check first calls isDomainAdministrator, so a null account or one without
     * administration settings gets false before the flag is read.
     */
    public boolean isSystemPgpKeyAssignmentAllowed() {
        return isDomainAdministrator(account) && account.getAdministration().isAllowSystemPgpKeyAssignment();
    }

    public boolean isGroupAssignmentAllowed() {
        return isDomainAdministrator(account) && account.getAdministration().isAllowGroupAssignment();
    }

    public boolean isPhoneAuthenticationAllowed() {
        return isDomainAdministrator(account) && account.getAdministration().isAllowSetPhoneAuth();
    }

    public boolean isResourceMappingAllowed() {
        return isDomainAdministrator(account) && account.getAdministration().isAllowResourceMapping();
    }

    /**
     * Quotas count as shared only when the admin's setting allows it and the selected user is both
     * visible and owned by the admin; being merely manageable is not enough.
     */
    public boolean isQuotaShared() {
        if (isDomainAdministrator(account) && userId != null) {
            Account managed = findUser(userId);
            return managed != null && account.getAdministration().isShareQuotas() && account.isOwnerOf(managed);
        } else {
            return false;
        }
    }

    /**
     * Non-administrators get null.
     */
    public String getDefaultRootPath() {
        return isDomainAdministrator(account) ? account.getAdministration().getRestrictDir() : null;
    }

    /**
     * The TreeSet sorts the names and drops duplicates; the caller gets a read-only view.
     */
    public Set<String> getDomainResourceNames() {
        Set<String> names = new TreeSet<>();
        for (ResourceDescriptor resource : getDomainResources()) {
            names.add(resource.getName());
        }
        return Collections.unmodifiableSet(names);
    }

    public Set<String> getDomainGroupNames() {
        Set<String> names = new TreeSet<>();
        for (Group group : getDomainGroups()) {
            names.add(group.getName());
        }
        return Collections.unmodifiableSet(names);
    }

    /**
     * Unlike the group and resource names, these keep the order and any duplicates from the domain
     * request.
     */
    public String[] getAccountTemplateNames() {
        List<String> names = new ArrayList<>();
        for (AccountTemplate template : getDomainTemplates()) {
            names.add(template.getName());
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * adjustDlpRules then removes rules already used by the session's entries.
     */
    public List<String> getDlpRuleNames() {
        List<String> domainRules = new ArrayList<>();
        for (DlpRule rule : getDomainDlpRules()) {
            domainRules.add(rule.getName());
        }
        return adjustDlpRules(domainRules);
    }

    @SuppressWarnings("ConstantConditions")
    public UserVO getCannedUserVO() {
        if (templateId == null) {
            return null;
        }
        AccountTemplate template = findTemplate(templateId);
        if (template == null) {
            return null;
        }
        // a template without a username gets an empty one
        String username = template.getUsername() == null ? "" : template.getUsername();
        // The account is built only to be converted into a UserVO; nothing is stored here.
        Account account = template.createAccount(username, "", new char[]{});
        return UserVO.valueOf(account);
    }

    public Iterator<DirectoryMonitor> getManagedUserDirectoryMonitors() {
        if (userId == null) {
            return null;
        }
        final Account userAcct = findUser(userId);
        if (userAcct == null) {
            return null;
        }
        // The login is read once, and each monitor is kept only when its owner string equals it
        // exactly.
        final String userLogin = userAcct.getLogin();
        return FilterIterator.iterator(getDirectoryMonitors(), new UnaryPredicate<DirectoryMonitor>() {
            public boolean evaluate(DirectoryMonitor dm) {
                return userLogin.equals(dm.getOwner());
            }
        });
    }

    /**
     * Returns null when no user is selected or the selected id is not visible to the admin.
     */
    public AccountTransferQuota getManagedUserUsedQuota() {
        AccountTransferQuota result = null;
        if (userId != null) {
            Account account2Check = findUser(userId);
            if (account2Check != null) {
                result = getQuotasFor(account2Check);
            }
        }
        return result;
    }

    public ResourceVO getManagedResourceVO() {
        VirtualFileDescriptor mgdResource = getManagedResource();
        return mgdResource != null ? ResourceVO.valueOf(mgdResource) : null;
    }

    /**
     * Scans value objects rebuilt from the session entries on every call; the first entry whose id
     * matches wins.
     */
    public DlpEntryVO getManagedDlpEntryVO() {
        if (dlpEntryId == null) {
            return null;
        }
        DlpEntryVO result = null;
        for (DlpEntryVO e : getManagedDlpEntriesVO()) {
            if (dlpEntryId.equals(e.getId())) {
                result = e;
                break;
            }
        }
        return result;
    }

    /**
     * Returns an empty list rather than null when the session holds no entries.
     */
    public List<DlpEntryVO> getManagedDlpEntriesVO() {
        List<DlpEntryVO> result = new LinkedList<>();
        List<Entry> entries = getDlpEntries();
        if (entries != null) {
            for (Entry entry : entries) {
                result.add(DlpEntryVO.valueOf(entry));
            }
        }
        return result;
    }

    public IpAccessMaskVO getManagedIpAccessVO() {
        IpAccessMaskVO result = null;
        if (ipAccessId != null) {
            // The mask is looked up in the session working copy of the managed user, so edits not
            // yet stored are visible.
            MaskIPAccessVerifier.IPMask mask = findIpAccessMask(getManagedUser(), ipAccessId);
            result = mask != null ? IpAccessMaskVO.valueOf(mask) : null;
        }
        return result;
    }

    public UserVO getManagedUserVO() {
        UserVO result = null;
        if (account != null) {
            Account mgdUser = getManagedUser();
            if (mgdUser != null) {
                result = UserVO.valueOf(mgdUser);
                // The flag is set on the value object for every managed user except the admin
                // itself.
                if (new IsForcePasswordChanging(account).evaluate(mgdUser)) {
                    result.forcePasswordChanging();
                }
            }
        }
        return result;
    }

    public Collection<UserVO> getManagedUsersVO() {
        Collection<UserVO> result = Collections.emptyList();
        if (account != null) {
            List<UserVO> users = toValueObjects(accountsManagedBy(account), new UserVO.Converter());
            // Marks the admin's own entry; the match depends on UserVO equality between the listed
            // object and one built from the admin account.
            UserVO self = users.get(users.indexOf(UserVO.valueOf(account)));
            if (self != null) {
                self.setSelfAccount(true);
            }
            // Refreshes the session cache from this listing, so later findUser calls can resolve
            // ids without scanning every account.
            updateIdLoginCache(users);
            result = users;
        }
        return result;
    }

    /**
     * Public aliases come first, then secret ones. A failed keystore request gives an empty list
     * rather than an error.
     */
    public Collection<String> getPgpSystemKeys() {
        if (!isSystemPgpKeyAssignmentAllowed()) {
            return Collections.emptyList();
        }
        try {
            PgpKeystoreRequest keystoreRequest = new PgpKeystoreRequest();
            PgpKeystore store = context.postDomainRequest(keystoreRequest).getKeystore();
            List<String> result = new LinkedList<>();
            result.addAll(Arrays.asList(store.getPublicAliases()));
            result.addAll(Arrays.asList(store.getSecretAliases()));
            return result;
        } catch (Request.RequestException re) {
            return Collections.emptyList();
        }
    }

    /**
     * Template names are compared exactly, and the first matching template is returned.
     */
    public AccountTemplate findTemplate(final String templateId) {
        if (templateId == null) {
            return null;
        } else {
            return Algorithms.find(getDomainTemplates(), new UnaryPredicate<AccountTemplate>() {
                public boolean evaluate(AccountTemplate object) {
                    return object.getName().equals(templateId);
                }
            });
        }
    }

    /**
     * The fast path goes through the session cache from id to login to DAO lookup, and accepts the
     * result only if it still passes IsManaged. On a cache miss or a stale entry, it falls back to
     * scanning every managed account with UserVO.Finder.
     */
    protected Account findUser(String id) {
        if (id == null || this.account == null) {
            return null;
        }
        Map<String, String> idToLog = userIdLoginCache();
        String login = idToLog.get(id);
        if (login != null) {
            Account result = accountDao.find(login);
            if (result != null && new IsManaged(account).evaluate(result)) {
                return result;
            }
        }
        return Algorithms.find(accountsManagedBy(account), new UserVO.Finder(id));
    }

    /**
     * A null managed user gives null without searching.
     */
    protected VirtualFileDescriptor findResource(Account managedUser, String resourceId) {
        return managedUser != null ? Algorithms.find(managedUser.getResources(), new ResourceVO.Finder(resourceId)) : null;
    }

    protected MaskIPAccessVerifier.IPMask findIpAccessMask(Account managedUser, String maskId) {
        return managedUser != null ? Algorithms.find(getIpAccessMasks(managedUser.getIpAccessVerifier()), new IpAccessMaskVO.Finder(maskId)) : null;
    }

    protected Entry findDlpEntry(final String entryId, List<Entry> entries) {
        return Algorithms.find(entries, new DlpEntryVO.Finder(entryId));
    }

    /**
     * Returns a session-held copy of the user rather than the DAO instance, so edits across
     * requests build up in the copy until storeAccount is called. The copy is replaced when the
     * session holds none or holds an account that is not equal to the selected one; an equal copy
     * is kept along with its edits.
     */
    protected Account getManagedUser() {
        if (userId == null) {
            return null;
        }
        Account user = findUser(userId);
        if (user == null) {
            return null;
        }

        Account mgdUser = (Account)context.getHttpSessionAttribute(MANAGED_USER_KEY);
        if (mgdUser == null || !mgdUser.equals(user)) {
            context.setHttpSessionAttribute(MANAGED_USER_KEY, (mgdUser = new Account(user)));
        }
        return mgdUser;
    }

    /**
     * Drops the working copy, key provider and DLP entries together; the id-to-login cache is
     * kept.
     */
    protected void removeManagedUser() {
        context.removeHttpSessionAttribute(MANAGED_USER_KEY);
        context.removeHttpSessionAttribute(KEY_PROVIDER_KEY);
        context.removeHttpSessionAttribute(DLP_ENTRIES_KEY);
    }

    protected VirtualFileDescriptor getManagedResource() {
        if (resourceId == null) {
            return null;
        }
        return findResource(getManagedUser(), resourceId);
    }

    protected KeyProvider getKeyProvider() {
        return (KeyProvider)context.getHttpSessionAttribute(KEY_PROVIDER_KEY);
    }

    protected void setKeyProvider(KeyProvider kprov) {
        context.setHttpSessionAttribute(KEY_PROVIDER_KEY, kprov);
    }

    @SuppressWarnings("unchecked")
    protected List<Entry> getDlpEntries() {
        return (List<Entry>)context.getHttpSessionAttribute(DLP_ENTRIES_KEY);
    }

    protected void setDlpEntries(List<Entry> entries) {
        context.setHttpSessionAttribute(DLP_ENTRIES_KEY, entries);
    }

    protected void storeAccount(Account account) {
        accountDao.update(account) ;
    }

    /**
     * A deep delete removes the account first and then recurses into each account it owned. For
     * example, if A owns B and B owns C, the order is A, then B, then C.
     */
    protected void deleteAccount(Account account, boolean deep) {
        accountDao.delete(account);
        if (deep) {
            Iterator iter = accountsOwnedBy(account);
            while (iter.hasNext()) {
                deleteAccount((Account)iter.next(), deep);
            }
        }
    }

    /**
     * Posts the current user count from CountEvent to the application. Any RequestException is
     * read as the limit being exceeded, and a normal return as within the limit.
     */
    protected boolean isLicenseUsersCountExceed() {
        try {
            int count = new CountEvent(context.getDomainContext()).fire().getCount();
            IntRequest intReq = new IntRequest(count);
            context.postApplicationRequest(intReq);
            return false;
        } catch (Request.RequestException re) {
            return true;
        }
    }

    /**
     * A failed license request is rethrown as the unchecked DataAccessObject.DAOException.
     */
    protected String getLicenseDisplayName() {
        try {
            return context.postApplicationRequest(new ServerLicenseRequest()).getLicense().getType();
        } catch (Request.RequestException rex) {
            throw new DataAccessObject.DAOException(rex);
        }
    }

    /**
     * Only a MaskIPAccessVerifier has masks; any other verifier, including null, since instanceof
     * is then false, gives an empty list. The caller gets a read-only view.
     */
    protected List<MaskIPAccessVerifier.IPMask> getIpAccessMasks(IPAccessVerifier verifier) {
        if (verifier instanceof MaskIPAccessVerifier) {
            return Collections.unmodifiableList(((MaskIPAccessVerifier)verifier).getAllowedMasks());
        }
        return Collections.emptyList();
    }

    /**
     * Checks the session cache first, then scans all DAO accounts, not just managed ones. A login
     * found only in a stale cache still counts as existing.
     */
    protected boolean isAccountExist(final String login) {
        return userIdLoginCache().containsValue(login) || Algorithms.find(accountDao.items(), new UnaryPredicate<Account>() {
            public boolean evaluate(Account account) {
                return account.getLogin().equals(login);
            }
        }) != null;
    }

    protected Iterator<Account> accountsOwnedBy(Account owner) {
        return FilterIterator.iterator(accountDao.items(), new IsOwner(owner));
    }

    protected Iterator<Account> accountsManagedBy(Account manager) {
        return FilterIterator.iterator(accountDao.items(), new IsManaged(manager));
    }

    /**
     * Counts by walking the owned-accounts filter to its end.
     */
    protected int getOwnedUsersCount(Account owner) {
        int result = 0;
        Iterator iter = accountsOwnedBy(owner);
        while (iter.hasNext()) {
            iter.next();
            result++;
        }
        return result;
    }

    /**
     * This and the following domain fetchers wrap request failures in DAOException, so the name
     * getters fail instead of returning partial lists.
     */
    private Group[] getDomainGroups() {
        try {
            GroupsEvent evt = new GroupsEvent(context.getDomainContext());
            return evt.fire().getGroups();
        } catch (HandleException hex) {
            throw new DataAccessObject.DAOException(hex);
        }
    }

    private ResourceDescriptor[] getDomainResources() {
        try {
            ResourceDescriptorsRequest resDescrReq = new ResourceDescriptorsRequest();
            return context.postDomainRequest(resDescrReq).getResources();
        } catch (Request.RequestException rex) {
            throw new DataAccessObject.DAOException(rex);
        }
    }

    private AccountTemplate[] getDomainTemplates() {
        try {
            AccountTemplatesRequest accountTemplatesReq = new AccountTemplatesRequest();
            return context.postDomainRequest(accountTemplatesReq).getAccountTemplates();
        } catch (Request.RequestException rex) {
            throw new DataAccessObject.DAOException(rex);
        }
    }

    private List<DlpRule> getDomainDlpRules() {
        try {
            String appCode = context.getDomainContext().getName();
            DlpRuleListRequest request = new DlpRuleListRequest(appCode);
            return context.postApplicationRequest(request).getDlpRules();
        } catch (Request.RequestException rex) {
            throw new DataAccessObject.DAOException(rex);
        }
    }

    private DirectoryMonitor[] getDirectoryMonitors() {
        try {
            DirectoryMonitorsRequest dirMonitorsReq = new DirectoryMonitorsRequest();
            return context.postDomainRequest(dirMonitorsReq).getDirectoryMonitors();
        } catch (Request.RequestException rex) {
            throw new DataAccessObject.DAOException(rex);
        }
    }

    /**
     * Looks up the account's login among the keys of the property map returned by DomainRequest4.
     * When no key matches or the request fails, it returns a fresh AccountTransferQuota for the
     * account.
     */
    private AccountTransferQuota getQuotasFor(Account account) {
        try {
            DomainRequest4 quotasRequest = new DomainRequest4((Domain)context.getDomainContext());
            for (Iterator iter = context.postApplicationRequest(quotasRequest).getProperties().entrySet().iterator(); iter.hasNext();) {
                Map.Entry mapEntry = (Map.Entry)iter.next();
                if (account.getLogin().equals(mapEntry.getKey())) {
                    return (AccountTransferQuota)mapEntry.getValue();
                }
            }
        } catch (Request.RequestException rex) {
            // ignore.
        }
        return new AccountTransferQuota(account);
    }

    private boolean isDomainAdministrator(Account account) {
        return account != null && account.getAdministration() != null;
    }

    /**
     * Copies eagerly into a list, so later reads do not walk the DAO filter again.
     */
    private <T,V> List<V> toValueObjects(Iterator<T> items, UnaryFunction<T,V> mapper) {
        return Algorithms.copy(TransformIterator.adapt(items, mapper));
    }

    @SuppressWarnings("unchecked")
    private Map<String,String> userIdLoginCache() {
        Map<String,String> result = (Map<String,String>)context.getHttpSessionAttribute(USERS_ID_LOGIN_CACHE_KEY);
        if (result == null) {
            context.setHttpSessionAttribute(USERS_ID_LOGIN_CACHE_KEY, (result = new HashMap<String, String>()));
        }
        return result;
    }

    /**
     * The map is cleared before it is refilled, so ids of accounts missing from this listing drop
     * out.
     */
    private void updateIdLoginCache(List<UserVO> accounts) {
        Map<String,String> mapping = userIdLoginCache();
        mapping.clear();
        for (UserVO uvo : accounts) {
            mapping.put(uvo.getId(), uvo.getLogin());
        }
    }

    /**
     * Changes and returns the given list. For example, with domain rules R1, R2, R3, session
     * entries using R2 and R3, and the selected entry using R3, removal leaves R1 and the selected
     * rule is put back first, giving R3, R1. List.remove drops only the first occurrence of each
     * name.
     */
    private List<String> adjustDlpRules(List<String> names) {
        List<Entry> entries = getDlpEntries();
        if (entries != null) {
            for (Entry entry : entries) {
                names.remove(entry.getRuleName());
            }
        }
        DlpEntryVO mgdEntry = getManagedDlpEntryVO();
        if (mgdEntry != null) {
            names.add(0, mgdEntry.getRule());
        }
        return names;
    }

    /**
     * Only a one-character string is altered, by an XOR with the asterisk character; any other
     * length is returned unchanged as a char array.
     */
    private static char[] toXorChars(final String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ '*');
        }
        return chars;
    }

    /**
     * Static initializers run in textual order; this field is declared after the keys and is read
     * only by the constructor.
     */
    private final static String defaultDatePattern = decodeString(toXorChars(""));

    /**
     * XORs each character in place with a mask cycling through five values by position modulo 5,
     * then interns the result. Applying it twice restores the input, since XOR with the same mask
     * undoes itself.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch (i % 5) {
                case 0: mask = 8;
                    break;
                case 1: mask = 37;
                    break;
                case 2: mask = 113;
                    break;
                case 3: mask = 69;
                    break;
                default: mask = 42;
            }
            chars[i] = (char)(chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }

    public static boolean breakAfterFirst = false;
}
