/*
 * A mutable record of one login account that holds its credentials, group memberships, contact
 * data, quotas, accessible resources, flags and per-session limits. Every constructor ends in the
 * private full constructor, which rejects a null username, login, login redirection, IP verifier
 * or notes, and also a null options map. The public constructors fill in defaults, and the copy
 * constructor builds fresh copies of some nested objects while sharing the rest. Password fields
 * are handled by the owned Password object, and equality, hashing and toString depend only on the
 * login.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.SuppressObfuscation;

import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Session login account.
 */
@SuppressObfuscation
public final class Account
{
    private String login;
    private Password password;
    /**
     * Always a LinkedHashSet (see the constructor and setGroups), so iteration follows insertion
     * order and getGroupName can treat the first added group as the primary one.
     */
    private Set<String> groups;                 // Set<String>
    private String emailAddress;
    private Company company;
    private Phone phone;
    private String[] bindedKeys;
    private String owner;
    private Date expirationDate;
    private Quota uploadsQuota;
    private Quota downloadsQuota;
    private Quota transfersQuota;
    private VirtualFileDescriptor[] resources;
    private DomainAdministration administration;
    private boolean secured;
    private boolean enabled;
    private boolean passwordChangingAllowed;

    private boolean emailFileTransferAllowed;
    private boolean usePhoneAuthentication;
    private boolean ignorePasswordAgingRules;
    private boolean passwordResetRequired;
    private Date lastLoginDate;
    private LoginRedirection loginRedirection;
    private IPAccessVerifier ipAccessVerifier;
    private Integer maxUploadsPerSession;
    private Integer maxDownloadsPerSession;
    private String notes;
    private String username;
    private Map options;

    /**
     * Copies the incoming group set into a new LinkedHashSet, so later changes to the caller's set
     * do not reach this account; a null set makes that copy throw a NullPointerException. Arrays,
     * dates, the options map and the other objects are stored as the same references that were
     * passed in.
     */
    private Account(final String username, final String login, final Password password,
                    final Set<String> groups, final String emailAddress, final Company company, final Phone phone,
                    final String[] keys, final String owner, final Date expirationDate, final Quota uploadsQuota,
                    final Quota downloadsQuota, final Quota transfersQuota, final VirtualFileDescriptor[] resources,
                    final DomainAdministration administration, final boolean secured, final boolean enabled,
                    final boolean passwordChangingAllowed, final boolean emailFileTransferAllowed,
                    final boolean usePhoneAuthentication, final boolean ignorePasswordAgingRules,
                    final boolean passwordResetRequired, final LoginRedirection loginRedirection,
                    final Date lastLoginDate, final IPAccessVerifier ipAccessVerifier,
                    final Integer maxUploadsPerSession, final Integer maxDownloadsPerSession, final String notes,
                    final Map options)
    {
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(login);
        this.login = login;
        this.password = password;
        this.groups = new LinkedHashSet(groups);
        this.emailAddress = emailAddress;
        this.company = company;
        this.phone = phone;
        this.bindedKeys = keys;
        this.owner = owner;
        this.expirationDate = expirationDate;
        this.uploadsQuota = uploadsQuota;
        this.downloadsQuota = downloadsQuota;
        this.transfersQuota = transfersQuota;
        this.resources = resources;
        this.administration = administration;
        this.secured = secured;
        this.enabled = enabled;
        this.passwordChangingAllowed = passwordChangingAllowed;
        this.emailFileTransferAllowed = emailFileTransferAllowed;
        this.usePhoneAuthentication = usePhoneAuthentication;
        this.ignorePasswordAgingRules = ignorePasswordAgingRules;
        this.passwordResetRequired = passwordResetRequired;
        this.lastLoginDate = lastLoginDate;
        Assert.notNull(loginRedirection);
        this.loginRedirection = loginRedirection;
        Assert.notNull(ipAccessVerifier);
        this.ipAccessVerifier = ipAccessVerifier;
        this.maxUploadsPerSession = maxUploadsPerSession;
        this.maxDownloadsPerSession = maxDownloadsPerSession;
        Assert.notNull(notes);
        this.notes = notes;
        Assert.notNull(options);
        this.options = options;
    }

    public Account(final String username, final String login, final char[] password,
                   final VirtualFileDescriptor[] resources, final Date expirationDate)
    {
        // Defaults: no groups, an empty key array, the account enabled, every other flag false, a
        // DirectoryRedirection, a NullVerifier that is passed every address to check, empty notes
        // and a new HashMap for options, with quotas, contact data and administration left null.
        this(username, login, new Password(password), new LinkedHashSet(), null, null, null, new String[0], null,
             expirationDate, null, null, null, resources, null, false, true, false, false, false, false, false,
             new DirectoryRedirection(), null, new IPAccessVerifier.NullVerifier(), null, null, "", new HashMap());
    }

    /**
     * Constructor supporting hashed passwords only.
     *
     * @param username       account's username
     * @param login          account's login
     * @param passwordHash   account's password hash as byte array
     * @param resources      array of resources
     * @param expirationDate account expiration date
     */
    public Account(final String username, final String login, final byte[] passwordHash,
                   final VirtualFileDescriptor[] resources, final Date expirationDate)
    {
        // Builds the Password from an empty char array first and only then stores the hash,
        // because the delegated constructor always creates a Password from chars.
        this(username, login, new char[0], resources, expirationDate);
        setPasswordHash(passwordHash);
    }

    /**
     * Gives the copy its own Password, group set, Company, quotas, DomainAdministration, IP
     * verifier (via copy()) and options map (via CollectionTools.copy), so changing these on the
     * copy leaves the source alone. Phone, bound keys, resources, the Date objects and the login
     * redirection are shared with the source.
     */
    public Account(final Account account)
    {
        this(account.username, account.login, new Password(account.password), new LinkedHashSet(account.groups),
             account.emailAddress, account.company != null ? new Company(account.company) : null, account.phone,
             account.bindedKeys, account.owner, account.expirationDate,
             account.uploadsQuota != null ? new Quota(account.uploadsQuota) : null,
             account.downloadsQuota != null ? new Quota(account.downloadsQuota) : null,
             account.transfersQuota != null ? new Quota(account.transfersQuota) : null, account.resources,
             account.administration != null ? new DomainAdministration(account.administration) : null,
             account.secured, account.enabled, account.passwordChangingAllowed, account.emailFileTransferAllowed,
             account.usePhoneAuthentication, account.ignorePasswordAgingRules, account.passwordResetRequired,
             account.loginRedirection, account.lastLoginDate, account.ipAccessVerifier.copy(),
             account.maxUploadsPerSession, account.maxDownloadsPerSession, account.notes,
             CollectionTools.copy(account.options));
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(final String username)
    {
        Assert.notNull(username);
        this.username = username;
    }

    public String getLogin()
    {
        return login;
    }

    public void setLogin(final String login)
    {
        Assert.notNull(login);
        this.login = login;
    }

    /**
     * All password accessors delegate to the single Password instance, which is never replaced
     * after construction, so changes made through them show in password() as well.
     */
    public byte[] getPasswordHash()
    {
        return password.getHash();
    }

    public void setPasswordHash(byte[] passwordHash)
    {
        password.setHash(passwordHash);
    }

    public void setPassword(final char[] password)
    {
        this.password.setPassword(password);
    }

    public Date getPasswordDate()
    {
        return password.getCreationDate();
    }

    public void setPasswordDate(final Date passwordDate)
    {
        password.setCreationDate(passwordDate);
    }

    public List getPasswordHistory()
    {
        return password.getHistory();
    }

    public void setPasswordHistory(final List passwordHistory)
    {
        password.setHistory(passwordHistory);
    }

    /**
     * Returns the first group in insertion order, or null when there are none; for example, after
     * addGroup("staff") and then addGroup("admin") this returns "staff".
     */
    public String getGroupName()
    {
        return groups.size() > 0 ?
            groups.iterator().next() :
            null;
    }

    /**
     * Adds to the groups instead of replacing them, so earlier groups stay. A name that is already
     * present keeps its old position, so this name becomes the result of getGroupName only if the
     * set was empty.
     */
    public void setGroupName(final String group)
    {
        addGroup(group);
    }

    /**
     * Returns the live set, so changes made through it skip the Assert.isValidString check that
     * addGroup applies.
     */
    public Set<String> getGroups()
    {
        return groups;
    }

    public void setGroups(Set<String> groups)
    {
        this.groups = new LinkedHashSet(groups);
    }

    public void addGroup(String name)
    {
        Assert.isValidString(name);
        this.groups.add(name);
    }

    public void removeGroup(String name)
    {
        this.groups.remove(name);
    }

    public boolean isMemberOfGroup(String name)
    {
        return groups.contains(name);
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public void setEmailAddress(final String emailAddress)
    {
        this.emailAddress = emailAddress;
    }

    public Company getCompany()
    {
        return company;
    }

    public void setCompany(final Company company)
    {
        this.company = company;
    }

    public Phone getPhone()
    {
        return phone;
    }

    public void setPhone(final Phone phone)
    {
        this.phone = phone;
    }

    public String[] getBindedKeys()
    {
        return bindedKeys;
    }

    public void setBindedKeys(final String[] bindedKeys)
    {
        this.bindedKeys = bindedKeys;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(final String owner)
    {
        this.owner = owner;
    }

    /**
     * True when the other account's owner equals this login; a null owner there gives false, while
     * a null argument throws a NullPointerException.
     */
    public boolean isOwnerOf(final Account manageable)
    {
        return login.equals(manageable.getOwner());
    }

    /**
     * Compares in the reverse direction from isOwnerOf, so a null owner gives false but a null
     * accountName throws a NullPointerException.
     */
    public boolean isOwnedBy(final String accountName)
    {
        return accountName.equals(owner);
    }

    public Date getExpirationDate()
    {
        return expirationDate;
    }

    public void setExpirationDate(final Date expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    /**
     * A null expiration date means the account never expires. Otherwise the account counts as
     * expired only once the date is strictly before the current time; for example, a date 1 ms in
     * the past gives true and the current millisecond gives false.
     */
    public boolean isExpired()
    {
        return expirationDate != null && expirationDate.getTime() < System.currentTimeMillis();
    }

    public Quota getUploadsQuota()
    {
        return uploadsQuota;
    }

    public void setUploadsQuota(final Quota uploadsQuota)
    {
        this.uploadsQuota = uploadsQuota;
    }

    public Quota getDownloadsQuota()
    {
        return downloadsQuota;
    }

    public void setDownloadsQuota(final Quota downloadsQuota)
    {
        this.downloadsQuota = downloadsQuota;
    }

    public Quota getTransfersQuota()
    {
        return transfersQuota;
    }

    public void setTransfersQuota(final Quota transfersQuota)
    {
        this.transfersQuota = transfersQuota;
    }

    public VirtualFileDescriptor[] getResources()
    {
        return resources;
    }

    public void setResources(final VirtualFileDescriptor[] resources)
    {
        this.resources = resources;
    }

    public DomainAdministration getAdministration()
    {
        return administration;
    }

    public void setAdministration(final DomainAdministration administration)
    {
        this.administration = administration;
    }

    public boolean isSecured()
    {
        return secured;
    }

    public void setSecured(final boolean secured)
    {
        this.secured = secured;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(final boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean getPasswordChangingAllowed()
    {
        return passwordChangingAllowed;
    }

    public void setPasswordChangingAllowed(final boolean passwordChangingAllowed)
    {
        this.passwordChangingAllowed = passwordChangingAllowed;
    }

    public boolean isEmailFileTransferAllowed()
    {
        return emailFileTransferAllowed;
    }

    public void setEmailFileTransferAllowed(final boolean emailFileTransferAllowed)
    {
        this.emailFileTransferAllowed = emailFileTransferAllowed;
    }

    public boolean isUsePhoneAuthentication()
    {
        return usePhoneAuthentication;
    }

    public void setUsePhoneAuthentication(final boolean usePhoneAuthentication)
    {
        this.usePhoneAuthentication = usePhoneAuthentication;
    }

    public boolean isIgnorePasswordAgingRules()
    {
        return ignorePasswordAgingRules;
    }

    public void setIgnorePasswordAgingRules(final boolean ignorePasswordAgingRules)
    {
        this.ignorePasswordAgingRules = ignorePasswordAgingRules;
    }

    public boolean isPasswordResetRequired()
    {
        return passwordResetRequired;
    }

    public void setPasswordResetRequired(final boolean passwordResetRequired)
    {
        this.passwordResetRequired = passwordResetRequired;
    }

    public Date getLastLoginDate()
    {
        return lastLoginDate;
    }

    public void setLastLoginDate(final Date lastLoginDate)
    {
        this.lastLoginDate = lastLoginDate;
    }

    public LoginRedirection getLoginRedirection()
    {
        return loginRedirection;
    }

    public void setLoginRedirection(final LoginRedirection loginRedirection)
    {
        Assert.notNull(loginRedirection);
        this.loginRedirection = loginRedirection;
    }

    public IPAccessVerifier getIpAccessVerifier()
    {
        return ipAccessVerifier;
    }

    public void setIpAccessVerifier(final IPAccessVerifier ipAccessVerifier)
    {
        Assert.notNull(ipAccessVerifier);
        this.ipAccessVerifier = ipAccessVerifier;
    }

    public Integer getMaxUploadsPerSession()
    {
        return maxUploadsPerSession;
    }

    public void setMaxUploadsPerSession(final Integer maxUploadsPerSession)
    {
        this.maxUploadsPerSession = maxUploadsPerSession;
    }

    public Integer getMaxDownloadsPerSession()
    {
        return maxDownloadsPerSession;
    }

    public void setMaxDownloadsPerSession(final Integer maxDownloadsPerSession)
    {
        this.maxDownloadsPerSession = maxDownloadsPerSession;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(final String notes)
    {
        Assert.notNull(notes);
        this.notes = notes;
    }

    public Map getOptions()
    {
        return options;
    }

    public void setOptions(final Map options)
    {
        this.options = options;
    }

    public Password password()
    {
        return password;
    }

    /**
     * Any IPAccessVerifier.AccessDeniedException from the verifier reaches the caller unchanged;
     * with the NullVerifier default from the short constructors, every address gets that
     * verifier's verdict.
     */
    public void verifyAddress(InetAddress address)
            throws IPAccessVerifier.AccessDeniedException
    {
        if (ipAccessVerifier != null)
            ipAccessVerifier.verify(address);
    }

    /**
     * Two accounts are equal only when they have exactly the same runtime class and equal logins,
     * whatever their other fields; hashCode also uses only the login, so calling setLogin on an
     * account held in a hash-based set or map makes it unreachable there.
     */
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || !getClass().equals(o.getClass())) return false;

        final Account manageable = (Account)o;

        return login.equals(manageable.login);
    }

    public int hashCode()
    {
        return login.hashCode();
    }

    public String toString()
    {
        return login;
    }
}
