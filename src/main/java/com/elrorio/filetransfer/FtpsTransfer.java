/*
 * Adapts an FTPS client (Ftps) to the FileTransfer interface. Almost every method forwards to the
 * single Ftps instance held in impl and rethrows its FtpException as FileTransferException. The
 * constructors build that instance and register an inner listener on it. That listener turns each
 * FTP event into the matching file-transfer event and passes it to the listeners added through
 * addFileTransferListener. The connect methods probe the server for a feature and store the answer
 * in machineListingSupported. From that flag and extendedDirectoryListing, getDirListing picks
 * machine, extended or plain listing and converts the entries to FileTransferRemoteFile objects
 * through toRemoteFileVector.
 */
package com.elrorio.filetransfer;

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
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.inet.ftps.FtpsCertificateVerifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class FtpsTransfer implements FileTransfer
{
    /**
     * The client that all operations forward to. Each constructor creates it, no method here
     * reassigns it, and getImplementation hands out this same reference.
     */
    protected Ftps impl;
    /**
     * Created by the field initializer, so it already exists when a constructor body registers it
     * on impl. It is the only path by which FTP events reach fileTransferListeners.
     */
    protected FtpListener listenerImpl = new FtpConvertingListener();
    /**
     * Vector synchronizes each add and remove. Dispatch uses a fail-fast iterator, though, so
     * adding or removing a listener from inside a callback makes the next loop step throw
     * ConcurrentModificationException. Duplicates and null entries are accepted, and nulls are
     * skipped at dispatch.
     */
    private final transient Vector fileTransferListeners = new Vector();
    /**
     * Written only by the two connect methods from the result of the feature probe, and false
     * until then. It decides whether the listing methods use the machine listing and swap in
     * MLSDParser.
     */
    private boolean machineListingSupported = false;
    /**
     * Changed only by setUseExtendedDirectoryListing. Only the no-argument getDirListing reads it,
     * and only when machineListingSupported is false.
     */
    private boolean extendedDirectoryListing = false;

	/**
	 * Built once when the class loads: each entry goes through unpackChars and then decodeString.
	 * Entry 0 is the feature name probed by both connect methods. Entry 1 is the argument passed
	 * to getDirListing for the extended listing.
	 */
	private static final String[] lookupStrings = {
		decodeString(unpackChars(""))
		,
		decodeString(unpackChars(""))
	};
	
    /**
     * Leaves host, credentials and port to the setters, which all write to this same impl.
     */
    public FtpsTransfer() throws FileTransferException
    {
        impl = new Ftps();
        impl.addFtpListener(listenerImpl);
	}

    /**
     * Like every constructor, it registers listenerImpl right after creating impl, so events
     * raised by impl from then on reach fileTransferListeners.
     */
    public FtpsTransfer(String hostname, String username, String password) throws FileTransferException
    {
        impl = new Ftps(hostname, username, password);
        impl.addFtpListener(listenerImpl);
    }

    /**
     * Unlike the other constructors it declares no checked exception. The Integer-port constructor
     * delegates here.
     */
    public FtpsTransfer(String hostname, String username, String password, int port)
    {
        impl = new Ftps(hostname, username, password, port);
        impl.addFtpListener(listenerImpl);
    }

    /**
     * Unboxes port, so a null Integer throws NullPointerException before any client is created or
     * any listener registered.
     */
    public FtpsTransfer(String hostname, String username, String password, Integer port) throws FileTransferException
    {
        this(hostname, username, password, port.intValue());
    }

    public FtpsTransfer(String hostname, String username, String password, File keystore) throws FileTransferException
    {
        impl = new Ftps(hostname, username, password, keystore);
        impl.addFtpListener(listenerImpl);
    }

    public void addFtpsCertificateVerifier(FtpsCertificateVerifier verifier)
    {
        impl.setFtpsCertificateVerifier(verifier);
    }

    /**
     * Connects, then asks the server whether it supports the feature named by lookupStrings[0]. A
     * connect failure is rethrown and machineListingSupported is left unchanged. Any exception
     * from the probe itself is swallowed and only turns machine listing off, so a server that
     * cannot answer the probe still leaves the caller connected.
     */
    public void connect() throws FileTransferException {
        try {
            impl.connect();
        }
        catch (FtpException ex) {
            // As in most wrappers here, the cause passed on is ee.getException(), the exception
            // carried inside the FtpException, not the FtpException itself.
            throw new FileTransferException(ex.getMessage(), ex.getException());
        }
        
        try {
            // When FileTransferEvent.singlePass is true the early return is skipped and the flag
            // is set back to false below. Machine listing stays on only when the feature is
            // reported and singlePass is false.
            if (impl.isFeatureSupported(lookupStrings[0])) {
                machineListingSupported = true;
                if (!FileTransferEvent.singlePass) {
                    return;
                }
            }
            // Reached when the feature is absent, or when it is present but singlePass is set.
            machineListingSupported = false;
        }
        catch(Exception ex) {
            // A probe failure of any kind ends here, including unchecked exceptions, so connect
            // never fails because of the probe.
            machineListingSupported = false;
        }

    }

    public void clearCommandChannel() throws FileTransferException {
        try {
            impl.clearCommandChannel();
        }
        catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setCompression(boolean compression)
    {
        impl.setCompression(compression);
    }

    /**
     * Same probe as connect(), but an FtpException from the probe is not swallowed: it is rethrown
     * as FileTransferException and leaves machineListingSupported unchanged. Unchecked exceptions
     * from the probe propagate unwrapped.
     */
    public void connect(boolean useOOBDataStream) throws FileTransferException
    {
        try
        {
            impl.connect(useOOBDataStream);
            if (impl.isFeatureSupported(lookupStrings[0])) {
                machineListingSupported = true;
                if (!FileTransferEvent.singlePass) {
                    return;
                }
            }
            machineListingSupported = false;
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void login() throws FileTransferException
    {
        try
        {
            impl.login();
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    /**
     * Catches every Exception, unchecked ones included, and wraps the exception whole, so the
     * cause is the original exception rather than its inner one.
     */
    public void issueCommand(String command) throws FileTransferException
    {
        try
        {
            impl.issueCommand(command);
        }
        catch (Exception ee)
        {
            throw new FileTransferException(ee);
        }
    }

    public void changePassword(String currentPassword, String newPassword) throws FileTransferException
    {
        try
        {
            impl.changePassword(currentPassword, newPassword);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void deleteDir(String directoryName) throws FileTransferException
    {
        try
        {
            impl.deleteDir(directoryName);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    /**
     * The recursive flag is passed through unchanged. Deciding what recursion does is left to
     * impl.
     */
    public void deleteDir(String directoryName, boolean recursive) throws FileTransferException
    {
        try
        {
            impl.deleteDir(directoryName, recursive);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void deleteFile(String filename) throws FileTransferException
    {
        try
        {
            impl.deleteFile(filename);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    /**
     * Also catches any Exception. It keeps the message and passes the caught exception itself, not
     * an inner one, as cause.
     */
    public void disconnect() throws FileTransferException
    {
        try
        {
            impl.disconnect();
        }
        catch (Exception ee)
        {
            throw new FileTransferException(ee.getMessage(), ee);
        }
    }

    public void download(OutputStream os, String filename) throws FileTransferException
    {
        try
        {
            impl.download(os, filename);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    /**
     * Returns whatever File impl reports for the download. This class neither creates nor checks
     * it.
     */
    public File download(String filename) throws FileTransferException
    {
        try
        {
            return (impl.download(filename));
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public File download(String sourceFile, String destFile) throws FileTransferException
    {
        try
        {
            return (impl.download(sourceFile, destFile));
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void downloadDir(String newDir) throws FileTransferException
    {
        try
        {
            impl.downloadDir(newDir);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    /**
     * Retry count and checksum flag go to impl untouched. A failure that remains after impl's
     * handling arrives as a single FileTransferException.
     */
    public void downloadDir(String newDir, int retries, boolean verifyChecksums) throws FileTransferException
    {
        try
        {
            impl.downloadDir(newDir, retries, verifyChecksums);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public boolean getDebug()
    {
        return impl.getDebug();
    }

    public PrintStream getDebugStream()
    {
        return impl.getDebugStream();
    }

    public String getDir() throws FileTransferException
    {
        try
        {
            return (impl.getDir());
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    /**
     * Copies each FtpFile from the enumeration into a new FileTransferRemoteFile and dates it with
     * the parser impl holds at that moment. That is why the listing methods swap in MLSDParser
     * before calling this and restore the old parser after. An empty enumeration gives an empty
     * Vector. A ParseException on any entry aborts the whole conversion and no partial result is
     * returned.
     */
    private Vector toRemoteFileVector(Enumeration enumer) throws FileTransferException {
        // Read once, so the loop's exit test cannot change during one conversion. When true, the
        // do-while body runs once and at most one entry is converted.
        boolean s = FileTransferEvent.singlePass;
        Vector rval = new Vector();
        
        try {
            do {
                // Tested at the top of the body, so an empty enumeration leaves the loop before
                // nextElement is called.
                if (!enumer.hasMoreElements()) break;

                // The cast requires every element to be an FtpFile. Any other element throws
                // ClassCastException.
                FtpFile ftpFile = (FtpFile)enumer.nextElement();
                FileTransferRemoteFile remoteFile = new FileTransferRemoteFile();
                
                remoteFile.setFilename(ftpFile.getFilename());
                remoteFile.setDirectory(ftpFile.isDirectory());
                remoteFile.setLink(ftpFile.isLink());
                remoteFile.setFilesize(ftpFile.getFilesize());
                remoteFile.setLinkTarget(ftpFile.getLinkTarget());
                // The date comes from the current parser, not from a field of the FtpFile, so the
                // same entry can get different dates under MLSDParser and under the default
                // parser.
                remoteFile.setFileDate(impl.getFtpFileParser().getDateTime(ftpFile));
                rval.addElement(remoteFile);
            } while (!s);
        }
        catch (ParseException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        
        return rval;
    }

    /**
     * Picks the listing command in priority order: the machine listing when connect found the
     * feature, else the extended listing if enabled, else the plain listing. For example, with
     * both flags true the machine listing wins and extendedDirectoryListing is ignored. The result
     * enumerates a Vector built here, so later changes on the server do not show in it.
     */
    public Enumeration getDirListing() throws FileTransferException
    {
        Enumeration enumer;
        FtpFileParser parser = null;

        try
        {
            // The parser is saved and replaced only on this branch. On the other branches parser
            // stays null and nothing is restored.
            if(machineListingSupported) {
                enumer = impl.getMachineDirListing("");
                parser = impl.getFtpFileParser();
                // Must be in place before toRemoteFileVector runs, since that method asks impl for
                // its parser when dating each entry.
                impl.setFtpFileParser(new MLSDParser());
            }
            else if (extendedDirectoryListing) {
                enumer = (impl.getDirListing(lookupStrings[1]));
            }
            else {
                enumer =  (impl.getDirListing());
            }

            Vector files = toRemoteFileVector(enumer);

            // Puts back the parser saved above, so later calls on impl use it again.
            if (parser != null) {
                impl.setFtpFileParser(parser);
            }

            return files.elements();            
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    /**
     * Uses the machine listing with the pattern when available, otherwise impl's regex listing.
     * Unlike the no-argument version it never uses the extended listing, whatever
     * extendedDirectoryListing holds.
     */
    public Enumeration getDirListing(String pattern) throws FileTransferException {
        try {
            Enumeration enumer;
            
            FtpFileParser parser = null;

            if(machineListingSupported) {
                enumer = impl.getMachineDirListing("", pattern);
                parser = impl.getFtpFileParser();
                impl.setFtpFileParser(new MLSDParser());
            }
            else {
                enumer = impl.getDirListingRegex(pattern);
            }

            Vector files = toRemoteFileVector(enumer);

            if (parser != null) {
                impl.setFtpFileParser(parser);
            }

            return files.elements();
        }
        catch (FtpException ee) {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    /**
     * Returns impl's text unconverted, so machineListingSupported and the parser swap play no part
     * here.
     */
    public String getDirListingAsString() throws FileTransferException
    {
        try
        {
            return (impl.getDirListingAsString());
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public String getDirListingAsString(String patterns) throws FileTransferException
    {
        try
        {
            return (impl.getDirListingAsString(patterns));
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public long getFilesize(String filename) throws FileTransferException
    {
        try
        {
            return (impl.getFilesize(filename));
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public Date getFileTimestamp(String filename) throws FileTransferException
    {
        try
        {
            return (impl.getFileTimestamp(filename));
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void setFileTimestamp(String filename, Date timestamp) throws FileTransferException
    {
        try
        {
            impl.setFileTimestamp(filename, timestamp);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }
    
    public String getHostname()
    {
        return impl.getHostname();
    }

    public File getLocalDir()
    {
        return impl.getLocalDir();
    }

    public Enumeration getLocalDirListing()
    {
        return impl.getLocalDirListing();
    }

    public int getMode()
    {
        return impl.getMode();
    }

    /**
     * Returns impl's enumeration directly, with no conversion to FileTransferRemoteFile.
     */
    public Enumeration getNameListing() throws FileTransferException
    {
        try
        {
            return (impl.getNameListing());
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public Enumeration getNameListing(String filePattern) throws FileTransferException
    {
        try
        {
            return impl.getNameListing(filePattern);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public boolean getPassive()
    {
        return impl.getPassive();
    }

    public String getPassword()
    {
        return impl.getPassword();
    }

    public int getPort()
    {
        return impl.getPort();
    }

    /**
     * Widens impl's int timeout to long, so no value is lost in this direction.
     */
    public long getTimeout()
    {
        return ((long)impl.getTimeout());
    }

    public String getUsername()
    {
        return impl.getUsername();
    }

    public void interrupt()
    {
        impl.interrupt();
    }

    public boolean interrupted()
    {
        return impl.interrupted();
    }

    public boolean isConnected()
    {
        return impl.isConnected();
    }

    public void makeDir(String directoryName) throws FileTransferException
    {
        try
        {
            impl.makeDir(directoryName);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void makeDirRecursive(String directoryName) throws FileTransferException
    {
        try
        {
            impl.makeDirRecursive(directoryName);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void mdelete(String filePattern) throws FileTransferException
    {
        try
        {
            impl.mdelete(filePattern);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public File makeLocalDir(String dirName)
    {
        return impl.makeLocalDir(dirName);
    }

    public void mdownload(Enumeration filenames) throws FileTransferException
    {
        try
        {
            impl.mdownload(filenames);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void mdownload(String filePattern) throws FileTransferException {
        try {
            impl.mdownload(filePattern);
        }
        catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void mupload(Enumeration filenames) throws FileTransferException
    {
        try
        {
            impl.mupload(filenames);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void mupload(String filePattern) throws FileTransferException
    {
        try
        {
            impl.mupload(filePattern);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void renameFile(String oldPathFile, String newPathFile) throws FileTransferException
    {
        try
        {
            impl.renameFile(oldPathFile, newPathFile);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void reset()
    {
        impl.reset();
    }

    /**
     * The filesize argument goes to impl as given. This class does not compare it with the local
     * or remote file.
     */
    public void resumeDownload(String filename, long filesize) throws FileTransferException
    {
        try
        {
            impl.resumeDownload(filename, filesize);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void resumeDownload(String sourceFile, String destFile, long filesize)
            throws FileTransferException
    {
        try
        {
            impl.resumeDownload(sourceFile, destFile, filesize);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void resumeUpload(File f, long filesize) throws FileTransferException
    {
        try
        {
            impl.resumeUpload(f, filesize);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void resumeUpload(String filename, long filesize) throws FileTransferException
    {
        try
        {
            impl.resumeUpload(filename, filesize);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void setAscii() throws FileTransferException
    {
        try
        {
            impl.setAscii();
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    /**
     * Unlike most wrappers, this keeps the FtpException itself as the cause rather than its inner
     * exception.
     */
    public void setAuto(boolean auto) throws FileTransferException
    {
        try
        {
            impl.setAuto(auto);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee);
        }
    }

    public void setBinary() throws FileTransferException
    {
        try
        {
            impl.setBinary();
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void setDebug(boolean debugMode)
    {
        impl.setDebug(debugMode);
    }

    public void setDebugStream(PrintStream ps)
    {
        impl.setDebugStream(ps);
    }

    public void setDir(String newDir) throws FileTransferException
    {
        try
        {
            impl.setDir(newDir);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void setDirUp() throws FileTransferException
    {
        try
        {
            impl.setDirUp();
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void setErrorOnSizeCommand(boolean err)
    {
        impl.setErrorOnSizeCommand(err);
    }

    public boolean getErrorOnSizeCommand()
    {
        return impl.getErrorOnSizeCommand();
    }

    public void setHostname(String hostname)
    {
        impl.setHostname(hostname);
    }

    public void setPort(int port)
    {
        impl.setPort(port);
    }

    public void setLocalDir(File f)
    {
        impl.setLocalDir(f);
    }

	/**
	 * Only the message survives. The FtpException is not attached as cause, so its stack trace is
	 * dropped.
	 */
	public void setNATAddress(String natAddress) throws FileTransferException {
		try {
			impl.setNATAddress(natAddress);
		} catch (FtpException e) {
			throw new FileTransferException(e.getMessage());
		}
	} 
	
	public void setPassive(boolean passive)
    {
        impl.setPassive(passive);
    }

    public void setPassword(String password)
    {
        impl.setPassword(password);
    }   

    /**
     * The certificate setters, like setAuto, pass the FtpException itself as cause.
     */
    public void setClientCertificates(KeyStore ks, String password) throws FileTransferException
    {
        try
        {
            impl.setClientCertificates(ks, password);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee);
        }
    }

    public void setClientCertificates(String certificate, String password) throws FileTransferException
    {
        try
        {
            impl.setClientCertificates(certificate, password);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee);
        }
    }

    public void setClientCertificates(String certificate, String privateKey, String privateKeyPassword)
            throws FileTransferException
    {
        try
        {
            impl.setClientCertificates(certificate, privateKey, privateKeyPassword);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee);
        }
    }

    public void setServerCertificates(KeyStore ks) throws FileTransferException
    {
        try
        {
            impl.setServerCertificates(ks);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee);
        }
    }

    public void setServerCertificates(String certificate, String password) throws FileTransferException
    {
        try
        {
            impl.setServerCertificates(certificate, password);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee);
        }
    }

    public void setServerCertificates(String certificate, String privateKey, String privateKeyPassword)
            throws FileTransferException
    {
        try
        {
            impl.setServerCertificates(certificate, privateKey, privateKeyPassword);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee);
        }
    }

    /**
     * The cast keeps only the low 32 bits. For example, 3000000000L becomes -1294967296. Values
     * from Integer.MIN_VALUE to Integer.MAX_VALUE pass unchanged.
     */
    public void setTimeout(long timeout)
    {
        impl.setTimeout((int) timeout);
    }

    public void setUsername(String username)
    {
        impl.setUsername(username);
    }

    /**
     * The EPSV, EPRT, IPv6, extended-listing and wire-encoding accessors are synchronized on this
     * object. No other method takes that lock, so they are serialized only with each other.
     */
    public synchronized void setUseEPSV(boolean useEPSV)
    {
        impl.setUseEPSV(useEPSV);
    }       

    public synchronized void setUseEPRT(boolean useEPRT)
    {
        impl.setUseEPRT(useEPRT);
    }    

    public synchronized void setAutoDetectIpv6(boolean autodetect)
    {
        impl.setAutoDetectIpv6(autodetect);
    }
    
    /**
     * Only stores the flag. It takes effect on the next no-argument getDirListing, and only while
     * machineListingSupported is false.
     */
    public synchronized void setUseExtendedDirectoryListing(boolean useExtendedListing) {
        extendedDirectoryListing = useExtendedListing;
    }    

    public synchronized boolean getUseEPSV()
    {
        return (impl.getUseEPSV());
    }       

    public synchronized boolean getUseEPRT()
    {
        return impl.getUseEPRT();
    }       

    public synchronized boolean getAutoDetectIpv6()
    {
        return (impl.getAutoDetectIpv6());
    }  
	
	public void setConnectBeforeCommand(boolean connectBeforeCommand)
	{
	  this.impl.setConnectBeforeCommand(connectBeforeCommand);
	}

    public synchronized void setWireEncoding(String encoding) {
        impl.setWireEncoding(encoding);  
    }

    public synchronized String getWireEncoding() {
        return impl.getWireEncoding();
    }

    /**
     * Not wrapped: an FtpException reaches the caller unchanged, unlike with most operations here.
     */
    public String getRemoteFileChecksum(String file) throws FtpException {
        return impl.getRemoteFileChecksum(file);
    }

    /**
     * Same as getRemoteFileChecksum: the FtpException is declared and passed through unwrapped.
     */
    public String getLocalChecksum(File file) throws FtpException {
        return impl.getLocalChecksum(file);
    }

    public void upload(byte[] data, String path) throws FileTransferException {
        try
        {
            impl.upload(data, path);
        }
        catch (FtpException e)
        {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * The restart flag is forwarded untouched. How a restarted upload resumes is decided inside
     * impl.
     */
    public void upload(byte[] data, String path, boolean restart) throws FileTransferException {
        try {
            impl.upload(data, path, restart);
        }
        catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }		
    }

    public void upload(File f) throws FileTransferException
    {
        try
        {
            impl.upload(f);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void upload(File f, boolean restart) throws FileTransferException
    {
        try
        {
            impl.upload(f, restart);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void upload(String sourceFile, File destFile) throws FileTransferException
    {
        try
        {
            impl.upload(sourceFile, destFile);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void upload(File sourceFile, String destFile) throws FileTransferException
    {
        try
        {
            impl.upload(sourceFile, destFile);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void upload(File sourceFile, String destFile, boolean restart) throws FileTransferException
    {
        try
        {
            impl.upload(sourceFile, destFile, restart);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void upload(String filename) throws FileTransferException
    {
        try
        {
            impl.upload(filename);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void upload(String filename, boolean restart) throws FileTransferException
    {
        try
        {
            impl.upload(filename, restart);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void upload(String sourceFile, String destFile) throws FileTransferException
    {
        try
        {
            impl.upload(sourceFile, destFile);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void upload(String sourceFile, String destFile, boolean restart) throws FileTransferException
    {
        try
        {
            impl.upload(sourceFile, destFile, restart);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    /**
     * Returns the name impl reports for the stored file. On failure only the message is kept, as
     * with the other uploadUnique overloads.
     */
    public String uploadUnique(String sourceFile) throws FileTransferException
    {
        String rval;

        try
        {
            rval = impl.uploadUnique(sourceFile);   
        }
        catch (FtpException e)
        {
            throw new FileTransferException(e.getMessage());
        }

        return rval;
    }

    public String uploadUnique(File sourceFile) throws FileTransferException
    {
        String rval;

        try
        {
            rval = impl.uploadUnique(sourceFile);
        }
        catch (FtpException e)
        {
            throw new FileTransferException(e.getMessage());
        }

        return rval;
    }

    public String uploadUnique(InputStream sourceData, String prefix) throws FileTransferException
    {
        String rval;

        try
        {
            rval = impl.uploadUnique(sourceData, prefix);
        }
        catch (FtpException e)
        {
            throw new FileTransferException(e.getMessage());
        }

        return rval;
    }

    public void uploadDir(File f) throws FileTransferException
    {
        try
        {
            impl.uploadDir(f);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void uploadDir(File f, String remotePath) throws FileTransferException
    {
        try
        {
            impl.uploadDir(f, remotePath);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }

    public void uploadDir(File f, int overwriteMode, boolean resume, String virtualDestinationDir)
            throws FileTransferException {
        try
        {
            impl.uploadDir(f, overwriteMode, resume, virtualDestinationDir);
        }
        catch (FtpException ee)
        {
            throw new FileTransferException(ee.getMessage(), ee.getException());
        }
    }
    
    /**
     * Every constructor registers this listener on impl. Each callback builds the matching
     * FileTransfer event from the FTP event's fields and calls the method of the same name on each
     * registered listener, in the order they were added. When FileTransferEvent.singlePass is
     * true, every loop breaks after its first entry, so only the first listener is tried.
     */
    protected class FtpConvertingListener implements FtpListener
    {
        public void changeDir(FtpChangeDirEvent e)
        {
            // singlePass is read once per event, so a change made during dispatch applies from the
            // next event on.
            boolean s = FileTransferEvent.singlePass;
            Vector listeners = fileTransferListeners;

            for (FileTransferListener ftl : (Vector<FileTransferListener>) listeners) {
                if (ftl != null) {
                    // A fresh event object is built for each listener, so listeners do not share
                    // one instance here.
                    ftl.changeDir(new FileTransferChangeDirEvent(e.getSource(), e.getDirectory()));
                }

                // This check runs even when the entry is null. With singlePass set, a null first
                // entry means no listener is called at all.
                if (s) break;
            }
        }

        public void deleteFile(FtpDeleteFileEvent e)
        {
            boolean s = FileTransferEvent.singlePass;
            Vector listeners = fileTransferListeners;

            for (FileTransferListener ftl : (Vector<FileTransferListener>) listeners) {
                if (ftl != null) {
                    ftl.deleteFile(new FileTransferDeleteFileEvent(e.getSource(), e.getFile(), e.getPath()));
                }

                if (s) break;
            }
        }

        public void deleteDir(FtpDeleteDirEvent e)
        {
            boolean s = FileTransferEvent.singlePass;
            Vector listeners = fileTransferListeners;

            for (FileTransferListener ftl : (Vector<FileTransferListener>) listeners) {
                if (ftl != null) {
                    ftl.deleteDir(new FileTransferDeleteDirEvent(e.getSource(), e.getDirectory(), e.getPath()));
                }

                if (s) break;
            }
        }

        public void renameFile(FtpRenameFileEvent e)
        {
            boolean s = FileTransferEvent.singlePass;
            Vector listeners = fileTransferListeners;

            for (FileTransferListener ftl : (Vector<FileTransferListener>) listeners) {
                if (ftl != null)
                    ftl.renameFile(new FileTransferRenameFileEvent(e.getSource(), e.getOldName(), e.getNewName(), e.getPath()));
                                   
                if (s) break;
            }
        }

        public void createDir(FtpCreateDirEvent e)
        {
            boolean s = FileTransferEvent.singlePass;
            Vector listeners = fileTransferListeners;

            for (FileTransferListener ftl : (Vector<FileTransferListener>) listeners) {
                if (ftl != null)
                    ftl.createDir(new FileTransferCreateDirEvent(e.getSource(), e.getDirectory(), e.getPath()));

                if (s) break;
            }
        }

        public void commandSent(FtpCommandEvent e)
        {
            boolean s = FileTransferEvent.singlePass;
            Vector listeners = fileTransferListeners;

            for (FileTransferListener ftl : (Vector<FileTransferListener>) listeners) {
                if (ftl != null)
                    ftl.commandSent(new FileTransferCommandEvent(e.getSource(), e.getCommand()));

                if (s) break;
            }
        }

        public void connected(FtpConnectedEvent e)
        {
            boolean s = FileTransferEvent.singlePass;
            Vector listeners = fileTransferListeners;

            for (FileTransferListener ftl : (Vector<FileTransferListener>) listeners) {
                if (ftl != null)
                    ftl.connected(new FileTransferConnectedEvent(e.getSource(), e.getHostname()));

                if (s) break;
            }
        }

        public void connectionLost(FtpConnectionLostEvent e)
        {   
            // Not forwarded to file transfer listeners.
        }

        public void disconnected(FtpDisconnectedEvent e)
        {
            boolean s = FileTransferEvent.singlePass;
            Vector listeners = fileTransferListeners;

            for (FileTransferListener ftl : (Vector<FileTransferListener>) listeners) {
                if (ftl != null)
                    ftl.disconnected(new FileTransferDisconnectedEvent(e.getSource(), e.getHostname()));

                if (s) break;
            }
        }

        public void download(FtpDownloadEvent e)
        {
            boolean s = FileTransferEvent.singlePass;
            // Built once before the loop and shared by all listeners, unlike most callbacks, which
            // build one event per listener.
            FileTransferDownloadEvent fde = new FileTransferDownloadEvent(e.getSource(), e.getFilename(), e.getPath(), e.getLocalPath(), e.getSize(), e.getTime(), false);
            Vector listeners = fileTransferListeners;

            for (FileTransferListener ftl : (Vector<FileTransferListener>) listeners) {
                if (ftl != null)
                    ftl.download(fde);

                if (s) break;
            }
        }

        public void listing(FtpListingEvent e) {
            // Not forwarded to file transfer listeners.
        }

        public void progress(FtpProgressEvent e)
        {
            boolean s = FileTransferEvent.singlePass;
            Vector listeners = fileTransferListeners;

            for (FileTransferListener ftl : (Vector<FileTransferListener>) listeners) {
                // Copies the source, names, mode and all three byte counts from the FTP event into
                // one new event per listener.
                if (ftl != null)
                    ftl.progress(new FileTransferProgressEvent(e.getSource(),
                                                       e.getFilename(),
                                                       e.getAbsolutePath(),
                                                       e.getMode(),
                                                       e.getBytes(),
                                                       e.getReadBytes(),
                                                       e.getTotalBytes()));
                                                               
                if (s) break;
            }
        }

        public void responseReceived(FtpResponseEvent e)
        {
            boolean s = FileTransferEvent.singlePass;
            Vector listeners = fileTransferListeners;

            for (FileTransferListener ftl : (Vector<FileTransferListener>) listeners) {
                if (ftl != null)
                    ftl.responseReceived(new FileTransferResponseEvent(e.getSource(), e.getResponse()));
                
                if (s) break;
            }
        }

        public void upload(FtpUploadEvent e)
        {
            boolean s = FileTransferEvent.singlePass;
            // As with download, one event instance is shared by every listener in the loop.
            FileTransferUploadEvent fue = new FileTransferUploadEvent(e.getSource(), e.getFilename(), e.getPath(), e.getLocalPath(), e.getSize(), e.getTime());
            Vector listeners = fileTransferListeners;

            for (FileTransferListener ftl : (Vector<FileTransferListener>) listeners) {
                if (ftl != null)
                    ftl.upload(fue);

                if (s) break;
            }
        }
    }

    /**
     * Appends without a duplicate check. A listener added twice receives every event twice, and
     * null is accepted and skipped at dispatch.
     */
    public void addFileTransferListener(FileTransferListener l) {
        fileTransferListeners.addElement(l);
    }

    /**
     * Removes only the first entry equal to l. A listener added twice needs two calls to stop
     * receiving events.
     */
    public void removeFileTransferListener(FileTransferListener l) {
        fileTransferListeners.removeElement(l);
    }        

    /**
     * Wraps an IOException whole as cause. The stream is the one impl returns, unwrapped.
     */
    public InputStream getInputStream(String filename, long offset) throws FileTransferException {
        try {
            return impl.getInputStream(filename, offset);
        }
        catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Returns the live Ftps instance, not a copy, so settings changed on it apply to this wrapper
     * too.
     */
    public Object getImplementation() {
        return impl;
    }

    /**
     * Same wrapping as getInputStream: any IOException becomes the cause of a
     * FileTransferException.
     */
    public OutputStream getOutputStream(String filename, long offset, boolean restart) throws FileTransferException {
        try {
            return impl.getOutputStream(filename, offset, restart);
        }
        catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setBlockTransferSize(int size) {
        impl.setBlockTransferSize(size);
    }

    public int getBlockTransferSize() {
        return impl.getBlockTransferSize();
    }

    public void setShutdownCCC(boolean shutdownCCC) {
        impl.setShutdownCCC(shutdownCCC);
    }

    public boolean getShutdownCCC() {
        return impl.getShutdownCCC();
    }

    public void setProxyAuthentication(String username, String password) {
        impl.setProxyAuthentication(username, password);
    }

    public void setProxyHost(String phost, int pport) {
        impl.setProxyHost(phost, pport);
    }

    public void setProxyType(String proxyType) {
        impl.setProxyType(proxyType);
	}

    public void clearProxySettings() {
        impl.clearProxySettings();
    }

    /**
     * Public form of the probe the connect methods use. Any Exception, unchecked ones included, is
     * wrapped whole.
     */
    public boolean isFeatureSupported(String string) throws FileTransferException {
        try {
            return impl.isFeatureSupported(string);
        }
        catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    /**
     * Like isFeatureSupported, it catches every Exception and wraps it whole.
     */
    public void checksum(File file, String algo) throws FileTransferException {
        try {
            impl.checksum(file, algo);
        }
        catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    public void abortDownloadThreads() {
        impl.abortDownloadThreads();
    }

    public void abortUploadThreads() {
        impl.abortUploadThreads();
    }

    /**
     * Prints the stack trace to standard error before wrapping, and keeps the FtpException itself
     * as cause.
     */
    public void downloadDir(String newDir, int retries, boolean verifyChecksums, int threadCount) throws FileTransferException {
        try {
            impl.downloadDir(newDir, retries, verifyChecksums, threadCount);
        }
        catch (FtpException e) {
            e.printStackTrace();
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Returns impl's Vector as it is, without the FileTransferRemoteFile conversion that
     * getDirListing applies.
     */
    public Vector getRemoteFileList(String path) throws FileTransferException {
        try {
            return impl.getRemoteFileList(path);
        }
        catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Declares no checked exception, so nothing is wrapped here. Both recursive helpers return
     * impl's value directly.
     */
    public int getRecursiveDirectoryFileCount(String path) {
        return impl.getRecursiveDirectoryFileCount(path);
    }

    public long getRecursiveDirectorySize(String path) {
        return impl.getRecursiveDirectorySize(path);
    }

    /**
     * The threaded variant keeps the FtpException itself as cause, unlike the four-argument
     * uploadDir, which passes the inner exception.
     */
    public void uploadDir(File f, int overwriteMode, boolean resume, String virtualDestinationDir, int threadCount) throws FileTransferException {
        try {
            impl.uploadDir(f, overwriteMode, resume, virtualDestinationDir, threadCount);
        }
        catch (FtpException ee) {
            throw new FileTransferException(ee.getMessage(), ee);
        }
    }
	
	/**
	 * Turns the input into a char array. When the array has exactly one element, that element is
	 * XOR-ed with 60 before decodeString runs. Empty and longer arrays are returned untouched.
	 */
	private static char[] unpackChars(String s)
	{
		char[] x = s.toCharArray();
		if (x.length == 1)
		{
			x[0] ^= 60;
		}
		return x;
	}

	/**
	 * Applies a position-dependent XOR in place. The mask for each char is chosen by its index
	 * modulo 5, so index 7 falls in case 2 and is XOR-ed with 123. An empty buffer skips the loop.
	 */
	private static String decodeString(char[] buffer)
	{
		for (int i=0, icount=buffer.length; i<icount; i++)
		{
			switch ((i % 5))
			{
			case 0:
				buffer[i] ^= 60;
				break;
			case 1:
				buffer[i] ^= 127;
				break;
			case 2:
				buffer[i] ^= 123;
				break;
			case 3:
				buffer[i] ^= 49;
				break;
			case 4:
				buffer[i] ^= 60;
				break;
				
			}
		}
		// new String copies the changed buffer, so later changes to the array cannot alter the
		// result. intern returns the pooled instance, so equal results share one object.
		return new String(buffer).intern();
	}
	
}
