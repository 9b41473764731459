/*
 * Deletes a directory on an FTP server, either with a single recursive deleteDir call or by
 * changing into it and deleting its plain files one by one. execute calls initClient, then
 * connects, deletes and runs cleanup in a finally block, then formats the result message. The
 * recursive path and the file-by-file loop both read the static AbstractRemoteAction.breakRequired
 * flag, and that value decides whether work goes on or stops. The hasSubdirectories field carries
 * state from the listing loop to the decision whether to delete the directory itself.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Enumeration;

public class FtpDeleteDirectoryAction extends AbstractFtpAction {
	protected static final String DESCRIPTION;
	protected static final PropertyDescriptor[] DESCRIPTORS;

	protected String remoteDirectory;
	/**
	 * Defaults to true, so unless setRecursive(false) is called, the recursive deleteDir call is
	 * tried first.
	 */
	protected boolean recursive = true;
	/**
	 * Set to true by deleteDirectoryContents when a listed entry passes isContents. While it is
	 * true, the non-recursive path neither restores the saved directory nor deletes
	 * remoteDirectory.
	 */
	protected boolean hasSubdirectories;
	private static final String[] strings;

	static {
		String[] obf = new String[3];
		DESCRIPTION = decodeString(prepareChars(""));
		
		obf[0] = decodeString(prepareChars(""));
		obf[1] = decodeString(prepareChars(""));
		obf[2] = decodeString(prepareChars(""));
		strings = obf;
		
		DESCRIPTORS = new PropertyDescriptor[]{
			HOSTNAME_DESCRIPTOR,
			PORT_DESCRIPTOR,
			TIMEOUT_DESCRIPTOR,
			USERNAME_DESCRIPTOR,
			PASSWORD_DESCRIPTOR,
			POSTLOGIN_COMMAND_DESCRIPTOR,
			PASSIVE_MODE_DESCRIPTOR,
			new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
			new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(true), false, false),
			DEBUG_FILE_DESCRIPTOR,
			TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
			LOG_ACTION_DESCRIPTOR
		};
	}	

	public FtpDeleteDirectoryAction() {
		// strings[2] supplies the action name; strings[1] is the result pattern and strings[0] is
		// a name that isContents excludes.
		super(strings[2]);
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}
	
	public void setRemoteDirectory(String remoteDirectory) {
		this.remoteDirectory = remoteDirectory;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	@Override
	protected void execute() throws Exception {
		init();
		deleteRemoteDirectory();
		setResultMessage();
	}
	
	protected void init() throws Exception {
		initClient();
	}	
	
	protected void deleteRemoteDirectory() throws Exception {
		try {
			connect();
			
			// After the recursive delete, a zero breakRequired ends the method. A nonzero flag
			// makes it fall through to the entry-by-entry path.
			if (recursive) {
				deleteDirectoryRecursive();
				if (AbstractRemoteAction.breakRequired == 0) {
					return;
				}
			}
			
			deleteDirectoryNonRecursive();
		}
		finally {
			// Runs on every exit, including the early return above and any exception from connect
			// or deletion.
			cleanup();
		}
	}
	
	protected void setResultMessage() {
		resultMessage = String.format(strings[1], remoteDirectory);
	}
		
	protected void deleteDirectoryRecursive() throws Exception {
		client.deleteDir(remoteDirectory, true);
	}
	
	protected void deleteDirectoryNonRecursive() throws Exception {
		// Saves the current remote directory, so the client can step back out of remoteDirectory
		// before removing it with a non-recursive deleteDir.
		String dir = client.getDir();
		client.setDir(remoteDirectory);
		
		deleteDirectoryContents();
		if (!hasSubdirectories) {
			client.setDir(dir);
			client.deleteDir(remoteDirectory, false);
		}
	}

	protected void deleteDirectoryContents() throws Exception {
		// The flag is read once before the listing. Changes made to it while the loop runs are not
		// seen, and a nonzero value stops the loop after its first entry.
		int afterBreakRequestFlag = AbstractRemoteAction.breakRequired;
		Enumeration dirListing = client.getDirListing();

		while (dirListing.hasMoreElements()) {
			FtpFile file = (FtpFile)dirListing.nextElement();
			String filename = file.getFilename();

			checkEntry: {
				// A plain file is deleted, and with a zero flag the isContents check is skipped.
				// Directories, and plain files when the flag is nonzero, reach the isContents
				// check.
				if (!file.isDirectory()) {
					client.deleteFile(filename);
					if (afterBreakRequestFlag == 0) {
						break checkEntry;
					}
				}
				if (isContents(filename)) {
					hasSubdirectories = true;
				}
			}

			if (afterBreakRequestFlag != 0) {
				break;
			}
		}
	}

	/**
	 * Returns true for every name except two: the empty literal and strings[0]. So a matching
	 * directory entry marks the directory as non-empty.
	 */
	protected boolean isContents(String filename) {
		return !filename.equals("")
		&& !filename.equals(strings[0]);
	}

	// Applies the single-character XOR step to the encoded string constant
	private static char[] prepareChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 2;
		}
		return chars;
	}

	// XOR-decodes the string constant with a repeating five-value key
	private static String decodeString(char[] chars) {
		// Each char is XORed with a key picked by its index modulo 5, and the result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 30;
					break;
				case 1:
					key = 83;
					break;
				case 2:
					key = 9;
					break;
				case 3:
					key = 43;
					break;
				default:
					key = 2;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
