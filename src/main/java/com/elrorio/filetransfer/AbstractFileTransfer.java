package com.elrorio.filetransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * What the <code>FileTransfer</code>s written on a protocol's requests share: the session's settings, the
 * local side, the listeners, and the transfers of several files built on the transfer of one. A relative
 * path starts at the current directory.
 */
public abstract class AbstractFileTransfer implements FileTransfer {
    protected String username;
    protected String password;
    /**
     * Relative paths resolve against this; it starts at the root.
     */
    protected String currentDir = "/";
    /**
     * By default local files resolve against the JVM's working directory.
     */
    protected File localDir = new File(System.getProperty("user.dir"));
    protected final Vector listeners = new Vector();
    protected boolean debug;
    protected PrintStream debugStream = System.out;
    protected long timeout;
    /**
     * 2 is binary, 1 ASCII, 0 auto; getMode reports it only.
     */
    protected int mode = 2;
    protected boolean passive = true;
    protected int blockTransferSize;
    protected String wireEncoding = "UTF-8";
    /**
     * Volatile because interrupt sets it from another thread while a multiple transfer loop reads
     * it.
     */
    protected volatile boolean interrupted;

    protected AbstractFileTransfer(String username, String password, long timeout, int blockTransferSize) {
        this.username = username;
        this.password = password;
        this.timeout = timeout;
        this.blockTransferSize = blockTransferSize;
    }

    /**
     * The entries of a remote directory whose names match the mask (all of them for none), as
     * <code>FileTransferRemoteFile</code>s.
     */
    protected abstract Vector listing(String dir, String mask) throws FileTransferException;

    /**
     * The remote path of a path given to the session.
     */
    protected abstract String resolve(String path);

    /**
     * Downloads a remote file into a local one, from the offset on.
     */
    protected abstract File download(String remoteFile, String localFile, long offset) throws FileTransferException;

    /**
     * The flag is ignored; a full connect is always made.
     */
    public void connect(boolean connectionOnly) throws FileTransferException {
        connect();
    }

    /**
     * Only this clears the flag. Until it is called, every multiple transfer and walk stops before
     * its first file.
     */
    public void reset() {
        interrupted = false;
    }

    public boolean interrupted() {
        return interrupted;
    }

    /**
     * Both abort the whole session, not one direction.
     */
    public void abortDownloadThreads() {
        interrupt();
    }

    public void abortUploadThreads() {
        interrupt();
    }

    public String getDir() {
        return currentDir;
    }

    /**
     * Deletes recursively by default.
     */
    public void deleteDir(String path) throws FileTransferException {
        deleteDir(path, true);
    }

    public Enumeration getDirListing() throws FileTransferException {
        return listing(currentDir, null).elements();
    }

    public Enumeration getDirListing(String mask) throws FileTransferException {
        return listing(currentDir, mask).elements();
    }

    public String getDirListingAsString() throws FileTransferException {
        return asString(listing(currentDir, null));
    }

    public String getDirListingAsString(String mask) throws FileTransferException {
        return asString(listing(currentDir, mask));
    }

    public Enumeration getNameListing() throws FileTransferException {
        return names(listing(currentDir, null)).elements();
    }

    public Enumeration getNameListing(String mask) throws FileTransferException {
        return names(listing(currentDir, mask)).elements();
    }

    /**
     * Only files are deleted; matching directories are skipped. An interrupt stops between files.
     */
    public void mdelete(String mask) throws FileTransferException {
        Enumeration entries = getDirListing(mask);
        while (entries.hasMoreElements() && !interrupted) {
            FileTransferRemoteFile entry = (FileTransferRemoteFile) entries.nextElement();
            if (!entry.isDirectory()) {
                deleteFile(entry.getFilename());
            }
        }
    }

    public File download(String remoteFile, String localFile) throws FileTransferException {
        return download(remoteFile, localFile, 0);
    }

    public void resumeDownload(String remoteFile, String localFile, long offset) throws FileTransferException {
        download(remoteFile, localFile, offset);
    }

    public void mdownload(Enumeration remoteFiles) throws FileTransferException {
        while (remoteFiles.hasMoreElements() && !interrupted) {
            Object next = remoteFiles.nextElement();
            // Takes remote file entries, or anything whose toString is a remote path.
            download(next instanceof FileTransferRemoteFile ? ((FileTransferRemoteFile) next).getFilename() : next.toString());
        }
    }

    public void upload(File localFile) throws FileTransferException {
        // The remote name is the local file's name, in the current directory.
        upload(localFile, localFile.getName(), false);
    }

    public void upload(File localFile, boolean append) throws FileTransferException {
        upload(localFile, localFile.getName(), append);
    }

    public void upload(File localFile, String remoteFile) throws FileTransferException {
        upload(localFile, remoteFile, false);
    }

    public void upload(String remoteFile, File localFile) throws FileTransferException {
        upload(localFile, remoteFile, false);
    }

    public void upload(String localFile) throws FileTransferException {
        upload(localFile(localFile));
    }

    public void upload(String localFile, boolean append) throws FileTransferException {
        upload(localFile(localFile), append);
    }

    public void upload(String localFile, String remoteFile) throws FileTransferException {
        upload(localFile(localFile), remoteFile, false);
    }

    public void upload(String localFile, String remoteFile, boolean append) throws FileTransferException {
        upload(localFile(localFile), remoteFile, append);
    }

    public void upload(byte[] data, String remoteFile) throws FileTransferException {
        upload(data, remoteFile, false);
    }

    public void resumeUpload(String localFile, long offset) throws FileTransferException {
        resumeUpload(localFile(localFile), offset);
    }

    public String uploadUnique(File localFile) throws FileTransferException {
        // The stream is closed even when the upload fails; IOExceptions are wrapped.
        try (InputStream in = new FileInputStream(localFile)) {
            return uploadUnique(in, localFile.getName());
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public String uploadUnique(String localFile) throws FileTransferException {
        return uploadUnique(localFile(localFile));
    }

    public void mupload(Enumeration localFiles) throws FileTransferException {
        while (localFiles.hasMoreElements() && !interrupted) {
            Object next = localFiles.nextElement();
            // Takes Files, or anything whose toString is a path; relative paths resolve against
            // localDir.
            upload(next instanceof File ? (File) next : localFile(next.toString()));
        }
    }

    public void mupload(String mask) throws FileTransferException {
        Vector files = new Vector();
        File[] local = localDir.listFiles();
        for (int i = 0; local != null && i < local.length; i++) {
            // The mask is a regular expression over the whole name, e.g. ".*\\.txt", not "*.txt".
            // Only plain files are taken, with no recursion. A missing localDir gives no files.
            if (local[i].isFile() && local[i].getName().matches(mask)) {
                files.addElement(local[i]);
            }
        }
        mupload(files.elements());
    }

    public void uploadDir(File localDirectory) throws FileTransferException {
        uploadDir(localDirectory, localDirectory.getName());
    }

    public File getLocalDir() {
        return localDir;
    }

    public void setLocalDir(File localDir) {
        this.localDir = localDir;
    }

    public Enumeration getLocalDirListing() {
        Vector files = new Vector();
        File[] local = localDir.listFiles();
        for (int i = 0; local != null && i < local.length; i++) {
            files.addElement(local[i]);
        }
        return files.elements();
    }

    public File makeLocalDir(String name) {
        // Relative to localDir. The result of mkdirs is not checked, so the returned directory may
        // not exist.
        File dir = new File(localDir, name);
        dir.mkdirs();
        return dir;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * The time a connect or a read may take, in milliseconds, from the next connect on.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * The bytes move as they are: the transfer mode is kept for the callers only.
     */
    public int getMode() {
        return mode;
    }

    public void setAscii() {
        mode = 1;
    }

    public void setBinary() {
        mode = 2;
    }

    /**
     * False leaves the mode unchanged.
     */
    public void setAuto(boolean auto) {
        if (auto) {
            mode = 0;
        }
    }

    public boolean getPassive() {
        return passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public int getBlockTransferSize() {
        return blockTransferSize;
    }

    /**
     * The size of the upload buffer, in kilobytes, from the next connect on.
     */
    public void setBlockTransferSize(int kilobytes) {
        blockTransferSize = kilobytes;
    }

    public String getWireEncoding() {
        return wireEncoding;
    }

    public void setWireEncoding(String encoding) {
        wireEncoding = encoding;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    /**
     * The session keeps no proxy credentials.
     */
    public void setProxyAuthentication(String username, String password) {
    }

    public void setProxyType(String type) {
    }

    public void addFileTransferListener(FileTransferListener listener) {
        listeners.addElement(listener);
    }

    public void removeFileTransferListener(FileTransferListener listener) {
        listeners.removeElement(listener);
    }

    protected void fire(FileTransferEvent event) {
        // Listeners run in the order they were added, on the calling thread.
        for (int i = 0; i < listeners.size(); i++) {
            event.accept((FileTransferListener) listeners.elementAt(i));
        }
    }

    protected static String nameOf(String path) {
        // Drops one trailing slash before taking the last part: "/a/b/" gives "b", "c.txt" gives
        // "c.txt".
        String trimmed = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    protected File localFile(String name) {
        File file = new File(name);
        // Relative names resolve against localDir, not the JVM's working directory.
        return file.isAbsolute() ? file : new File(localDir, name);
    }

    protected static String asString(Vector entries) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) {
            FileTransferRemoteFile entry = (FileTransferRemoteFile) entries.elementAt(i);
            // One line per entry, e.g. "d 0 docs" or "- 1234 a.txt".
            sb.append(entry.isDirectory() ? "d " : "- ").append(entry.getFilesize()).append(' ')
                    .append(entry.getFilename()).append('\n');
        }
        return sb.toString();
    }

    protected static Vector names(Vector entries) {
        Vector names = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            names.addElement(((FileTransferRemoteFile) entries.elementAt(i)).getFilename());
        }
        return names;
    }
}
