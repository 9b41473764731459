/*
 * Synchronizes a local directory with a remote server folder: in mode 1 the remote path is the
 * source and localFile the destination, otherwise the reverse. doTransfer runs the steps in order:
 * prepareTransfer connects and fills remoteFiles and localFiles, applyFilters prunes them,
 * computeDifferences picks files for a TransferThreadGroup2 worker that is started and joined,
 * and, if options.getPassive() is true, deleteEntries removes what buildTransferList selects. The
 * lists, the resolved connection path and the transfer field are shared by these steps, so their
 * order matters. Abort requests are polled with checkInterrupted, and run passes any failure to
 * the thread group's uncaughtException.
 */
package com.elrorio;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferRemoteFile;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class FileTransferThread extends AbortableThread {

    /**
     * Supplies the settings read throughout (retry limit, verbosity, filters, passive and resume
     * flags) and receives log lines and events.
     */
    protected FileTransferClient options;
    /**
     * Built in the constructor with new ConnectionSettings; prepareTransfer may rewrite its path
     * with setPath, so later steps use the resolved remote directory.
     */
    protected ConnectionSettings connection;
    protected File localFile;
    /**
     * Direction selector: 1 means remote to local, 0 means local to remote; most branches test for
     * these two values exactly.
     */
    protected int mode;

    /**
     * Filled with FileEntry3 items, each holding an entry's name and its subdirectory relative to
     * the listing root.
     */
    protected Vector localFiles;
    protected Vector remoteFiles;

    /**
     * Stays null until doTransfer builds the worker from computeDifferences.
     */
    protected TransferThreadGroup2 worker = null;
    /**
     * Created in prepareTransfer; listRemoteFiles, listLocalFiles, getChecksum and remoteDirExists
     * all use it, so they cannot run before prepareTransfer.
     */
    protected FileTransfer transfer = null;

    /**
     * Message fragments for the thread name, log lines and exception texts, addressed by index
     * across the class.
     */
    private static final String[] strings = {decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars("")),
            decodeXor(toXorChars("")), decodeXor(toXorChars(""))};

    public FileTransferThread(ThreadGroup threadGroup, FileTransferClient options,
                              ConnectionSettings connection, File localFile, int mode) {
        // Static initialization finishes before any instance exists, so the strings array is ready
        // for the super call.
        super(threadGroup, strings[24]);

        this.options = options;
        this.connection = new ConnectionSettings(connection);
        this.localFile = localFile;
        this.mode = mode;

        this.localFiles = new Vector();
        this.remoteFiles = new Vector();
    }

    /**
     * Connects, resolves the remote directory, then lists remote and local entries and logs their
     * counts. A connect failure always aborts, while a listing failure aborts only in the cases
     * tested in its catch block.
     */
    protected void prepareTransfer() throws TransferException {
        /*
         * Build lists of all remote and local files and folders.
         */
        int guard = PathUtils.checkFlag;

        try {
            // Stored in the field rather than a local, because the listing helpers and getChecksum
            // read it from there.
            transfer = connection.createTransfer();
            transfer.setPassive(options.getResumeEnabled());
            transfer.connect();

            options.log(strings[6] + connection.getHost() + "" +
                    connection.getEffectivePort() + strings[9]
                    + connection.getProtocolName() + strings[18] +
                    connection.getUsername() + "");
        } catch (Exception e) {
            // The failure text is built from the same host, port, protocol and user values as the
            // success log, with the cause kept.
            throw new TransferException(strings[11] + connection.getHost() + "" +
                    connection.getEffectivePort() + strings[9]
                    + connection.getProtocolName() + strings[18] +
                    connection.getUsername() + "", e);
        }

        checkInterrupted();

        options.log(strings[13]);

        // Load remote list...
        try {
            // Prefix the current remote directory if needed.
            if (!connection.getPath().startsWith("")) {
                // The directory the server reports after login becomes the base that the
                // configured path is appended to.
                String s = transfer.getDir();
                if (s.endsWith("")) {
                    connection.setPath(s + connection.getPath());
                    if (guard != 0) {
                        connection.setPath(s + "" + connection.getPath());
                    }
                } else {
                    connection.setPath(s + "" + connection.getPath());
                }

            }

            options.log(strings[16] + connection.getPath());

            // The remote root is entered once here; listRemoteFiles changes directory again for
            // each folder it visits.
            transfer.setDir(connection.getPath());
            // Recursion follows getLogEnabled, getTimeout is the retry limit, and verbosity picks
            // one extra detail per file: 1 size, 0 timestamp, 2 checksum. For example, verbosity 2
            // gives every remote file a checksum, a size of -1 and no timestamp.
            listRemoteFiles(connection.getPath(), "", remoteFiles,
                    options.getLogEnabled(), options.getTimeout(),
                    options.getVerbosity() == 1,
                    options.getVerbosity() == 0,
                    options.getVerbosity() == 2);

            // This listing connection is closed here; deleteEntries later opens its own transfer
            // object.
            transfer.disconnect();
        } catch (Exception e) {
            // Messages containing strings[19] are rethrown as is; in mode 1, or when strings[10]
            // appears, the failure is wrapped with strings[8]. Any other failure is ignored, and
            // the step goes on with whatever entries were collected.
            if (e.getMessage().indexOf(strings[19]) != -1) {
                throw new TransferException(e.getMessage());
            } else if ((mode == 1) || (e.getMessage().indexOf(strings[10]) >= 0)) {
                throw new TransferException(strings[8], e);
            }
        }

        checkInterrupted();

        options.log(strings[14] + remoteFiles.size() +
                strings[15]);

        options.log(strings[17]);

        // Load local list...
        try {
            options.log(strings[5] +
                    localFile.getAbsolutePath());
            // Uses the same recursion option as the remote listing; listLocalFiles reconnects the
            // transfer closed above, because getChecksum reads local checksums through it.
            listLocalFiles(localFile.getAbsolutePath(), "", localFiles, options.getLogEnabled());
        } catch (Exception e) {
            // In mode 0 the local side is the source, so every failure aborts: the message passes
            // through unchanged if it contains strings[19] or strings[12], and is otherwise
            // wrapped with strings[7]. In mode 1 only a strings[19] failure aborts.
            if (e.getMessage().indexOf(strings[19]) != -1) {
                throw new TransferException(e.getMessage());
            } else if ((e.getMessage().indexOf(strings[12]) != -1) && (mode == 0)) {
                throw new TransferException(e.getMessage());
            } else if (mode == 0) {
                throw new TransferException(strings[7], e);
            }
        }

        checkInterrupted();

        options.log(strings[4] + localFiles.size() +
                strings[15]);
        for (int i = 0; i < localFiles.size(); i++) {
            FileEntry3 fe = (FileEntry3) localFiles.elementAt(i);
            options.log(fe.getFullPath());
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Prunes both lists with PathUtils.removeByExtension, passing the getLocalDirectory value with
     * flag true and the getWorkingDirectory value with flag false. A null or blank value skips its
     * pass; the value is trimmed only for the log and passed untrimmed to the filter.
     */
    protected void applyFilters() {
        if ((options.getLocalDirectory() != null) &&
                (options.getLocalDirectory().trim().length() > 0)) {
            options.log(strings[32] +
                    options.getLocalDirectory().trim() + "");
            PathUtils.removeByExtension(remoteFiles, true,
                    options.getLocalDirectory());
            PathUtils.removeByExtension(localFiles, true,
                    options.getLocalDirectory());
        }
        if ((options.getWorkingDirectory() != null) &&
                (options.getWorkingDirectory().trim().length() > 0)) {
            options.log(strings[31] +
                    options.getWorkingDirectory().trim() + "");
            PathUtils.removeByExtension(remoteFiles, false,
                    options.getWorkingDirectory());
            PathUtils.removeByExtension(localFiles, false,
                    options.getWorkingDirectory());
        }
    }

    /**
     * Compares file entries only, as PathUtils.filesOnly returns them. In both modes the
     * destination side's files go first and the source side's second, with verbosity choosing the
     * comparison; for any other mode the result is null.
     */
    protected Vector computeDifferences() {
        Vector first = PathUtils.filesOnly(remoteFiles);
        Vector second = PathUtils.filesOnly(localFiles);

        Vector results = null;
        if (mode == 1) {
            results = PathUtils.excludeMatching(second, first, options.getVerbosity());
        }
        if (mode == 0) {
            results = PathUtils.excludeMatching(first, second, options.getVerbosity());
        }
        return results;
    }

    /**
     * Feeds deleteEntries with entries that include folders: the source list goes first
     * (localFiles in mode 0, remoteFiles in mode 1), and -1 is passed as the comparison setting.
     * Any other mode gives an empty array; the result is ordered by PathUtils.sortEntries.
     */
    protected Object[] buildTransferList() {
        Vector transferList = new Vector();

        if (mode == 0) {
            transferList = PathUtils.excludeMatching(localFiles,
                    remoteFiles, -1);
        }
        if (mode == 1) {
            transferList = PathUtils.excludeMatching(remoteFiles,
                    localFiles, -1);
        }
        return PathUtils.sortEntries(transferList.toArray());
    }

    /**
     * Removes each listed entry on the destination side, through java.io.File in mode 1 or through
     * a newly created transfer object in mode 0. Only a FileTransferException triggers a retry;
     * every success fires a connection event, and the first entry left undeleted ends the method
     * with an exception.
     */
    protected void deleteEntries(Object[] transferList) throws TransferException {
        int guard = PathUtils.checkFlag;
        FileTransfer transfer = null;

        try {
            transfer = connection.createTransfer();
        } catch (FileTransferException e) {
            throw new TransferException(e.getMessage(), e);
        }

        for (int i = 0; i < transferList.length; i++) {
            // Restarts at 1 for every entry, so each entry gets its own retry budget.
            int attempt = 1;
            boolean deleted = false;
            String path = null;
            while (true) {
                try {
                    // Get file.
                    FileEntry3 fe = (FileEntry3) transferList[i];

                    // Build full path names...
                    if (mode == 1) {
                        // The path is the destination root plus the entry's relative full path:
                        // localFile in mode 1, the resolved remote path in mode 0.
                        path = localFile + fe.getFullPath();
                    }
                    if (mode == 0) {
                        path = connection.getPath() + fe.getFullPath();

                        // Reconnect if necessary...
                        transfer.setPassive(options.getResumeEnabled());
                        // An earlier failed attempt disconnects, so every try reconnects before
                        // deleting.
                        if (!transfer.isConnected()) {
                            transfer.connect();
                        }
                    }

                    // Make sure that folders are empty before deleting them.
                    boolean allowDelete = true;
                    // Folders are deleted only when empty. For example, a local folder holding two
                    // files gives list().length 2, so allowDelete is false, nothing is deleted and
                    // the entry ends in the strings[22] exception.
                    if (fe.isDirectory()) {
                        if (mode == 1) {
                            allowDelete = new File(path).list().length == 0;
                        }
                        if (mode == 0) {
                            // remoteDirExists returns true once the folder lists any name other
                            // than the two it skips, so a non-empty remote folder is kept.
                            allowDelete = !remoteDirExists(path, options.getTimeout());
                        }
                    }

                    // Polled after the emptiness check, so an abort takes effect before this
                    // entry's delete is sent.
                    checkInterrupted();

                    // Perform task
                    if (allowDelete) {
                        if (mode == 1) {
                            deleted = new File(path).delete();
                        }
                        if (mode == 0) {
                            if (fe.isDirectory()) {
                                transfer.deleteDir(path);

                                if (guard != 0) {
                                    transfer.deleteFile(path);
                                }
                            } else {
                                transfer.deleteFile(path);
                            }
                            deleted = true;
                        }
                    }
                } catch (FileTransferException e) {
                    // Some errors are still treated as a successful delete.
                    if (((mode == 1) &&
                            (e.getMessage().trim().startsWith(""))) ||
                            ((mode == 0) &&
                                    (e.getMessage().toLowerCase().indexOf(strings[23]) >= 0))) {
                        // In mode 0 a failure whose lowercased message contains strings[23] counts
                        // as a delete and is not retried.
                        deleted = true;
                        checkInterrupted();
                    }
                    if (!deleted || guard != 0) {
                        // With a limit of 3, tries 1, 2 and 3 run, and the third failure throws
                        // strings[21] with the count and the path; a limit of 1 or less throws on
                        // the first failure.
                        if (attempt >= options.getTimeout()) {
                            throw new TransferException(strings[21] + attempt + strings[20] + path, e);
                        }

                        attempt++;

                        // Disconnect transfer....
                        try {
                            // Disconnect errors are ignored; the next try reconnects in mode 0.
                            transfer.disconnect();
                        } catch (Exception ex) {

                        }
                        continue;
                    }
                }
                break;
            }

            // A deleted entry fires a connection event with its path and moves on to the next; an
            // entry not deleted, such as a non-empty folder or a File.delete returning false,
            // stops the whole method with strings[22].
            if (deleted) {
                options.fireConnectionEvent(new FilePath(path));
                if (guard == 0) {
                    continue;
                }
            }
            throw new TransferException(strings[22] + path);
        }

        // Disconnect transfer....
        if (mode == 0) {
            // Only mode 0 ever connects this transfer object, so only then is it closed.
            if (transfer != null && transfer.isConnected()) {
                try {
                    transfer.disconnect();
                } catch (Exception ex) {

                }
            }
        }
    }

    protected void doTransfer() throws TransferException {
        int guard = PathUtils.checkFlag;
        // Any mode other than 1 is treated here as local to remote; the two paths are reported in
        // the session event first and in the elapsed event at the end.
        String source = ((mode == 1) ?
                connection.getPath() : localFile.getAbsolutePath());

        String dest = (mode == 1 ?
                localFile.getAbsolutePath() : connection.getPath());

        // Notify listeners that transfer is beginning...
        options.fireSessionEvent(new NamePair(source, dest));

        checkInterrupted();

        // Timing starts before the listing, so the reported elapsed time covers listing, copying
        // and deletion.
        long startTime = System.currentTimeMillis();

        checkInterrupted();

        // Must come before applyFilters and computeDifferences, which read the lists it fills.
        prepareTransfer();

        applyFilters();

        checkInterrupted();

        // Create list of files to transfer
        try {
            // The worker gets the computed differences together with the same connection, local
            // folder, mode and options, and is created in this thread's group.
            worker = new TransferThreadGroup2(getThreadGroup(), strings[2],
                    connection, localFile,
                    computeDifferences(), mode, options);
        } catch (FileTransferException e) {
            throw new TransferException(e.getMessage(), e);
        }

        checkInterrupted();

        // Start file transfer...
        worker.startAll();
        worker.join();

        checkInterrupted();

        // Deletion runs only after worker.join() returns and only when getPassive() is true.
        if (options.getPassive()) {
            deleteEntries(buildTransferList());
        }

        checkInterrupted();

        options.log(strings[1] + connection.getHost() +
                "" + connection.getEffectivePort() + "");

        // Notify listeners that transfer is complete...
        options.fireElapsedEvent(new TransferFileInfo(source, dest,
                System.currentTimeMillis() - startTime));

        if (guard != 0) AbstractEvent.a = !AbstractEvent.a;
    }

    @Override
    public void run() {
        try {
            doTransfer();
        } catch (Exception e) {
            ThreadGroup threadGroup = getThreadGroup();
            // Every exception, including an abort from checkInterrupted, goes to the thread
            // group's handler instead of escaping run.
            threadGroup.uncaughtException(this, e);
        }
    }

    /**
     * Lists one remote folder, dir plus the relative remoteFile path, into listing and recurses
     * into subfolders when asked. On unexpected errors it disconnects and tries the folder again,
     * up to timeout attempts.
     */
    public void listRemoteFiles(String dir, String remoteFile,
                                Vector listing, boolean recursive,
                                int timeout, boolean doSize,
                                boolean doTimestamp, boolean doChecksum)

            throws TransferException {
        int guard = PathUtils.checkFlag;
        int attempt = 0;

        while (true) {
            try {
                if (!transfer.isConnected()) {
                    transfer.connect();
                }

                transfer.setDir(dir + remoteFile);

                Enumeration dirList = transfer.getDirListing();
                while (dirList.hasMoreElements()) {
                    FileTransferRemoteFile fr = (FileTransferRemoteFile) dirList.nextElement();

                    String name = fr.getFilename();
                    String fullname = dir + remoteFile + "" + name;
                    // Entries matching either of the two names tested here are skipped and never
                    // recursed into.
                    if (name.equals("") ||
                            (name.equals(strings[26]))) {

                    } else {
                        boolean isDirectory = fr.isDirectory();
                        Date lastUpdated = null;

                        // size stays -1 and lastUpdated and checksum stay null for folders and for
                        // any detail that was not requested.
                        long size = -1;

                        String checksum = null;

                        // Gather the requested extra details for files.
                        if (!isDirectory && doTimestamp) {
                            lastUpdated = transfer.getFileTimestamp(fullname);
                        }
                        if (!isDirectory && doSize) {
                            size = transfer.getFilesize(fullname);
                        }
                        if (!isDirectory && doChecksum) {
                            // Protocol 3 cannot give checksums, and the exception thrown here is
                            // caught by this method's own catch block and classified by its
                            // message. Protocol 0 uses the FtpTransfer cast, 1 or 2 the
                            // FtpsTransfer cast, and any other value leaves checksum null.
                            if (connection.getProtocol() == 3) {
                                throw new TransferException(strings[3]);
                            }

                            if (connection.getProtocol() == 0) {
                                checksum = ((FtpTransfer) transfer).getRemoteFileChecksum(fullname);
                            } else if ((connection.getProtocol() == 2) ||
                                    (connection.getProtocol() == 1)) {
                                checksum = ((FtpsTransfer) transfer).getRemoteFileChecksum(fullname);
                            }
                        }

                        // Each entry stores its name and its folder path relative to dir.
                        listing.add(new FileEntry3(name, remoteFile,
                                size, lastUpdated, checksum, isDirectory));

                        // Subfolders recurse with the relative path extended by the folder name
                        // and share the same listing and retry limit.
                        if (isDirectory && recursive) {
                            listRemoteFiles(dir, remoteFile +
                                            "" + name, listing, recursive,
                                    timeout, doSize, doTimestamp, doChecksum);
                        }
                    }

                    if (guard != 0) {
                        break;
                    }
                }

                break;
            } catch (Exception e) {
                // Messages containing strings[10], strings[29] or strings[19] fail at once. For
                // any other error, with timeout 3 and a failing connect, attempts 1 and 2
                // disconnect and retry, and the third throws strings[28] with the count 3.
                if (e.getMessage().indexOf(strings[10]) >= 0) {
                    throw new TransferException(strings[30], e);
                } else if (e.getMessage().indexOf(strings[29]) != -1) {
                    throw new TransferException(strings[27]);
                } else if (e.getMessage().indexOf(strings[19]) != -1) {
                    throw new TransferException(e.getMessage());
                } else {
                    attempt++;
                    if (attempt >= timeout) {
                        throw new TransferException(strings[28] + attempt,
                                e);
                    }

                    // Disconnect transfer....
                    try {
                        transfer.disconnect();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    /* *
     * List all local files and folders in a given directory. This routine will recurse top-down across
     * the directory tree, storing all items found...
     * @param sourceDirectory Root directory to start from
     * @param currentSubdir Current relative directory (starts as empty string: "")
     * @param files Appended list of local directories and files
     * @param recursive Whether or not subdirectories should be listed too
     */
    public void listLocalFiles(String sourceDirectory, String currentSubdir,
                               Vector files, boolean recursive) throws TransferException {
        int guard = PathUtils.checkFlag;
        try {
            // Connect transfer....
            if (!transfer.isConnected()) {
                // Connected even though the listing is local, because getChecksum reads checksums
                // through this transfer object.
                transfer.connect();
            }

            File dir = new File(sourceDirectory + "" + currentSubdir);

            // listFiles gives null for a path that is not a readable folder, and that case falls
            // through to the mode check below.
            File[] children = dir.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    File child = children[i];

                    // Folders pass through getChecksum too and get null.
                    String checksum = getChecksum(child);

                    files.add(new FileEntry3(child.getName(), currentSubdir,
                            child.length(), new Date(child.lastModified()), checksum,
                            child.isDirectory()));

                    if (child.isDirectory() && recursive) {
                        // Append current directory to path...
                        listLocalFiles(sourceDirectory, currentSubdir +
                                        "" + child.getName(), files, recursive);
                    }
                    if (guard != 0) {
                        break;
                    }
                }
                if (guard == 0) {
                    return;
                }
            }
            // A missing local folder is an error when it is the source (mode 0); in mode 1 it is
            // created with mkdirs, and the subdirectory is appended only when
            // StringTools.isValidString accepts it.
            if (mode == 0) {
                throw new Exception(FileTransferThread.strings[0] + sourceDirectory + "" + currentSubdir);
            } else {
                String path = sourceDirectory;
                if (StringTools.isValidString(currentSubdir)) {
                    path += "" + currentSubdir;
                }

                File f1 = new File(path);
                f1.mkdirs();
            }
        } catch (Exception e) {
            // Failures, including those from recursive calls, are rewrapped as a TransferException
            // carrying only their message.
            throw new TransferException(e.getMessage());
        }
    }

    private String getChecksum(File file) throws TransferException {
        String checksum = null;

        try {
            // Compute the local checksum of files.
            if (!file.isDirectory()) {
                if (connection.getProtocol() == 0) {
                    checksum = ((FtpTransfer) transfer).getLocalChecksum(file);
                } else if (connection.getProtocol() != 3) {
                    checksum = ((FtpsTransfer) transfer).getLocalChecksum(file);
                } else if ((connection.getProtocol() == 3) &&
                        (options.getVerbosity() == 2)) {
                    throw new TransferException(strings[3]);
                }
            }
        } catch (Exception e) {
            throw new TransferException(e.getMessage());
        }

        return checksum;
    }

    /**
     * Returns true as soon as the folder lists a name other than the two skipped ones, and false
     * when it lists nothing else. Errors are retried up to timeout attempts, disconnecting between
     * tries, and the last one throws strings[25] with the count.
     */
    public boolean remoteDirExists(String dir, int timeout) throws TransferException {
        int guard = PathUtils.checkFlag;
        int attempt = 0;

        while (true) {
            try {
                // Check whether the remote folder contains any entries.
                if (!transfer.isConnected()) {
                    transfer.connect();
                }
                transfer.setDir(dir);

                Enumeration dirList = transfer.getNameListing();
                while (dirList.hasMoreElements()) {
                    String name = (String) dirList.nextElement();
                    if ((name.equalsIgnoreCase("")) ||
                            (name.equalsIgnoreCase(strings[26]))) {
                    } else {
                        return true;
                    }
                    if (guard != 0) {
                        break;
                    }
                }
                break;
            } catch (Exception e) {
                attempt++;
                if (attempt >= timeout) {
                    throw new TransferException(strings[25] +
                            attempt, e);
                } else {
                    // Disconnect transfer....
                    try {
                        transfer.disconnect();
                    } catch (Exception ex) {

                    }
                }
            }
        }
        return false;
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input has its character XORed; longer inputs pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 46;
        }
        return chars;
    }

    private static String decodeXor(char[] chars) {
        char[] data = chars;
        for (int i = 0, len = data.length; i < len; i++) {
            // Works on the array in place, XORing each character with a key that repeats every
            // five positions, then interns the result.
            data[i] ^= switch (i % 5) {
                case 0 -> 59;
                case 1 -> 65;
                case 2 -> 48;
                case 3 -> 3;
                default -> 46;
            };
        }
        return new String(data).intern();
    }
}
