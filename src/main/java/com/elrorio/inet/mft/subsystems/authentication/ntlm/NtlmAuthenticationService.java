/*
 * Authenticates account requests against a Windows domain by opening an SMB logon with jcifs, then
 * maps the user onto a local Account. actualStart builds the ResourceCollector used for folders
 * and registers the service for AccountRequest events. process then runs one request through
 * logon, account lookup or creation, an enabled check, a password event, an address check, group
 * resolution and folder creation, and stores the results on the request. A failure at any step
 * becomes a Request.RequestException with a message from the static table, and actualStop
 * unregisters the handler.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.TaskRequestHandler;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountPasswordRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountTemplateRequest;
import com.elrorio.inet.mft.CancelledRequestException;
import com.elrorio.inet.mft.FlagsRequestException;
import com.elrorio.inet.mft.GroupLookupRequest;
import com.elrorio.inet.mft.subsystems.FolderCreator;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.inet.mft.subsystems.SubsystemException4;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.net.InetAddress;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbSession;

public class NtlmAuthenticationService
        extends AbstractService<EventContext>
        implements AuthenticationService, TaskRequestHandler {

    /**
     * host and domain are checked by Assert.isValidString in the constructor and used for every
     * logon. realmName may be null, and a null value turns off account creation in process.
     */
    private final String host;
    private final String domain;
    private final String realmName;
    private final Logger logger;
    /**
     * Assigned only in actualStart, so process depends on the service having been started.
     */
    private FolderCreator subsystem;

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public NtlmAuthenticationService(String host, String domain, String realmName) {
        Assert.isValidString(host);
        this.host = host;

        Assert.isValidString(domain);
        this.domain = domain;

        this.realmName = realmName;
        // The logger name comes from the table, and every log helper below writes to this one
        // logger.
        this.logger = Logger.getLogger(strings[5]);

        logConstruction();
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            // Login and password come from the Credentials, while the domain is the one fixed at
            // construction.
            NtlmPasswordAuthentication auth =
                    new NtlmPasswordAuthentication(
                            domain,
                            credentials.getLogin(),
                            credentials.getPassword()
                    );
            // Any exception here, whether from resolving the host or from the logon itself, is
            // replaced by InvalidCredentialsException, and the original cause is not kept.
            SmbSession.logon(UniAddress.getByName(host), auth);
        } catch (Exception e) {
            throw new InvalidCredentialsException();
        }
    }

    public boolean process(com.elrorio.inet.AccountRequest request, EventContext context) throws Request.RequestException {
        int flags = NtlmServiceDescriptor.defaultFlags;
        try {
            String name = request.getName();
            String password = request.getPassword();
            String homePath = request.getHomePath();
            // The value from getHomePath goes into the Credentials and is later resolved as an
            // InetAddress. The service's own context name is used; the context parameter of
            // process is never read.
            Credentials credentials = new Credentials(name, password, homePath, this.context.getName());

            // Logon comes first, so a user the domain rejects never reaches the account lookup.
            this.authenticate(credentials);

            // Creation is allowed only when the request is enabled and a realm is configured. With
            // a null realmName, for example, an unknown login takes the lookup-only path and
            // throws.
            Account account = this.findOrCreateAccount(name, password,
                    request.isEnabled() && this.realmName != null);

            // A disabled or expired account throws a plain Exception, which falls through to the
            // general catch and keeps its message.
            this.ensureAccountEnabled(account);

            this.postAccountEvent(account, password);

            // An address that cannot be resolved throws UnknownHostException, which the general
            // catch handles like any other unexpected failure.
            account.verifyAddress(InetAddress.getByName(homePath));

            Collection<Group> resolvedGroups = resolveGroups(account);
            // Groups are resolved first because createFolder takes them, and the account, groups
            // and folder are then stored together on the request.
            request.setDetails(account, resolvedGroups, subsystem.createFolder(account, password, resolvedGroups));

        } catch (AuthenticationException e) {
            // The specific catches map known failures to fixed table messages without logging;
            // only the general Exception catch logs the cause and reuses its message.
            throw new Request.RequestException(request, strings[10]);
        } catch (FlagsRequestException e) {
            throw new Request.RequestException(request, strings[8]);
        } catch (CancelledRequestException e) {
            throw new Request.RequestException(request, strings[9]);
        } catch (SubsystemException4 e) {
            throw new Request.RequestException(request, strings[7]);
        } catch (Exception e) {
            // Logged at FINE with the stack trace before the exception is reduced to its message.
            this.logFailure(e);
            throw new Request.RequestException(request, e.getMessage());
        }
        if (flags != 0) AbstractEvent.flipped = !AbstractEvent.flipped;
        return true;
    }

    @Override
    public String toString() {
        return strings[4] + host + '\'' + strings[2] + domain + '\'' + strings[1] + realmName + '\'' + strings[3] + super.toString();
    }

    @Override
    protected void actualStart() throws Exception {
        // The folder creator is set before the listeners attach, so no AccountRequest can reach
        // process while subsystem is still null.
        this.subsystem = new ResourceCollector(this.context);
        this.logStarted();
        attachListeners();
    }

    @Override
    protected void actualStop() {
        // Detaching first stops new requests arriving before the stop is logged.
        detachListeners();
        this.logStopped();
    }

    @Override
    protected void actualDispose() {
        this.logDisposed();
    }

    protected void attachListeners() {
        context.attach(this, com.elrorio.inet.AccountRequest.class);
    }

    protected void detachListeners() {
        context.detach(this, com.elrorio.inet.AccountRequest.class);
    }

    private void ensureAccountEnabled(Account account) throws Exception {
        // Either condition rejects the account, so an account that is enabled but expired fails
        // here too.
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(strings[12]);
        }
    }


    private void postAccountEvent(Account account, String password) throws Request.RequestException {
        this.context.post(new AccountPasswordRequest(account, password));
    }


    /**
     * Group names are looked up one at a time by posting a GroupLookupRequest, and a name that
     * resolves to no group is skipped rather than failing the request.
     */
    private Collection<Group> resolveGroups(Account account) throws Request.RequestException {
        int flags = NtlmServiceDescriptor.defaultFlags;
        List<Group> resolvedGroups = CollectionTools.newLinkedList();
        for (String groupName : account.getGroups()) {
            Group group = this.context.post(new GroupLookupRequest(groupName)).getGroup();
            if (group != null) resolvedGroups.add(group);
            if (flags != 0) break;
        }
        return resolvedGroups;
    }

    private Account findOrCreateAccount(String name, String password, boolean doCreate) throws Exception {
        // An existing account is returned as is, even when doCreate is true.
        Account account = this.context.post(new AccountRequest(name)).getAccount();

        if (account != null) {
            return account;
        } else {
            if (doCreate) {
                // The template named by realmName creates the account, with a third argument built
                // by TextReplacements.replaceTokensBC from the context name and the login. An
                // AccountEvent for the new account is then dispatched before it is returned.
                AccountTemplateRequest templateRequest = new AccountTemplateRequest(this.realmName);
                Account createdAccount =
                        this.context.post(templateRequest).getTemplate().
                                createAccount(
                                        name,
                                        password,
                                        TextReplacements.replaceTokensBC(this.context.getName(), name)
                                );
                AccountEvent accountEvent = new AccountEvent(this.context, createdAccount);
                accountEvent.dispatch();
                return createdAccount;
            } else {
                // Without permission to create, an unknown login ends here, and process reports
                // this formatted message through its general catch.
                throw new Exception(String.format(strings[6], name));
            }
        }
    }


    private void logConstruction() {
        // Each logging helper checks isLoggable first, so messages are formatted, and toString is
        // built, only when that level is on.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[11]);
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[15], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            // At CONFIG, toString is also logged, showing host, domain and realm.
            logger.log(Level.CONFIG, toString());
        }
    }


    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[14], context.getName()));
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[13]);
        }
    }

    private void logFailure(Exception e) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[0], e);
        }
    }

    // XOR-decodes the string table
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra flip before decodeString runs.
        if (chars.length == 1) chars[0] ^= 101;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            // Five keys rotate by index modulo 5, and the array is modified in place before
            // interning.
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
