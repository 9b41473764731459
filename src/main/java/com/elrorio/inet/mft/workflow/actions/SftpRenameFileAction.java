/*
 * Renames one file inside a remote SFTP directory. execute() builds the client, connects, changes
 * into remoteDirectory, renames remoteFile to destinationFile there, disconnects through cleanup
 * in a finally block, and then records a result message naming both files. The setters check each
 * string as it is set. The descriptor list has connection settings, three string properties and
 * logging settings, but no transfer or retry entries.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

public class SftpRenameFileAction extends AbstractSftpAction {

    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;

    protected String remoteDirectory;
    protected String remoteFile;
    protected String destinationFile;
	/**
	 * Index 1 goes to the superclass constructor; index 0 is the result-message format and takes
	 * remoteFile and destinationFile.
	 */
	private static final String[] decodedStrings;

    public SftpRenameFileAction() {
        super(decodedStrings[1]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        // Assert.isValidString rejects bad input when it is set; a property that was never set
        // stays null until execute uses it.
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
        // There is no retry wrapper: any failure in connect, setDir or renameFile ends execute
        // with that exception, and setResultMessage is skipped.
        renameRemoteFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    private void renameRemoteFile() throws Exception {
        try {
            client.connect();
            prepareOperation();
            client.renameFile(remoteFile, destinationFile);
        } finally {
            // Runs even when connecting or renaming fails.
            cleanup();
        }
    }

    protected void setResultMessage() {
		resultMessage = String.format(decodedStrings[0], remoteFile, destinationFile);
    }

    private void prepareOperation() throws Exception {
        client.setDir(remoteDirectory);
    }

    static {
		// Runs in source order before any constructor, so decodedStrings[1] is ready for the super
		// call.
		String[] strings = new String[2];
		DESCRIPTION = decodeString(prepareChars(""));
		strings[0] = decodeString(prepareChars(""));
		strings[1] = decodeString(prepareChars(""));
		decodedStrings = strings;
        DESCRIPTORS = new PropertyDescriptor[]{
            HOSTNAME_DESCRIPTOR,
            PORT_DESCRIPTOR,
            TIMEOUT_DESCRIPTOR,
            USERNAME_DESCRIPTOR,
            PASSWORD_DESCRIPTOR,
            PRIVATE_KEY_FILE_DESCRIPTOR,
            PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
            USE_ADAPTIVE_CONNECTION_DESCRIPTOR,
            START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR};
    }
	private static char[] prepareChars(String text) {
		// toCharArray gives a fresh array. A single character is XOR-ed here with 0x6D and again
		// with 0x6F by decodeString at index 0.
		char[] chars = text.toCharArray();
		if (chars.length == 1 ) { chars[0] ^= 0x6D; }
		return chars;
	}

	private static String decodeString(char[] chars) {
		// Each character is XOR-ed in place with one of five constants chosen by its index modulo
		// 5; the result is interned.
		for (int x = 0, y = chars.length; x < y; x++) {
			switch(x % 5) {
				case 0:
					chars[x] = (char)(chars[x] ^ 0x6F);
					break;
				case 1:
					chars[x] = (char)(chars[x] ^ 0x4A);
					break;
				case 2:
					chars[x] = (char)(chars[x] ^ 0x2D);
					break;
				case 3:
					chars[x] = (char)(chars[x] ^ 0x51);
					break;
				default:
					chars[x] = (char)(chars[x] ^ 0x6D);
					break;
			}
		}
		return new String(chars).intern();
	}
}
