package com.elrorio.filetransfer;

import com.elrorio.inet.ConnectionClient2;
import com.elrorio.inet.ConnectionConfig;
import com.elrorio.inet.ConnectionFactory;
import com.elrorio.inet.ConnectionGuard;
import com.elrorio.inet.CredentialsCommand;
import com.elrorio.inet.FileEntry2;
import com.elrorio.inet.FileTransferClient;
import com.elrorio.inet.Message2;
import com.elrorio.inet.MessageCodec3;
import com.elrorio.inet.ProgressListener2;
import com.elrorio.inet.ProtectionException;
import com.elrorio.inet.ProtectionLevel;
import com.elrorio.inet.ServerErrorException;
import com.elrorio.inet.SocketConnectionFactory;
import com.elrorio.inet.SslProtector;
import com.elrorio.inet.UdtConnectionFactory;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.SyncMessageConnectionImpl;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.ssl.SslEngineClientParameters;

import javax.net.ssl.SSLContext;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * A <code>FileTransfer</code> with the server's accelerated file protocol (AFTP), over TCP or UDT, through
 * the protocol's client <code>ConnectionClient2</code>. Paths are the server's; a relative path starts at
 * the current directory.
 */
public class AftpFileTransfer extends AbstractFileTransfer {

    /**
     * The connection the session runs over.
     */
    public enum TransportType { TCP, UDT }

    /**
     * Whether the session may be protected with SSL.
     */
    public enum SecurityMode { NONE, SSL }

    private String hostname;
    private int port;
    private final TransportType transportType;
    private final SecurityMode securityMode;
    private FileTransferClient client;
    private ExecutorService executor;

    public AftpFileTransfer(String hostname, int port, String username, String password,
                            TransportType transportType, SecurityMode securityMode) {
        // Defaults: a 30000 ms timeout and 128 KB blocks.
        super(username, password, 30000, 128);
        this.hostname = hostname;
        this.port = port;
        this.transportType = transportType;
        this.securityMode = securityMode;
    }

    // ------------------------------------------------------------------ session

    public void connect() throws FileTransferException {
        // A new pool for every connect, of daemon threads so they do not keep the JVM alive. It is
        // shut down on failure and on disconnect.
        executor = Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory("aftp"));
        try {
            ConnectionFactory factory = transportType == TransportType.UDT
                    ? new UdtConnectionFactory() : new SocketConnectionFactory(null, null);
            ConnectionConfig config = new ConnectionConfig(factory, new MessageCodec3(), 1, guard(),
                    new CredentialsCommand(username, password),
                    securityMode == SecurityMode.SSL ? ProtectionLevel.PRIVATE : ProtectionLevel.NO_PROTECTION, executor,
                    blockTransferSize * 1024, Logger.getLogger(AftpFileTransfer.class.getName()));
            client = new ConnectionClient2(config,
                    new ConnectionDescriptor(new TransportAddress(hostname, port), Math.min(timeout, Integer.MAX_VALUE)));
            call("CONNECT", hostname + ":" + port, c -> {
                c.connect();
                return null;
            });
        } catch (Exception e) {
            // Clearing the client makes isConnected false and makes call refuse later requests.
            // Other exceptions are wrapped, while a FileTransferException passes as it is.
            client = null;
            executor.shutdownNow();
            throw e instanceof FileTransferException ? (FileTransferException) e : new FileTransferException(e.getMessage(), e);
        }
        // Every connect starts at the root.
        currentDir = "/";
        fire(new FileTransferConnectedEvent(this, hostname));
    }

    public void disconnect() {
        // Does nothing when not connected; the event fires only for a live session.
        if (client != null) {
            client.disconnect();
            client = null;
            executor.shutdownNow();
            fire(new FileTransferDisconnectedEvent(this, hostname));
        }
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    /**
     * Stops the transfer that runs, and the rest of a multiple transfer.
     */
    public void interrupt() {
        // The flag is set before closing, so loops see it, and it stays until reset. The client is
        // closed but kept, and no disconnect event fires.
        interrupted = true;
        if (client != null) {
            client.close();
        }
    }

    public Object getImplementation() {
        return client;
    }

    // ------------------------------------------------------------------ directories

    public void setDir(String path) throws FileTransferException {
        // The server resolves the path, and STAT must then report a directory. currentDir changes
        // only if both succeed.
        final String dir = call("CWD", path, c -> c.resolvePath(currentDir, path));
        if (!info(dir).isDirectory()) {
            throw new FileTransferException("Not a directory: " + dir);
        }
        currentDir = dir;
        fire(new FileTransferChangeDirEvent(this, currentDir));
    }

    public void setDirUp() throws FileTransferException {
        // "/a/b/" goes to "/a", "/a" to "/", and "/" stays "/".
        String dir = currentDir.endsWith("/") && currentDir.length() > 1 ? currentDir.substring(0, currentDir.length() - 1) : currentDir;
        setDir(dir.lastIndexOf('/') <= 0 ? "/" : dir.substring(0, dir.lastIndexOf('/')));
    }

    public void makeDir(String path) throws FileTransferException {
        final String dir = resolve(path);
        // ConnectionClient2 sends under the name deleteFile the request (CommandOperation) that VfsProtocol serves
        // by creating the directory
        call("MKD", dir, c -> {
            c.deleteFile(dir);
            return null;
        });
        fire(new FileTransferCreateDirEvent(this, nameOf(dir), dir));
    }

    public void makeDirRecursive(String path) throws FileTransferException {
        StringBuilder prefix = new StringBuilder();
        // Checks each prefix in turn, "/a" then "/a/b", and creates those that are missing. Empty
        // parts from leading or doubled slashes are skipped. Any STAT failure counts as missing.
        for (String part : resolve(path).split("/")) {
            if (part.length() > 0 && !exists(prefix.append('/').append(part).toString())) {
                makeDir(prefix.toString());
            }
        }
    }

    public void deleteDir(String path, boolean recursive) throws FileTransferException {
        String dir = resolve(path);
        delete(dir, recursive);
        fire(new FileTransferDeleteDirEvent(this, nameOf(dir), dir));
    }

    public long getRecursiveDirectorySize(String path) {
        long[] totals = new long[2];
        // totals[0] holds bytes and totals[1] file count. Unreadable directories add nothing, so
        // an error gives 0, not an exception.
        walk(resolve(path), totals);
        return totals[0];
    }

    public int getRecursiveDirectoryFileCount(String path) {
        long[] totals = new long[2];
        walk(resolve(path), totals);
        // The count is cut to int.
        return (int) totals[1];
    }

    private void walk(String dir, long[] totals) {
        try {
            Enumeration entries = listing(dir, null).elements();
            while (entries.hasMoreElements() && !interrupted) {
                FileTransferRemoteFile entry = (FileTransferRemoteFile) entries.nextElement();
                if (entry.isDirectory()) {
                    walk(join(dir, entry.getFilename()), totals);
                } else {
                    totals[0] += entry.getFilesize();
                    totals[1]++;
                }
            }
        } catch (FileTransferException e) {
            // an unreadable directory adds nothing
        }
    }

    // ------------------------------------------------------------------ files

    public long getFilesize(String path) throws FileTransferException {
        return info(resolve(path)).size;
    }

    public Date getFileTimestamp(String path) throws FileTransferException {
        // The server's modified value is taken as milliseconds since the epoch.
        return new Date(info(resolve(path)).modified);
    }

    public void setFileTimestamp(String path, final Date date) throws FileTransferException {
        final String file = resolve(path);
        call("MFMT", file, c -> {
            c.setTimestamp(file, date.getTime());
            return null;
        });
    }

    public void deleteFile(String path) throws FileTransferException {
        String file = resolve(path);
        delete(file, false);
        fire(new FileTransferDeleteFileEvent(this, nameOf(file), file));
    }

    public void renameFile(String from, String to) throws FileTransferException {
        final String source = resolve(from);
        final String target = resolve(to);
        call("RNFR", source + " " + target, c -> {
            c.rename(source, target);
            return null;
        });
        fire(new FileTransferRenameFileEvent(this, source, target, currentDir));
    }

    public void download(OutputStream out, String remoteFile) throws FileTransferException {
        String file = resolve(remoteFile);
        long start = System.currentTimeMillis();
        long size = get(file, 0, out);
        fire(new FileTransferDownloadEvent(this, nameOf(file), file, null, size, System.currentTimeMillis() - start, false));
    }

    public File download(String remoteFile) throws FileTransferException {
        // The local file takes the remote name, inside localDir.
        return download(remoteFile, nameOf(resolve(remoteFile)), 0);
    }

    public void resumeDownload(String remoteFile, long offset) throws FileTransferException {
        download(remoteFile, nameOf(resolve(remoteFile)), offset);
    }

    protected File download(String remoteFile, String localFile, long offset) throws FileTransferException {
        String file = resolve(remoteFile);
        File target = localFile(localFile);
        long start = System.currentTimeMillis();
        long size;
        // With an offset the local file is appended to, so it must hold exactly offset bytes for
        // the result to be whole.
        try (OutputStream out = new FileOutputStream(target, offset > 0)) {
            size = get(file, offset, out);
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        // The size is the bytes received by this call, not the file size.
        fire(new FileTransferDownloadEvent(this, nameOf(file), file, target.getAbsolutePath(), size,
                System.currentTimeMillis() - start, offset > 0));
        return target;
    }

    public void mdownload(String mask) throws FileTransferException {
        Vector files = new Vector();
        Enumeration entries = getDirListing(mask);
        // Directories are skipped. An interrupt stops the downloads, not this listing.
        while (entries.hasMoreElements()) {
            FileTransferRemoteFile entry = (FileTransferRemoteFile) entries.nextElement();
            if (!entry.isDirectory()) {
                files.addElement(entry);
            }
        }
        mdownload(files.elements());
    }

    public void downloadDir(String remoteDir) throws FileTransferException {
        String dir = resolve(remoteDir);
        downloadInto(dir, new File(localDir, nameOf(dir)));
    }

    /**
     * Retries, checksums and threads are ignored; the tree downloads one file at a time.
     */
    public void downloadDir(String remoteDir, int retries, boolean verifyChecksums) throws FileTransferException {
        downloadDir(remoteDir);
    }

    public void downloadDir(String remoteDir, int retries, boolean verifyChecksums, int threadCount) throws FileTransferException {
        downloadDir(remoteDir);
    }

    private void downloadInto(String dir, File target) throws FileTransferException {
        // Mirrors the remote tree under a local directory named after the remote one.
        target.mkdirs();
        Enumeration entries = listing(dir, null).elements();
        while (entries.hasMoreElements() && !interrupted) {
            FileTransferRemoteFile entry = (FileTransferRemoteFile) entries.nextElement();
            if (entry.isDirectory()) {
                downloadInto(join(dir, entry.getFilename()), new File(target, entry.getFilename()));
            } else {
                download(join(dir, entry.getFilename()), new File(target, entry.getFilename()).getPath(), 0);
            }
        }
    }

    public void upload(File localFile, String remoteFile, boolean append) throws FileTransferException {
        upload(localFile, 0, remoteFile, append);
    }

    private void upload(File localFile, long offset, String remoteFile, boolean append) throws FileTransferException {
        String file = resolve(remoteFile);
        long start = System.currentTimeMillis();
        try (InputStream in = new FileInputStream(localFile)) {
            in.skip(offset);
            // An append writes at the current remote size, or at 0 when the file is absent.
            // Otherwise local and remote offsets are the same.
            put(in, file, append ? sizeOrZero(file) : offset);
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        // Reports the whole local length, even after a resume.
        fire(new FileTransferUploadEvent(this, nameOf(file), file, localFile.getAbsolutePath(), localFile.length(),
                System.currentTimeMillis() - start));
    }

    public void upload(byte[] data, String remoteFile, boolean append) throws FileTransferException {
        String file = resolve(remoteFile);
        // No upload event fires for byte data.
        put(new ByteArrayInputStream(data), file, append ? sizeOrZero(file) : 0);
    }

    public void resumeUpload(File localFile, long offset) throws FileTransferException {
        // The remote name is the local file's name, in the current directory.
        upload(localFile, offset, localFile.getName(), false);
    }

    public String uploadUnique(InputStream data, String baseName) throws FileTransferException {
        String name = baseName;
        // Takes the first free name: "a.txt", then "a.txt.1", "a.txt.2".
        for (int i = 1; exists(resolve(name)); i++) {
            name = baseName + "." + i;
        }
        put(data, resolve(name), 0);
        return name;
    }

    public void uploadDir(File localDirectory, String remoteDir) throws FileTransferException {
        String dir = resolve(remoteDir);
        // Remote directories exist before their files are sent.
        makeDirRecursive(dir);
        File[] entries = localDirectory.listFiles();
        for (int i = 0; entries != null && i < entries.length && !interrupted; i++) {
            if (entries[i].isDirectory()) {
                uploadDir(entries[i], join(dir, entries[i].getName()));
            } else {
                upload(entries[i], join(dir, entries[i].getName()), false);
            }
        }
    }

    public void uploadDir(File localDirectory, int threadCount, boolean recursive, String remoteDir)
            throws FileTransferException {
        uploadDir(localDirectory, remoteDir);
    }

    public void uploadDir(File localDirectory, int threadCount, boolean recursive, String remoteDir, int maxSize)
            throws FileTransferException {
        uploadDir(localDirectory, remoteDir);
    }

    public InputStream getInputStream(String remoteFile, final long offset) throws FileTransferException {
        final String file = resolve(remoteFile);
        // The stream starts at the offset; the caller closes it.
        return call("RETR", file, c -> c.openReadStream(file, offset));
    }

    public OutputStream getOutputStream(String remoteFile, long offset, boolean append) throws FileTransferException {
        final String file = resolve(remoteFile);
        // An append opens at the current remote size.
        final long at = append ? sizeOrZero(file) : offset;
        return call("STOR", file, c -> c.openWriteStream(file, at));
    }

    // ------------------------------------------------------------------ local side and settings

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * The session connects directly: there is no proxy to set.
     */
    public void setProxyHost(String hostname, int port) {
    }

    public void clearProxySettings() {
    }

    // ------------------------------------------------------------------ protocol

    private interface Request<T> {
        T run(FileTransferClient client) throws IOException;
    }

    // runs one request of the session; a refusal of the server carries its error code as the message
    private <T> T call(String command, String argument, Request<T> request) throws FileTransferException {
        if (client == null) {
            throw new FileTransferException("Not connected");
        }
        // Debug output shows commands and paths; credentials are not printed here.
        if (debug) {
            debugStream.println(command + " " + argument);
        }
        try {
            return request.run(client);
        } catch (ServerErrorException e) {
            // The server's error text becomes the message.
            throw new FileTransferException(e.message, e);
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    private ConnectionGuard<SyncMessageConnectionImpl<Message2>> guard() throws Exception {
        if (securityMode == SecurityMode.SSL) {
            return new SslProtector(SSLContext.getDefault(), new SslEngineClientParameters());
        }
        // Without SSL, any request to protect or unprotect the connection is refused.
        return new ConnectionGuard<SyncMessageConnectionImpl<Message2>>() {
            public void protect(SyncMessageConnectionImpl<Message2> connection) throws ProtectionException {
                throw new ProtectionException("SSL is off for this session");
            }

            public void unprotect(SyncMessageConnectionImpl<Message2> connection) throws ProtectionException {
                throw new ProtectionException("SSL is off for this session");
            }
        };
    }

    private FileEntry2 info(final String path) throws FileTransferException {
        return call("STAT", path, c -> c.getFileInfo(path));
    }

    /**
     * Any failure counts as absent, a lost connection too.
     */
    private boolean exists(String path) {
        try {
            info(path);
            return true;
        } catch (FileTransferException e) {
            return false;
        }
    }

    /**
     * A missing file gives 0, so an append starts a new file.
     */
    private long sizeOrZero(String path) {
        try {
            return info(path).size;
        } catch (FileTransferException e) {
            return 0;
        }
    }

    // the server's delete request takes files and directories alike
    private void delete(final String path, final boolean recursive) throws FileTransferException {
        call("DELE", path, c -> {
            c.deleteDirectory(path, recursive);
            return null;
        });
    }

    private long get(final String file, final long offset, final OutputStream out) throws FileTransferException {
        // An array so the progress lambda can update it. It ends holding the last total reported.
        final long[] done = {0};
        call("RETR", file, c -> {
            c.download(file, offset, out, progress(file, 1, done));
            return null;
        });
        return done[0];
    }

    private void put(final InputStream in, final String file, final long offset) throws FileTransferException {
        call("STOR", file, c -> {
            // The upload gets its own counter, and its size is not returned.
            c.upload(in, file, offset, progress(file, 0, new long[1]));
            return null;
        });
    }

    private ProgressListener2 progress(final String file, final int direction, final long[] done) {
        // The total is cumulative; each event carries the growth since the last, so totals 100
        // then 250 give 100 then 150.
        return total -> {
            fire(new FileTransferProgressEvent(this, nameOf(file), file, direction, total - done[0], total, total));
            done[0] = total;
        };
    }

    protected Vector listing(final String dir, String mask) throws FileTransferException {
        List<FileEntry2> entries = call("LIST", dir, c -> c.listFiles(dir));
        Vector files = new Vector();
        for (FileEntry2 entry : entries) {
            // "." and ".." are dropped. The mask is a regular expression over the whole name; a
            // null mask keeps all.
            if (entry.name.equals(".") || entry.name.equals("..") || mask != null && !entry.name.matches(mask)) {
                continue;
            }
            FileTransferRemoteFile file = new FileTransferRemoteFile();
            file.setFilename(entry.name);
            file.setDirectory(entry.isDirectory());
            file.setFilesize(entry.size);
            file.setFileDate(new Date(entry.modified));
            files.addElement(file);
        }
        return files;
    }

    protected String resolve(String path) {
        // Absolute paths stay as given: "x" in "/a" becomes "/a/x". ".." is not folded.
        return path.startsWith("/") ? path : join(currentDir, path);
    }

    private static String join(String dir, String name) {
        // Avoids a double slash at the root: "/" and "x" give "/x".
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }
}
