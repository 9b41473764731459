/*
 * Wraps a FileTransfer and forwards almost every call to it unchanged, adding two behaviours of
 * its own. After connect it sends an optional raw command, and checksum compares local and remote
 * files on the server, in both cases only when the wrapped object is an FtpTransfer or
 * FtpsTransfer. The checksum also runs only when that server reports the feature held in
 * checksumFeature. Connection and session state live entirely in base; this class keeps just base
 * and the command, both fixed at construction. The command goes out on each successful connect
 * call, so it is resent after every reconnect.
 */
package com.elrorio.inet.mft;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;

/**
 * If {@code ftpPostLoginCommand} is specified, then TradingPartnerTransfer executes that command
 * after connecting to an FTP server.
 */
public class TradingPartnerTransfer
{
	/**
	 * Target of every forwarded call; the constructor rejects null, so no method here needs its
	 * own null check.
	 */
	private final FileTransfer base;
	/**
	 * Raw command text sent after login; null or any value StringTools.isValidString rejects means
	 * nothing is sent.
	 */
	private final String ftpPostLoginCommand;

	// Server feature name checked before running a checksum
	private static final String checksumFeature = decode(unmask(""));


	/**
	 * Only base is checked; a null ftpPostLoginCommand is accepted and simply turns the post-login
	 * step off.
	 */
	public TradingPartnerTransfer(FileTransfer base, String ftpPostLoginCommand)
	{
		Assert.notNull(base);
		this.base = base;
		this.ftpPostLoginCommand = ftpPostLoginCommand;
	}


	public void connect() throws FileTransferException
	{
		// Login must finish first because the command is sent over the session base.connect opens;
		// if connect throws, no command is attempted.
		base.connect();
		// A failure here propagates from connect, and the session base.connect already opened is
		// not closed by this method.
		issueFtpPostLoginCommand();
	}


	public void deleteDir(final String dirPath) throws FileTransferException {
		base.deleteDir(dirPath);
	}


	public void deleteDir(final String dirPath, final boolean recursive) throws FileTransferException {
		base.deleteDir(dirPath, recursive);
	}


	public void deleteFile(final String remoteFile) throws FileTransferException {
		base.deleteFile(remoteFile);
	}


	public void disconnect() {
		// Any Exception from base.disconnect is swallowed, so this can run in cleanup code without
		// replacing an earlier error; Errors still propagate.
		try {
			base.disconnect();
		} catch (Exception ignored) {
			// Errors on disconnect are ignored
		}
	}


	public void abortUploadThreads() {
		base.abortUploadThreads();
	}


	public void abortDownloadThreads() {
		base.abortDownloadThreads();
	}


	public long getRecursiveDirectorySize(final String dir) throws FileTransferException {
		return base.getRecursiveDirectorySize(dir);
	}


	public int getRecursiveDirectoryFileCount(final String dir) throws FileTransferException {
		return base.getRecursiveDirectoryFileCount(dir);
	}


	public void download(final OutputStream out, final String remoteFile) throws FileTransferException {
		base.download(out, remoteFile);
	}


	public File download(final String remoteFile) throws FileTransferException {
		return base.download(remoteFile);
	}


	public File download(final String remoteFile, final String localFile) throws FileTransferException {
		return base.download(remoteFile, localFile);
	}


	public void downloadDir(final String remoteDir) throws FileTransferException {
		base.downloadDir(remoteDir);
	}


	/**
	 * retries and verifyChecksums are passed through untouched; any retry or checksum behaviour
	 * during the download belongs to base.
	 */
	public void downloadDir(
			final String remoteDir,
			final int retries,
			final boolean verifyChecksums) throws FileTransferException {
		base.downloadDir(remoteDir, retries, verifyChecksums);
	}


	/**
	 * Same as the three-argument form plus a thread count, all handed to base as given.
	 */
	public void downloadDir(
			final String remoteDir,
			final int retries,
			final boolean verifyChecksums,
			final int threadCount) throws FileTransferException {
		base.downloadDir(remoteDir, retries, verifyChecksums, threadCount);
	}


	public boolean getDebug() {
		return base.getDebug();
	}


	public PrintStream getDebugStream() {
		return base.getDebugStream();
	}


	public String getDir() throws FileTransferException {
		return base.getDir();
	}


	/**
	 * Returns the raw Enumeration from base, so element type and ordering are whatever base
	 * produces.
	 */
	public Enumeration getDirListing() throws FileTransferException {
		return base.getDirListing();
	}


	public Enumeration getDirListing(final String userDir) throws FileTransferException {
		return base.getDirListing(userDir);
	}


	public String getDirListingAsString() throws FileTransferException {
		return base.getDirListingAsString();
	}


	public String getDirListingAsString(final String userDir) throws FileTransferException {
		return base.getDirListingAsString(userDir);
	}


	public long getFilesize(final String userFilename) throws FileTransferException {
		return base.getFilesize(userFilename);
	}


	public Date getFileTimestamp(final String remoteFile) throws FileTransferException {
		return base.getFileTimestamp(remoteFile);
	}


	public void setFileTimestamp(final String file, final Date date) throws FileTransferException {
		base.setFileTimestamp(file, date);
	}


	public String getHostname() {
		return base.getHostname();
	}


	public File getLocalDir() {
		return base.getLocalDir();
	}


	public Enumeration getLocalDirListing() {
		return base.getLocalDirListing();
	}


	public int getMode() {
		return base.getMode();
	}


	public Enumeration getNameListing() throws FileTransferException {
		return base.getNameListing();
	}


	public Enumeration getNameListing(final String userDir) throws FileTransferException {
		return base.getNameListing(userDir);
	}


	public boolean getPassive() {
		return base.getPassive();
	}


	public String getPassword() {
		return base.getPassword();
	}


	public int getPort() {
		return base.getPort();
	}


	public long getTimeout() {
		return base.getTimeout();
	}


	public String getUsername() {
		return base.getUsername();
	}


	public void setWireEncoding(final String encoding) {
		base.setWireEncoding(encoding);
	}


	public String getWireEncoding() {
		return base.getWireEncoding();
	}


	public void interrupt() {
		base.interrupt();
	}


	public boolean interrupted() {
		return base.interrupted();
	}


	public boolean isConnected() {
		return base.isConnected();
	}


	public void makeDir(final String remoteDir) throws FileTransferException {
		base.makeDir(remoteDir);
	}


	public void makeDirRecursive(final String userDir) throws FileTransferException {
		base.makeDirRecursive(userDir);
	}


	public File makeLocalDir(final String dirname) {
		return base.makeLocalDir(dirname);
	}


	public void mdelete(final String wildcard) throws FileTransferException {
		base.mdelete(wildcard);
	}


	public void mdownload(final Enumeration e) throws FileTransferException {
		base.mdownload(e);
	}


	public void mdownload(final String wildcard) throws FileTransferException {
		base.mdownload(wildcard);
	}


	public void mupload(final Enumeration files) throws FileTransferException {
		base.mupload(files);
	}


	public void mupload(final String wildcard) throws FileTransferException {
		base.mupload(wildcard);
	}


	public void renameFile(final String remoteFileSrc, final String remoteFileDest)
			throws FileTransferException {
		base.renameFile(remoteFileSrc, remoteFileDest);
	}


	/**
	 * Delegates directly; this wrapper keeps no state of its own to reset, since the command and
	 * base are final.
	 */
	public void reset() {
		base.reset();
	}


	public void resumeDownload(final String remoteFile, final long position) throws FileTransferException {
		base.resumeDownload(remoteFile, position);
	}


	public void resumeDownload(
			final String remoteFile, final String localFile, final long position)
			throws FileTransferException {
		base.resumeDownload(remoteFile, localFile, position);
	}


	public void resumeUpload(final File localFile, final long position) throws FileTransferException {
		base.resumeUpload(localFile, position);
	}


	public void resumeUpload(final String localFile, final long position) throws FileTransferException {
		base.resumeUpload(localFile, position);
	}


	public void setAscii() throws FileTransferException {
		base.setAscii();
	}


	public void setAuto(final boolean isAuto) throws FileTransferException {
		base.setAuto(isAuto);
	}


	public void setBinary() throws FileTransferException {
		base.setBinary();
	}


	public void setDebug(final boolean enabled) {
		base.setDebug(enabled);
	}


	public void setDebugStream(final PrintStream debugStream) {
		base.setDebugStream(debugStream);
	}


	public void setDir(final String remoteDir) throws FileTransferException {
		base.setDir(remoteDir);
	}


	public void setDirUp() throws FileTransferException {
		base.setDirUp();
	}


	public void setHostname(final String hostname) {
		base.setHostname(hostname);
	}


	public void setLocalDir(final File localDir) {
		base.setLocalDir(localDir);
	}


	public void setPassive(final boolean isPassive) {
		base.setPassive(isPassive);
	}


	public void setPassword(final String password) {
		base.setPassword(password);
	}


	public void setPort(final int port) {
		base.setPort(port);
	}


	public void setTimeout(final int timeout) {
		base.setTimeout(timeout);
	}


	public void setUsername(final String username) {
		base.setUsername(username);
	}


	public void upload(final byte[] bytes, final String remoteFile) throws FileTransferException {
		base.upload(bytes, remoteFile);
	}


	public void upload(final byte[] bytes, final String remoteFile, final boolean append)
			throws FileTransferException {
		base.upload(bytes, remoteFile, append);
	}


	public void upload(final File localFile) throws FileTransferException {
		base.upload(localFile);
	}


	public void upload(final File localFile, final boolean append) throws FileTransferException {
		base.upload(localFile, append);
	}


	public void upload(final String remoteFile, final File localFile) throws FileTransferException {
		base.upload(remoteFile, localFile);
	}


	public void upload(final File localFile, final String remoteFile) throws FileTransferException {
		base.upload(localFile, remoteFile);
	}


	public void upload(final File localFile, final String remoteFile, final boolean append)
			throws FileTransferException {
		base.upload(localFile, remoteFile, append);
	}


	public void upload(final String localFile) throws FileTransferException {
		base.upload(localFile);
	}


	public void upload(final String localFile, final boolean append) throws FileTransferException {
		base.upload(localFile, append);
	}


	public void upload(final String localFile, final String remoteFile) throws FileTransferException {
		base.upload(localFile, remoteFile);
	}


	public void upload(final String localFile, final String remoteFile, final boolean append)
			throws FileTransferException {
		base.upload(localFile, remoteFile, append);
	}


	/**
	 * Returns the String base produces for the upload, presumably the remote name chosen, without
	 * any change here.
	 */
	public String uploadUnique(final String localFile) throws FileTransferException {
		return base.uploadUnique(localFile);
	}


	public String uploadUnique(final File localFile) throws FileTransferException {
		return base.uploadUnique(localFile);
	}


	public String uploadUnique(final InputStream data, final String remoteFile) throws
			FileTransferException {
		return base.uploadUnique(data, remoteFile);
	}


	public void uploadDir(final File localDir) throws FileTransferException {
		base.uploadDir(localDir);
	}


	public void uploadDir(final File localDir, final String remoteDir) throws FileTransferException {
		base.uploadDir(localDir, remoteDir);
	}


	public void uploadDir(
			final File localDir,
			final int userSetting,
			final boolean recursive,
			final String remoteDirPath) throws FileTransferException {
		base.uploadDir(localDir, userSetting, recursive, remoteDirPath);
	}


	/**
	 * Like the four-argument form but also passes userTimeout through to base for this directory
	 * upload.
	 */
	public void uploadDir(
			final File localDir,
			final int userSetting,
			final boolean recursive,
			final String remoteDirPath,
			final int userTimeout) throws FileTransferException {
		base.uploadDir(localDir, userSetting, recursive, remoteDirPath, userTimeout);
	}


	public void addFileTransferListener(final FileTransferListener listener) {
		base.addFileTransferListener(listener);
	}


	public void setBlockTransferSize(final int kilobytes) {
		base.setBlockTransferSize(kilobytes);
	}


	public int getBlockTransferSize() {
		return base.getBlockTransferSize();
	}


	public void removeFileTransferListener(final FileTransferListener listener) {
		base.removeFileTransferListener(listener);
	}


	public void setProxyHost(final String hostname, final int port) {
		base.setProxyHost(hostname, port);
	}


	public void setProxyAuthentication(final String username, final String password) {
		base.setProxyAuthentication(username, password);
	}


	public void setProxyType(final String proxyType) {
		base.setProxyType(proxyType);
	}


	public void clearProxySettings() {
		base.clearProxySettings();
	}


	public InputStream getInputStream(final String file, final long position)
			throws FileTransferException {
		return base.getInputStream(file, position);
	}


	/**
	 * Hands back whatever base.getImplementation gives, so callers can reach operations this
	 * wrapper does not forward.
	 */
	public Object getImplementation() {
		return base.getImplementation();
	}


	public OutputStream getOutputStream(final String file, final long position, final boolean append)
			throws FileTransferException {
		return base.getOutputStream(file, position, append);
	}


	/**
	 * Dispatches on the runtime type of base; for any other FileTransfer type the call returns
	 * normally and does nothing.
	 */
	public void checksum(File localFile, String remoteFile) throws FileTransferException
	{
		if(base instanceof FtpTransfer) {
			checksum((FtpTransfer) base, localFile, remoteFile);
			// Returning here keeps an object that passes both instanceof tests from being
			// checksummed twice.
			return;
		}

		if(base instanceof FtpsTransfer) {
			checksum((FtpsTransfer) base, localFile, remoteFile);
		}
	}


	/**
	 * Asks the server whether it supports checksumFeature first; when it does not, the check is
	 * skipped quietly and no exception is raised.
	 */
	private void checksum(FtpTransfer ftp, File localFile, String remoteFile) throws FileTransferException {

		// Only run the checksum when the server supports the checksum feature
		if (ftp.isFeatureSupported(checksumFeature)) {
			ftp.checksum(localFile, remoteFile);
		}
	}


	/**
	 * Same gate as the FtpTransfer overload, but through the FtpsTransfer cast, since the code
	 * treats the two types separately.
	 */
	private void checksum(FtpsTransfer ftps, File localFile, String remoteFile) throws FileTransferException {
		// Only run the checksum when the server supports the checksum feature
		if (ftps.isFeatureSupported(checksumFeature)) {
			ftps.checksum(localFile, remoteFile);
		}
	}


	private void issueFtpPostLoginCommand() throws FileTransferException {
		// Leaves connect a plain pass-through when no usable command is configured.
		if (!StringTools.isValidString(ftpPostLoginCommand)) {
			return;
		}

		// Only attempt to do this if we're using an FTP connection
		if(base instanceof FtpTransfer) {
			issueFtpPostLoginCommand((FtpTransfer) base);
			// Stops after the FTP branch so an object matching both types gets the command only
			// once.
			return;
		}

		// Transfers that are neither type never receive the command, and no error is raised for
		// them.
		if(base instanceof FtpsTransfer) {
			issueFtpPostLoginCommand((FtpsTransfer) base);
		}
	}


	/**
	 * Sends the configured text exactly as stored, without trimming; any failure reaches the
	 * caller of connect as a FileTransferException.
	 */
	private void issueFtpPostLoginCommand(FtpTransfer ftp) throws FileTransferException {
		ftp.issueCommand(ftpPostLoginCommand);
	}


	/**
	 * FTPS counterpart of the FTP overload, sending the same unmodified command text.
	 */
	private void issueFtpPostLoginCommand(FtpsTransfer ftps) throws FileTransferException {
		ftps.issueCommand(ftpPostLoginCommand);
	}


	// First step of decoding a string constant
	private static char[] unmask(String s)
	{
		// Works on a fresh char array from toCharArray, which decode then changes in place.
		char[] chars = s.toCharArray();
		// Only a one-character input is altered, XORed with 0x47; inputs of any other length come
		// back as they are, e.g. three chars in, the same three chars out.
		if (chars.length == 1) {
			chars[0] ^= 0x47;
		}
		return chars;
	}


	// XOR-decodes a string constant with a five-character key
	private static String decode(char[] chars)
	{
		// Each character is XORed with a key picked by its index modulo 5, so the keys repeat
		// every five characters: indices 0 and 5 share a key, and index 7 uses the case-2 key
		// because 7 % 5 is 2.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 68;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 89;
					break;
				case 3:
					key = 23;
					break;
				default:
					key = 71;
					break;
			}
			// XOR is its own inverse, so running the same loop over the result restores the input
			// characters.
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern returns the pooled instance, so equal decoded constants share one String object.
		return new String(chars).intern();
	}
}
