package com.elrorio.filetransfer;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.ssh.util.User;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A <code>FileTransfer</code> over SFTP (SSH).
 */
public class SftpTransfer implements FileTransfer {
    private final SshParameters parameters;
    private final Sftp sftp;
    private final Vector listeners = new Vector();
    /**
     * Mirrors the flag setDebug gives the session.
     */
    private boolean debug;
    /**
     * Only stored for getPassive. Nothing in this class passes it to the session.
     */
    private boolean passive;
    /**
     * Only stored for getWireEncoding. Nothing in this class passes it to the session.
     */
    private String wireEncoding;

    public SftpTransfer(SshParameters parameters) {
        this.parameters = parameters;
        this.sftp = new Sftp(parameters);
    }

    public SftpTransfer(SshParameters parameters, SftpConfiguration configuration) {
        this.parameters = parameters;
        this.sftp = new Sftp(parameters, configuration);
    }

    /**
     * Tells whether a remote path exists.
     */
    public boolean isValidPath(String path) throws FileTransferException {
        try {
            return sftp.isValidPath(path);
        } catch (SftpException e) {
            // The SftpException's message is kept and the exception becomes the cause, as in every
            // method below.
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    private void fire(FileTransferEvent event) {
        // The size is read on each pass, so a listener added during an event is called for that
        // event too.
        for (int i = 0; i < listeners.size(); i++) {
            event.accept((FileTransferListener) listeners.elementAt(i));
        }
    }

    // the listing's entries as the other transfers give them
    private static Enumeration toRemoteFiles(Enumeration entries) throws SftpException {
        // The whole listing is read before returning. An empty listing gives an empty enumeration.
        Vector files = new Vector();
        while (entries.hasMoreElements()) {
            SftpFile entry = (SftpFile) entries.nextElement();
            FileTransferRemoteFile file = new FileTransferRemoteFile();
            file.setFilename(entry.getFilename());
            file.setDirectory(entry.isDirectory());
            file.setFilesize(entry.getFilesize());
            file.setFileDate(entry.getDate());
            files.addElement(file);
        }
        return files.elements();
    }

    // a name in the remote directory that no entry has yet
    private String uniqueName(String name) throws SftpException {
        String candidate = name;
        // Probes name, name.1, name.2 and so on, one remote lookup each. The suffix follows any
        // extension: with report.txt and report.txt.1 present, the result is report.txt.2.
        for (int i = 1; sftp.isValidPath(candidate); i++) {
            candidate = name + "." + i;
        }
        return candidate;
    }

    public void abortDownloadThreads() {
        sftp.abortDownloadThreads();
    }

    public void abortUploadThreads() {
        sftp.abortUploadThreads();
    }

    public void addFileTransferListener(FileTransferListener l) {
        listeners.addElement(l);
    }

    public void clearProxySettings() {
        sftp.clearProxySettings();
    }

    /**
     * Connects; an SSH connection always logs in, so both forms do the same.
     */
    public void connect(boolean connectionOnly) throws FileTransferException {
        connect();
    }

    public void connect() throws FileTransferException {
        try {
            sftp.connect();
            // The event fires only after the session is up. If connect throws, listeners hear
            // nothing.
            fire(new FileTransferConnectedEvent(this, getHostname()));
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void deleteDir(String fullPathToDirectory) throws FileTransferException {
        try {
            sftp.deleteDir(fullPathToDirectory);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void deleteDir(String fullPathToDirectory, boolean recursive) throws FileTransferException {
        try {
            sftp.deleteDir(fullPathToDirectory, recursive);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void deleteFile(String fullPathToFile) throws FileTransferException {
        try {
            sftp.deleteFile(fullPathToFile);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void disconnect() throws FileTransferException {
        sftp.disconnect();
        // The event fires whenever sftp.disconnect returns, whether or not a session was open.
        fire(new FileTransferDisconnectedEvent(this, getHostname()));
    }

    public void download(OutputStream outputstream, String remoteFile) throws FileTransferException {
        try {
            sftp.download(outputstream, remoteFile);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public File download(String remoteFile) throws FileTransferException {
        try {
            return sftp.download(remoteFile);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public File download(String remoteFile, String localFile) throws FileTransferException {
        try {
            return sftp.download(remoteFile, localFile);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void downloadDir(String fullPathToDirectory) throws FileTransferException {
        try {
            sftp.downloadDir(fullPathToDirectory);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void downloadDir(String fullPathToDirectory, int retries, boolean verifyChecksums) throws FileTransferException {
        // The retry count and checksum flag are not used.
        downloadDir(fullPathToDirectory);
    }

    public void downloadDir(String fullPathToDirectory, int retries, boolean verifyChecksums, int threadCount) throws FileTransferException {
        // Retries, checksums and thread count are all dropped.
        downloadDir(fullPathToDirectory);
    }

    public int getBlockTransferSize() {
        // Integer division truncates: 1500 bytes reads back as 1, and anything under 1024 bytes as
        // 0.
        return sftp.getBlockSize() / 1024;
    }

    public boolean getDebug() {
        return debug;
    }

    public PrintStream getDebugStream() {
        return sftp.getDebugStream();
    }

    public String getDir() throws FileTransferException {
        return sftp.getDir();
    }

    public Enumeration getDirListing() throws FileTransferException {
        try {
            // Entries become FileTransferRemoteFile objects, while getNameListing returns what the
            // session gives.
            return toRemoteFiles(sftp.getDirListing());
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public Enumeration getDirListing(String mask) throws FileTransferException {
        try {
            return toRemoteFiles(sftp.getDirListing(mask));
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public String getDirListingAsString() throws FileTransferException {
        try {
            return sftp.getDirListingAsString();
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public String getDirListingAsString(String mask) throws FileTransferException {
        try {
            return sftp.getDirListingAsString(mask);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public Date getFileTimestamp(String file) throws FileTransferException {
        try {
            return sftp.getFileTimestamp(file);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public long getFilesize(String fullPathToFile) throws FileTransferException {
        try {
            return sftp.getFilesize(fullPathToFile);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public String getHostname() {
        return parameters.getSshHostname();
    }

    public Object getImplementation() {
        return sftp;
    }

    public InputStream getInputStream(String fileStreamName, long fileStreamOffset) throws FileTransferException {
        try {
            return sftp.getInputStream(fileStreamName, fileStreamOffset);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public File getLocalDir() {
        return sftp.getLocalDir();
    }

    public Enumeration getLocalDirListing() {
        return sftp.getLocalDirListing();
    }

    public int getMode() {
        return sftp.getMode();
    }

    public Enumeration getNameListing() throws FileTransferException {
        try {
            return sftp.getNameListing();
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public Enumeration getNameListing(String mask) throws FileTransferException {
        try {
            return sftp.getNameListing(mask);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public OutputStream getOutputStream(String fileStreamName, long fileStreamOffset, boolean isAppend) throws FileTransferException {
        try {
            return sftp.getOutputStream(fileStreamName, fileStreamOffset, isAppend);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public boolean getPassive() {
        return passive;
    }

    public String getPassword() {
        return parameters.getUser().getPassword();
    }

    public int getPort() {
        return parameters.getSshPort();
    }

    public int getRecursiveDirectoryFileCount(String remoteDirectory) {
        return sftp.getRecursiveDirectoryFileCount(remoteDirectory);
    }

    public long getRecursiveDirectorySize(String remoteDirectory) {
        return sftp.getRecursiveDirectorySize(remoteDirectory);
    }

    public long getTimeout() {
        return sftp.getTimeout();
    }

    public String getUsername() {
        return parameters.getUser().getName();
    }

    public String getWireEncoding() {
        return wireEncoding;
    }

    public void interrupt() {
        sftp.interrupt();
    }

    public boolean interrupted() {
        return sftp.interrupted();
    }

    public boolean isConnected() {
        return sftp.isConnected();
    }

    public void makeDir(String path) throws FileTransferException {
        try {
            sftp.makeDir(path);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void makeDirRecursive(String directoryToMake) throws FileTransferException {
        try {
            sftp.makeDirRecursive(directoryToMake);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public File makeLocalDir(String name) {
        return sftp.makeLocalDir(name);
    }

    public void mdelete(String mask) throws FileTransferException {
        try {
            sftp.mdelete(mask);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void mdownload(Enumeration enumeration) throws FileTransferException {
        try {
            sftp.mdownload(enumeration);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void mdownload(String mask) throws FileTransferException {
        try {
            sftp.mdownload(mask);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void mupload(Enumeration enumeration) throws FileTransferException {
        try {
            sftp.mupload(enumeration);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void mupload(String mask) throws FileTransferException {
        try {
            sftp.mupload(mask);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void removeFileTransferListener(FileTransferListener l) {
        listeners.removeElement(l);
    }

    public void renameFile(String oldFileName, String newFileName) throws FileTransferException {
        try {
            sftp.renameFile(oldFileName, newFileName);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void reset() {
        sftp.reset();
    }

    public void resumeDownload(String remoteFile, String localFile, long fileOffset) throws FileTransferException {
        try {
            sftp.resumeDownload(remoteFile, localFile, fileOffset);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void resumeDownload(String remoteFile, long fileOffset) throws FileTransferException {
        try {
            sftp.resumeDownload(remoteFile, fileOffset);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void resumeUpload(File file, long fileOffset) throws FileTransferException {
        try {
            sftp.resumeUpload(file, fileOffset);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void resumeUpload(String localPath, long localOffset) throws FileTransferException {
        try {
            sftp.resumeUpload(localPath, localOffset);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setAscii() throws FileTransferException {
        sftp.setAscii();
    }

    public void setAuto(boolean b) throws FileTransferException {
        sftp.setAuto(b);
    }

    public void setBinary() throws FileTransferException {
        sftp.setBinary();
    }

    public void setBlockTransferSize(int size) {
        // The interface counts KiB and the session counts bytes, so 8 becomes 8192. The product is
        // int arithmetic and overflows above 2097151.
        sftp.setBlockSize(size * 1024);
    }

    public void setDebug(boolean b) {
        debug = b;
        sftp.setDebug(b);
    }

    public void setDebugStream(PrintStream printstream) {
        sftp.setDebugStream(printstream);
    }

    public void setDir(String path) throws FileTransferException {
        try {
            sftp.setDir(path);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setDirUp() throws FileTransferException {
        try {
            sftp.setDirUp();
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setFileTimestamp(String file, Date date) throws FileTransferException {
        try {
            sftp.setFileTimestamp(file, date);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setHostname(String hostname) {
        parameters.setSshHostname(hostname);
    }

    public void setLocalDir(File localDirectory) {
        sftp.setLocalDir(localDirectory);
    }

    public void setPassive(boolean b) {
        passive = b;
    }

    public void setPassword(String password) {
        // Changes the password on the existing user in place.
        parameters.getUser().setPassword(password);
    }

    public void setPort(int port) {
        parameters.setSshPort(port);
    }

    public void setProxyAuthentication(String username, String password) {
        sftp.setProxyAuthentication(username, password);
    }

    public void setProxyHost(String hostname, int port) {
        sftp.setProxyHost(hostname, port);
    }

    public void setProxyType(String type) {
        sftp.setProxyType(type);
    }

    public void setTimeout(long timeout) {
        sftp.setTimeout(timeout);
    }

    public void setUsername(String username) {
        // setUser swaps in a new user, so getPassword() is read first to carry the password over.
        parameters.setUser(new User(username, getPassword()));
    }

    public void setWireEncoding(String wireEncoding) {
        this.wireEncoding = wireEncoding;
    }

    public void upload(File localFile) throws FileTransferException {
        try {
            sftp.upload(localFile);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void upload(File localFile, String remoteFile_filename) throws FileTransferException {
        try {
            sftp.upload(localFile, remoteFile_filename);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void upload(File localFile, String remoteFile_filename, boolean isAppend) throws FileTransferException {
        try {
            sftp.upload(localFile, remoteFile_filename, isAppend);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void upload(File localFile, boolean isAppend) throws FileTransferException {
        try {
            sftp.upload(localFile, isAppend);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void upload(String localPath) throws FileTransferException {
        try {
            sftp.upload(localPath);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void upload(String remoteFile_filename, File localFile) throws FileTransferException {
        try {
            sftp.upload(remoteFile_filename, localFile);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void upload(String localPath, String remoteFile_filename) throws FileTransferException {
        try {
            sftp.upload(localPath, remoteFile_filename);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void upload(String localPath, String remoteFile_filename, boolean isAppend) throws FileTransferException {
        try {
            sftp.upload(localPath, remoteFile_filename, isAppend);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void upload(String localPath, boolean isAppend) throws FileTransferException {
        try {
            sftp.upload(localPath, isAppend);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void upload(byte[] data, String filename) throws FileTransferException {
        // Without an append flag the remote file is replaced.
        upload(data, filename, false);
    }

    public void upload(byte[] data, String filename, boolean isAppend) throws FileTransferException {
        try {
            sftp.upload(data, filename, isAppend);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void uploadDir(File fullPathToDirectory) throws FileTransferException {
        try {
            sftp.uploadDir(fullPathToDirectory);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void uploadDir(File directoryToUpLoad_DirectoryName, String remoteDir) throws FileTransferException {
        // Defaults are no extra threads, not recursive and a limit of 1. The method that receives
        // them drops them.
        uploadDir(directoryToUpLoad_DirectoryName, 0, false, remoteDir);
    }

    public void uploadDir(File directoryName, int numThreads, boolean recursive, String remoteDir) throws FileTransferException {
        uploadDir(directoryName, numThreads, recursive, remoteDir, 1);
    }

    public void uploadDir(File rootDirectory, int numThreads, boolean recursive, String remoteDir, int maxSize) throws FileTransferException {
        try {
            // numThreads, recursive and maxSize are not passed on.
            sftp.uploadDir(rootDirectory, remoteDir, null);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public String uploadUnique(File localFile) throws FileTransferException {
        return uploadUnique(localFile.getAbsolutePath());
    }

    public String uploadUnique(InputStream uploadStream, String baseName) throws FileTransferException {
        try {
            // The free name is settled before the stream is read, and it is the name returned.
            String remote = uniqueName(baseName);
            sftp.upload(uploadStream, remote);
            return remote;
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public String uploadUnique(String localPath) throws FileTransferException {
        try {
            java.io.File file = new java.io.File(localPath);
            // Only the last path component is used remotely: /tmp/out/report.csv is stored as
            // report.csv, or report.csv.1 if that exists.
            String remote = uniqueName(file.getName());
            sftp.upload(file, remote);
            return remote;
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }
}
