package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Date;
import java.util.Locale;

/**
 * Used to declare an account template, which is an entity describing an initial configuration of an account.
 * An account can be created with inheriting the settings from this template.
 */

@SuppressObfuscation
public class AccountTemplate {

    private String name;
    private String username;
    private String groupName;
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

    private LoginRedirection loginRedirection;
    private IPAccessVerifier ipAccessVerifier;
    private Integer maxUploadsPerSession;
    private Integer maxDownloadsPerSession;


    private AccountTemplate(String name, String username, String groupName, String emailAddress, Company company, Phone phone, String[] bindedKeys, String owner, Date expirationDate, Quota uploadsQuota, Quota downloadsQuota, Quota transfersQuota, VirtualFileDescriptor[] resources, DomainAdministration administration, boolean secured, boolean enabled, boolean passwordChangingAllowed, boolean emailFileTransferAllowed, boolean usePhoneAuthentication, boolean ignorePasswordAgingRules, LoginRedirection loginRedirection, IPAccessVerifier ipAccessVerifier, Integer maxUploadsPerSession, Integer maxDownloadsPerSession) {
        Assert.notNull(name);
        this.name = name;
        this.username = username;
        this.groupName = groupName;
        this.emailAddress = emailAddress;
        this.company = company;
        this.phone = phone;
        this.bindedKeys = bindedKeys;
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
        Assert.notNull(loginRedirection);
        this.loginRedirection = loginRedirection;
        Assert.notNull(ipAccessVerifier);
        this.ipAccessVerifier = ipAccessVerifier;
        this.maxUploadsPerSession = maxUploadsPerSession;
        this.maxDownloadsPerSession = maxDownloadsPerSession;
    }

    /**
     * Creates a new {@code AccountTemplate}.
     * @param name a template name.
     * @param resources initial virtual file descriptors used as resources.
     */
    public AccountTemplate(String name, VirtualFileDescriptor[] resources) {
        this(name, "", null, "", null, null, new String[0], "", null, null, null, null, resources, null, false, true, false, false, false, false, new DirectoryRedirection(), new IPAccessVerifier.NullVerifier(), null, null);
    }

    /**
     * Creates a new {@code AccountTemplate}.
     */
    public AccountTemplate() {
        this("", new VirtualFileDescriptor[0]);
    }

    /**
     * Returns a template name.
     * @return a template name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets a template name.
     * @param name an account template name.
     */
    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    /**
     * Returns a username.
     * @return a username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets a username.
     * @param username a username.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns a group name.
     * @return    a group name.
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * Sets a group name.
     * @param groupName a group name.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns a default email address.
     * @return a default email address.
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Sets a default email address.
     * @param emailAddress an email address.
     */
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * Returns a company.
     * @return a company.
     */
    public Company getCompany() {
        return company;
    }

    /**
     * Sets a company.
     * @param company a company.
     */
    public void setCompany(Company company) {
        this.company = company;
    }

    /**
     * Returns a phone number.
     * @return a phone number.
     */
    public Phone getPhone() {
        return phone;
    }

    /**
     * Sets a phone number.
     * @param phone a phone number.
     */
    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    /**
     * Returns a bound keys.
     * @return a bound keys.
     */
    public String[] getBindedKeys() {
        return bindedKeys;
    }

    /**
     * Sets a bound keys.
     * @param bindedKeys bound keys.
     */
    public void setBindedKeys(String[] bindedKeys) {
        this.bindedKeys = bindedKeys;
    }

    /**
     * Returns an account owner.
     * @return an account owner.
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Sets an account owner.
     * @param owner an account owner.
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Returns expiration date.
     * @return expiration date.
     */
    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * Sets expiration date.
     * @param expirationDate expiration date.
     */
    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Returns uploads quota.
     * @return uploads quota.
     */
    public Quota getUploadsQuota() {
        return uploadsQuota;
    }

    /**
     * Sets uploads quota.
     * @param uploadsQuota uploads quota.
     */
    public void setUploadsQuota(Quota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    /**
     * Returns downloads quota.
     * @return downloads quota.
     */
    public Quota getDownloadsQuota() {
        return downloadsQuota;
    }

    /**
     * Sets downloads quota.
     * @param downloadsQuota downloads quota.
     */
    public void setDownloadsQuota(Quota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    /**
     * Returns transfers quota.
     * @return transfers quota.
     */
    public Quota getTransfersQuota() {
        return transfersQuota;
    }

    /**
     * Sets transfers quota.
     * @param transfersQuota transfers quota.
     */
    public void setTransfersQuota(Quota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    /**
     * Returns resources.
     * @return resources.
     */
    public VirtualFileDescriptor[] getResources() {
        return resources;
    }

    /**
     * Sets resources.
     * @param resources resources.
     */
    public void setResources(VirtualFileDescriptor[] resources) {
        this.resources = resources;
    }

    /**
     * Returns domain administration settings of an account.
     * @return domain administration settings.
     */
    public DomainAdministration getAdministration() {
        return administration;
    }

    /**
     * Sets domain administration settings of an account.
     * @param administration domain administration settings.
     */
    public void setAdministration(DomainAdministration administration) {
        this.administration = administration;
    }

    /**
     * Returns if account is secured.
     * @return secured.
     */
    public boolean isSecured() {
        return secured;
    }

    /**
     * Sets if account is secured.
     * @param secured whether account is secured.
     */
    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    /**
     * Returns if account is enabled.
     * @return enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets if account is enabled.
     * @param enabled whether account is enabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns password changing allowed.
     * @return password changing allowed.
     */
    public boolean getPasswordChangingAllowed() {
        return passwordChangingAllowed;
    }

    /**
     * Sets password changing allowed.
     * @param passwordChangingAllowed whether password changing is allowed.
     */
    public void setPasswordChangingAllowed(boolean passwordChangingAllowed) {
        this.passwordChangingAllowed = passwordChangingAllowed;
    }

    /**
     * Returns emailing file transfer allowed.
     * @return emailing file transfer allowed.
     */
    public boolean isEmailFileTransferAllowed() {
        return emailFileTransferAllowed;
    }

    /**
     * Sets emailing file transfer allowed.
     * @param emailFileTransferAllowed whether emailing file transfer is allowed.
     */
    public void setEmailFileTransferAllowed(boolean emailFileTransferAllowed) {
        this.emailFileTransferAllowed = emailFileTransferAllowed;
    }

    /**
     * Returns phone authentication enabled.
     * @return phone authentication enabled.
     */
    public boolean isUsePhoneAuthentication() {
        return usePhoneAuthentication;
    }

    /**
     * Sets phone authentication enabled.
     * @param usePhoneAuthentication whether phone authentication is enabled.
     */
    public void setUsePhoneAuthentication(boolean usePhoneAuthentication) {
        this.usePhoneAuthentication = usePhoneAuthentication;
    }

    /**
     * Returns whether password aging rules are ignored.
     * @return true if password aging rules are ignored.
     */
    public boolean isIgnorePasswordAgingRules() {
        return ignorePasswordAgingRules;
    }

    /**
     * Determines whether password aging rules are enforced.
     * @param ignorePasswordAgingRules true if ignored.
     */
    public void setIgnorePasswordAgingRules(boolean ignorePasswordAgingRules) {
        this.ignorePasswordAgingRules = ignorePasswordAgingRules;
    }

    /**
     * Returns a method of login redirection
     * @return a method of login redirection.
     */
    public LoginRedirection getLoginRedirection() {
        return loginRedirection;
    }

    /**
     * Sets a method of login redirection.
     * @param loginRedirection a method of login redirection.
     */
    public void setLoginRedirection(LoginRedirection loginRedirection) {
        Assert.notNull(loginRedirection);
        this.loginRedirection = loginRedirection;
    }

    /**
     * Returns IP access verifier.
     * @return IP access verifier.
     */
    public IPAccessVerifier getIpAccessVerifier() {
        return ipAccessVerifier;
    }

    /**
     * Sets IP access verifier.
     * @param ipAccessVerifier a verifier.
     */
    public void setIpAccessVerifier(IPAccessVerifier ipAccessVerifier) {
        Assert.notNull(ipAccessVerifier);
        this.ipAccessVerifier = ipAccessVerifier;
    }

    /**
     * Returns max uploads per session.
     * @return max uploads per session.
     */
    public Integer getMaxUploadsPerSession() {
        return maxUploadsPerSession;
    }

    /**
     * Sets max uploads per session.
     * @param maxUploadsPerSession max uploads per session.
     */
    public void setMaxUploadsPerSession(Integer maxUploadsPerSession) {
        this.maxUploadsPerSession = maxUploadsPerSession;
    }

    /**
     * Returns max downloads per session.
     * @return max downloads per session.
     */
    public Integer getMaxDownloadsPerSession() {
        return maxDownloadsPerSession;
    }

    /**
     * Sets max downloads per session.
     * @param maxDownloadsPerSession max downloads per session.
     */
    public void setMaxDownloadsPerSession(Integer maxDownloadsPerSession) {
        this.maxDownloadsPerSession = maxDownloadsPerSession;
    }

    /**
     * Creates an account from this template.
     * @param username the username of the account to create.
     * @param name the name of the account to create.
     * @param password the password of the account to create.
     * @return an account created from the template.
     */
    public Account createAccount(String username, String name, char[] password) {
        Account account = new Account(username, name, password, resources, expirationDate);
        if (StringTools.isValidString(groupName)) {
            account.addGroup(groupName);
        }
        account.setEmailAddress(emailAddress);
        account.setCompany((company != null) ? new Company(company) : null);
        account.setPhone(phone);
        account.setBindedKeys(bindedKeys);
        account.setOwner(owner);
        account.setUploadsQuota((uploadsQuota != null) ? new Quota(uploadsQuota) : null);
        account.setDownloadsQuota((downloadsQuota != null) ? new Quota(downloadsQuota) : null);
        account.setTransfersQuota((transfersQuota != null) ? new Quota(transfersQuota) : null);
        account.setAdministration(administration);
        account.setSecured(secured);
        account.setEnabled(enabled);
        account.setPasswordChangingAllowed(passwordChangingAllowed);
        account.setEmailFileTransferAllowed(emailFileTransferAllowed);
        account.setUsePhoneAuthentication(usePhoneAuthentication);
        account.setIgnorePasswordAgingRules(ignorePasswordAgingRules);
        account.setLoginRedirection(loginRedirection);
        account.setIpAccessVerifier(ipAccessVerifier.copy());
        account.setMaxUploadsPerSession(maxUploadsPerSession);
        account.setMaxDownloadsPerSession(maxDownloadsPerSession);
        return account;
    }

    /**
     * Creates an account from this template, using a filter for dynamic value resolution.
     * @param name the name of the account to create.
     * @param password the password of the account to create.
     * @param filter a filter for dynamic value resolution.
     * @return an account created from the template.
     */
    public Account createAccount(String name, String password, UnaryFunction<String, String> filter) {
        Account account = new Account(filter(username, filter, name), name, password.toCharArray(), resources, expirationDate);
        if (StringTools.isValidString(groupName)) {
            account.addGroup(groupName);
        }
        account.setEmailAddress(filter(emailAddress, filter, emailAddress));
        account.setCompany((company != null) ? new Company(filter(company.getName(), filter, company.getName())) : null);
        account.setPhone((phone != null) ? new Phone(filter(phone.getCode(), filter, phone.getCode()), filter(phone.getNumber(), filter, phone.getNumber()), filter(phone.getExtension(), filter, phone.getExtension())) : null);
        account.setBindedKeys(bindedKeys);
        account.setOwner(owner);
        account.setUploadsQuota((uploadsQuota != null) ? new Quota(uploadsQuota) : null);
        account.setDownloadsQuota((downloadsQuota != null) ? new Quota(downloadsQuota) : null);
        account.setTransfersQuota((transfersQuota != null) ? new Quota(transfersQuota) : null);
        account.setAdministration(administration);
        account.setSecured(secured);
        account.setEnabled(enabled);
        account.setPasswordChangingAllowed(passwordChangingAllowed);
        account.setEmailFileTransferAllowed(emailFileTransferAllowed);
        account.setUsePhoneAuthentication(usePhoneAuthentication);
        account.setIgnorePasswordAgingRules(ignorePasswordAgingRules);
        account.setLoginRedirection(loginRedirection);
        account.setIpAccessVerifier(ipAccessVerifier.copy());
        account.setMaxUploadsPerSession(maxUploadsPerSession);
        account.setMaxDownloadsPerSession(maxDownloadsPerSession);
        return account;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * @param o reference object with which to compare.
     * @return result of comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if ((o == null) || !getClass().equals(o.getClass())) {
            return false;
        } else {
            AccountTemplate template = (AccountTemplate) o;
            return name.equalsIgnoreCase(template.name);
        }
    }

    /**
     * Returns a hash code value for the object.
     * @return  a hash code value for the object.
     */
    @Override
    public int hashCode() {
        // case-insensitive to match equals
        return name.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Returns a string representation of the object.
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
        return name;
    }

    private String filter(String what, UnaryFunction<String, String> filter, String def) {
        return StringTools.isValidString(what) ? filter.evaluate(what) : def;
    }

}
