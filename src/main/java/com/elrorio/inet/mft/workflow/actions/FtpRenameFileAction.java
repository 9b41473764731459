/*
 * Renames one file on an FTP server: execute builds the client, then connects, changes to
 * remoteDirectory, renames remoteFile to destinationFile and disconnects even on failure, and sets
 * a result message naming both files only if the rename did not throw. There is no retry loop
 * here, so one failure ends the action.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

public class FtpRenameFileAction extends AbstractFtpAction {

    protected static final String DESCRIPTION = decode(toChars(""));
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};
    /**
     * Property list in display order: shared FTP connection settings, three string fields for this
     * action, then debug, error and logging settings.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = {
        HOSTNAME_DESCRIPTOR,
        PORT_DESCRIPTOR,
        TIMEOUT_DESCRIPTOR,
        USERNAME_DESCRIPTOR,
        PASSWORD_DESCRIPTOR,
        POSTLOGIN_COMMAND_DESCRIPTOR,
        PASSIVE_MODE_DESCRIPTOR,
        new PropertyDescriptor(decode(toChars("")),
                new StringField(),
                true,
                false),
        new PropertyDescriptor(decode(toChars("")),
                new StringField(),
                true,
                false),
        new PropertyDescriptor(decode(toChars("")),
                new StringField(),
                true,
                false),
        DEBUG_FILE_DESCRIPTOR,
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR,
    };

    protected String remoteDirectory;
    protected String remoteFile;
    protected String destinationFile;

    public FtpRenameFileAction() {
        super(STRINGS[0]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        // Each setter passes its value through Assert.isValidString before storing it.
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
        // The client must exist before renameRemoteFile connects, and the message is set only
        // after a rename that did not throw.
        init();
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
            // Disconnects whether the directory change or the rename threw.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // The message format takes two arguments, the old and the new name, in that order.
        resultMessage = String.format(STRINGS[1], remoteFile, destinationFile);
    }

    private void prepareOperation() throws Exception {
        // The rename runs after this change of directory, so the server resolves relative names in
        // it against remoteDirectory.
        client.setDir(remoteDirectory);
    }

    /**
     * One-character literals are XORed with 0x38 before decode; others are passed through
     * unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // Reverses the XOR encoding of the string literals
    private static String decode(char[] chars) {
        // The key cycles every five positions by index modulo 5, so index 6 uses key 63; the array
        // is changed in place and the result interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
