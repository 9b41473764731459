/*
 * Creates a directory path on an SFTP server, with connection settings coming from inherited
 * descriptors plus one remote-directory string. execute runs init to build the inherited client,
 * then connects and creates the path recursively, disconnecting in cleanup even on failure. If the
 * call succeeds, the result message is formatted with the directory that was created.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

public class SftpCreateDirectoryAction extends AbstractSftpAction {

    protected static final String DESCRIPTION = decodeString(prepareChars(""));
    /**
     * Apart from the remote-directory entry, these descriptors are inherited and shared with other
     * SFTP actions.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            HOSTNAME_DESCRIPTOR,
            PORT_DESCRIPTOR,
            TIMEOUT_DESCRIPTOR,
            USERNAME_DESCRIPTOR,
            PASSWORD_DESCRIPTOR,
            PRIVATE_KEY_FILE_DESCRIPTOR,
            PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
            USE_ADAPTIVE_CONNECTION_DESCRIPTOR,
            START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };
    /**
     * strings[1] is handed to the superclass constructor, and strings[0] is the format used by
     * setResultMessage.
     */
    private static final String[] strings = new String[2]; static { strings[0] = decodeString(prepareChars("")); strings[1] = decodeString(prepareChars("")); }
    protected String remoteDirectory;

    public SftpCreateDirectoryAction() {
        super(strings[1]);
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        // The value is checked before it is stored, so configuration fails at set time rather than
        // during execute.
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        init();
        createRemoteDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    /**
     * The makeDirRecursive call covers a multi-level path in one step. cleanup in the finally
     * block runs whether connect or the directory creation throws.
     */
    protected void createRemoteDirectory() throws Exception {
        try {
            client.connect();
            client.makeDirRecursive(remoteDirectory);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // strings[0] serves as a format with remoteDirectory as its only argument.
        resultMessage = String.format(strings[0], remoteDirectory);
    }

    /**
     * Same in-place transformation as in SendEmailAction: each character is combined with a key
     * chosen by its position modulo 5, and the result is interned.
     */
    private static String decodeString(char[] chars) {
        int loop = chars.length;
        for (int i = 0; loop > i; ++i) {
            char k2;
            switch (i % 5) {
                case 0: {
                    k2 = 124;
                    break;
                }
                case 1: {
                    k2 = 32;
                    break;
                }
                case 2: {
                    k2 = 76;
                    break;
                }
                case 3: {
                    k2 = 4;
                    break;
                }
                default: {
                    k2 = 106;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ k2);
            loop = chars.length;
        }
        return new String(chars).intern();
    }

    /**
     * Only one-character inputs are altered here before decodeString runs; other inputs pass
     * through as-is.
     */
    private static final char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 106);
        }
        return chars;
    }

}
