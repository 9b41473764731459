/*
 * Downloads a remote directory over FTPS as one workflow action, using the connection settings and
 * helpers inherited from AbstractFtpsAction. The setters store the local directory, the remote
 * directory and the checksum flag. execute then runs init, downloadDirectory and setResultMessage
 * in that order. The transfer connects, points the client at the local directory, applies the
 * transfer mode and asks the client to fetch the remote directory, and a finally block always
 * disconnects. The result message is set only when the transfer returns without throwing.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class FtpsDirDownloadAction extends AbstractFtpsAction {

    protected static final String DESCRIPTION = decodeString(prepareChars(""));
    protected static final PropertyDescriptor[] DESCRIPTORS;

    protected String localDirectory;
    protected String remoteDirectory;
    protected boolean performChecksum;

    /**
     * Two strings resolved once at class load: index 0 is passed to the superclass constructor and
     * index 1 is the format pattern for the result message.
     */
    private static final String[] strings;
    static {

        strings = new String[]{
                decodeString(prepareChars("")),
                decodeString(prepareChars(""))
        };
        // The shared superclass descriptors are mixed with three local ones: a directory field, a
        // string field, and a boolean field whose default is false.
        DESCRIPTORS = new PropertyDescriptor[]{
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

    public FtpsDirDownloadAction() {
        super(strings[0]);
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
        // If downloadDirectory throws, setResultMessage is skipped, so resultMessage keeps
        // whatever value it had before.
        init();
        downloadDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void downloadDirectory() throws Exception {
        try {
            connect();
            prepareOperation();
            // retryInterval is divided by 1000 and truncated by the int cast, so 2500 becomes 2
            // and any value under 1000 becomes 0.
            client.downloadDir(remoteDirectory, retryLimit, (int) (retryInterval / 1000), performChecksum, threads);
        } finally {
            // Runs whether connect, prepareOperation or the download throws, so the connection is
            // released before the exception reaches execute.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(strings[1], remoteDirectory);
    }

    protected void prepareOperation() throws Exception {
        // Both calls use the live client, so connect must run first; a null localDirectory makes
        // new File throw NullPointerException here.
        client.setLocalDir(new File(localDirectory));
        initTransferMode();
    }

    /**
     * Only a one-character input gets this extra XOR; inputs of any other length pass through
     * unchanged.
     */
    private static char[] prepareChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with one of five keys chosen by its index modulo 5, so
     * positions 0, 5 and 10 share a key; the result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= 27 * (i % 5) != 0
                    ? 27 * (i % 5) != 27
                    ? 27 * (i % 5) != 54
                    ? 27 * (i % 5) != 81 ? 89 : 78
                    : 61 : 70 : 27;
        }
        return new String(chars).intern();
    }
}
