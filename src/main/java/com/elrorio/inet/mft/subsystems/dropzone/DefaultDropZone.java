/*
 * Implements a drop zone backed by an account's virtual file system. Upload and purge both look
 * the account up by rootName through the event context. They then open a file system built from
 * the account and its groups and set its current folder to folderName, creating that folder when
 * allowed. upload checks the account, picks a target name, checks permission, reads limits and
 * opens the output stream, then runs an UploadTask on the calling thread; purge deletes the plain
 * files in the folder. Exceptions while preparing either operation are wrapped in the zone's own
 * exception types.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.RangeRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.DropZone;
import com.elrorio.inet.mft.GroupLookupRequest;
import com.elrorio.inet.mft.subsystems.FolderCreator;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountAccessRequest;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

public class DefaultDropZone implements DropZone {

    private static final int BUFFER_SIZE = 512;

    /**
     * Package-visible so UploadTask can fire its upload events on the same context.
     */
    final EventContext eventContext;
    private final String rootName;
    private final String folderName;
    /**
     * When false, a missing folderName is not created, and the file system is still set to it.
     */
    private final boolean createFolder;
    /**
     * When false, an existing target is kept and the upload goes to a numbered name instead.
     */
    private final boolean overwrite;
    private final String label;
    private final FolderCreator subsystem;
    // strings are stored masked and decoded when the class is loaded
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    /**
     * eventContext, rootName and folderName must be non-null, and label may be null. The
     * ResourceCollector that builds the file systems is created once here and reused for every
     * operation.
     */
    public DefaultDropZone(EventContext eventContext, String rootName, String folderName, boolean createFolder, boolean overwrite, String label) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        Assert.notNull(rootName);
        this.rootName = rootName;

        Assert.notNull(folderName);
        this.folderName = folderName;

        this.createFolder = createFolder;
        this.overwrite = overwrite;
        this.label = label;

        subsystem = new ResourceCollector(this.eventContext);
    }

    @Override
    public void upload(DropZone.UploadListener listener, DropZone.UploadParameters parameters) throws DropZone.UploadException {
        try {
            // run executes here on the caller's thread. Failures during the transfer are caught
            // inside UploadTask.run and reported to the listener, so this catch covers the
            // preparation steps.
            startUpload(listener, parameters).run();
        } catch (Exception e) {
            throw new DropZone.UploadException(e);
        }
    }

    @Override
    public void purge() throws DropZone.PurgeException {
        try {
            // Looks the account up again and reopens the folder, so purge sees the current
            // account; expiry and enabled status are not checked on this path.
            purgeFolder(openFolder(getAccount()));
        } catch (Exception e) {
            throw new DropZone.PurgeException(e);
        }
    }

    public String getName() {
        return rootName;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        // Joins the labels held in strings with each field's value.
        return strings[10] + eventContext +
               strings[6] + rootName + '\'' +
               strings[5] + folderName + '\'' +
               strings[4] + createFolder + '\'' +
               strings[9] + overwrite + '\'' +
               strings[8] + label + '\'' +
               strings[7] + subsystem +
               '}';
    }

    /**
     * The steps run in this order: account state, target name, permission, limits, and the output
     * stream last, so an upload rejected earlier never opens a stream. The stream is handed to the
     * task, which closes it.
     */
    private UploadTask startUpload(DropZone.UploadListener listener,
                                   DropZone.UploadParameters parameters) throws Exception {
        Account account = getAccount();
        checkAccount(account);

        VirtualFile destinationFile = resolveTargetFile(account, parameters.destinationFilename);
        checkUploadPermitted(account, destinationFile);

        UploadLimits limits = getLimits();

        OutputStream output = destinationFile.getOutputStream(0L);

        return new UploadTask(this, listener, account, parameters, destinationFile, output, limits);
    }

    private Account getAccount() throws Exception {
        // Posts an AccountRequest for rootName and takes the account it carries; exceptions from
        // the request propagate.
        return eventContext.post(new AccountRequest(rootName)).getAccount();
    }

    private void checkAccount(Account account) throws Exception {
        // Expiry is tested before enabled status, so an account that is both expired and disabled
        // fails with strings[0].
        if (account.isExpired()) {
            throw new Exception(strings[0]);
        }

        if (!account.isEnabled()) {
            throw new Exception(strings[1]);
        }
    }

    private VirtualFile resolveTargetFile(Account account, String destinationFilename) throws Exception {
        VirtualFileSystem fileSystem = openFolder(account);
        VirtualFile destinationFile = fileSystem.resolve(destinationFilename);

        // This runs only when overwriting is off and the name is taken. The name is split into
        // base and extension at the position lastIndexOf returns. Names formatted by strings[2]
        // from the base, an index and the extension are then tried from index 2 upward, with no
        // upper bound, until one does not exist.
        if (!overwrite && destinationFile.exists()) {
            String base = destinationFilename;
            int index = 2;
            String extension = "";

            int i = base.lastIndexOf("");
            if (i != -1) {
                extension = base.substring(i);
                base = base.substring(0, i);
            }

            while (destinationFile.exists()) {
                String suggestedFileName = String.format(strings[2], base, index++, extension);
                destinationFile = fileSystem.resolve(suggestedFileName);
            }
        }

        return destinationFile;
    }

    private VirtualFileSystem openFolder(Account account) throws Exception {
        Collection<Group> groups = collectGroups(account);
        // A fresh file system is built on each call from the account and its resolved groups.
        VirtualFileSystem fileSystem = subsystem.createFolder(account, "", groups);

        VirtualFile virtualFolder = fileSystem.resolve(folderName);
        if (!virtualFolder.exists()) {
            if (createFolder) {
                virtualFolder.createDirectory();
            }
        }

        // setCurrent runs whether the folder already existed, was just created, or is still
        // missing.
        fileSystem.setCurrent(folderName);

        return fileSystem;
    }

    private Collection<Group> collectGroups(Account account) throws Request.RequestException {
        List<Group> groups = CollectionTools.newLinkedList();

        // One GroupLookupRequest is posted per group name, and names that return no group are
        // skipped, so the list can be shorter than account.getGroups().
        for (String groupName : account.getGroups()) {
            GroupLookupRequest request = eventContext.post(new GroupLookupRequest(groupName));
            Group group = request.getGroup();
            if (group != null) {
                groups.add(group);
            }
        }

        return groups;
    }

    private UploadLimits getLimits() throws Exception {
        // The request's offset, limit, start and end are passed positionally as max files, max
        // depth, max bytes and max total bytes.
        RangeRequest range = eventContext.post(new RangeRequest());
        return new UploadLimits(range.getOffset(), range.getLimit(), range.getStart(), range.getEnd());
    }

    private void checkUploadPermitted(Account account, VirtualFile destinationFile) throws Exception {
        // The file's own upload permission is checked first. An AccountAccessRequest is then
        // posted for the account and file, and any exception it raises aborts the upload.
        if (!destinationFile.getAccessPermissions().isFileUploadingAllowed()) {
            throw new Exception(strings[3]);
        }
        eventContext.post(new AccountAccessRequest(account, destinationFile));
    }

    private void purgeFolder(VirtualFileSystem fileSystem) throws Exception {
        // Only entries of the current folder are visited; subfolders are neither entered nor
        // deleted.
        for (FileInfo fileInfo : fileSystem.getCurrent().listFiles()) {
            if (isReservedName(fileInfo.getName())) {
                continue;
            }

            VirtualFile file = fileSystem.resolve(fileInfo.getName());
            if (isRemovable(file)) {
                // If delete throws, the loop stops and the remaining files are kept.
                file.delete(false);
            }
        }
    }

    private boolean isReservedName(String name) {
        // Names equal to either of the two reserved values are never deleted.
        return "".equals(name) || strings[11].equals(name);
    }

    private boolean isRemovable(VirtualFile file) {
        // directories are kept, only files are removed
        return !file.isDirectory();
    }

    /**
     * A string of exactly one char gets an extra XOR with 0x3a before decode.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five masks, chosen by its position modulo 5, and interns
     * the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 91;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 76;
                    break;
                case 3:
                    mask = 99;
                    break;
                default:
                    mask = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
