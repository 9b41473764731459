/*
 * Stores accounts and groups as one file each in a single directory, named by login or group name
 * plus a configured suffix, and serves requests and events from the event context by reading,
 * writing and deleting those files through the two codecs. All file access goes through
 * readLocked, writeLocked or deleteFile, which synchronize on a lock object keyed by file name, so
 * handlers working on the same name do not interleave. An in-memory account count is seeded from a
 * directory listing in actualStart, incremented when an account file is first created and
 * decremented when one is deleted. Handlers are bound to the context in actualStart and unbound in
 * actualStop.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.CountEvent;
import com.elrorio.inet.mft.EventNoticeHandler;
import com.elrorio.inet.mft.EventTriggerHandler;
import com.elrorio.inet.mft.GroupEvent;
import com.elrorio.inet.mft.GroupLookupRequest;
import com.elrorio.inet.mft.GroupLookupRequestHandler;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.GroupsEventHandler;
import com.elrorio.inet.mft.NamedEvent;
import com.elrorio.inet.mft.ProgressEventHandler;
import com.elrorio.inet.mft.ServiceEventHandler;
import com.elrorio.inet.mft.SessionEventHandler;
import com.elrorio.inet.mft.StringEvent;
import com.elrorio.inet.mft.StringEventHandler;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountGroupService extends AbstractService<EventContext>
        implements
        AccountRequestHandler, ServiceEventHandler, SessionEventHandler,
        EventNoticeHandler, ProgressEventHandler, GroupLookupRequestHandler,
        GroupsEventHandler, EventTriggerHandler, StringEventHandler,
        UserLoginEvent.Handler {
    /**
     * Root for both account and group files; fileInDirectory rejects any name whose canonical path
     * falls outside it.
     */
    private final File directory;
    /**
     * Appended to a login to form the account file name, and used by accountFilter to pick account
     * files out of a listing.
     */
    private final String accountSuffix;
    private final DataCodec<Account> accountCodec;
    private final FilenameFilter accountFilter;
    /**
     * Appended to a group name to form its file name; groupFilter uses it the same way
     * accountFilter uses the account suffix.
     */
    private final String groupSuffix;
    private final DataCodec<Group> groupCodec;
    private final FilenameFilter groupFilter;
    /**
     * Lock objects keyed by bare file name; each acquire is matched by a release in a finally
     * block.
     */
    private final SharedPool fileLocks;
    private final Logger logger;
    /**
     * Cached number of account files, adjusted by the save and delete handlers rather than by
     * listing the directory again, so files added or removed outside this service are only picked
     * up at the next start.
     */
    private AtomicInteger accountCount;

    public static int guardCount;

    /**
     * Checks each argument with Assert.notNull and builds the suffix filters; the count stays zero
     * until actualStart lists the directory.
     */
    public AccountGroupService(File directory, String accountSuffix,
                               DataCodec<Account> accountCodec, String groupSuffix,
                               DataCodec<Group> groupCodec) {
        super();
        Assert.notNull(directory);
        this.directory = directory;
        Assert.notNull(accountSuffix);
        this.accountSuffix = accountSuffix;
        Assert.notNull(accountCodec);
        this.accountCodec = accountCodec;
        accountFilter = new SuffixFilenameFilter(this.accountSuffix);
        Assert.notNull(groupSuffix);
        this.groupSuffix = groupSuffix;
        Assert.notNull(groupCodec);
        this.groupCodec = groupCodec;
        groupFilter = new SuffixFilenameFilter(this.groupSuffix);
        fileLocks = new SharedPool();
        accountCount = new AtomicInteger(0);
        logger = Logger.getLogger(encodedStrings[15]);
        logInit();
    }

    /**
     * Lists the directory, suffixes, codecs and filters; logStart writes it at CONFIG level.
     */
    @Override
    public String toString() {
        return encodedStrings[3] + directory + encodedStrings[5]
                + accountSuffix + '\'' + encodedStrings[7] + accountCodec
                + encodedStrings[6] + accountFilter + encodedStrings[9]
                + groupSuffix + '\'' + encodedStrings[4] + groupCodec
                + encodedStrings[8] + groupFilter + '}';
    }

    // lifecycle

    @Override
    protected void actualStart() throws Exception {
        // The count is seeded before handlers are bound, so a CountEvent answered afterwards never
        // sees the initial zero.
        refreshAccountCount();
        logStart();
        registerListeners();
    }

    @Override
    protected void actualStop() {
        // Unbinding comes first so no new requests or events reach this service while it logs the
        // stop.
        unregisterListeners();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }

    /**
     * Binds this instance for the ten types it serves: attach for the two request types, bind for
     * the eight event types.
     */
    protected void registerListeners() {
        int p = guardCount;

        EventContext cx = context;
        cx.attach(this, AccountRequest.class);
        cx.bind(CountEvent.class, this);
        cx.bind(AccountsEvent.class, this);
        cx.bind(AccountEvent.class, this);
        cx.bind(NamedEvent.class, this);
        cx.attach(this, GroupLookupRequest.class);
        cx.bind(GroupsEvent.class, this);
        cx.bind(GroupEvent.class, this);
        cx.bind(StringEvent.class, this);
        cx.bind(UserLoginEvent.class, this);

        boolean flip = AbstractEvent.flipped;
        if (flip) {
            ++p;
            guardCount = p;
        }
    }

    /**
     * Detaches and unbinds the same ten types that registerListeners added.
     */
    protected void unregisterListeners() {
        int p = guardCount;

        EventContext cx = context;
        cx.detach(this, AccountRequest.class);
        cx.unbind(CountEvent.class, this);
        cx.unbind(AccountsEvent.class, this);
        cx.unbind(AccountEvent.class, this);
        cx.unbind(NamedEvent.class, this);
        cx.detach(this, GroupLookupRequest.class);
        cx.unbind(GroupsEvent.class, this);
        cx.unbind(GroupEvent.class, this);
        cx.unbind(StringEvent.class, this);
        cx.unbind(UserLoginEvent.class, this);

        if (p != 0) {
            boolean flag = AbstractEvent.flipped;
            AbstractEvent.flipped = !flag;
        }
    }

    /**
     * If the directory cannot be listed, File.list returns null and reading its length throws, so
     * actualStart fails.
     */
    private void refreshAccountCount() {
        accountCount.set(directory.list(accountFilter).length);
    }

    // account handling

    @Override
    public boolean visitAccountRequest(AccountRequest request, EventContext context)
            throws Request.RequestException {
        // A missing file leaves the request's account unset; a path or read failure is logged and
        // rethrown as a RequestException. Returns true whenever it does not throw.
        try {
            final File source = accountFile(request.getName());
            if (source.exists()) {
                request.setAccount(readAccount(source));
            }
        } catch (Exception e) {
            logError(e);
            throw new Request.RequestException(request, e);
        }
        return true;
    }

    /**
     * Saves the event's account under its login. The existing file is read first so the
     * AccountUpdatedEvent can carry the old version and the count rises only when no file existed:
     * saving a new login raises a count of 3 to 4, and saving that login again leaves it at 4.
     */
    @Override
    public void visitEventNotice(AccountEvent event) {
        try {
            final Account target = event.getAccount();
            final File destination = accountFile(target.getLogin());
            final Account previous = destination.exists() ? readAccount(destination) : null;

            writeAccount(target, destination);
            if (previous == null) {
                accountCount.incrementAndGet();
            }
            // Reached only after a successful write; on any exception the event is neither marked
            // handled nor announced, and the error is only logged.
            event.setHandled();
            new AccountUpdatedEvent(context, target, previous).fire();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Deletes the named account, reading it first so the AccountDeletedEvent can carry it. The
     * count drops only when a file existed. The event is marked handled even when there was no
     * such file, but not when reading or deleting throws.
     */
    @Override
    public void handle(NamedEvent namedEvent) {
        try {
            final File source = accountFile(namedEvent.getName());
            if (source.exists()) {
                final Account removed = readAccount(source);
                deleteFile(source);
                accountCount.decrementAndGet();
                new AccountDeletedEvent(context, removed).fire();
            }
            namedEvent.setHandled();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Answers from the cached counter without touching the disk.
     */
    @Override
    public void handleEvent(CountEvent countEvent) {
        try {
            countEvent.setCount(accountCount.intValue());
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Files that fail to decode are logged and left out by readAccountInto instead of failing the
     * whole request.
     */
    @Override
    public void handle(AccountsEvent accountsEvent) {
        try {
            final List<Account> loadedAccounts = loadAccounts();
            accountsEvent.setAccounts(
                    loadedAccounts.toArray(new Account[loadedAccounts.size()]));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * On a successful login for a user with an account file, stamps the current time as the last
     * login date and rewrites the file. Failed logins and unknown users are ignored, and unlike
     * visitEventNotice this neither changes the count nor fires an update event.
     */
    @Override
    public void handle(UserLoginEvent event) {
        if (!event.isSuccess()) {
            return;
        }

        try {
            final File source = accountFile(event.getUsername());
            if (!source.exists()) {
                return;
            }

            final Account account = readAccount(source);
            account.setLastLoginDate(new Date());
            writeAccount(account, source);
        } catch (Exception e) {
            logError(e);
        }
    }

    private List<Account> loadAccounts() throws Exception {
        int q = guardCount;
        // listFiles returns null when the directory is missing or cannot be read; that case is
        // logged and yields an empty list rather than an error.
        final File[] sources = directory.listFiles(accountFilter);
        final List<Account> accounts = CollectionTools.newLinkedList();
        if (sources == null) {
            logNoAccounts();
            return accounts;
        }
        for (File source : sources) {
            readAccountInto(source, accounts);
            if (q != 0) {
                break;
            }
        }
        return accounts;
    }

    /**
     * Isolates one file's failure so the rest of the listing continues; the failed file is logged
     * with its path and left out.
     */
    private void readAccountInto(File source, List<Account> into) {
        try {
            into.add(readAccount(source));
        } catch (Exception e) {
            logAccountReadFailure(source, e);
        }
    }

    /**
     * Group counterpart of readAccountInto: a file that fails to decode is logged and left out.
     */
    private void readGroupInto(File source, List<Group> into) {
        try {
            into.add(readGroup(source));
        } catch (Exception e) {
            logGroupReadFailure(source, e);
        }
    }

    // group handling

    @Override
    public boolean handle(GroupLookupRequest request, EventContext context)
            throws Request.RequestException {
        // A null name returns true with no group set, before any path is built. Otherwise it works
        // like the account lookup: a missing file leaves the request unset, and a failure is
        // logged and rethrown as a RequestException.
        try {
            final String name = request.getName();
            if (name == null) {
                return true;
            }

            final File source = groupFile(name);
            if (source.exists()) {
                request.setGroup(readGroup(source));
            }
        } catch (Exception e) {
            logError(e);
            throw new Request.RequestException(request, e);
        }
        return true;
    }

    /**
     * Writes the group under its name, replacing any existing file, then marks the event handled
     * and fires GroupUpdatedEvent; no previous version is read and no count is kept for groups.
     */
    @Override
    public void visitEventTrigger(GroupEvent groupEvent) {
        try {
            final Group target = groupEvent.getGroup();
            writeGroup(target, groupFile(target.getName()));
            groupEvent.setHandled();
            new GroupUpdatedEvent(context, target).fire();
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void handle(GroupsEvent groupsEvent) {
        // An unlistable directory gives an empty array; if an exception escapes the listing, this
        // method sets no groups on the event.
        int q = guardCount;
        try {
            final File[] sources = directory.listFiles(groupFilter);
            if (sources == null) {
                logNoGroups();
                groupsEvent.setGroups(new Group[0]);
                return;
            }

            final List<Group> groups = CollectionTools.newLinkedList();
            for (File source : sources) {
                readGroupInto(source, groups);
                if (q != 0) {
                    break;
                }
            }
            groupsEvent.setGroups(groups.toArray(new Group[groups.size()]));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Treats the string value as the name of a group to delete. The group is removed from the
     * loaded accounts that list it before GroupDeletedEvent fires, so listeners see accounts
     * already updated. As with accounts, the event is marked handled even when no file existed.
     */
    @Override
    public void handle(StringEvent groupDeletion) {
        try {
            final File source = groupFile(groupDeletion.getValue());
            if (source.exists()) {
                final Group deleted = readGroup(source);
                deleteFile(source);
                removeGroupFromAccounts(deleted.getName());
                new GroupDeletedEvent(context, deleted).fire();
            }
            groupDeletion.setHandled();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Rewrites only member accounts, each at the file for its own login; these writes fire no
     * AccountUpdatedEvent and leave the count unchanged.
     */
    private void removeGroupFromAccounts(String group) throws Exception {
        int q = guardCount;
        for (Account account : loadAccounts()) {
            if (account.isMemberOfGroup(group)) {
                account.removeGroup(group);
                writeAccount(account, accountFile(account.getLogin()));
            }
            if (q != 0) {
                break;
            }
        }
    }

    // file access

    private File accountFile(String name) {
        // Login "bob" with suffix ".acct" gives "bob.acct"; a null name gives "null.acct", because
        // string concatenation turns null into "null".
        final String filename = name + accountSuffix;
        return fileInDirectory(filename);
    }

    /**
     * Canonicalizes both the directory and the candidate and rejects any result outside the
     * directory with IllegalArgumentException, so a name such as "../x" is refused.
     * Canonicalization errors are also turned into IllegalArgumentException, which the handlers
     * catch and log.
     */
    private File fileInDirectory(String filename) {
        final File file = new File(directory, filename);
        try {
            // Resolving "." gives the directory's own canonical path. Appending the separator
            // keeps a sibling such as /data/accounts2 from matching /data/accounts, and the check
            // avoids doubling it when the path already ends in one.
            String base = new File(directory, ".").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            if (!file.getCanonicalPath().startsWith(base)) {
                throw new IllegalArgumentException("Name resolves outside of directory: " + filename);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return file;
    }

    private Account readAccount(File file) throws Exception {
        return readLocked(file, accountCodec);
    }

    private void writeAccount(Account account, File file) throws Exception {
        writeLocked(account, file, accountCodec);
    }

    private File groupFile(String name) {
        final String filename = name + groupSuffix;
        return fileInDirectory(filename);
    }

    private Group readGroup(File file) throws Exception {
        return readLocked(file, groupCodec);
    }

    private void writeGroup(Group group, File file) throws Exception {
        writeLocked(group, file, groupCodec);
    }

    /**
     * Lock keys are bare file names, which are unique because every file sits in the one
     * directory. A write never overlaps a read, write or delete of the same name made through
     * these helpers.
     */
    private <T> void writeLocked(T data, File file, DataCodec<T> dataCodec)
            throws Exception {
        final DataFile wf = new ComponentFile<T>(new FileSource(file), dataCodec);
        try {
            final String shareId = file.getName();
            final Object lock = fileLocks.acquire(shareId);
            synchronized (lock) {
                wf.write(data);
            }
        } finally {
            fileLocks.release(file.getName());
        }
    }

    /**
     * Locks exactly as writeLocked does; the unchecked cast relies on the codec decoding values of
     * type T.
     */
    private <T> T readLocked(File file, DataCodec<T> dataCodec) throws Exception {
        final DataFile rf = new ComponentFile<T>(new FileSource(file), dataCodec);
        try {
            final String shareId = file.getName();
            final Object lock = fileLocks.acquire(shareId);
            synchronized (lock) {
                return (T) rf.read();
            }
        } finally {
            fileLocks.release(file.getName());
        }
    }

    /**
     * File.delete reports failure by returning false; turning that into an IOException makes the
     * callers skip their count update and deleted event.
     */
    private void deleteFile(File file) throws Exception {
        try {
            final String shareId = file.getName();
            final Object lock = fileLocks.acquire(shareId);
            synchronized (lock) {
                if (!file.delete()) {
                    throw new IOException(String.format(encodedStrings[1], file));
                }
            }
        } finally {
            fileLocks.release(file.getName());
        }
    }

    /**
     * Each log helper checks isLoggable first, so a message is only formatted when its level is
     * enabled.
     */
    private void logInit() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[2]);
        }
    }

    private void logStart() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO,
                    String.format(encodedStrings[13], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO,
                    String.format(encodedStrings[14], context.getName()));
        }
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[16]);
        }
    }

    private void logNoAccounts() {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[12], directory));
        }
    }

    /**
     * A warning with the exception attached, since the listing continues without that file.
     */
    private void logAccountReadFailure(File file, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[10], file), e);
        }
    }

    private void logNoGroups() {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[17], directory));
        }
    }

    private void logGroupReadFailure(File file, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[0], file), e);
        }
    }

    /**
     * Called from the handlers' catch blocks; it logs the exception under one fixed message.
     */
    private void logError(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, encodedStrings[11], e);
        }
    }

    /**
     * Messages and format strings used by toString, the logger name and the log helpers, each
     * built by xorToString when the class loads.
     */
    private static final String[] encodedStrings = {
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey("")),
            xorToString(toCharKey(""))
    };

    /**
     * Copies the string into a new char array; only a one-character input also has that character
     * XORed with 30.
     */
    private static char[] toCharKey(String value) {
        final char[] src = value.toCharArray();
        if (src.length == 1) {
            src[0] ^= 30;
        }
        return src;
    }

    /**
     * XORs each character in place with a key entry chosen by index modulo 5, so positions 0 and 5
     * use the same key, then interns the result.
     */
    private static String xorToString(char[] src) {
        char[] keys = {19, 114, 100, 92, 30};
        for (int i = 0, n = src.length; i < n; ++i) {
            src[i] ^= keys[i % keys.length];
        }
        return new String(src).intern();
    }
}
