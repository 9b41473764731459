/*
 * Uploads a local directory to an FTP server as a workflow action. execute calls initClient, then
 * connects, changes into remoteDirectory and sets the transfer mode, then calls uploadDir with the
 * retry, checksum and thread settings. cleanup runs in a finally block, and then the result
 * message is formatted. The remote location is chosen by setDir before the upload rather than
 * being passed to uploadDir, so prepareOperation has to run first.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class FtpDirUploadAction extends AbstractFtpAction {
	protected static final String DESCRIPTION;
	protected static final PropertyDescriptor[] DESCRIPTORS;

	protected String localDirectory;
	protected String remoteDirectory;
	/**
	 * Defaults to false and is passed straight to uploadDir.
	 */
	protected boolean performChecksum;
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
			new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
			new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
			TRANSFER_MODE_DESCRIPTOR,
			new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false),
			RETRY_LIMIT_DESCRIPTOR,
			RETRY_INTERVAL_DESCRIPTOR,
			THREADS_DESCRIPTOR,
			DEBUG_FILE_DESCRIPTOR,
			TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
			LOG_ACTION_DESCRIPTOR
		};
	}	
	public FtpDirUploadAction() {
		// strings[1] is the action name and strings[0] is the result pattern.
		super(strings[1]);
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}
	
	public String getDescription() {
		return DESCRIPTION;
	}

	public void setLocalDirectory(String localDirectory) {
		this.localDirectory = localDirectory;
	}

	public void setRemoteDirectory(String remoteDirectory) {
		this.remoteDirectory = remoteDirectory;
	}

	public void setPerformChecksum(boolean performChecksum) {
		this.performChecksum = performChecksum;
	}

	@Override
	protected void execute() throws Exception {
		init();
		uploadDirectory();
		setResultMessage();
	}

	protected void init() throws Exception {
		initClient();
	}

	protected void uploadDirectory() throws Exception {
		try {
			connect();

			prepareOperation();
			// retryInterval is divided by 1000 with truncation, for example 1999 becomes 1. The
			// fifth argument is always null here.
			client.uploadDir(new File(localDirectory), retryLimit, (int) (retryInterval / 1000L), performChecksum, null, threads);
		}
		finally {
			cleanup();
		}
	}

	protected void setResultMessage() {
		// The message names the local source directory, not the remote target.
		resultMessage = String.format(strings[0], localDirectory);
	}

	protected void prepareOperation() throws Exception {
		// setDir is called with no validity check, unlike the optional directory change in the
		// file-delete action, so remoteDirectory must be set before execute.
		client.setDir(remoteDirectory);
		initTransferMode();
	}

	// Applies the single-character XOR step to the encoded string constant
	private static char[] prepareChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x51;
		}
		return chars;
	}

	// XOR-decodes the string constant with a repeating five-value key
	private static String decodeString(char[] chars) {
		// Each char is XORed with a key chosen by its index modulo 5, and the result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 72;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 101;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 81;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
