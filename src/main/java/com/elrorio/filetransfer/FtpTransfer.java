/*
 * Adapts an FTP client object to the protocol-neutral FileTransfer interface, and every operation
 * ends up on the single Ftp instance held in the ftp field. Most methods forward their arguments
 * and rewrap any FtpException as a FileTransferException. The directory listing methods do more
 * work: they pick one of three listing calls using flags set by connect and
 * setUseExtendedDirectoryListing, then copy each FtpFile into a FileTransferRemoteFile. An inner
 * listener is registered on the Ftp object by every constructor and relays its events, converted
 * to FileTransfer event types, to a copy-on-write list of FileTransferListeners.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftp.FtpChangeDirEvent;
import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpConnectedEvent;
import com.elrorio.inet.ftp.FtpConnectionLostEvent;
import com.elrorio.inet.ftp.FtpCreateDirEvent;
import com.elrorio.inet.ftp.FtpDeleteDirEvent;
import com.elrorio.inet.ftp.FtpDeleteFileEvent;
import com.elrorio.inet.ftp.FtpDisconnectedEvent;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpFileParser;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpListingEvent;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpResponseEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.ftp.MLSDParser;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Every constructor creates the Ftp object and registers listenerImpl on it before returning, so
 * events raised by the first connect already reach this wrapper's listeners.
 */
public class FtpTransfer implements FileTransfer {
    private Ftp ftp;
    /**
     * Built during field initialisation, which runs before any constructor body, so it is never
     * null when the constructors pass it to addFtpListener.
     */
    protected FtpListener listenerImpl = new FtpListenerImpl();
    /**
     * Copy-on-write list: add and remove never change a Vector that is already stored here; they
     * store a modified clone instead. A dispatch loop that took its enumeration earlier keeps
     * walking the old, unchanged Vector.
     */
    private Vector listeners = new Vector();
    /**
     * Set only by connect(); while true, both getDirListing overloads use the machine listing call
     * and the MLSDParser. connect(boolean) leaves it as it was.
     */
    private boolean mlsdSupported = false;
    /**
     * Checked by getDirListing() only when the machine listing flag is false;
     * getDirListing(String) ignores it.
     */
    private boolean useExtendedDirectoryListing = false;

    /**
     * Two feature and listing arguments built once at class load: element 0 is passed to
     * isFeatureSupported in connect, and element 1 to getDirListing when the extended listing
     * option is on.
     */
    private static final String[] lookups;

    static {
        // Each entry passes through toXorChars and then xorDecode, and the decoded result is
        // interned.
        lookups = new String[]{
                FtpTransfer.xorDecode(FtpTransfer.toXorChars("")),
                FtpTransfer.xorDecode(FtpTransfer.toXorChars(""))};
    }

    /**
     * Uses the Ftp no-argument constructor; host and credentials can be given later through
     * setHostname, setUsername and setPassword.
     */
    public FtpTransfer() {
        ftp = new Ftp();
        ftp.addFtpListener(listenerImpl);
    }

    public FtpTransfer(String hostname, String username, String password) {
        ftp = new Ftp(hostname, username, password);

        ftp.addFtpListener(listenerImpl);
    }

    public FtpTransfer(String hostname, String username, String password, int port) {
        ftp = new Ftp(hostname, username, password, port);
        ftp.addFtpListener(listenerImpl);
    }

    /**
     * Unboxes the port and delegates to the int overload; a null port throws NullPointerException
     * before any Ftp object is created.
     */
    public FtpTransfer(String hostname, String username, String password, Integer port) {
        this(hostname, username, password, port.intValue());
    }

    public FtpTransfer(String hostname, String username, String password, File localDir) {
        ftp = new Ftp(hostname, username, password, localDir);
        ftp.addFtpListener(listenerImpl);
    }

    /**
     * Opens the connection and then probes the server to set mlsdSupported. A failed connect
     * throws before the probe runs, so the flag keeps its previous value.
     */
    public void connect() throws FileTransferException {
        try {
            ftp.connect();
        } catch (FtpException fe) {
            // The new exception gets the FtpException's message and its inner exception as its
            // cause, not the FtpException itself; most wrappers in this class do the same.
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
        // remember whether the server supports machine-readable listings
        try {
            // A failure while probing is swallowed by the catch below. The connection stays open
            // and listings fall back to the plain forms.
            if (ftp.isFeatureSupported(lookups[0])) {
                mlsdSupported = true;
                // The flag stays true only when FileTransferEvent.shortCircuit is false. When
                // shortCircuit is true, control falls through and the flag is reset to false even
                // though the feature was reported.
                if (!FileTransferEvent.shortCircuit) {
                    return;
                }
            }
            // Reached when the feature is not reported, or when it is but shortCircuit is set.
            mlsdSupported = false;
        } catch (FtpException e) {
            mlsdSupported = false;
        }
    }

    /**
     * Delegates straight to the Ftp object and never runs the feature probe, so mlsdSupported is
     * not updated after this kind of connect.
     */
    public void connect(boolean c) throws FileTransferException {
        try {
            ftp.connect(c);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void login() throws FileTransferException {
        try {
            ftp.login();
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }

    }

    /**
     * Catches any Exception, not only FtpException, and wraps the whole exception as the cause.
     */
    public void issueCommand(String s) throws FileTransferException {
        try {
            ftp.issueCommand(s);
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    public void changePassword(String currentPassword, String newPassword)
            throws FileTransferException {
        try {
            ftp.changePassword(currentPassword, newPassword);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void deleteDir(String fullPathToDirectory)
            throws FileTransferException {
        try {
            ftp.deleteDir(fullPathToDirectory);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void deleteDir(String fullPathToDirectory, boolean recursive) throws FileTransferException {
        try {
            ftp.deleteDir(fullPathToDirectory, recursive);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void deleteFile(String fullPathToFile) throws FileTransferException {
        try {
            ftp.deleteFile(fullPathToFile);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    /**
     * Like issueCommand, any Exception is wrapped, with the original exception itself kept as the
     * cause.
     */
    public void disconnect() throws FileTransferException {
        try {
            ftp.disconnect();
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Writes the remote file's bytes into the caller's stream. The stream belongs to the caller,
     * and this wrapper does not close it.
     */
    public void download(OutputStream outputstream, String remoteFile) throws FileTransferException {
        try {
            ftp.download(outputstream, remoteFile);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public File download(String remoteFile) throws FileTransferException {
        try {
            return ftp.download(remoteFile);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public File download(String remoteFile, String localFile) throws FileTransferException {
        try {
            return ftp.download(remoteFile, localFile);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void downloadDir(String fullPathToDirectory) throws FileTransferException {
        try {
            ftp.downloadDir(fullPathToDirectory);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void downloadDir(String fullPathToDirectory, int retries, boolean verifyChecksums) throws FileTransferException {
        try {
            ftp.downloadDir(fullPathToDirectory, retries, verifyChecksums);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public boolean getDebug() {
        return ftp.getDebug();
    }

    public PrintStream getDebugStream() {
        return ftp.getDebugStream();
    }

    public String getDir() throws FileTransferException {
        try {
            return ftp.getDir();
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    /**
     * Copies each FtpFile into a FileTransferRemoteFile, keeping the order of the enumeration. An
     * empty enumeration gives an empty Vector.
     */
    private Vector toRemoteFiles(Enumeration enumeration) throws FileTransferException {
        Vector transferResult = new Vector();
        FileTransferRemoteFile ftrf = null;
        try {
            FtpFile file = null;
            do {
                // Loop exit for the normal case: it stops once the enumeration is exhausted.
                if (!enumeration.hasMoreElements()) {
                    break;
                }

                file = (FtpFile) enumeration.nextElement();
                ftrf = new FileTransferRemoteFile();
                ftrf.setFilename(file.getFilename());
                ftrf.setDirectory(file.isDirectory());
                ftrf.setLink(file.isLink());
                ftrf.setFilesize(file.getFilesize());
                ftrf.setLinkTarget(file.getLinkTarget());
                // The parser is fetched from the Ftp object for each file, so whichever parser
                // getDirListing installed beforehand decides how dates are read. A ParseException
                // from this call ends the whole conversion and is rethrown below.
                ftrf.setFileDate(ftp.getFtpFileParser().getDateTime(file));

                transferResult.addElement(ftrf);
                // With shortCircuit set, only the first entry is converted. For example, a
                // ten-entry listing yields a one-element result.
                if (FileTransferEvent.shortCircuit) {
                    break;
                }
            } while (true);
        } catch (ParseException pe) {
            throw new FileTransferException(pe.getMessage(), pe);
        }
        return transferResult;
    }

    /**
     * Chooses one of three listing forms in priority order: the machine listing if the probe in
     * connect succeeded, then the extended form if enabled, and otherwise the plain listing.
     */
    public Enumeration getDirListing() throws FileTransferException {
        try {
            Vector remoteFiles;
            Enumeration enumeration = null;
            FtpFileParser oldParser = null;
            // The machine listing needs MLSDParser to read dates. The current parser is saved here
            // so it can be put back after the conversion.
            if (mlsdSupported) {
                enumeration = ftp.getMachineDirListing("");
                oldParser = ftp.getFtpFileParser();
                // The parser is swapped only after the listing call returns, so an FtpException
                // from that call leaves the original parser in place.
                ftp.setFtpFileParser(new MLSDParser());
            } else if (useExtendedDirectoryListing) {
                // Passes the second lookup string as the listing argument.
                enumeration = ftp.getDirListing(lookups[1]);
            } else {
                enumeration = ftp.getDirListing();
            }

            // The conversion must run while the swapped parser is still installed, because
            // toRemoteFiles reads the parser for every entry.
            remoteFiles = toRemoteFiles(enumeration);
            // oldParser is non-null only on the machine listing path, so the other two paths never
            // touch the parser.
            if (oldParser != null) {
                ftp.setFtpFileParser(oldParser);
            }
            // Returns an enumeration over a fresh Vector, which does not depend on the Ftp
            // object's own listing after this call.
            return remoteFiles.elements();
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    /**
     * With a mask, the machine listing receives the mask directly. Otherwise the mask goes to the
     * regex listing call, and the extended listing option plays no part.
     */
    public Enumeration getDirListing(String mask) throws FileTransferException {
        try {
            Vector remoteFiles;
            Enumeration enumeration = null;
            FtpFileParser oldParser = null;
            if (mlsdSupported) {
                enumeration = ftp.getMachineDirListing("", mask);
                oldParser = ftp.getFtpFileParser();
                ftp.setFtpFileParser(new MLSDParser());
            } else {
                // Uses the same default parser as the plain listing; no parser swap happens on
                // this path.
                enumeration = ftp.getDirListingRegex(mask);
            }
            remoteFiles = toRemoteFiles(enumeration);
            if (oldParser != null) {
                ftp.setFtpFileParser(oldParser);
            }
            return remoteFiles.elements();
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    /**
     * Returns the raw listing text without parsing it or consulting the listing flags.
     */
    public String getDirListingAsString()
            throws FileTransferException {
        try {
            return ftp.getDirListingAsString();
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }

    }

    public String getDirListingAsString(String mask)
            throws FileTransferException {
        try {
            return ftp.getDirListingAsString(mask);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    /**
     * Forwards the size query. The sign or range of the result comes entirely from the Ftp object.
     */
    public long getFilesize(String fullPathToFile) throws FileTransferException {
        try {
            return ftp.getFilesize(fullPathToFile);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public Date getFileTimestamp(String file) throws FileTransferException {
        try {
            return ftp.getFileTimestamp(file);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void setFileTimestamp(String file, Date date) throws FileTransferException {
        try {
            ftp.setFileTimestamp(file, date);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }

    }

    public String getHostname() {
        return ftp.getHostname();
    }

    public File getLocalDir() {
        return ftp.getLocalDir();
    }

    public Enumeration getLocalDirListing() {
        return ftp.getLocalDirListing();
    }

    public int getMode() {
        return ftp.getMode();
    }

    /**
     * Unlike getDirListing, the name listing is passed through unconverted, and the mlsdSupported
     * flag does not affect it.
     */
    public Enumeration getNameListing() throws FileTransferException {
        try {
            return ftp.getNameListing();
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public Enumeration getNameListing(String mask) throws FileTransferException {
        try {
            return ftp.getNameListing(mask);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public boolean getPassive() {
        return ftp.getPassive();
    }

    public String getPassword() {
        return ftp.getPassword();
    }

    public int getPort() {
        return ftp.getPort();
    }

    public long getTimeout() {
        return ftp.getTimeout();
    }

    public String getUsername() {
        return ftp.getUsername();
    }

    public void interrupt() {
        ftp.interrupt();
    }

    public boolean interrupted() {
        return ftp.interrupted();
    }

    public boolean isConnected() {
        return ftp.isConnected();
    }

    public void makeDir(String path) throws FileTransferException {
        try {
            ftp.makeDir(path);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void makeDirRecursive(String directoryToMake) throws FileTransferException {
        try {
            ftp.makeDirRecursive(directoryToMake);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void mdelete(String mask) throws FileTransferException {
        try {
            ftp.mdelete(mask);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public File makeLocalDir(String name) {
        return ftp.makeLocalDir(name);
    }

    public void mdownload(Enumeration enumeration) throws FileTransferException {
        try {
            ftp.mdownload(enumeration);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void mdownload(String mask) throws FileTransferException {
        try {
            ftp.mdownload(mask);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void mupload(Enumeration enumeration) throws FileTransferException {
        try {
            ftp.mupload(enumeration);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void mupload(String mask) throws FileTransferException {
        try {
            ftp.mupload(mask);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void renameFile(String oldFileName, String newFileName) throws FileTransferException {
        try {
            ftp.renameFile(oldFileName, newFileName);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void reset() {
        ftp.reset();
    }

    /**
     * Forwards the offset unchanged; any check on its range is left to the Ftp object.
     */
    public void resumeDownload(String remoteFile, long fileOffset) throws FileTransferException {
        try {
            ftp.resumeDownload(remoteFile, fileOffset);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void resumeDownload(String remoteFile, String localFile, long fileOffset)
            throws FileTransferException {
        try {
            ftp.resumeDownload(remoteFile, localFile, fileOffset);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void resumeUpload(File file, long fileOffset)
            throws FileTransferException {
        try {
            ftp.resumeUpload(file, fileOffset);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void resumeUpload(String localPath, long localOffset) throws FileTransferException {
        try {
            ftp.resumeUpload(localPath, localOffset);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void setAscii() throws FileTransferException {
        try {
            ftp.setAscii();
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void setAuto(boolean b) {
        ftp.setAuto(b);
    }

    public void setBinary() throws FileTransferException {
        try {
            ftp.setBinary();
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void setDebug(boolean b) {
        ftp.setDebug(b);
    }

    public void setDebugStream(PrintStream printstream) {
        ftp.setDebugStream(printstream);
    }

    public void setDir(String path) throws FileTransferException {
        try {
            ftp.setDir(path);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void setDirUp() throws FileTransferException {
        try {
            ftp.setDirUp();
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void setHostname(String hostname) {
        ftp.setHostname(hostname);
    }

    public void setLocalDir(File localDirectory) {
        ftp.setLocalDir(localDirectory);
    }

    public void setErrorOnSizeCommand(boolean b) {
        ftp.setErrorOnSizeCommand(b);
    }

    public boolean getErrorOnSizeCommand() {
        return ftp.getErrorOnSizeCommand();
    }

    /**
     * This wrapper passes only the message, so the new exception has no cause.
     */
    public void setNATAddress(String nat) throws FileTransferException {
        try {
            ftp.setNATAddress(nat);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage());
        }
    }

    public void setPassive(boolean b) {
        ftp.setPassive(b);
    }

    public void setPassword(String password) {
        ftp.setPassword(password);
    }

    public void setProxyAuthentication(String username, String password) {
        ftp.setProxyAuthentication(username, password);
    }

    public void setProxyHost(String hostname, int port) {
        ftp.setProxyHost(hostname, port);
    }

    public void setProxyType(String type) {
        ftp.setProxyType(type);
    }

    public void clearProxySettings() {
        ftp.clearProxySettings();
    }

    /**
     * The long timeout is cast to int. Values outside the int range lose their high bits; for
     * example, 4294967296 becomes 0.
     */
    public void setTimeout(long timeout) {
        ftp.setTimeout((int) timeout);
    }

    public void setUsername(String username) {
        ftp.setUsername(username);
    }

    public synchronized void setUseEPSV(boolean useEpsv) {
        ftp.setUseEPSV(useEpsv);
    }

    public synchronized void setAutoDetectIpv6(boolean autoDetectIpv6) {
        ftp.setAutoDetectIpv6(autoDetectIpv6);
    }

    public synchronized void setUseEPRT(boolean useEprt) {
        ftp.setUseEPRT(useEprt);
    }

    /**
     * Only this setter stores state in the wrapper rather than the Ftp object. It affects the next
     * getDirListing() call that runs while mlsdSupported is false.
     */
    public synchronized void setUseExtendedDirectoryListing(boolean useExtendedDirectoryListing) {
        this.useExtendedDirectoryListing = useExtendedDirectoryListing;
    }

    public synchronized boolean getUseEPSV() {
        return ftp.getUseEPSV();
    }

    public synchronized void setWireEncoding(String wireEncoding) {
        ftp.setWireEncoding(wireEncoding);
    }


    public void setConnectBeforeCommand(boolean connectBeforeCommand) {
        ftp.setConnectBeforeCommand(connectBeforeCommand);
    }

    public synchronized String getWireEncoding() {
        return ftp.getWireEncoding();
    }


    /**
     * Unlike most methods here, this and getLocalChecksum let FtpException escape unwrapped, so
     * callers must handle the FTP-specific exception type.
     */
    public String getRemoteFileChecksum(String remoteFileName) throws FtpException {
        return ftp.getRemoteFileChecksum(remoteFileName);
    }

    public String getLocalChecksum(File localFile) throws FtpException {
        return ftp.getLocalChecksum(localFile);
    }


    public void upload(byte[] data, String filename)
            throws FileTransferException {
        try {
            ftp.upload(data, filename);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void upload(byte[] data, String filename, boolean isAppend)
            throws FileTransferException {
        try {
            ftp.upload(data, filename, isAppend);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }

    }

    public void upload(File localFile) throws FileTransferException {
        try {
            ftp.upload(localFile);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void upload(File localFile, boolean isAppend)
            throws FileTransferException {
        try {
            ftp.upload(localFile, isAppend);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void upload(String remoteFile_filename, File localFile)
            throws FileTransferException {
        try {
            ftp.upload(remoteFile_filename, localFile);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void upload(File localFile, String remoteFile_filename)
            throws FileTransferException {
        try {
            ftp.upload(localFile, remoteFile_filename);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void upload(File localFile, String remoteFile_filename, boolean isAppend)
            throws FileTransferException {
        try {
            ftp.upload(localFile, remoteFile_filename, isAppend);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void upload(String localPath) throws FileTransferException {
        try {
            ftp.upload(localPath);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void upload(String localPath, boolean isAppend)
            throws FileTransferException {
        try {
            ftp.upload(localPath, isAppend);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void upload(String localPath, String remoteFile_filename) throws FileTransferException {
        try {
            ftp.upload(localPath, remoteFile_filename);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void upload(String localPath, String remoteFile_filename, boolean isAppend)
            throws FileTransferException {
        try {
            ftp.upload(localPath, remoteFile_filename, isAppend);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }


    /**
     * The returned name is the remote name chosen by the Ftp object. On failure only the message
     * is kept, with no cause attached.
     */
    public String uploadUnique(String localPath) throws FileTransferException {
        String remoteName = null;
        try {
            remoteName = ftp.uploadUnique(localPath);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage());
        }
        return remoteName;
    }

    public String uploadUnique(File localFile) throws FileTransferException {
        String remoteName = null;
        try {
            remoteName = ftp.uploadUnique(localFile);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage());
        }
        return remoteName;
    }

    /**
     * The caller's stream and base name are forwarded as they are; the server-side name returned
     * may differ from baseName.
     */
    public String uploadUnique(InputStream uploadStream, String baseName)
            throws FileTransferException {
        String remoteName = null;
        try {
            remoteName = ftp.uploadUnique(uploadStream, baseName);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage());
        }
        return remoteName;
    }


    public void uploadDir(File fullPathToDirectory) throws FileTransferException {
        try {
            ftp.uploadDir(fullPathToDirectory);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void uploadDir(File directoryToUpLoad_DirectoryName, String remoteDir)
            throws FileTransferException {
        try {
            ftp.uploadDir(directoryToUpLoad_DirectoryName, remoteDir);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    /**
     * Delegates with a maxSize of 0, so numThreads becomes the count argument of the five-argument
     * overload.
     */
    public void uploadDir(File directoryName, int numThreads, boolean recursive, String remoteDir) throws FileTransferException {
        uploadDir(directoryName, numThreads, 0, recursive, remoteDir);
    }

    public void uploadDir(File directoryName, int count, int maxSize, boolean recursive, String remoteDir) throws FileTransferException {
        try {
            ftp.uploadDir(directoryName, count, maxSize, recursive, remoteDir);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    /**
     * A null listener is rejected by Assert before the list is copied, so dispatch loops never
     * meet a null element added here.
     */
    public void addFileTransferListener(FileTransferListener l) {
        Assert.notNull(l);
        // Clone and append happen outside the lock. Two adds at the same moment can each clone the
        // same old Vector, and then only the later swap is kept.
        Vector newLst = (Vector) listeners.clone();
        newLst.addElement(l);
        // Only the reference swap is synchronized; the dispatch loops read the field without
        // taking this lock.
        synchronized (this) {
            listeners = newLst;
        }
    }

    /**
     * Removing a listener that is not registered still stores a fresh clone, which is equal to the
     * old list.
     */
    public void removeFileTransferListener(FileTransferListener l) {
        Vector newLst = (Vector) listeners.clone();
        newLst.removeElement(l);
        synchronized (this) {
            listeners = newLst;
        }
    }

    /**
     * Here the FtpException itself is kept as the cause, rather than its inner exception.
     */
    public InputStream getInputStream(String fileStreamName, long fileStreamOffset)
            throws FileTransferException {
        try {
            return ftp.getInputStream(fileStreamName, fileStreamOffset);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe);
        }
    }

    /**
     * Gives direct access to the Ftp object. Calls made through it bypass this wrapper, so for
     * example a connect made there does not set mlsdSupported.
     */
    public Object getImplementation() {
        return ftp;
    }

    public OutputStream getOutputStream(String fileStreamName, long fileStreamOffset, boolean isAppend)
            throws FileTransferException {
        try {
            return ftp.getOutputStream(fileStreamName, fileStreamOffset, isAppend);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe);
        }
    }

    public void setBlockTransferSize(int size) {
        ftp.setBlockTransferSize(size);
    }

    public int getBlockTransferSize() {
        return ftp.getBlockTransferSize();
    }

    public void setCompression(boolean _compress) {
        ftp.setCompression(_compress);
    }

    public void setPort(int port) {
        ftp.setPort(port);
    }

    /**
     * Any Exception from the feature query is wrapped whole. connect uses the same query, catches
     * it itself and swallows its failure.
     */
    public boolean isFeatureSupported(String command) throws FileTransferException {
        try {
            return ftp.isFeatureSupported(command);
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    /**
     * Catches every Exception type and wraps it, so runtime exceptions from the checksum also
     * reach the caller as FileTransferException.
     */
    public void checksum(File localFile, String algorithm) throws FileTransferException {
        try {
            ftp.checksum(localFile, algorithm);
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    public void abortDownloadThreads() {
        ftp.abortDownloadThreads();
    }

    public void abortUploadThreads() {
        ftp.abortUploadThreads();
    }

    /**
     * The only wrapper that prints the stack trace to standard error before rethrowing, so
     * failures here are both logged and thrown.
     */
    public void downloadDir(String fullPathToDirectory, int retries, boolean verifyChecksums,
                            int threadCount) throws FileTransferException {
        try {
            ftp.downloadDir(fullPathToDirectory, retries, verifyChecksums, threadCount);
        } catch (FtpException fe) {
            fe.printStackTrace();
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    /**
     * The Vector from the Ftp object is returned directly, not copied into FileTransferRemoteFile
     * objects as getDirListing does.
     */
    public Vector getRemoteFileList(String rootDirectory) throws FileTransferException {
        try {
            return ftp.getRemoteFileList(rootDirectory);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe);
        }
    }

    public int getRecursiveDirectoryFileCount(String remoteDirectory) {
        return ftp.getRecursiveDirectoryFileCount(remoteDirectory);
    }

    public long getRecursiveDirectorySize(String remoteDirectory) {
        return ftp.getRecursiveDirectorySize(remoteDirectory);
    }

    /**
     * Different from the five-argument uploadDir above: here the int after the File is the thread
     * count and maxSize comes last.
     */
    public void uploadDir(File rootDirectory, int numThreads, boolean recursive, String remoteDir, int maxSize) throws FileTransferException {
        try {
            ftp.uploadDir(rootDirectory, numThreads, recursive, remoteDir, maxSize);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }

    }

    /**
     * Converts each Ftp event into the matching FileTransfer event and passes it to the registered
     * listeners in the order they were added. Every active handler follows the same loop pattern.
     */
    protected class FtpListenerImpl implements FtpListener {
        protected FtpListenerImpl() {
            super();
        }

        public void changeDir(FtpChangeDirEvent event) {
            // Takes the enumeration from the list stored at this moment. Listeners added or
            // removed during the loop do not affect this delivery.
            Enumeration e = listeners.elements();
            // Read once per event, so changing the flag during delivery does not change how many
            // listeners this event reaches.
            boolean b = FileTransferEvent.shortCircuit;
            FileTransferListener flistener = null;
            while (e.hasMoreElements()) {
                flistener = (FileTransferListener) e.nextElement();
                flistener.changeDir(new FileTransferChangeDirEvent(event.getSource(), event.getDirectory()));
                // With shortCircuit set, only the first registered listener receives the event.
                if (b) {
                    break;
                }
            }

        }

        public void deleteFile(FtpDeleteFileEvent event) {
            Enumeration e = listeners.elements();
            boolean b = FileTransferEvent.shortCircuit;
            FileTransferListener flistener = null;
            while (e.hasMoreElements()) {
                flistener = (FileTransferListener) e.nextElement();
                flistener.deleteFile(new FileTransferDeleteFileEvent(event.getSource(), event.getFile(), event.getPath()));
                if (b) {
                    break;
                }
            }
        }

        public void deleteDir(FtpDeleteDirEvent event) {
            Enumeration e = listeners.elements();
            boolean b = FileTransferEvent.shortCircuit;
            FileTransferListener flistener = null;
            while (e.hasMoreElements()) {
                flistener = (FileTransferListener) e.nextElement();
                flistener.deleteDir(new FileTransferDeleteDirEvent(event.getSource(), event.getDirectory(), event.getPath()));
                if (b) {
                    break;
                }
            }
        }

        public void renameFile(FtpRenameFileEvent event) {
            Enumeration e = listeners.elements();
            boolean b = FileTransferEvent.shortCircuit;
            FileTransferListener flistener = null;
            while (e.hasMoreElements()) {
                flistener = (FileTransferListener) e.nextElement();
                flistener.renameFile(new FileTransferRenameFileEvent(event.getSource(), event.getOldName(), event.getNewName(), event.getPath()));
                if (b) {
                    break;
                }
            }
        }

        public void createDir(FtpCreateDirEvent event) {
            Enumeration e = listeners.elements();
            boolean b = FileTransferEvent.shortCircuit;
            FileTransferListener flistener = null;
            while (e.hasMoreElements()) {
                flistener = (FileTransferListener) e.nextElement();
                flistener.createDir(new FileTransferCreateDirEvent(event.getSource(), event.getDirectory(), event.getPath()));
                if (b) {
                    break;
                }
            }

        }

        /**
         * A new FileTransferCommandEvent is created for each listener, so listeners never share an
         * event object for commands.
         */
        public void commandSent(FtpCommandEvent event) {
            Enumeration e = listeners.elements();
            boolean b = FileTransferEvent.shortCircuit;
            FileTransferListener flistener = null;
            while (e.hasMoreElements()) {
                flistener = (FileTransferListener) e.nextElement();
                flistener.commandSent(new FileTransferCommandEvent(event.getSource(), event.getCommand()));
                if (b) {
                    break;
                }
            }

        }

        public void connected(FtpConnectedEvent event) {
            Enumeration e = listeners.elements();
            boolean b = FileTransferEvent.shortCircuit;
            FileTransferListener flistener = null;
            while (e.hasMoreElements()) {
                flistener = (FileTransferListener) e.nextElement();
                flistener.connected(new FileTransferConnectedEvent(event.getSource(), event.getHostname()));
                if (b) {
                    break;
                }
            }

        }

        /**
         * Lost-connection events stop here; FileTransferListeners are not told of them.
         */
        public void connectionLost(FtpConnectionLostEvent event) {

        }

        public void disconnected(FtpDisconnectedEvent event) {
            Enumeration e = listeners.elements();
            boolean b = FileTransferEvent.shortCircuit;
            FileTransferListener flistener = null;
            while (e.hasMoreElements()) {
                flistener = (FileTransferListener) e.nextElement();
                flistener.disconnected(new FileTransferDisconnectedEvent(event.getSource(), event.getHostname()));
                if (b) {
                    break;
                }
            }

        }

        public void download(FtpDownloadEvent event) {
            Enumeration e = listeners.elements();
            boolean b = FileTransferEvent.shortCircuit;
            FileTransferListener flistener = null;
            // One download event is built before the loop and the same object is passed to every
            // listener. Its final argument is always false.
            FileTransferDownloadEvent downloadEvent = new FileTransferDownloadEvent(event.getSource(), event.getFilename(), event.getPath(), event.getLocalPath(),
                    event.getSize(), event.getTime(), false);
            while (e.hasMoreElements()) {
                flistener = (FileTransferListener) e.nextElement();
                flistener.download(downloadEvent);
                if (b) {
                    break;
                }
            }

        }

        /**
         * Listing events are not forwarded to FileTransferListeners.
         */
        public void listing(FtpListingEvent event) {

        }

        /**
         * Copies the file name, path, mode and the three byte counts from the Ftp event into a new
         * event for each listener.
         */
        public void progress(FtpProgressEvent event) {
            Enumeration e = listeners.elements();
            boolean b = FileTransferEvent.shortCircuit;
            FileTransferListener flistener = null;
            while (e.hasMoreElements()) {
                flistener = (FileTransferListener) e.nextElement();
                flistener.progress(new FileTransferProgressEvent(event.getSource(), event.getFilename(), event.getAbsolutePath(), event.getMode(), event.getBytes(), event.getReadBytes(),
                        event.getTotalBytes()));
                if (b) {
                    break;
                }
            }
        }

        /**
         * Passes the server response text through unchanged in a new event for each listener.
         */
        public void responseReceived(FtpResponseEvent event) {
            Enumeration e = listeners.elements();
            boolean b = FileTransferEvent.shortCircuit;
            FileTransferListener flistener = null;
            while (e.hasMoreElements()) {
                flistener = (FileTransferListener) e.nextElement();
                flistener.responseReceived(new FileTransferResponseEvent(event.getSource(), event.getResponse()));
                if (b) {
                    break;
                }
            }

        }

        public void upload(FtpUploadEvent event) {
            Enumeration e = listeners.elements();
            boolean b = FileTransferEvent.shortCircuit;
            FileTransferListener flistener = null;
            // As with downloads, one upload event is shared by all listeners, so a change one
            // listener makes to it is seen by the next.
            FileTransferUploadEvent uploadEvent = new FileTransferUploadEvent(event.getSource(), event.getFilename(), event.getPath(), event.getLocalPath(), event.getSize(), event.getTime());
            while (e.hasMoreElements()) {
                flistener = (FileTransferListener) e.nextElement();
                flistener.upload(uploadEvent);
                if (b) {
                    break;
                }
            }
        }
    }

    /**
     * Only a one-character string has its character XORed with 0x3a. Longer or empty strings come
     * back with their characters unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // xorDecode also XORs index 0 with 0x3a, so for a single character the two steps cancel.
        // For example, 'a' becomes 'a' ^ 0x3a here and returns to 'a' after decoding.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x3a);
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String xorDecode(char[] chars) {
        // Changes the array in place; callers pass fresh arrays from toCharArray, so no shared
        // data is modified.
        for (int i = 0, len = chars.length; i < len; i++) {
            // The key is chosen by i % 5. For example, index 7 gives 7 % 5 = 2 and uses 0x43, and
            // indexes 0, 4, 5 and 9 all use 0x3a.
            chars[i] = (char) (chars[i] ^ (char) (i % 5 == 0 ? 0x3a : i % 5 == 1 ? 0x70 : i % 5 == 2 ? 0x43 : i % 5 == 3 ? 0x64 : 0x3a));
        }
        // Interning means equal decoded strings share one instance.
        return new String(chars).intern();
    }

}
