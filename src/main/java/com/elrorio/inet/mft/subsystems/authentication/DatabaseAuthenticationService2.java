/*
 * Checks logins against a SQL database and, when a login matches, finds the account, checks it and
 * attaches its groups and session folder to the request. Both authenticate and process run the
 * configured query through prepareLoginStatement, which binds the login and the password (hashed
 * if a hasher is set) as named parameters. A returned row means the credentials match. process
 * handles AccountRequest events once actualStart has attached the listener, and can create a
 * missing account from a template, using the row's columns as text replacements. The connection
 * pool is built in the constructor, but sessionProvider is set only in actualStart.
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
import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.inet.mft.subsystems.FolderCreator;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.inet.mft.subsystems.SubsystemException4;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.service.AbstractService;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import static java.lang.String.format;
import static java.util.logging.Level.CONFIG;
import static java.util.logging.Level.FINE;
import static java.util.logging.Level.INFO;
import static java.util.logging.Level.WARNING;

/**
 * Handles AccountRequest events posted on the service's EventContext, and can also be called
 * directly through authenticate.
 */
public class DatabaseAuthenticationService2 extends AbstractService<EventContext> implements AuthenticationService, TaskRequestHandler {

    public static final String lookupQuery;
    /**
     * When queryMode equals this value, the query runs as a callable statement. Any other
     * queryMode, including null, runs it as a plain prepared statement.
     */
    public static final String hashedMode;

    /**
     * Parameter names under which the login and password are bound into the query.
     */
    private static final String usernameColumn;
    private static final String passwordColumn;

    // configuration fields
    private final String         url;
    private final String         user;
    private final String         password;
    /**
     * SQL text with named parameters. It must be a non-empty string.
     */
    private final String         query;
    private final String         queryMode;
    /**
     * A null value turns off automatic account creation in process.
     */
    private final String         accountManagerName;
    /**
     * When null, the password is bound exactly as the caller supplied it.
     */
    private final Hasher hasher;

    // state fields
    private final DataSource         dataSource;
    private final Logger             logger;
    /**
     * Stays null until actualStart runs, so process depends on the service having been started.
     */
    private       FolderCreator sessionProvider;

    /**
     * The pool is built from url, user and password before the query is checked, so an empty query
     * is rejected only after the factory has run.
     */
    public DatabaseAuthenticationService2(String url, String user, String password, String query, String queryMode, String accountManagerName, Hasher hasher) throws Exception {
        Assert.isValidString(url);
        this.url = url;

        Assert.notNull(user);
        this.user = user;

        Assert.notNull(password);
        this.password = password;

        this.dataSource = new PooledDataSourceFactory(this.url, this.user, this.password).create();

        Assert.isValidString(query);
        this.query = query;

        this.queryMode = queryMode;
        this.accountManagerName = accountManagerName;
        this.hasher             = hasher;
        this.logger             = Logger.getLogger(strings[21]);

        logInitialized();
    }

    /**
     * @inheritDoc
     */
    public void authenticate(Credentials credentials) throws AuthenticationException {
        Connection        connection = null;
        PreparedStatement statement  = null;
        ResultSet         resultSet  = null;

        try {
            connection = getConnection();
            statement  = prepareLoginStatement(connection, credentials.getLogin(), credentials.getPassword());
            resultSet  = statement.executeQuery();
            if (!resultSet.next()) {
                throw new InvalidCredentialsException();
            }
        } catch (AuthenticationException forward) {
            throw forward;
        } catch (Exception ex) {
            throw new AuthenticationException(ex);
        } finally {
            // Runs on every path, so the statement, result set and pooled connection are released
            // even when preparation or execution fails.
            DBTools.close(resultSet, statement, connection);
        }
    }

    /**
     * @inheritDoc
     */
    public boolean process(AccountRequest request, EventContext context) throws Request.RequestException {
        boolean           finished   = false;
        Connection        connection = null;
        PreparedStatement statement  = null;
        ResultSet         resultSet  = null;

        try {
            connection = getConnection();

            String login    = request.getName();
            String password = request.getPassword();

            statement = prepareLoginStatement(connection, login, password);
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                // Auto-creation needs both an enabled request and a configured account manager.
                boolean autoCreate = request.isEnabled() && accountManagerName != null;
                Account account    = resolveAccount(login, password, resultSet, autoCreate);

                // The status check comes before recordLogin, so a disabled or expired account
                // never has its password posted.
                checkAccountStatus(account);
                recordLogin(account, password);

                // InetAddress.getByName can throw UnknownHostException. That reaches the generic
                // catch, so it is logged and reported with its message.
                account.verifyAddress(InetAddress.getByName(request.getHomePath()));

                Collection<Group> groups = loadGroups(account);
                // This would throw NullPointerException if actualStart had not assigned
                // sessionProvider.
                request.setDetails(account, groups, sessionProvider.createFolder(account, password, groups));
                finished = true;
            } else {
                throw new AuthenticationException();
            }
        } catch (AuthenticationException ex) {
            throw new Request.RequestException(request, strings[5]);
        } catch (FlagsRequestException ex) {
            throw new Request.RequestException(request, strings[4]);
        } catch (CancelledRequestException ex) {
            throw new Request.RequestException(request, strings[3]);
        } catch (SubsystemException4 ex) {
            throw new Request.RequestException(request, strings[2]);
        } catch (Exception ex) {
            logFailure(ex);
            throw new Request.RequestException(request, ex.getMessage());
        } finally {
            DBTools.close(resultSet, statement, connection);
        }

        return finished;
    }

    // object methods

    @Override
    public String toString() {
        // Logged at CONFIG level when the service starts. The password field is not included in
        // this text.
        return strings[16] + url + '\'' +
               strings[13] + user + '\'' +
               strings[19] + strings[18] + query + '\'' +
               strings[17] + queryMode + '\'' +
               strings[12] + accountManagerName + '\'' +
               strings[20] + hasher +
               strings[14] + dataSource +
               strings[15] + super.toString();
    }

    // lifecycle methods

    @Override
    protected void actualStart() throws Exception {
        // sessionProvider is assigned before the listener is attached, so the first request
        // handled already finds it set.
        sessionProvider = new ResourceCollector(context);
        logStarted();
        attachListener();
    }

    @Override
    protected void actualStop() {
        // The listener is detached first so that no new requests arrive while the service stops.
        detachListener();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    // helper methods

    protected void attachListener() {
        context.attach(this, AccountRequest.class);
    }

    protected void detachListener() {
        context.detach(this, AccountRequest.class);
    }

    /**
     * Synchronizing on the data source serializes callers. A first failure is logged at FINE and
     * retried once; a second failure propagates to the caller.
     */
    private Connection getConnection() throws SQLException {
        synchronized (dataSource) {
            try {
                return dataSource.getConnection();
            } catch (SQLException ex) {
                logger.log(Level.FINE, strings[10], ex);
                return dataSource.getConnection();
            }
        }
    }

    /**
     * For example, with a hasher set, login "a" and password "p" bind hasher.createHash("a","p")
     * as the password. The statement type is then chosen by comparing queryMode with hashedMode.
     */
    private PreparedStatement prepareLoginStatement(Connection connection, String login, String password) throws SQLException {
        if (hasher != null) {
            password = hasher.createHash(login, password);
        }

        NamedParameterStatement parameters = new NamedParameterStatement();
        parameters.addParameter(new StringParameter(usernameColumn, login));
        parameters.addParameter(new StringParameter(passwordColumn, password));

        return (hashedMode.equals(queryMode)
                        ? parameters.prepareCall(query, connection)
                        : parameters.prepareStatement(query, connection));
    }

    /**
     * An existing account is returned as is. Otherwise the method throws unless autoCreate is
     * true, in which case the template named by accountManagerName creates the account with the
     * raw password and an AccountEvent is dispatched for it.
     */
    private Account resolveAccount(String login, String password, ResultSet resultSet, boolean autoCreate) throws Exception {
        Account account = context.post(new com.elrorio.inet.mft.AccountRequest(login)).getAccount();
        if (account != null) {
            return account;
        } else if (!autoCreate) {
            throw new Exception(format(strings[8], login));
        }

        // the row's columns are used as replacements for the new account's folder
        account = context.post(new AccountTemplateRequest(accountManagerName)).getTemplate()
                .createAccount(login, password, TextReplacements.replaceAll(context.getName(), login, readColumns(resultSet)));
        new AccountEvent(context, account).dispatch();

        return account;
    }

    // stores each non-null column value under both substituted forms of its column name
    private Map<String, String> readColumns(ResultSet resultSet) throws Exception {
        ResultSetMetaData metaData = resultSet.getMetaData();

        UnaryFunction<String, String> filepathSubstituter = TextReplacements.fileSeparatorSubstituter();
        UnaryFunction<String, String> yTokenSubstituter   = TextReplacements.tokenYSubstituter();

        Map<String, String> replacements = CollectionTools.newMap();
        // JDBC columns are numbered from 1, so the loop runs up to getColumnCount inclusive. With
        // two non-null columns it stores up to four entries; if both substituted forms of a name
        // are equal, they share one entry.
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            String columnName = metaData.getColumnName(i);
            if (columnName == null) {
                logNullColumnIndex(i);
                continue;
            }

            // Null values are logged and skipped rather than stored, so later replacements never
            // see a null string.
            Object value = resultSet.getObject(i);
            if (value == null) {
                logNullColumnValue(columnName);
            } else {
                replacements.put(filepathSubstituter.evaluate(columnName), value.toString());
                replacements.put(yTokenSubstituter.evaluate(columnName), value.toString());
            }
        }

        return replacements;
    }

    /**
     * The plain Exception thrown here falls into the generic catch in process, which logs it and
     * reports its message.
     */
    private void checkAccountStatus(Account account) throws Exception {
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(strings[22]);
        }
    }

    /**
     * The request's result is ignored; only a RequestException thrown by post interrupts the
     * login.
     */
    private void recordLogin(Account account, String password) throws Request.RequestException {
        context.post(new AccountPasswordRequest(account, password));
    }

    /**
     * Group names that resolve to no group are skipped silently. The result keeps the order given
     * by account.getGroups().
     */
    private Collection<Group> loadGroups(Account account) throws Request.RequestException {
        List<Group> groups = CollectionTools.newLinkedList();
        for (String groupName : account.getGroups()) {
            Group group = context.post(new GroupLookupRequest(groupName)).getGroup();
            if (group != null) {
                groups.add(group);
            }
        }

        return groups;
    }

    // logging methods

    private void logInitialized() {
        // Each logging helper checks the level first, so the message is not formatted when the
        // level is disabled.
        if (logger.isLoggable(INFO)) {
            logger.log(INFO, strings[6]);
        }
    }

    private void logStarted() {
        if (logger.isLoggable(INFO)) {
            logger.log(INFO, format(strings[1], context.getName()));
        }

        // The full configuration string is built only when CONFIG is enabled.
        if (logger.isLoggable(CONFIG)) {
            logger.log(CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(INFO)) {
            logger.log(INFO, format(strings[0], context.getName()));
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(INFO)) {
            logger.log(INFO, strings[11]);
        }
    }

    private void logNullColumnIndex(int index) {
        if (logger.isLoggable(FINE)) {
            logger.log(FINE, format(strings[9], index));
        }
    }

    private void logNullColumnValue(String columnName) {
        if (logger.isLoggable(FINE)) {
            logger.log(FINE, format(strings[23], columnName));
        }
    }

    private void logFailure(Exception exception) {
        if (logger.isLoggable(WARNING)) {
            logger.log(WARNING, strings[7], exception);
        }
    }

    /**
     * Messages are taken from this array by fixed positions throughout the class, so reordering
     * its entries changes which text each call site uses.
     */
    private static final String[] strings;

    static {
        // Runs once when the class loads, before any constructor, because the static fields and
        // the logger name depend on it.
        usernameColumn = decode(encode(""));
        hashedMode = decode(encode(""));
        lookupQuery = decode(encode(""));
        passwordColumn = decode(encode(""));

        strings = new String[] {
            decode(encode("")), // 0
            decode(encode("")), // 1
            decode(encode("")), // 2
            decode(encode("")), // 3
            decode(encode("")), // 4
            decode(encode("")), // 5
            decode(encode("")), // 6
            decode(encode("")), // 7
            decode(encode("")), // 8
            decode(encode("")), // 9
            decode(encode("")), // 10
            decode(encode("")), // 11
            decode(encode("")), // 12
            decode(encode("")), // 13
            decode(encode("")), // 14
            decode(encode("")), // 15
            decode(encode("")), // 16
            decode(encode("")), // 17
            decode(encode("")), // 18
            decode(encode("")), // 19
            decode(encode("")), // 20
            decode(encode("")), // 21
            decode(encode("")), // 22
            decode(encode("")) // 23
        };
    }

    /**
     * toCharArray returns a new array. Only a one-character input is altered, and longer or empty
     * inputs come back unchanged.
     */
    private static char[] encode(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x5a;
        }
        return c;
    }

    /**
     * XORs the array in place with a key chosen by the position modulo 5, so positions 0 and 5
     * share a key. Applying the same keys again restores the input, and the result is interned so
     * equal texts share one instance.
     */
    private static String decode(char[] e) {
        char key;

        for (int i = 0, l = e.length; i < l; i++) {
            switch (i % 5) {
                case 0: key = 'i'; break;
                case 1: key = 'C'; break;
                case 2: key = 14; break;
                case 3: key = '['; break;
                default: key = 'Z';
            }
            e[i] ^= key;
        }

        return (new String(e)).intern();
    }
}
