/*
 * Downloads one remote file over SCP into a configured local directory, with retries, as a
 * workflow action. execute() runs init(), downloadFile() and setResultMessage() in that order. The
 * client from initClient() is handed to a DownloadOperation that Attemptable calls, and each call
 * connects, sets the local directory, downloads and disconnects. The returned File is stored in
 * the file field, announced through fireExternalFileDownloaded and then used for the result
 * message.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.util.concurrent.Callable;

public class ScpFileDownloadAction extends AbstractScpAction {
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Index 0 is the format template for the result message and index 1 is the name passed to the
     * superclass constructor; both are filled by the static initializer before any instance can
     * exist.
     */
    private static final String[] strings;
    static
    {
        String[] decoded = new String[2];
        DESCRIPTION = decode(unpack(""));
        decoded[0] = decode(unpack(""));
        decoded[1] = decode(unpack(""));
        strings = decoded;
        // Shared connection, credential, retry and logging descriptors surround the two
        // action-specific entries, a directory-typed property and a string-typed property placed
        // after the key-file password.
        PropertyDescriptor[] baseDescriptors = new PropertyDescriptor[]
                {
                        HOSTNAME_DESCRIPTOR,
                        PORT_DESCRIPTOR,
                        TIMEOUT_DESCRIPTOR,
                        USERNAME_DESCRIPTOR,
                        PASSWORD_DESCRIPTOR,
                        PRIVATE_KEY_FILE_DESCRIPTOR,
                        PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
                        new PropertyDescriptor(decode(unpack("")), new DirectoryField(), true, false),
                        new PropertyDescriptor(decode(unpack("")), new StringField(), true, false),
                        RETRY_LIMIT_DESCRIPTOR,
                        RETRY_INTERVAL_DESCRIPTOR,
                        DEBUG_FILE_DESCRIPTOR,
                        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                        LOG_ACTION_DESCRIPTOR
                };
        DESCRIPTORS = baseDescriptors;
    }

    protected String remoteFile;
    protected String localDirectory;
    /**
     * Set only when downloadFile() succeeds; setResultMessage() reads it, so it must run after the
     * download.
     */
    protected File file;

    public ScpFileDownloadAction() {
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
    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    @Override
    protected void execute() throws Exception {
        init();
        downloadFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void downloadFile() throws Exception {
        try {
            String remoteDirectory = getRemoteDirectory();
            String remoteFileName = getRemoteFileName();
            DownloadOperation operation = new DownloadOperation(client, remoteDirectory, remoteFileName, new File(localDirectory));
            // The count handed to Attemptable is retryLimit plus one, so a retry limit of 2 gives
            // 3. Each call of the operation opens and closes its own connection.
            file = new Attemptable<File>(operation, retryInterval, retryLimit + 1).call();
            fireExternalFileDownloaded(file);
        } finally {
            // Runs whether the download succeeded or every attempt failed.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // Uses the absolute path of the File the client returned, not the configured directory
        // string.
        resultMessage = String.format(strings[0], file.getAbsolutePath());
    }

    protected String getRemoteDirectory() {
        // Both helpers split remoteFile with indexOf and lastIndexOf on the same literal; a null
        // remoteFile throws here, before the DownloadOperation is built.
        return remoteFile.indexOf("") != -1 ? remoteFile.substring(0, remoteFile.lastIndexOf("")) : "";
    }

    protected String getRemoteFileName() {
        return remoteFile.indexOf("") != -1 ? remoteFile.substring(remoteFile.lastIndexOf("")) : remoteFile;
    }

    // Strings are stored XOR-masked and decoded when the class is loaded.
    private static char[] unpack(String s) {
        // A one-character input gets an extra fixed XOR, and decode then XORs every character with
        // a key chosen by its position modulo 5 and interns the result.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class DownloadOperation implements Callable<File>{

        private final Scp client;
        private final String remoteDirectory;
        private final String remoteFilename;
        private final File localDirectory;

        public DownloadOperation(Scp client, String remoteDirectory, String remoteFilename, File localDirectory) {
            this.client = client;
            this.remoteDirectory = remoteDirectory;
            this.remoteFilename = remoteFilename;
            this.localDirectory = localDirectory;
        }

        public File call() throws Exception {
            try {
                // connect() must precede setLocalDir, and the finally disconnects even when
                // connect or download throws, so each attempt starts from its own connection.
                client.connect();
                prepareOperation();
                return client.download(remoteDirectory, remoteFilename);
            } finally {
                cleanup();
            }
        }

        private void prepareOperation() {
            client.setLocalDir(localDirectory);
        }

        private void cleanup() {
            client.disconnect();
        }
    }

}
