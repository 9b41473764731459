/*
 * Creates a directory on an FTP server as one workflow action, using the connection settings
 * shared through AbstractFtpAction. execute calls initClient, then connects and calls the client's
 * makeDirRecursive with remoteDirectory, then builds the result message. cleanup runs in a finally
 * block, so it also runs when connect or the directory call throws. The property list reuses the
 * shared connection descriptors and adds one string property between the passive-mode and
 * debug-file entries.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

public class FtpCreateDirectoryAction extends AbstractFtpAction {
	protected static final String DESCRIPTION;
	protected static final PropertyDescriptor[] DESCRIPTORS;
	
	protected String remoteDirectory;
	/**
	 * Filled once in the static block: index 0 is the name handed to the superclass constructor
	 * and index 1 is the pattern for the result message.
	 */
	private static final String[] strings;

	static {
		String[] obf = new String[2];
		DESCRIPTION = decodeString(prepareChars(""));
		
		obf[0] = decodeString(prepareChars(""));
		obf[1] = decodeString(prepareChars(""));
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
			DEBUG_FILE_DESCRIPTOR,
			TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
			LOG_ACTION_DESCRIPTOR
		};
	}

	public FtpCreateDirectoryAction() {
		super(strings[0]);
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public void setRemoteDirectory(String remoteDirectory) {
		// The check runs before the assignment, so if Assert.isValidString throws, the previously
		// set directory stays in place.
		Assert.isValidString(remoteDirectory);
		this.remoteDirectory = remoteDirectory;
	}

	@Override
	protected void execute() throws Exception {
		// The client is set up before any connection is made, and the result message is only
		// formatted if directory creation returned without throwing.
		init();
		createRemoteDirectory();
		setResultMessage();
	}

	protected void init() throws Exception {
		initClient();
	}

	protected void createRemoteDirectory() throws Exception {
		try {
			connect();
			client.makeDirRecursive(remoteDirectory);
		}
		finally {
			cleanup();
		}
	}

	protected void setResultMessage() {
		// Formats remoteDirectory into the strings[1] pattern and leaves the text in the inherited
		// resultMessage field.
		resultMessage = String.format(strings[1], remoteDirectory);
	}

	// Applies the single-character XOR step to the encoded string constant
	private static char[] prepareChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x64;
		}
		return chars;
	}

	// XOR-decodes the string constant with a repeating five-value key
	private static String decodeString(char[] chars) {
		// The key is chosen by the index modulo 5, so positions 0, 5 and 10 share one key value,
		// as do positions 1, 6 and 11.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 87;
					break;
				case 1:
					key = 17;
					break;
				case 2:
					key = 34;
					break;
				case 3:
					key = 121;
					break;
				default:
					key = 100;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded constants share one String instance across the class.
		return new String(chars).intern();
	}
}
