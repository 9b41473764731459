/*
 * Renames one file on an FTPS server. execute sets up the client, then connects, changes to
 * remoteDirectory, calls renameFile with remoteFile and destinationFile, and disconnects even on
 * failure. It then builds a result message from both names. Each setter rejects a value that fails
 * Assert.isValidString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

public class FtpsRenameFileAction extends AbstractFtpsAction {
	protected static final String DESCRIPTION;

	protected String remoteDirectory;
	protected String remoteFile;
	protected String destinationFile;

	private static final String[] STRINGS;

	static {
		String[] strings = new String[2];
		DESCRIPTION = decodeString(prepareChars(""));
		strings[0] = decodeString(prepareChars(""));
		strings[1] = decodeString(prepareChars(""));
		STRINGS = strings;
	}

	public FtpsRenameFileAction() {
		super(STRINGS[0]);
	}

	/**
	 * Only the connection descriptors and three string fields are listed here. Unlike the upload
	 * action, there are no retry, thread or transfer mode descriptors, and the rename is tried
	 * once.
	 */
	protected static final PropertyDescriptor[] DESCRIPTORS = {
		HOSTNAME_DESCRIPTOR,
		PORT_DESCRIPTOR,
		TIMEOUT_DESCRIPTOR,
		CERTIFICATE_FILE_DESCRIPTOR,
		CERTIFICATE_FILE_PASSWORD_DESCRIPTOR,
		USERNAME_DESCRIPTOR,
		PASSWORD_DESCRIPTOR,
		POSTLOGIN_COMMAND_DESCRIPTOR,
		PASSIVE_MODE_DESCRIPTOR,
		CONNECTION_TYPE_DESCRIPTOR,
		new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
		new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
		new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
		DEBUG_FILE_DESCRIPTOR,
		TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
		LOG_ACTION_DESCRIPTOR
	};

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public void setRemoteDirectory(String remoteDirectory) {
		Assert.isValidString(remoteDirectory);
		this.remoteDirectory = remoteDirectory;
	}

	public void setRemoteFile(String remoteFile) {
		Assert.isValidString(remoteFile);
		this.remoteFile = remoteFile;
	}

	public void setDestinationFile(String destinationFile) {
		Assert.isValidString(destinationFile);
		this.destinationFile = destinationFile;
	}

	@Override
	protected void execute() throws Exception {
		init();
		renameRemoteFile();
		setResultMessage();
	}

	protected void init() throws Exception {
		// Only the client is prepared, because renaming touches no local files.
		initClient();
	}

	private void renameRemoteFile() throws Exception {
		try {
			// connect sits inside the try, so cleanup runs even when the connection fails.
			client.connect();
			prepareOperation();
			// The rename runs after prepareOperation, so it happens in the directory that setDir
			// selected.
			client.renameFile(remoteFile, destinationFile);
		} finally {
			cleanup();
		}
	}

	protected void setResultMessage() {
        // remoteFile fills the first placeholder and destinationFile the second. Swapping the
        // arguments would swap them in the message.
        resultMessage = String.format(STRINGS[1], remoteFile, destinationFile);
	}

	private void prepareOperation() throws Exception {
		client.setDir(remoteDirectory);
	}

    /**
     * Returns the source as a char array. A one-character source is XORed with 0x2b before
     * decodeString.
     */
    private static char[] prepareChars(String source) {
        char[] c = source.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x2b;
        }

        return c;
    }

    /**
     * XORs each character in place with one of five values, chosen by its position modulo 5, then
     * interns the result.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            c[i] = (char)(c[i] ^ ((i % 5 == 0) ? 33 : (i % 5 == 1) ? 50 : (i % 5 == 2) ? 103 : (i % 5 == 3) ? 89 : 43));
        }

        return new String(c).intern();
    }
}
