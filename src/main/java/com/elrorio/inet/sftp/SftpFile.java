/*
 * Represents a remote file or directory as a JFile, with every server call made through the shared
 * SftpClient. Attributes are fetched lazily, by lstat with a stat fallback, and cached in attrs;
 * attribute setters change the cache, send it with setStat, then re-read it. Listing opens a
 * directory handle, reads batches until readdir returns null, always closes the handle, and wraps
 * each entry in a child that already carries its attributes. Many optional JFile features, such as
 * ACLs, links, renaming, creation time and extra flags, always throw an SftpException.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileFilter;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileOutputStream;
import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.file.WildcardFileFilter;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class SftpFile implements JFile {

	protected static final char PATH_SEPARATOR = '/';

	protected static final String CURRENT_DIR = "";

	protected static final String PARENT_DIR = decodeXor(toXorChars(""));

	/**
	 * Set only by the child constructors; when null, getParentFile derives the parent from the
	 * path string.
	 */
	protected SftpFile parent = null;

	protected String path = null;

	/**
	 * Stays null until the first ensureAttributesInit, except for children built from a directory
	 * listing, which receive their attributes up front and so need no extra round trip.
	 */
	protected SftpFileAttributes attrs = null;

	protected final SftpClient client;

	private static final String[] messages = {
			decodeXor(toXorChars("")),
			decodeXor(toXorChars("")),
			decodeXor(toXorChars("")), decodeXor(toXorChars("")) };

	public SftpFile(String path, SftpClient client) {
		Assert.notNull(path);
		Assert.notNull(client);
		this.path = path;
		this.client = client;

		initAbsolutePath();
	}

	/**
	 * The protected constructor does not call initAbsolutePath, so this public one calls it
	 * afterward; its body is empty in this class, so it changes nothing here unless a subclass
	 * overrides it.
	 */
	public SftpFile(SftpFile parent, String child, SftpClient client) {
		this(parent, child, null, client);

		initAbsolutePath();
	}

	protected SftpFile(SftpFile parent, String child, SftpFileAttributes attrs, SftpClient client) {
		Assert.notNull(parent);
		Assert.notNull(child);
		Assert.notNull(client);

		this.parent = parent;
		String parentPath = parent.getPath();
		// Adds a separator only when the parent lacks a trailing one, so "/home" plus "a" gives
		// "/home/a" and "/" plus "a" gives "/a".
		this.path = parentPath + (parentPath.endsWith(String.valueOf(PATH_SEPARATOR)) ? child
				: (PATH_SEPARATOR + child));
		this.attrs = attrs;
		this.client = client;
	}

	public String getFilename() {
		String path = getPath();
		int index = path.lastIndexOf(PATH_SEPARATOR);

		// Returns the text after the last '/', so "/home/a" gives "a", and a path with no
		// separator is returned whole.
		return index >= 0 ? path.substring(index + 1) : path;
	}

	public String getPath() {
		return path;
	}

	public JFile getParentFile() {
		if (parent != null)
			return parent;

		String path = getPath();
		int index = path.lastIndexOf(PATH_SEPARATOR);
		// "/home/a" is cut to "/home"; with no separator the path is unchanged, and the client is
		// asked for the same path.
		if (index >= 0)
			path = path.substring(0, index);

		return client.getFile(path);
	}

	public JFileType getType() throws SftpException {
		return getPermissions().getType();
	}

	/**
	 * getType is called up to twice, but the attributes are cached after the first call, so only
	 * one server request is made.
	 */
	public boolean isDirectory() throws SftpException {
		if (getType() == JFileType.DIRECTORY)
			return true;

		if (getType() == JFileType.SYMBOLIC) {
			if (getFilename().indexOf(CURRENT_DIR) != -1)
				return false;
			return true;
		}

		return false;
	}

	public long getFilesize() throws SftpException {
		ensureAttributesInit();
		return attrs.getSize();
	}

	/**
	 * Owner and group are the numeric uid and gid as decimal strings; the setters parse them back
	 * with Integer.parseInt, so a non-numeric name throws NumberFormatException before any server
	 * call.
	 */
	public String getOwner() throws SftpException {
		ensureAttributesInit();
		return Integer.toString(attrs.getUid());
	}

	public void setOwner(String owner) throws SftpException {
		Assert.notNull(owner);
		ensureAttributesInit();
		attrs.setUid(Integer.parseInt(owner));
		setAttributes();
	}

	public String getGroup() throws SftpException {
		ensureAttributesInit();
		return Integer.toString(attrs.getGid());
	}

	public void setGroup(String group) throws SftpException {
		Assert.notNull(group);
		ensureAttributesInit();
		attrs.setGid(Integer.parseInt(group));
		setAttributes();
	}

	public JFilePermissions getPermissions() throws SftpException {
		ensureAttributesInit();
		return attrs.getPermissions();
	}

	public String getPermission() throws SftpException {
		return getPermissions().toString();
	}

	public void setPermissions(final JFilePermissions permission) throws SftpException {
		Assert.notNull(permission);
		ensureAttributesInit();
		attrs.setPermissions(permission);
		setAttributes();
	}

	public long getAccessTime() throws SftpException {
		ensureAttributesInit();
		return attrs.getAtime();
	}

	/**
	 * Only second-resolution access and modification times are provided; the nanosecond and
	 * creation-time getters always throw.
	 */
	public long getAccessTimeNsec() throws SftpException {
		throw new SftpException(messages[3]);
	}

	public long getCreationTime() throws SftpException {
		throw new SftpException(messages[0]);
	}

	public long getCreationTimeNsec() throws SftpException {
		throw new SftpException(messages[3]);
	}

	public long getModificationTime() throws SftpException {
		ensureAttributesInit();
		return attrs.getMtime();
	}

	public long getModificationTimeNsec() throws SftpException {
		throw new SftpException(messages[3]);
	}

	public Date getDate() throws SftpException {
		// The modification time is in seconds and Date expects milliseconds, so an mtime of 1
		// becomes 1000.
		return new Date(getModificationTime() * 1000L);
	}

	public String getTime() throws SftpException {
		return Long.toString(getDate().getTime());
	}

	/**
	 * Every method from here through setSync always throws an SftpException with messages[0] and
	 * never contacts the server.
	 */
	public JAcl[] getAcl() throws SftpException {
		throw new SftpException(messages[0]);
	}

	public void setAcl(JAcl[] acls) throws SftpException {
		throw new SftpException(messages[0]);
	}

	public boolean isReadOnly() throws SftpException {
		throw new SftpException(messages[0]);
	}

	public boolean isSystem() throws SftpException {
		throw new SftpException(messages[0]);
	}

	public boolean isHidden() throws SftpException {
		throw new SftpException(messages[0]);
	}

	public boolean isCaseInsensitive() throws SftpException {
		throw new SftpException(messages[0]);
	}

	public boolean isArchive() throws SftpException {
		throw new SftpException(messages[0]);
	}

	public void setArchive(boolean archive) throws SftpException {
		throw new SftpException(SftpFile.messages[0]);
	}

	public boolean isEncrypted() throws SftpException {
		throw new SftpException(messages[0]);
	}

	public boolean isCompressed() throws SftpException {
		throw new SftpException(messages[0]);
	}

	public boolean isSparse() throws SftpException {
		throw new SftpException(messages[0]);
	}

	public boolean isAppendOnly() throws SftpException {
		throw new SftpException(messages[0]);
	}

	public boolean isImmutable() throws SftpException {
		throw new SftpException(messages[0]);
	}

	public void setImmutable(boolean immutable) throws SftpException {
		throw new SftpException(SftpFile.messages[0]);
	}

	public boolean isSync() throws SftpException {
		throw new SftpException(messages[0]);
	}

	public void setSync(boolean sync) throws SftpException {
		throw new SftpException(SftpFile.messages[0]);
	}

	/**
	 * Doubles as a refresh, since a successful check reloads attrs; only a RequestException means
	 * "missing", and other SftpExceptions propagate.
	 */
	public boolean exists() throws SftpException {
		try {
			initAttributes();
			return true;
		} catch (RequestException e) {
			return false;
		}
	}

	/**
	 * Opening and closing a JFileOutputStream on this file is what creates it empty on the server;
	 * an IOException is rethrown with its message only, and the original is not attached as the
	 * cause.
	 */
	public void createNewFile() throws SftpException {
		if (exists())
			return;

		try {
			new JFileOutputStream(this).close();
			initAbsolutePath();
		} catch (IOException e) {
			throw new SftpException(e.getMessage());
		}
	}

	public void createNewDirectory() throws SftpException {
		if (exists())
			return;

		// The directory is created with a default SftpFileAttributes.
		client.mkdir(path, new SftpFileAttributes());
		initAbsolutePath();
	}

	public void createNewLink(JFile targetFile) throws SftpException {
		throw new SftpException(messages[0]);
	}

	public void renameTo(JFile target) throws SftpException {
		Assert.notNull(target);
		throw new SftpException(messages[0]);
	}

	/**
	 * A missing file is a no-op; otherwise directories go through rmdir and everything else
	 * through remove.
	 */
	public void delete() throws SftpException {
		if (!exists())
			return;

		if (isDirectory()) {
			client.rmdir(path);
		} else {
			client.remove(path);
		}
	}

	/**
	 * Children are removed depth-first before the directory itself is deleted at the end, so a
	 * directory is removed only after all of its listed entries.
	 */
	public void deleteRecursive() throws SftpException {
		if (!isDirectory()) {
			delete();
		} else {
			JFile files[] = listFiles();
			for (int i = 0; i < files.length; i++) {
				SftpFile file = (SftpFile) files[i];
				if (file.isDirectory()) {
					file.deleteRecursive();
				} else {
					file.delete();
				}
			}

			delete();
		}
	}

	public JFile[] listFiles() throws SftpException {
		return listFiles(new WildcardFileFilter(CURRENT_DIR));
	}

	public JFile[] listFiles(JFileFilter filter) throws SftpException {
		Assert.notNull(filter);
		// The handle must be released on every path, so the close call sits in the finally block,
		// which also runs when readdir or conversion throws.
		byte handle[] = client.opendir(path);

		try {
			List entries = new LinkedList();
			SftpName sftpNames[];
			// Entries are accumulated across batches, and a null batch marks the end of the
			// directory.
			while ((sftpNames = client.readdir(handle)) != null)
				entries.addAll(Arrays.asList(sftpNames));

			List files = convertToFiles(entries, filter);
			return (JFile[]) files.toArray(new JFile[files.size()]);
		} finally {
			client.close(handle);
		}
	}

	public JFile getLinkTarget() throws SftpException {
		throw new SftpException(messages[0]);
	}

	public JRandomAccessFile getRandomAccessFile(JFileOpenFlags sshFile, JAcl.Mask accessMode) throws SftpException {
		Assert.notNull(sshFile);
		Assert.notNull(accessMode);
		return new SftpRandomAccessFile(this, sshFile, accessMode);
	}

	public JFileSystem getFileSystem() {
		return client;
	}

	/**
	 * Produces "permissions owner group size date name"; the first getter that throws stops the
	 * rest, but the finally block still appends the filename, so output can be partial.
	 */
	@Override
	public String toString() {
		StringBuffer in = new StringBuffer();
		try {
			in.append(getPermission()).append(' ');
			in.append(getOwner()).append(' ');
			in.append(getGroup()).append(' ');
			in.append(getFilesize()).append(' ');
			// Both the date pattern and the time zone ID come from the messages table.
			SimpleDateFormat formatter = new SimpleDateFormat(messages[1]);
			formatter.setTimeZone(TimeZone.getTimeZone(messages[2]));
			in.append(formatter.format(this.getDate())).append(' ');
		} catch (Exception e) {
		} finally {
			in.append(this.getFilename());
		}
		return in.toString();
	}

	protected void initAbsolutePath() {

	}

	protected void ensureAttributesInit() throws SftpException {
		if (attrs == null)
			initAttributes();
	}

	/**
	 * lstat comes first so a link reports its own attributes; only when it fails with a status
	 * response does stat retry, and a RequestException from stat propagates.
	 */
	protected void initAttributes() throws SftpException {
		try {
			attrs = client.lstat(path);
		} catch (RequestException e) {
			if (e.getResponse() instanceof SshFxpStatus)
				attrs = client.stat(path);
		}
	}

	/**
	 * Re-reads after setStat so the cache holds what the server actually stored, not just what was
	 * sent.
	 */
	protected void setAttributes() throws SftpException {
		client.setStat(path, attrs);
		initAttributes();
	}

	/**
	 * Keeps the listing order, dropping entries whose name equals CURRENT_DIR or PARENT_DIR and
	 * any the filter rejects; each child comes from client.getFile with the entry's attributes
	 * attached.
	 */
	protected List convertToFiles(List entries, JFileFilter filter) {
		List files = new ArrayList();
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			SftpName entry = (SftpName) iterator.next();
			JFile file = client.getFile(this, entry.getFileName(client.getCharset()), entry.getAttrs());
			if (file.getFilename().equals(CURRENT_DIR) || file.getFilename().equals(PARENT_DIR)
					|| !filter.accepts(file))
				continue;

			files.add(file);
		}

		return files;
	}

	/**
	 * A one-character input is pre-XORed with 0x7c, so its net key at position 0 is 0x7c ^ 54 =
	 * 0x4a; longer inputs are returned unchanged.
	 */
	private static char[] toXorChars(final String xorDecoded) {
		final char[] xorChars = xorDecoded.toCharArray();
		if (xorChars.length == 1)
			xorChars[0] ^= 0x7c;
		return xorChars;
	}

	// XORs each character with a key chosen by its position to recover the plain string
	private static String decodeXor(final char[] xorEncoded) {
		char[] decoded = xorEncoded;
		for (int i = 0, length = decoded.length; i < length; i++) {
			int key;
			// Keys repeat every five positions (54, 104, 45, 15, 124), and the default branch is
			// unreachable for non-negative i.
			switch (i % 5) {
				case 2:
					key = 45;
					break;
				case 3:
					key = 15;
					break;
				case 4:
					key = 124;
					break;
				case 1:
					key = 104;
					break;
				case 0:
					key = 54;
					break;
				default:
					key = 124;
					break;
			}
			decoded[i] ^= key;
		}
		return new String(decoded).intern();
	}
}
