package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class SftpDirDownloadAction extends AbstractSftpAction {

    protected static final String DESCRIPTION;

    protected static final PropertyDescriptor[] DESCRIPTORS;

    protected String localDirectory;

    protected String remoteDirectory;

    private static final String[] strings;

    static {
        String[] values = new String[2];
        DESCRIPTION = decode(toChars(""));
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        strings = values;

        DESCRIPTORS = new PropertyDescriptor[]{
                HOSTNAME_DESCRIPTOR,
                PORT_DESCRIPTOR,
                TIMEOUT_DESCRIPTOR,
                USERNAME_DESCRIPTOR,
                PASSWORD_DESCRIPTOR,
                PRIVATE_KEY_FILE_DESCRIPTOR,
                PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
                new PropertyDescriptor(decode(toChars("")), new DirectoryField(), true, false),
                new PropertyDescriptor(decode(toChars("")), new StringField(), true, false),
                TRANSFER_MODE_DESCRIPTOR,
                RETRY_LIMIT_DESCRIPTOR,
                RETRY_INTERVAL_DESCRIPTOR,
                THREADS_DESCRIPTOR,
                UPLOAD_BUFFER_SIZE_DESCRIPTOR,
                DOWNLOAD_BUFFER_SIZE_DESCRIPTOR,
                USE_ADAPTIVE_CONNECTION_DESCRIPTOR,
                START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR,
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    /**
     * Class constructor.
     */
    public SftpDirDownloadAction() {
        super(strings[1]);
    }

    /**
     * Returns array of property descriptors.
     *
     * @return the array of property descriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * Returns the action's component description.
     *
     * @return the action's component description
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Sets the name of the local directory.
     *
     * @param localDirectory name of the local directory
     */
    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    /**
     * Sets the name of the remote directory.
     *
     * @param remoteDirectory name of the remote directory
     */
    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * Executes directory download operation.
     *
     * @throws Exception if exception occurred during download operation
     */
    @Override
    protected void execute() throws Exception {
        init();
        downloadDirectory();
        setResultMessage();
    }

    /**
     * Initializes the client.
     *
     * @throws Exception if exception occurred during download operation
     */
    protected void init() throws Exception {
        initClient();
    }

    /**
     * Downloads the remote directory to the local side.
     *
     * @throws Exception if exception occurred during download operations
     */
    protected void downloadDirectory() throws Exception {
        try {
            client.connect();
            prepareOperation();
            client.downloadDir(remoteDirectory, retryLimit, (int) (retryInterval / 1000), threads);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(strings[0], remoteDirectory);
    }

    protected void prepareOperation() {
        client.setLocalDir(new File(localDirectory));
        initTransferMode();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    // Decodes a string constant with this class's XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
