/*
 * A workflow action that creates a remote directory path over the connection managed by
 * AbstractFtpsAction. execute calls init, which sets up the client, then createRemoteDirectory,
 * which connects, creates every missing level through makeDirRecursive and always cleans up. Last,
 * execute formats resultMessage. remoteDirectory has to be set through its setter before execute
 * runs.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

public class FtpsCreateDirectoryAction extends AbstractFtpsAction {
    // XOR key used to decode the string constants below
    private static final int[] charCodes = new int[]{97, 56, 112, 114, 102};

    protected static final String DESCRIPTION = decodeString(prepareChars(""));
    /**
     * Shared connection descriptors are followed by a single action-specific StringField, which
     * precedes the debug, error-message and logging descriptors.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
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
        new PropertyDescriptor(decodeString(prepareChars("")),
                new StringField(),
                true,
                false),
        DEBUG_FILE_DESCRIPTOR,
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };
    protected String remoteDirectory;

    /**
     * Index 0 is the action name passed to the superclass constructor. Index 1 is the format
     * string for the result message, filled in with remoteDirectory.
     */
    private static final String[] encodedStrings = new String[]{decodeString(prepareChars(""))
            ,  decodeString(prepareChars(""))};

    public FtpsCreateDirectoryAction() {
        super(encodedStrings[0]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * The assignment happens only after Assert.isValidString has run on the value.
     */
    public void setRemoteDirectory(String remoteDirectory) {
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
     * cleanup runs in finally, so the connection is released even if connect or makeDirRecursive
     * throws. The exception then leaves execute before setResultMessage is reached.
     */
    protected void createRemoteDirectory() throws Exception {
        try {
            connect();

            client.makeDirRecursive(remoteDirectory);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(encodedStrings[1], remoteDirectory);
    }
    /**
     * Only a one-character string has its character XORed. Any other string is returned as a
     * fresh, unchanged array for decodeString to change in place.
     */
    private static char[] prepareChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 0x66;
        }
        return buf;
    }

    /**
     * XORs position i with charCodes[i % 5]; position 6, for example, uses charCodes[1]. The
     * result is interned.
     */
    private static String decodeString(char[] buf) {
        for (int __i = 0, bufLength = buf.length; __i < bufLength; ) {
            buf[__i] ^= charCodes[__i++ % charCodes.length];
        }
        return new String(buf).intern();
    }
}
