/*
 * Checks a user's login against a directory server through JNDI, then admits that user to the
 * local account system. On start the service creates its folder creator and attaches itself to
 * AccountRequest events. Each request then runs process: it binds with the escaped login and
 * password, finds or creates the local Account, checks that it is enabled and not expired, posts a
 * password request, verifies the address, collects the groups and stores the result on the
 * request. Stopping detaches the listener. Environment keys and messages come from the strings
 * table filled in the static initializer.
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
import com.elrorio.inet.mft.subsystems.FolderCreator;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.inet.mft.subsystems.SubsystemException4;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Acts both as an AuthenticationService, through authenticate, and as the handler of
 * AccountRequest events, through process; the second path runs the first before it touches any
 * account.
 */
public class LdapFailoverAuthenticationService
        extends AbstractService<EventContext>
        implements AuthenticationService, TaskRequestHandler {

    /**
     * These constants are set once in the static initializer; buildEnvironment and buildServerUrl
     * use them as environment keys, values and the host format.
     */
    private static final String contextFactory;
    private static final String securityAuthentication;
    private static final String proxyUserKey;
    private static final String proxyUserValue;
    private static final String proxyPassword;
    private static final String hostFormat;
    private static final String timeoutKey;
    private static final String referralPolicy;

    /**
     * The primary entry comes first, then one entry per failover in array order, separated by
     * single spaces, and the whole string goes into the environment as one value.
     */
    private final String serverUrls;
    /**
     * Placed in the environment as its decimal string, for example 5000 becomes "5000".
     */
    private final long timeout;
    private final boolean proxyEnabled;
    private final String searchFilter;
    private final String accountTemplateName;
    private final boolean allowEmptyPassword;
    private final Logger logger;
    /**
     * Not final because it is only assigned in actualStart, so process depends on the service
     * having been started.
     */
    private FolderCreator permissionResolver;

    public LdapFailoverAuthenticationService(String host, int port, long timeout, LdapFailoverServerParameters[] serverParameters, boolean proxyEnabled, String searchFilter, String accountTemplateName, boolean allowEmptyPassword) {
        // serverParameters must be non-null, since buildServerUrl loops over it, but it may be
        // empty.
        this.serverUrls = buildServerUrl(host, port, serverParameters);
        Assert.greaterOrEqual(timeout, 0L, strings[4]);
        this.timeout = timeout;
        Assert.isValidString(searchFilter);
        this.searchFilter = searchFilter;
        this.proxyEnabled = proxyEnabled;
        this.accountTemplateName = accountTemplateName;
        this.allowEmptyPassword = allowEmptyPassword;
        this.logger = Logger.getLogger(strings[5]);
        logConstructed();
    }

    private String buildServerUrl(String host, int port, LdapFailoverServerParameters[] serverParameters) {
        // With two failover entries the result holds three formatted host and port pairs joined by
        // two spaces; with none it holds only the primary pair.
        StringBuilder sb = new StringBuilder(String.format(hostFormat, host, port));
        for (LdapFailoverServerParameters parameters : serverParameters) {
            sb.append(' ').append(String.format(hostFormat, parameters.getHost(), parameters.getPort()));
        }
        return sb.toString();
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        // With allowEmptyPassword false, a zero-length password is rejected before any connection
        // is attempted.
        if (!allowEmptyPassword && credentials.getPassword().length() == 0) {
            throw new InvalidCredentialsException();
        }
        DirContext context = null;
        try {
            // The login is DN-escaped before it is substituted into searchFilter, and the result
            // becomes the principal; the raw password goes in as the credential.
            Hashtable environment = buildEnvironment(TextReplacements.replaceTokenC(LdapTools.escapeDn(credentials.getLogin())).evaluate(searchFilter), credentials.getPassword());
            context = new javax.naming.directory.InitialDirContext(environment);
            try {
                // Listing the root forces a round trip on the new context; a NameNotFoundException
                // only means the entry is absent and still counts as a successful login.
                context.list("");
            } catch (NameNotFoundException ignore) {
            }
        } catch (Exception error) {
            // Every failure, whether wrong credentials, an unreachable server or a timeout,
            // surfaces as the same InvalidCredentialsException, so callers cannot tell them apart.
            throw new InvalidCredentialsException();
        } finally {
            // Runs on success and on failure, including when construction failed and context is
            // still null.
            LdapTools.closeContext(context);
        }
    }

    public boolean process(AccountRequest request, EventContext context) throws Request.RequestException {
        try {
            String login = request.getName();
            String password = request.getPassword();
            String homePath = request.getHomePath();
            // Uses the service's own context field explicitly, because the parameter named context
            // shadows it here.
            authenticate(new Credentials(login, password, homePath, this.context.getName()));
            // Authentication has already succeeded at this point, so an account is created only
            // for verified users, and only when the request is enabled and a template name is
            // configured.
            Account account = findOrCreateAccount(login, password, request.isEnabled() && accountTemplateName != null);
            checkAccountActive(account);
            notifyAccountLogin(account, password);
            // homePath is resolved as a host name; a resolution failure lands in the generic catch
            // below.
            account.verifyAddress(InetAddress.getByName(homePath));
            Collection<Group> groups = loadGroups(account);
            // The helpers above post to the context field, while permissionResolver exists only
            // after actualStart.
            request.setDetails(account, groups, permissionResolver.createFolder(account, password, groups));
            return true;
        } catch (AuthenticationException error) {
            throw new Request.RequestException(request, strings[1]);
        } catch (FlagsRequestException error) {
            throw new Request.RequestException(request, strings[3]);
        } catch (CancelledRequestException error) {
            throw new Request.RequestException(request, strings[0]);
        } catch (SubsystemException4 error) {
            throw new Request.RequestException(request, strings[2]);
        } catch (Exception error) {
            // Only unexpected failures are logged, at FINE with the stack trace; the message of
            // the original exception is passed on to the requester.
            logFailure(error);
            throw new Request.RequestException(request, error.getMessage());
        }
    }

    @Override
    public String toString() {
        // The resulting text is written at CONFIG level by logStart.
        return strings[22] + serverUrls + '\'' +
                strings[25] + proxyEnabled +
                strings[20] + searchFilter + '\'' +
                strings[21] + accountTemplateName + '\'' +
                strings[24] + allowEmptyPassword +
                strings[23] + permissionResolver + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // The resolver is created before attachListeners so that no AccountRequest can arrive
        // while it is still null.
        permissionResolver = new ResourceCollector(context);
        logStart();
        attachListeners();
    }

    @Override
    protected void actualStop() {
        // Detaching first stops new requests before the stop is logged.
        detachListeners();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }

    protected void attachListeners() {
        context.attach(this, AccountRequest.class);
    }

    protected void detachListeners() {
        context.detach(this, AccountRequest.class);
    }

    private Hashtable buildEnvironment(String principal, String password) {
        Hashtable environment = new Hashtable();
        environment.put(strings[13], contextFactory);
        environment.put(strings[14], serverUrls);
        environment.put(timeoutKey, Long.toString(timeout));
        environment.put(strings[12], securityAuthentication);
        environment.put(strings[10], principal);
        // Proxy entries are added only when proxyEnabled is set.
        if (proxyEnabled) {
            environment.put(proxyUserKey, proxyUserValue);
            environment.put(strings[11], proxyPassword);
        }
        logEnvironment(environment);
        // The user's password is put in after logEnvironment, so the FINE log shows the
        // environment without it; moving this line up would write the password to the log.
        environment.put(strings[15], password);
        return environment;
    }

    private Account findOrCreateAccount(String name, String password, boolean createIfMissing) throws Exception {
        // A null account means no local account exists under that name.
        Account account = context.post(new com.elrorio.inet.mft.AccountRequest(name)).getAccount();
        if (account != null) {
            return account;
        }
        if (!createIfMissing) {
            // Thrown as a plain Exception, so process reports it through the generic branch with
            // this formatted message.
            throw new Exception(String.format(strings[18], name));
        }
        // The new account is built from the named template, with replacement tokens taken from the
        // context name and the login.
        account = context.post(new AccountTemplateRequest(accountTemplateName)).getTemplate().createAccount(name, password, TextReplacements.replaceTokensBC(context.getName(), name));
        // The event is dispatched only for newly created accounts, never for ones that already
        // existed.
        new AccountEvent(context, account).dispatch();
        return account;
    }

    private void checkAccountActive(Account account) throws Exception {
        // Either a disabled or an expired account fails here, after the directory bind has already
        // succeeded.
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(strings[7]);
        }
    }

    private void notifyAccountLogin(Account account, String password) throws Request.RequestException {
        // The returned request is not inspected; only an exception from post stops the login.
        context.post(new AccountPasswordRequest(account, password));
    }

    private Collection<Group> loadGroups(Account account) throws Request.RequestException {
        List groups = CollectionTools.newLinkedList();
        // Group names without a matching Group are skipped without error, the rest keep the
        // account's order, and an account with no groups yields an empty list.
        for (String groupName : account.getGroups()) {
            Group group = context.post(new GroupLookupRequest(groupName)).getGroup();
            if (group != null) {
                groups.add(group);
            }
        }
        return groups;
    }

    private void logConstructed() {
        // Each log helper checks isLoggable first, so messages are not formatted when the level is
        // off.
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, strings[17]);
        }
    }

    private void logStart() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(strings[6], context.getName()));
        }
        if (this.logger.isLoggable(Level.CONFIG)) {
            // toString is only built when CONFIG is enabled.
            this.logger.log(Level.CONFIG, toString());
        }
    }

    private void logStop() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(strings[16], context.getName()));
        }
    }

    private void logDispose() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, strings[19]);
        }
    }

    private void logEnvironment(Hashtable environment) {
        if (this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, strings[8] + environment);
        }
    }

    private void logFailure(Exception error) {
        if (this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, strings[9], error);
        }
    }

    // Prepares an encoded constant for decoding; single-character values get an extra XOR.
    private static char[] toXorChars(String value) {
        // The returned array is the one xorDecode changes in place.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    // Decodes a constant with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five positions, so index 7 uses the same key as index 2.
            switch (index % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal constants share a single String instance.
        return new String(chars).intern();
    }

    static {
        // ix is pre-incremented after the first slot, so the 26 assignments fill indexes 0 through
        // 25 of temp exactly once.
        int ix = 0;
        String[] temp = new String[26];
        timeoutKey = xorDecode(toXorChars(""));
        proxyPassword = xorDecode(toXorChars(""));
        proxyUserValue = xorDecode(toXorChars(""));
        securityAuthentication = xorDecode(toXorChars(""));
        contextFactory = xorDecode(toXorChars(""));
        referralPolicy = xorDecode(toXorChars(""));
        proxyUserKey = xorDecode(toXorChars(""));
        hostFormat = xorDecode(toXorChars(""));
        temp[ix] = xorDecode(toXorChars(""));
        temp[++ix] = xorDecode(toXorChars(""));
        temp[++ix] = xorDecode(toXorChars(""));
        temp[++ix] = xorDecode(toXorChars(""));//3
        temp[++ix] = xorDecode(toXorChars(""));
        temp[++ix] = xorDecode(toXorChars(""));
        temp[++ix] = xorDecode(toXorChars(""));
        temp[++ix] = xorDecode(toXorChars(""));
        temp[++ix] = xorDecode(toXorChars(""));
        temp[++ix] = xorDecode(toXorChars(""));//9
        temp[++ix] = xorDecode(toXorChars(""));//10
        temp[++ix] = xorDecode(toXorChars(""));//11
        temp[++ix] = xorDecode(toXorChars(""));//12
        temp[++ix] = xorDecode(toXorChars(""));//13
        temp[++ix] = xorDecode(toXorChars(""));//14
        temp[++ix] = xorDecode(toXorChars(""));//15
        temp[++ix] = xorDecode(toXorChars(""));//16
        temp[++ix] = xorDecode(toXorChars(""));//17
        temp[++ix] = xorDecode(toXorChars(""));//18
        temp[++ix] = xorDecode(toXorChars(""));//19
        temp[++ix] = xorDecode(toXorChars(""));//20
        temp[++ix] = xorDecode(toXorChars(""));//21
        temp[++ix] = xorDecode(toXorChars(""));//22
        temp[++ix] = xorDecode(toXorChars(""));//23
        temp[++ix] = xorDecode(toXorChars(""));//24
        temp[++ix] = xorDecode(toXorChars(""));//25
        // The table becomes visible only after every slot is filled, before any constructor can
        // read entries such as strings[4].
        strings = temp;
    }

    /**
     * Entries are reached only by position, so inserting or reordering a line in the static
     * initializer shifts every later index used in the class.
     */
    private static final String[] strings;

}
