package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferAdviceRequest;
import com.elrorio.inet.mft.AdHocTransferAdviceRequest2;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.EmailSettingsRequest;
import com.elrorio.inet.mft.GroupLookupRequest;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.inet.mft.subsystems.SubsystemException4;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.InvalidDirectoryException;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileAccessException;
import com.elrorio.inet.vfs.VirtualFileException2;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.Pair;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryPredicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdHocTransferServiceImpl implements AdHocTransferService {

    protected final Logger logger;

    private final EventContext eventContext;
    private final VirtualFileStore fileSystem;

    private AdHocTransferListener listener;

    /**
     * Construct an {@link AdHocTransferServiceImpl} without a listener. Call {@link #setListener(com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferListener)}
     * before use
     *
     * @param eventContext - reference to event context
     * @param fileSystem   - file store
     */
    public AdHocTransferServiceImpl(EventContext eventContext, VirtualFileStore fileSystem) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;

        logger = Logger.getLogger(strings[0]);
    }

    /**
     * Construct an {@link AdHocTransferServiceImpl} with the given listener
     *
     * @param eventContext - reference to event context
     * @param fileSystem   - file store
     * @param listener     - observer
     */
    public AdHocTransferServiceImpl(EventContext eventContext, VirtualFileStore fileSystem, AdHocTransferListener listener) {
        this(eventContext, fileSystem);
        setListener(listener);
    }

    /**
     * Set {@link AdHocTransferListener}
     *
     * @param listener - observer
     */
    public void setListener(AdHocTransferListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * @param sessionContext - request source
     * @param details        - ad-hoc transfer source and recipients
     * @throws com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferException -
     *          {@inheritDoc}
     * @throws com.elrorio.util.event.PermissionException
     *          -
     */
    public void send(SessionContext sessionContext, AdHocTransferDetails details) throws AdHocTransferException, PermissionException {
        checkEnabled();
        try {
            Collection<VirtualFile> files = collectFiles(sessionContext, details.getFiles());
            checkNotEmpty(files);
            Iterator<String> recipients = details.getRecipients().iterator();
            while (recipients.hasNext()) {
                String recipient = recipients.next();
                AdHocTransferAdvice adHocTransferAdvice = createAdvice(sessionContext.account, files, details);
                adHocTransferAdvice.setRecipient(recipient);
                listener.onAdviceReady(adHocTransferAdvice, details);
                postUpdate(adHocTransferAdvice);
                fireSentEvents(sessionContext, files, recipient);
            }

        } catch (AdHocTransferException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new AdHocTransferException(ex);
        }
    }

    /**
     * Find {@link AdHocTransferObject} and authenticate client
     *
     * @param sessionContext - request source
     * @param tokens         - request id pair
     * @param password       - client password
     * @return {@link AdHocTransferObject} match for id pair
     * @throws AdHocTransferException -
     *                                {@inheritDoc}
     */
    public AdHocTransferObject findObject(SessionContext sessionContext, String tokens, char[] password) throws AdHocTransferException {
        checkEnabled();
        AdHocTransferObject object;
        try {
            Pair<AdHocTransferAdvice, AdHocTransferObject> pair = findEntry(TokenPair.parse(tokens));
            AdHocTransferAdvice advice = pair.first;
            object = pair.second;

            Account account = getAccount(advice.getAccount());
            checkAccount(account, advice.getAccount());
            checkDownloadAllowed(object);
            checkAccess(object, password);
            sessionContext.account = account;
            sessionContext.connection = createAccessControl(account);
            sessionContext.applySessionLimits();
        } catch (Exception ex) {
            throw AdHocTransferException.wrap(ex);
        }
        return object;
    }

    /**
     * Collect all {@link VirtualFile} reference specified in {@link AdHocTransferDetails}
     *
     * @param sessionContext - request source
     * @param details        - specifies transfer source
     * @return read-only Collection of src objects
     * @throws AdHocTransferException -
     *                                {@inheritDoc}
     * @throws PermissionException    -
     */
    public Collection<VirtualFile> listObjects(SessionContext sessionContext, AdHocTransferDetails details) throws AdHocTransferException, PermissionException {
        checkEnabled();
        try {
            return Collections.unmodifiableCollection(collectFiles(sessionContext, details.getFiles()));
        } catch (VirtualFileException2 ex) {
            throw new AdHocTransferException(ex);
        }

    }

    /**
     * Sets a new expiration date on the matching {@link AdHocTransferObject}s
     *
     * @param advice        - parent
     * @param objectFilter  - child predicate
     * @param expirationDate - new expiration date
     * @param transferDetails - updated with security flag and password
     * @throws AdHocTransferException -
     *                                {@inheritDoc}
     * @throws PermissionException    -
     */
    public void extend(AdHocTransferAdvice advice, final UnaryPredicate<AdHocTransferObject> objectFilter, final Date expirationDate, AdHocTransferDetails transferDetails) throws AdHocTransferException, PermissionException {
        checkEnabled();
        try {
            boolean updated = false;
            final VirtualFileSystem owner = createAccessControl(getAccount(advice.getAccount()));
            final Iterator<AdHocTransferObject> objectIterator =
                    FilterIterator.adapt(advice.iterator(), objectFilter);
            while (objectIterator.hasNext()) {
                AdHocTransferObject adHocTransferObject = objectIterator.next();
                VirtualFile file = owner.resolve(adHocTransferObject.getPath());
                if (file.isSecured()) {
                    transferDetails.setSecure(true);
                }

                setExpiration(adHocTransferObject, expirationDate);
                updated = true;
            }

            if (updated) {
                applyAutoPassword(advice, transferDetails);
                listener.onAdviceReady(advice, transferDetails);
                postUpdate(advice);
            }

        } catch (InvalidDirectoryException ex) {
            throw new AdHocTransferException(ex);
        }
    }

    /**
     * Mark files as revoked
     *
     * @param advice  - parent
     * @param filter  - marks for action
     * @throws AdHocTransferException -
     *                                {@inheritDoc}
     */
    public void remove(AdHocTransferAdvice advice, UnaryPredicate<AdHocTransferObject> filter) throws AdHocTransferException {
        checkEnabled();
        Iterator<AdHocTransferObject> iterator = FilterIterator.adapt(advice.iterator(), filter);
        while (iterator.hasNext()) {
            AdHocTransferObject o = iterator.next();
            o.setRevoked(true);
        }
        postUpdate(advice);
    }

    /**
     * Update {@link VirtualFileStore} transfer limit
     *
     * @param sessionContext - request source
     * @param sizeLimit      - limit value
     */
    public void purge(SessionContext sessionContext, long sizeLimit) throws AdHocTransferMessageException {
        try {
            fileSystem.setTransferLimit(sessionContext, sizeLimit);
        } catch (VirtualFileIOException e) {
            throw new AdHocTransferMessageException(e.getMessage());
        }
    }

    /**
     * Record a download, delete the file if requested and fire the retrieved event
     *
     * @param sessionContext - request source
     * @param downloadToken  - authenticated client id
     * @param file           - source
     * @param bytesRequested - byte count
     */
    public void enqueue(SessionContext sessionContext, String downloadToken, VirtualFile file, long bytesRequested) {
        fileSystem.setModified(sessionContext, file, bytesRequested);
        try {
            Pair<AdHocTransferAdvice, AdHocTransferObject> pair = findEntry(TokenPair.parse(downloadToken));
            AdHocTransferAdvice advice = pair.first;
            AdHocTransferObject object = pair.second;

            recordDownload(advice, object);
            deleteAfterTransfer(file, object);
            fireFileRetrieved(sessionContext, file, advice.getRecipient());
        } catch (IOException ex) {
            logger.log(Level.WARNING, strings[9] + file.getPath());
        } catch (AdHocTransferException ex) {
            logger.log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * @param sessionContext - request source
     * @param downloadToken  - unused
     * @param file           - src
     * @param bytesRequested - byte count
     * @see VirtualFileStore#setAccessed(com.elrorio.inet.vfs.SessionContext, com.elrorio.inet.vfs.VirtualFile, long)
     */
    public void dispatch(SessionContext sessionContext, String downloadToken, VirtualFile file, long bytesRequested) {
        fileSystem.setAccessed(sessionContext, file, bytesRequested);
    }

    /**
     * Collect paths specified by {@link AdHocTransferDetails}
     *
     * @param sessionContext - request source
     * @param paths          - paths to resolve; directories are expanded recursively
     * @return Collection of files
     * @throws VirtualFileException2          -
     * @throws AdHocTransferMessageException -
     */
    private Collection<VirtualFile> collectFiles(SessionContext sessionContext, String[] paths) throws VirtualFileException2, AdHocTransferMessageException {
        List<VirtualFile> result = new ArrayList<VirtualFile>();
        for (String path : paths) {
            VirtualFile f = fileSystem.resolveFile(sessionContext, path);
            if (f.isDirectory()) {
                String[] list = listChildPaths(sessionContext, f);
                result.addAll(collectFiles(sessionContext, list));
            } else {
                result.add(f);
            }
        }

        return result;
    }

    /***
     * unique collection of paths from listing subdirectories
     * @param sessionContext - request source
     * @param file - the parent directory
     * @return - an array of child paths
     * @throws VirtualFileException2           -
     * @throws AdHocTransferMessageException - browsing denied
     */
    private String[] listChildPaths(SessionContext sessionContext, VirtualFile file) throws VirtualFileException2, AdHocTransferMessageException {
        checkBrowsable(file);

        Set<String> paths = new LinkedHashSet<String>();
        Iterator<FileInfo> iterator = fileSystem.listChildren(sessionContext, file).iterator();
        while (iterator.hasNext()) {
            FileInfo info = iterator.next();
            String s = info.getName();
            if (!s.equals(VirtualPathTools.getCurrent()) && !s.equals(VirtualPathTools.getParent())) {
                String path = file.resolve(s).getPath();
                paths.add(path);
            }
        }
        return paths.toArray(new String[paths.size()]);
    }

    /**
     * Take {@link Account} and {@link VirtualFile} collection and bundle into advice
     *
     * @param account    - set as advice attribute
     * @param collection - file under src control
     * @param details    - password (possible)
     * @return {@link AdHocTransferAdvice}
     * @throws AdHocTransferException -
     *                                {@inheritDoc}
     */
    private AdHocTransferAdvice createAdvice(Account account, Collection<VirtualFile> collection, AdHocTransferDetails details) throws AdHocTransferException {

        AdHocTransferAdvice advice = AdHocTransferFactory.createAdvice(
                eventContext.getName(), account, collection, details);
        applyPasswordPolicy(advice, details);
        return advice;
    }

    /**
     * Update advice and details according to settings
     *
     * @param advice  -
     * @param details -
     * @throws AdHocTransferException -
     *                                {@inheritDoc}
     */
    private void applyPasswordPolicy(AdHocTransferAdvice advice, AdHocTransferDetails details) throws AdHocTransferException {
        EmailServiceConfiguration config = getEmailConfiguration();
        if (!config.isEnablePasswordProtection() ||
                (isManualPasswordType(config) && isPasswordMissing(details))) {
            return;
        }

        if (isRandomPasswordType(config)) {
            details.setGenerateRandomPassword(true);
            advice.setSendPasswordSeparately(false);
            assignPassword(advice, details);
        } else {
            if (isManualPasswordType(config)) {
                advice.setSendPasswordSeparately(!details.isGenerateRandomPassword());
            }
            assignPassword(advice, details);
        }
    }

    /**
     * Update Advice settings
     *
     * @param advice  -
     * @param details -
     * @throws AdHocTransferException -
     */
    private void applyAutoPassword(AdHocTransferAdvice advice, AdHocTransferDetails details) throws AdHocTransferException {
        EmailServiceConfiguration config = getEmailConfiguration();
        if (!config.isEnablePasswordProtection() ||
                (isManualPasswordType(config) && hasEmptyPassword(advice))) {
            return;
        }

        if (isRandomPasswordType(config) || (isManualPasswordType(config) && !advice.isSendPasswordSeparately())) {
            details.setGenerateRandomPassword(true);
            assignPassword(advice, details);
        }
    }

    /**
     * Updates objects with new password - or the same password
     *
     * @param advice  -
     * @param details -
     */
    private void assignPassword(AdHocTransferAdvice advice, AdHocTransferDetails details) {
        if (details.isGenerateRandomPassword()) {
            details.setPassword(new String(AdHocTransferFactory.generateKey()));
        }

        Iterator<AdHocTransferObject> iterator = advice.iterator();
        while (iterator.hasNext()) {
            AdHocTransferObject o = iterator.next();
            o.setPassword(details.getPassword().toCharArray());
        }
    }

    private boolean isPasswordMissing(AdHocTransferDetails details) {
        return
                (details.getPassword() == null) ||
                        (details.getPassword().isEmpty() && !details.isGenerateRandomPassword());
    }

    private boolean hasEmptyPassword(AdHocTransferAdvice advice) {
        Iterator<AdHocTransferObject> iterator = advice.iterator();
        while (iterator.hasNext()) {
            AdHocTransferObject next = iterator.next();
            if (next.isEmptyPassword()) {
                return true;
            }
        }
        return false;
    }

    private boolean isRandomPasswordType(EmailServiceConfiguration config) {
        return config.isEnablePasswordProtection() &&
                1 == config.getPasswordProtectionType();
    }

    private boolean isManualPasswordType(EmailServiceConfiguration config) throws AdHocTransferException {
        return config.isEnablePasswordProtection() &&
                2 == config.getPasswordProtectionType();
    }

    /**
     * Increments downloadCount
     *
     * @param advice - parent
     * @param object - source
     * @throws AdHocTransferException -
     *                                {@inheritDoc}
     */
    private void recordDownload(AdHocTransferAdvice advice, AdHocTransferObject object) throws AdHocTransferException {
        object.setDownloadCount(object.getDownloadCount() + 1L);
        postUpdate(advice);
    }

    /**
     * Deletes file if the object requests deletion after transfer
     *
     * @param file   - file reference
     * @param object - ad-hoc transfer definition
     * @throws IOException - if IO fails
     */
    private void deleteAfterTransfer(VirtualFile file, AdHocTransferObject object) throws IOException {
        if (object.isDeleteAfterTransfer()) {
            file.delete(true);
        }
    }

    private void checkEnabled() throws AdHocTransferException {
        if (listener == null) {
            throw new AdHocTransferException(strings[4]);
        }
        if (!getEmailConfiguration().isEnableAdHocTransfer()) {
            throw new AdHocTransferStateException();
        }
    }

    /**
     * Find {@link AdHocTransferAdvice} and child {@link AdHocTransferObject}
     *
     * @param tokens - advice and object ids
     * @return struct of two objects
     * @throws AdHocTransferException -
     *                                {@inheritDoc}
     */
    private Pair<AdHocTransferAdvice, AdHocTransferObject> findEntry(TokenPair tokens) throws AdHocTransferException {
        for (AdHocTransferAdvice advice : getAdvices()) {
            if (advice.getId().equals(tokens.key)) {
                for (AdHocTransferObject object : advice) {
                    if (object.getId().equals(tokens.advice)) {
                        return Pair.pair(advice, object);
                    }
                }
                break;
            }
        }

        throw new AdHocTransferCancelException();
    }

    /**
     * Get stored advices
     *
     * @return advice collection
     * @throws AdHocTransferException -
     *                                {@inheritDoc}
     */
    private Collection<AdHocTransferAdvice> getAdvices() throws AdHocTransferException {
        try {
            return eventContext.post(new AdHocTransferAdviceRequest()).getAdvices();
        } catch (Request.RequestException e) {
            throw new AdHocTransferException(e);
        }
    }

    /**
     * Post an advice update
     *
     * @param advice -
     * @throws AdHocTransferException -
     *                                {@inheritDoc}
     */
    private void postUpdate(AdHocTransferAdvice advice) throws AdHocTransferException {
        try {
            eventContext.post(new AdHocTransferAdviceRequest2(advice));
        } catch (Request.RequestException e) {
            throw new AdHocTransferException(e);
        }
    }

    /**
     * Look up {@link Account} by name
     *
     * @param accountName - String ref
     * @return {@link Account} object or null for missing
     * @throws AdHocTransferException - {@inheritDoc}
     */
    private Account getAccount(String accountName) throws AdHocTransferException {
        try {
            return eventContext.post(new AccountRequest(accountName)).getAccount();
        } catch (Request.RequestException ex) {
            throw new AdHocTransferException(ex);
        }
    }

    /**
     * @param groupName - String ref
     * @return {@link Group} definition
     * @throws AdHocTransferException - {@inheritDoc}
     */
    private Group getGroup(String groupName) throws AdHocTransferException {
        try {
            return eventContext.post(new GroupLookupRequest(groupName)).getGroup();
        } catch (Request.RequestException e) {
            throw new AdHocTransferException(e);
        }
    }

    /**
     * @return {@link EmailServiceConfiguration}
     * @throws AdHocTransferException - {@inheritDoc}
     */
    private EmailServiceConfiguration getEmailConfiguration() throws AdHocTransferException {
        try {
            return eventContext.post(new EmailSettingsRequest()).getConfiguration();
        } catch (Request.RequestException e) {
            throw new AdHocTransferException(e);
        }
    }

    /**
     * Create virtual file system access control for the account and its groups.
     *
     * @param account - owner
     * @return {@link com.elrorio.inet.vfs.VirtualFileSystem}
     * @throws AdHocTransferException -
     */
    private VirtualFileSystem createAccessControl(Account account) throws AdHocTransferException {
        Collection<Group> groups = new ArrayList<Group>();
        for (String groupName : account.getGroups()) {
            Group group = getGroup(groupName);
            if (group != null) {
                groups.add(group);
            }
        }

        try {
            eventContext.getName();
            ResourceCollector collector = new ResourceCollector(eventContext);
            return collector.createFolder(
                    account, "", groups);
        } catch (SubsystemException4 ex) {
            throw new AdHocTransferException(ex);
        }
    }

    /**
     * @param object         - ref
     * @param expirationDate - new expiration date
     */
    private void setExpiration(AdHocTransferObject object, Date expirationDate) {
        object.getTransferLimits().setExpirationDate(expirationDate);
        object.setRevoked(false);
    }

    private void checkAccount(Account account, String name) throws AdHocTransferException {
        if (account == null) {
            throw new AdHocTransferException(String.format(strings[2], name));
        }

        if (account.isExpired()) {
            throw new AdHocTransferException(strings[1]);
        }

        if (!account.isEnabled()) {
            throw new AdHocTransferException(strings[3]);
        }
    }

    /**
     * This method is used by findObject.
     *
     * @param object - ref
     * @throws com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferException -
     *          {@inheritDoc}
     */
    private void checkDownloadAllowed(AdHocTransferObject object) throws AdHocTransferMessageException {
        if (object.isRevoked()) {
            throw new AdHocTransferMessageException(strings[6]);
        }

        if (object.isExpired()) {
            throw new AdHocTransferMessageException(strings[8]);
        }

        int max = object.getTransferLimits().getMaxDownloads();
        if ((max != -1) && (object.getDownloadCount() >= max)) {
            throw new AdHocTransferMessageException(strings[7]);
        }
    }

    private void checkAccess(AdHocTransferObject object, char[] password) throws AdHocTransferFailure {
        if (!object.isAccessGranted(password)) {
            throw new AdHocTransferFailure();
        }
    }

    /**
     * Ensure subdirectory browsing is allowed
     */
    private void checkBrowsable(VirtualFile file) throws AdHocTransferMessageException {
        if (!file.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
            throw new AdHocTransferMessageException(strings[5]);
        }
    }

    /**
     * blocks any attempt to send advice without files
     *
     * @param files - collection ref
     */
    private void checkNotEmpty(Collection<VirtualFile> files) throws AdHocTransferCancelException {
        if (files.isEmpty()) {
            throw new AdHocTransferCancelException();
        }
    }

    /**
     * Fire a sent event for each file
     *
     * @param sessionContext - request source
     * @param files          - collection
     * @param recipient      - email address
     */
    private void fireSentEvents(SessionContext sessionContext, Collection<VirtualFile> files, String recipient) {
        Iterator<VirtualFile> i = files.iterator();
        while (i.hasNext()) {
            fireFileSent(sessionContext, i.next(), recipient);
        }
    }

    private void fireFileSent(SessionContext sessionContext, VirtualFile file, String email) {
        new EmailFileSentEvent(
                eventContext,
                sessionContext.localAddress,
                sessionContext.remoteAddress,
                sessionContext.account, file,
                file.getLength(),
                email
        ).fire();
    }

    private void fireFileRetrieved(SessionContext sessionContext, VirtualFile file, String recipient) {
        new EmailFileRetrievedEvent(
                eventContext,
                sessionContext.localAddress,
                sessionContext.remoteAddress,
                sessionContext.account,
                file,
                file.getLength(),
                recipient
        ).fire();
    }


    private static final String[] strings = {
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
  
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 50);
        return chars;
    }
 
    private static String decodeString(char[] chars) {
        char key;
        for (int i = 0, n = chars.length; i < n; i++) {

            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 50;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
