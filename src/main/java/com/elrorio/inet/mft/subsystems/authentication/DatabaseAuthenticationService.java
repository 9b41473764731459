/*
 * Handles account requests by checking the login and password against a database, then finishing
 * the login through requests posted on the service's event context. A login is accepted when a
 * database connection can be opened with those credentials. After that the account is found or
 * created from a template, checked, and given the password. Its address is verified, its groups
 * are resolved, and a folder built from them is attached to the request. actualStart must run
 * before any request arrives, because it builds the folder creator and only then attaches the
 * listener that actualStop detaches.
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
import com.elrorio.inet.mft.subsystems.FolderCreator;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.inet.mft.subsystems.SubsystemException4;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DBTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.net.InetAddress;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DatabaseAuthenticationService extends AbstractService<EventContext>
    implements AuthenticationService, TaskRequestHandler {

    private final Logger logger;

    /**
     * Only checked by Assert.isValidString here; it is used again only for the connection attempt
     * in authenticate and in toString.
     */
    private final String databaseUrl;
    /**
     * Names the account template used to create unknown users; when null, automatic creation is
     * switched off because process computes allow as false.
     */
    private final String managerName;

    /**
     * Null until actualStart assigns it, so process depends on start having run first.
     */
    private FolderCreator accessControl;

    public DatabaseAuthenticationService(String databaseUrl, String managerName) {
        Assert.isValidString(databaseUrl);
        this.databaseUrl = databaseUrl;
        this.managerName = managerName;
        // The strings table is a static field, so it is filled at class initialisation, before any
        // constructor can read it.
        this.logger      = Logger.getLogger(strings[9]);
        logInitialized();
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            // The connection is closed at once and never queried, so success means only that the
            // database accepted the login. Every exception, including a failure unrelated to the
            // credentials, becomes InvalidCredentialsException.
            DBTools.getConnection(databaseUrl, credentials.getLogin(), credentials.getPassword()).close();
        } catch (Exception e) {
            throw new InvalidCredentialsException();
        }
    }

    public boolean process(AccountRequest request, EventContext context) throws Request.RequestException {
        try {
            String username = request.getName();
        String password = request.getPassword();
        String address = request.getHomePath();

            // Uses the service's own context field for the name; the context parameter of process
            // is never read. The request's home path serves both as the credential address and as
            // the host resolved below.
            authenticate(new Credentials(username, password, address, this.context.getName()));
        // Example: an enabled request with managerName set lets an unknown user be created, while
        // a null managerName makes an unknown user fail in findOrCreateAccount.
        boolean allow = request.isEnabled() && managerName != null;
        Account account = findOrCreateAccount(username, password, allow);
        validateAccount(account);
        // Runs after validateAccount, so a disabled or expired account never has its password
        // posted. It runs before the address check, so the password is posted even when
        // verifyAddress then throws.
        recordLogin(account, password);
        // InetAddress.getByName can perform a name lookup, and an unresolvable host ends in the
        // generic catch below.
        account.verifyAddress(InetAddress.getByName(address));
        Collection<Group> groups = findGroups(account);
        request.setDetails(account, groups, accessControl.createFolder(account, password, groups));

    } catch (AuthenticationException ae) {
            // The specific exception types are caught before Exception so each maps to its own
            // table message.
            throw new Request.RequestException(request, strings[3]);
        } catch (FlagsRequestException fe) {
            throw new Request.RequestException(request, strings[4]);
        } catch (CancelledRequestException ce) {
            throw new Request.RequestException(request, strings[5]);
        } catch (SubsystemException4 se) {
            throw new Request.RequestException(request, strings[2]);
        } catch (Exception e) {
            // Only unexpected failures are logged. The request message is then the exception's own
            // message, which may be null.
            logFailure(e);
            throw new Request.RequestException(request, e.getMessage());
        }

        // Failures never return false; they always leave through a RequestException.
        return true;
    }

    @Override
    public String toString() {
        return strings[7] +
               databaseUrl +
               '\'' +
               strings[6] +
               managerName +
               '\'' +
               strings[8] +
               super.toString();
    }

    @Override
    protected void actualStart() throws Exception {
        // A new ResourceCollector is built on every start, bound to the current context.
        accessControl = new ResourceCollector(context);
        logStartup();
        // Attaching last ensures no request is delivered before accessControl exists.
        attachListeners();
    }

    @Override
    protected void actualStop() {
        // Detaching first stops new requests before shutdown is logged.
        detachListeners();
        logShutdown();
    }

    @Override
    protected void actualDispose() {
        logDisposal();
    }

    protected void attachListeners() {
        context.attach(this, AccountRequest.class);
    }

    protected void detachListeners() {
        context.detach(this, AccountRequest.class);
    }

    private void validateAccount(Account account) throws Exception {
        // Disabled and expired accounts both fail with table entry 0, so the caller cannot tell
        // which check failed.
        if (!account.isEnabled()) {
            throw new Exception(strings[0]);
        }
        if (account.isExpired()) {
            throw new Exception(strings[0]);
        }
    }

    private void recordLogin(Account account, String password) throws Request.RequestException {
        context.post(new AccountPasswordRequest(account, password));
    }

    private Collection<Group> findGroups(Account account) throws Request.RequestException {
        // Group names that the lookup cannot resolve are skipped silently; an account with no
        // groups yields an empty list.
        List<Group> groups = CollectionTools.newLinkedList();
        for (String name : account.getGroups()) {
            Group group = context.post(new GroupLookupRequest(name)).getGroup();
            if (group != null) {
                groups.add(group);
            }
        }
        return groups;
    }

    private Account findOrCreateAccount(String username, String password, boolean allow) throws Exception {
        // This is the mft AccountRequest lookup type, distinct from the imported AccountRequest
        // that process handles.
        Account account = context.post(new com.elrorio.inet.mft.AccountRequest(username)).getAccount();
        if (account != null) {
            return account;
        }
        if (allow) {
            // The template is selected by managerName, and the new account's path has its tokens
            // replaced using the context name and the username.
            account = context.post(new AccountTemplateRequest(managerName)).getTemplate()
                    .createAccount(username, password, TextReplacements.replaceTokensBC(context.getName(), username));
            // The event is dispatched only for newly created accounts, not for ones found by the
            // lookup.
            new AccountEvent(context, account).dispatch();
            return account;
        }

        throw new Exception(String.format(strings[11], username));
    }

    private void logInitialized() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[10]);
        }
    }

    private void logStartup() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[13], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            // The full toString, including the database URL, is logged only when CONFIG is
            // enabled.
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logShutdown() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[12], context.getName()));
        }
    }

    private void logDisposal() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[1]);
        }
    }

    private void logFailure(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[14], e);
        }
    }

    // XOR with a five-value rotating key
    private static String decode(char[] chars) {
        // Rewrites the array in place, choosing the XOR value by i % 5; for example, index 7 uses
        // the third value because 7 % 5 is 2. The result is interned.
        int length = chars.length;

        for (int i = 0; length > i; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 106);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 126);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 26);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 83);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 112);
                    break;
            }
        }

        return new String(chars).intern();
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();

        // short strings get an extra XOR on their first character
        if (chars.length == 1) {
            chars[0] ^= 112;
        }

        return chars;
    }

    /**
     * Built once at class initialisation, with each entry passed through toChars and then decode.
     * Entries are read by fixed index throughout the class.
     */
    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
    };
}
