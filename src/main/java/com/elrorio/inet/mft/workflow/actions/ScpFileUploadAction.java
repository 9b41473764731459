/*
 * Uploads one local file to a configured remote directory over SCP, with retries, as a workflow
 * action. execute() calls init(), uploadFile() and setResultMessage() in order. uploadFile()
 * splits the local path into parent directory and file name and passes them, with the shared
 * client, to an UploadOperation run through Attemptable. Each attempt connects, sets the client's
 * local directory, uploads by name and disconnects. After success the File is announced through
 * fireExternalFileUploaded.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.concurrent.Callable;

public class ScpFileUploadAction extends AbstractScpAction {
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Index 0 is the result-message format and index 1 the name given to the superclass
     * constructor.
     */
    private static final String[] strings;
    static
    {
        String[] decoded = new String[2];
        DESCRIPTION = decode(unpack(""));
        decoded[0] = decode(unpack(""));
        decoded[1] = decode(unpack(""));
        strings = decoded;
        // Same shared descriptors as the download action, with a file-typed and a string-typed
        // property in the action-specific slots.
        PropertyDescriptor[] baseDescriptors = new PropertyDescriptor[]
                {
                        HOSTNAME_DESCRIPTOR,
                        PORT_DESCRIPTOR,
                        TIMEOUT_DESCRIPTOR,
                        USERNAME_DESCRIPTOR,
                        PASSWORD_DESCRIPTOR,
                        PRIVATE_KEY_FILE_DESCRIPTOR,
                        PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
                        new PropertyDescriptor(decode(unpack("")), new FileField(), true, false),
                        new PropertyDescriptor(decode(unpack("")), new StringField(), true, false),
                        RETRY_LIMIT_DESCRIPTOR,
                        RETRY_INTERVAL_DESCRIPTOR,
                        DEBUG_FILE_DESCRIPTOR,
                        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                        LOG_ACTION_DESCRIPTOR
                };
        DESCRIPTORS = baseDescriptors;
    }

    protected String localFile;
    protected String remoteDirectory;

    public ScpFileUploadAction() {
        super(strings[1]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        init();
        uploadFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void uploadFile() throws Exception {
        try {
            File file = new File(localFile);
            // The upload addresses the file as directory plus name; for a bare name such as a.txt,
            // getParentFile() returns null and that null becomes the local directory.
            File parentFile = file.getParentFile();
            UploadOperation operation = new UploadOperation(client, remoteDirectory, parentFile, file.getName());
            // The attempt count is retryLimit plus one, so a limit of 0 gives a count of 1; with
            // Void the only outcome that matters is success or an exception.
            new Attemptable<Void>(operation, retryInterval, retryLimit + 1).call();
            fireExternalFileUploaded(file);
        } finally {
            // Runs after the last attempt, on success or failure.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // Formats the path exactly as configured, relative or not, unlike the download action's
        // absolute path.
        resultMessage = String.format(strings[0], localFile);
    }

    // Strings are stored XOR-masked and decoded when the class is loaded.
    private static char[] unpack(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra mask; decode then applies a key that cycles
        // every five characters and interns the result.
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class UploadOperation implements Callable<Void> {

        private final Scp client;
        private final String remoteDirectory;
        private final File localDirectory;
        private final String filename;

        public UploadOperation(Scp client, String remoteDirectory, File localDirectory, String filename) {
            this.client = client;
            this.remoteDirectory = remoteDirectory;
            this.localDirectory = localDirectory;
            this.filename = filename;
        }

        /**
         * The finally disconnects on every attempt, even if connect() throws, so each try ends
         * disconnected before Attemptable can call again.
         */
        public Void call() throws Exception {
            try {
                client.connect();
                prepareOperation();
                client.upload(remoteDirectory, filename);
                // Returns null because Callable<Void> needs a value; the upload's outcome is
                // signalled only by whether it throws.
                return null;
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
