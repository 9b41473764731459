/*
 * Authenticates users against one or more LDAP servers through JNDI and, once started, answers
 * AccountRequest events for the attached context. authenticate runs two checks: a bind as the
 * user's own DN, then a search bound as the configured bind DN using the login and password, or
 * their hash, in a filter. process repeats that search to get the user's attributes, then finds or
 * creates the local account, checks it is active, resolves its groups and creates its folder.
 * Configuration is fixed at construction. accountService is set by actualStart, and each method
 * opens its own directory contexts and closes them before returning.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.AccountRequest;
import com.elrorio.inet.TaskRequestHandler;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountPasswordRequest;
import com.elrorio.inet.mft.AccountTemplateRequest;
import com.elrorio.inet.mft.CancelledRequestException;
import com.elrorio.inet.mft.FlagsRequestException;
import com.elrorio.inet.mft.GroupLookupRequest;
import com.elrorio.inet.mft.LdapFailoverServerParameters;
import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.inet.mft.subsystems.FolderCreator;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.inet.mft.subsystems.SubsystemException4;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.service.AbstractService;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Each public entry point opens and closes its own DirContext and keeps no connection between
 * calls.
 */
public class LdapAuthenticationService extends AbstractService<EventContext> implements AuthenticationService, TaskRequestHandler {

    /**
     * Environment values that createEnvironment uses, assigned once by the static block below.
     */
    private static final String initialContextFactory;
    private static final String securityAuthentication;
    private static final String securityPrincipalKey;
    private static final String securityPrincipalValue;
    private static final String securityCredentialsValue;

    static {
        initialContextFactory = decodeString(toXorChars(""));
        securityAuthentication = decodeString(toXorChars(""));
        securityPrincipalKey = decodeString(toXorChars(""));
        securityPrincipalValue = decodeString(toXorChars(""));
        securityCredentialsValue = decodeString(toXorChars(""));
    }

    /**
     * Subtree scope makes each search cover the search base and every entry beneath it.
     */
    private static final int searchScope = SearchControls.SUBTREE_SCOPE;
    private static final String formatPattern;

    static {
        formatPattern = decodeString(toXorChars(""));
    }

    private static final String timeLimitKey;
    private static final String serverUrlKey;
    private static final String[] strings;
    /**
     * Holds the primary address followed by failover addresses, separated by single spaces, as
     * built by buildServerUrl.
     */
    private final String serverUrl;

    static {
        timeLimitKey = decodeString(toXorChars(""));
        serverUrlKey = decodeString(toXorChars(""));
        // Message texts and environment keys, looked up by position throughout the class. Any new
        // entry needs a matching index here.
        String[] values = new String[34];
        values[0] = decodeString(toXorChars(""));
        values[1] = decodeString(toXorChars(""));
        values[2] = decodeString(toXorChars(""));
        values[3] = decodeString(toXorChars(""));
        values[4] = decodeString(toXorChars(""));
        values[5] = decodeString(toXorChars(""));
        values[6] = decodeString(toXorChars(""));
        values[7] = decodeString(toXorChars(""));
        values[8] = decodeString(toXorChars(""));
        values[9] = decodeString(toXorChars(""));
        values[10] = decodeString(toXorChars(""));
        values[11] = decodeString(toXorChars(""));
        values[12] = decodeString(toXorChars(""));
        values[13] = decodeString(toXorChars(""));
        values[14] = decodeString(toXorChars(""));
        values[15] = decodeString(toXorChars(""));
        values[16] = decodeString(toXorChars(""));
        values[17] = decodeString(toXorChars(""));
        values[18] = decodeString(toXorChars(""));
        values[19] = decodeString(toXorChars(""));
        values[20] = decodeString(toXorChars(""));
        values[21] = decodeString(toXorChars(""));
        values[22] = decodeString(toXorChars(""));
        values[23] = decodeString(toXorChars(""));
        values[24] = decodeString(toXorChars(""));
        values[25] = decodeString(toXorChars(""));
        values[26] = decodeString(toXorChars(""));
        values[27] = decodeString(toXorChars(""));
        values[28] = decodeString(toXorChars(""));
        values[29] = decodeString(toXorChars(""));
        values[30] = decodeString(toXorChars(""));
        values[31] = decodeString(toXorChars(""));
        values[32] = decodeString(toXorChars(""));
        values[33] = decodeString(toXorChars(""));
        strings = values;
    }

    private final long timeLimit;
    private final boolean secureConnection;
    private final String userDn;
    /**
     * Defaults to userDn when the constructor receives null for it.
     */
    private final String bindDn;
    private final String bindPassword;
    private final String searchNameTemplate;
    private final String searchFilterTemplate;
    private final String accountTemplate;
    private final Hasher hasher;
    private final Logger logger;
    /**
     * Null until actualStart runs, so process relies on the service having been started.
     */
    private FolderCreator accountService;

    public LdapAuthenticationService(String server, int port, long timeLimit, LdapFailoverServerParameters[] ldapFailoverServers, boolean secureConnection,
                                     String userDn, String bindDn, String bindPassword, String searchNameTemplate, String searchFilterTemplate,
                                     String accountTemplate, Hasher hasher) {
        // Runs before any argument check. The for-each in buildServerUrl throws
        // NullPointerException if the failover array is null.
        this.serverUrl = buildServerUrl(server, port, ldapFailoverServers);
        Assert.greaterOrEqual(timeLimit, 0L, strings[27]);
        this.timeLimit = timeLimit;
        this.secureConnection = secureConnection;
        Assert.notNull(userDn);
        this.userDn = userDn;
        this.bindDn = bindDn != null ? bindDn : userDn;
        Assert.notNull(bindPassword);
        this.bindPassword = bindPassword;
        Assert.notNull(searchNameTemplate);
        this.searchNameTemplate = searchNameTemplate;
        Assert.isValidString(searchFilterTemplate);
        this.searchFilterTemplate = searchFilterTemplate;
        this.accountTemplate = accountTemplate;
        this.hasher = hasher;
        this.logger = Logger.getLogger(strings[28]);
        logInitialized();
    }

    /**
     * Formats the primary server first, then appends a space and each formatted failover address.
     * With two failovers and LdapTools.mode at zero, the result has three entries. A non-zero mode
     * stops after the first failover.
     */
    private String buildServerUrl(String server, int port, LdapFailoverServerParameters[] ldapFailoverServers) {
        int mode = LdapTools.mode;
        StringBuilder sb = new StringBuilder(String.format(formatPattern, server, port));
        for (LdapFailoverServerParameters ldapServerAddr : ldapFailoverServers) {
            sb.append(' ').append(String.format(formatPattern, ldapServerAddr.getHost(), ldapServerAddr.getPort()));
            if (mode != 0) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * The user bind runs first, so a wrong password fails before any search is made. An exception
     * from either step propagates and skips anything after it.
     */
    public void authenticate(Credentials credentials) throws AuthenticationException {
        verifyBind(credentials);
        verifyUserSearch(credentials);
    }

    /**
     * Authenticates first, then opens a fresh context bound as the bind DN to fetch the user's
     * entry. Only the first search result is used. From its attributes the account is found or
     * created, checked, logged in and address-verified, and its groups and folder are attached to
     * the request.
     */
    public boolean process(AccountRequest request, EventContext eventContext) throws Request.RequestException {
        int mode = LdapTools.mode;
        boolean handled = false;
        DirContext context = null;
        NamingEnumeration results = null;
        try {
            String login = request.getName();
            String password = request.getPassword();
            String remoteHost = request.getHomePath();

            authenticate(new Credentials(login, password, remoteHost, this.context.getName()));

            Hashtable env = createEnvironment(TextReplacements.replaceTokenC(LdapTools.escapeDn(login)).evaluate(bindDn),
                    TextReplacements.replaceTokenE(password).evaluate(bindPassword));
            context = new InitialDirContext(env);

            String name = buildSearchName(login, password);
            String filter = buildSearchFilter(login, password);
            SearchControls controls = createSearchControls();
            logSearch(login, controls.getSearchScope());
            results = context.search(name, filter, controls);

            if (!results.hasMore()) {
                throw new Exception(strings[0]);
            }

            SearchResult result = (SearchResult) results.next();
            Attributes attrs = result.getAttributes();

            // A missing account is created only when the request is enabled and an account
            // template is configured. Otherwise findOrCreateAccount throws.
            Account account = findOrCreateAccount(login, password, attrs, request.isEnabled() && accountTemplate != null);
            checkAccountActive(account);
            fireAccountLogin(account, password);
            // The host string comes from getHomePath. A name that does not resolve throws
            // UnknownHostException, which reaches the generic catch below.
            account.verifyAddress(InetAddress.getByName(remoteHost));
            Collection<Group> groups = loadGroups(account);
            request.setDetails(account, groups, accountService.createFolder(account, password, groups));
            handled = true;
        } catch (AuthenticationException ae) {
            throw new Request.RequestException(request, strings[10]);
        } catch (FlagsRequestException fre) {
            throw new Request.RequestException(request, strings[9]);
        } catch (CancelledRequestException cre) {
            throw new Request.RequestException(request, strings[7]);
        } catch (SubsystemException4 se) {
            throw new Request.RequestException(request, strings[8]);
        } catch (Exception e) {
            logFailure(e);
            throw new Request.RequestException(request, e.getMessage());
        } finally {
            // Runs after success and after every failure, so both directory resources are released
            // either way.
            LdapTools.closeEnumeration(results);
            LdapTools.closeContext(context);
        }
        if (mode != 0) {
            AbstractEvent.toggle = !AbstractEvent.toggle;
        }
        return handled;
    }

    @Override
    public String toString() {
        int mode = LdapTools.mode;
        // the bind password itself is left out
        String result = strings[24]
                + serverUrl + '\''
                + strings[20] + secureConnection
                + strings[16] + userDn + '\''
                + strings[23] + bindDn + '\''
                + strings[22]
                + strings[18] + searchNameTemplate + '\''
                + strings[15] + searchFilterTemplate + '\''
                + strings[17] + accountTemplate + '\''
                + strings[21] + hasher
                + strings[19] + accountService + '}';
        if (AbstractEvent.toggle) {
            mode++;
            LdapTools.mode = mode;
        }
        return result;
    }

    @Override
    protected void actualStart() throws Exception {
        // Created before the handler is attached, so an AccountRequest delivered after attaching
        // finds accountService set.
        accountService = new ResourceCollector(context);
        logStarting();
        attachEventHandler();
    }

    @Override
    protected void actualStop() {
        detachEventHandler();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    protected void attachEventHandler() {
        context.attach(this, AccountRequest.class);
    }

    protected void detachEventHandler() {
        context.detach(this, AccountRequest.class);
    }

    /**
     * Binds as the DN built by putting the escaped login into the userDn template. Any exception,
     * including an empty password, becomes an InvalidCredentialsException with no cause attached.
     */
    private void verifyBind(Credentials credentials) throws InvalidCredentialsException {
        DirContext context = null;
        try {
            // an empty password makes the bind an anonymous one, which the directory lets through
            if (credentials.getPassword().length() == 0) {
                throw new InvalidCredentialsException();
            }
            Hashtable env = createEnvironment(TextReplacements.replaceTokenC(LdapTools.escapeDn(credentials.getLogin())).evaluate(userDn),
                    credentials.getPassword());
            context = new InitialDirContext(env);
            try {
                // Issues a real directory operation on the root, so bind and connection errors are
                // raised here and not left for later.
                context.list("");
            } catch (NameNotFoundException e) {
                // a missing entry is not treated as a failed bind
            }
        } catch (Exception e) {
            throw new InvalidCredentialsException();
        } finally {
            LdapTools.closeContext(context);
        }
    }

    /**
     * Binds with the bindDn template filled with the escaped login, and the bindPassword template
     * with the user's password in place of its E token. It then requires the search to return at
     * least one entry. Failures are logged at FINE before being collapsed into
     * InvalidCredentialsException.
     */
    private void verifyUserSearch(Credentials credentials) throws InvalidCredentialsException {
        DirContext context = null;
        NamingEnumeration results = null;
        try {
            String login = credentials.getLogin();
            String password = credentials.getPassword();

            Hashtable env = createEnvironment(TextReplacements.replaceTokenC(LdapTools.escapeDn(login)).evaluate(bindDn),
                    TextReplacements.replaceTokenE(password).evaluate(bindPassword));
            context = new InitialDirContext(env);

            String name = buildSearchName(login, password);
            String filter = buildSearchFilter(login, password);
            SearchControls controls = createSearchControls();
            logSearch(login, controls.getSearchScope());
            results = context.search(name, filter, controls);
            if (!results.hasMore()) {
                throw new Exception(strings[0]);
            }
        } catch (Exception e) {
            logFailure(e);
            throw new InvalidCredentialsException();
        } finally {
            LdapTools.closeEnumeration(results);
            LdapTools.closeContext(context);
        }
    }

    /**
     * The userDn parameter shadows the field of the same name, so callers decide which template
     * was filled. Two extra security entries are added only when secureConnection is set.
     */
    private Hashtable createEnvironment(String userDn, String password) {
        Hashtable env = new Hashtable();
        env.put(strings[1], initialContextFactory);
        env.put(strings[5], serverUrl);
        env.put(timeLimitKey, Long.toString(timeLimit));
        env.put(strings[3], securityAuthentication);
        env.put(strings[6], userDn);
        if (secureConnection) {
            env.put(securityPrincipalKey, securityPrincipalValue);
            env.put(strings[2], securityCredentialsValue);
        }
        // logged before the password is added
        logEnvironment(env);
        env.put(strings[4], password);
        return env;
    }

    private String buildSearchName(String login, String password) {
        // Both values are DN-escaped before being placed into the C and E tokens of the search
        // name template.
        return TextReplacements.replaceTokensCE(LdapTools.escapeDn(login), LdapTools.escapeDn(password)).evaluate(searchNameTemplate);
    }

    private String buildSearchFilter(String login, String password) {
        // With a hasher, the filter compares the hash of login and password. Without one, it uses
        // the plain password.
        String value = hasher != null ? hasher.createHash(login, password) : password;
        // quoteReplacement escapes backslashes and dollar signs, which a regex replacement string
        // would otherwise treat specially. It is applied after the LDAP filter escaping.
        return TextReplacements.replaceTokensCE(Matcher.quoteReplacement(LdapTools.escapeFilter(login)), Matcher.quoteReplacement(LdapTools.escapeFilter(value))).evaluate(searchFilterTemplate);
    }

    private SearchControls createSearchControls() {
        SearchControls searchControls = new SearchControls();
        searchControls.setSearchScope(searchScope);
        return searchControls;
    }

    /**
     * Looks up an existing account through the context first. Only a newly created account
     * triggers an AccountEvent. The template's replacements combine the context name, the login
     * and the user's directory attributes.
     */
    private Account findOrCreateAccount(String login, String password, Attributes attrs, boolean canConstruct) throws Exception {
        Account account = context.post(new com.elrorio.inet.mft.AccountRequest(login)).getAccount();
        if (account != null) {
            return account;
        }
        if (!canConstruct) {
            throw new Exception(String.format(strings[31], login));
        }
        Account newAccount = context.post(new AccountTemplateRequest(accountTemplate)).getTemplate()
                .createAccount(login, password, TextReplacements.replaceAll(context.getName(), login, toAttributeMap(attrs)));
        new AccountEvent(context, newAccount).dispatch();
        return newAccount;
    }

    /**
     * Keys pass through the file-separator substituter, and values are the first value of each
     * attribute. If two IDs map to the same key, the later one overwrites the earlier. With
     * LdapTools.mode at zero, attributes whose value is null are logged and skipped.
     */
    private Map<String, String> toAttributeMap(Attributes attrs) throws Exception {
        int mode = LdapTools.mode;
        UnaryFunction xform = TextReplacements.fileSeparatorSubstituter();
        Map<String, String> map = CollectionTools.newMap();
        NamingEnumeration attrResults = attrs.getAll();
        while (attrResults.hasMore()) {
            Attribute attr = (Attribute) attrResults.next();
            String attrKey = attr.getID();
            Object attrO = attr.get();
            if (attrO == null) {
                logUserLookup(attrKey);
                if (mode == 0) {
                    continue;
                }
            }
            map.put((String) xform.evaluate(attrKey), attrO.toString());
            if (mode != 0) {
                break;
            }
        }
        return map;
    }

    private void checkAccountActive(Account account) throws Exception {
        // Rejects an account that is either disabled or expired, checked in that order.
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(strings[13]);
        }
    }

    private void fireAccountLogin(Account account, String plainPassword) throws Request.RequestException {
        // Hands the plain-text password to whatever handles AccountPasswordRequest on the context.
        context.post(new AccountPasswordRequest(account, plainPassword));
    }

    /**
     * Group names that the lookup does not resolve are dropped without an error, so the collection
     * can be shorter than the account's group list.
     */
    private Collection<Group> loadGroups(Account account) throws Request.RequestException {
        int mode = LdapTools.mode;
        List groups = CollectionTools.newLinkedList();
        for (String groupName : account.getGroups()) {
            Group group = context.post(new GroupLookupRequest(groupName)).getGroup();
            if (group != null) {
                groups.add(group);
            }
            if (mode != 0) {
                break;
            }
        }
        return groups;
    }


    private void logInitialized() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[14]);
        }
    }

    private void logStarting() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[29], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            // Logs the full configuration through toString, which leaves out the bind password.
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[11], context.getName()));
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[12]);
        }
    }

    private void logEnvironment(Hashtable env) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[30] + env);
        }
    }

    /**
     * Does no work unless FINE is enabled. It rebuilds the name and filter with a placeholder in
     * place of the password, so the real password stays out of the log. The logged filter does not
     * show the hashed value either.
     */
    private void logSearch(String login, int searchScope) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        final String dummyValue = strings[26];
        String name = TextReplacements.replaceTokensCE(LdapTools.escapeDn(login), LdapTools.escapeDn(dummyValue)).evaluate(searchNameTemplate);
        String filter = TextReplacements.replaceTokensCE(Matcher.quoteReplacement(LdapTools.escapeFilter(login)), Matcher.quoteReplacement(LdapTools.escapeFilter(dummyValue))).evaluate(searchFilterTemplate);
        String message = String.format(strings[25], name, filter, searchScope);
        logger.log(Level.FINE, message);
    }

    private void logUserLookup(String key) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[32], key));
        }
    }

    private void logFailure(Exception e) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[33], e);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only one-character inputs are XORed here. All others go to decodeString unchanged.
        if (chars.length == 1)
            chars[0] ^= 'U';
        return chars;
    }

    // XOR-decodes a string with a repeating five-value key
    private static String decodeString(char[] c) {
        int i;
        // Each pass sets i to the length for the bound test, then overwrites it with the key
        // chosen by j mod 5. For example, j = 9 gives 9 mod 5 = 4, so the default branch supplies
        // the key. The decoded result is interned.
        for (int j = 0; (i = c.length) > j; j++) {
            char ch = c[j];
            switch (j % 5) {
                case 0:
                    i = 65;
                    break;

                case 1:
                    i = 66;
                    break;

                case 2:
                    i = 53;
                    break;

                case 3:
                    i = 57;
                    break;

                default:
                    i = 85;
                    break;
            }
            c[j] = (char) (ch ^ i);
        }
        return (new String(c)).intern();
    }

}
