/*
 * Uploads one local file over FTP into a remote directory as a workflow action. execute runs init,
 * which prepares the client and resets per-run state, then uploadFile, then the result message.
 * uploadFile connects once, and when overwriting is disabled it checks the remote listing for a
 * file of the same name; a FileExistsException from that check skips the upload without failing
 * the action. Otherwise an UploadOperation wrapped in an Attemptable runs connect, transfer and
 * verify. Its attempt counter makes every attempt after the first try to resume from the size
 * already on the server.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.Callable;

public class FtpFileUploadAction extends AbstractFtpAction {

    // properties
    protected String localFile;
    protected String remoteDirectory;
    protected boolean performChecksum;
    /**
     * Defaults to true, so the existence check is skipped unless it is turned off.
     */
    protected boolean overwriteIfFileExists = true;

    // runtime
    protected File target;
    /**
     * Selects which result message is built; init resets it to false on every run.
     */
    protected boolean fileUploaded;

    // constants
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected static final String DESCRIPTION;
    /**
     * Index 0 is the superclass name, and indexes 1 and 2 are the two result-message formats.
     */
    private static final String[] stringTable;

    static {
        stringTable = new String[3];
        DESCRIPTION = decodeString(prepareChars(""));
        stringTable[0] = decodeString(prepareChars(""));
        stringTable[1] = decodeString(prepareChars(""));
        stringTable[2] = decodeString(prepareChars(""));

        // The overwrite flag defaults to true here, matching the field's initial value, and the
        // checksum flag defaults to false.
        DESCRIPTORS = new PropertyDescriptor[]{ //
                HOSTNAME_DESCRIPTOR, //
                PORT_DESCRIPTOR, //
                TIMEOUT_DESCRIPTOR, //
                USERNAME_DESCRIPTOR, //
                PASSWORD_DESCRIPTOR, //
                POSTLOGIN_COMMAND_DESCRIPTOR, //
                PASSIVE_MODE_DESCRIPTOR, //
                new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false), //
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false), //
                TRANSFER_MODE_DESCRIPTOR, //
                new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(true), false, false), //
                new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false), //
                RETRY_LIMIT_DESCRIPTOR, //
                RETRY_INTERVAL_DESCRIPTOR, //
                DEBUG_FILE_DESCRIPTOR, //
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR, //
                LOG_ACTION_DESCRIPTOR, //
        };
    }

    public FtpFileUploadAction() {
        super(stringTable[0]);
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

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public void setOverwriteIfFileExists(boolean overwriteIfFileExists) {
        this.overwriteIfFileExists = overwriteIfFileExists;
    }

    @Override
    protected void execute() throws Exception {
        init();
        uploadFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
        // Per-run state is reset here so a reused action instance does not carry values over from
        // an earlier run.
        fileUploaded = false;
        target = new File(localFile);
    }

    protected void uploadFile() throws Exception {
        try {
            // The connection is opened before the existence check because fileExists lists the
            // remote directory; UploadOperation.connect skips connecting when the client is
            // already connected, so the first attempt reuses this connection.
            client.connect();
            assertFileUploadAllowed();
            UploadOperation operation = new UploadOperation(client, target, remoteDirectory, passive, transferMode, performChecksum);
            // retryLimit + 1 is passed as the attempt count, so a limit of 0 gives a single
            // attempt.
            Attemptable<Void> attemptable = new Attemptable<Void>(operation, retryInterval, retryLimit + 1);
            attemptable.call();
            // Skipped when FileExistsException is thrown, since control goes straight to the
            // catch.
            fireExternalFileUploaded(target);
        } catch (FileExistsException ex) {
            // remote file exists and overwriting is disabled, skip the upload
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // The format chosen by fileUploaded receives the local path, not the remote name.
        resultMessage = fileUploaded ? String.format(stringTable[1], localFile) : String.format(stringTable[2], localFile);
    }

    protected void assertFileUploadAllowed() throws Exception {
        // Short-circuit evaluation means the remote listing is fetched only when overwriting is
        // disabled.
        if (!overwriteIfFileExists && fileExists()) {
            throw new FileExistsException();
        }
    }

    protected boolean fileExists() throws Exception {
        String filename = target.getName();
        // Changes the client's working directory; UploadOperation.prepareOperation sets the same
        // directory again on every attempt.
        client.setDir(remoteDirectory);
        Enumeration dirList = client.getDirListing();
        while (dirList.hasMoreElements()) {
            // Exact, case-sensitive match of the local file name against each listed entry's name;
            // each entry is cast to FtpFile.
            if (filename.equals(((FtpFile) dirList.nextElement()).getFilename())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A one-char input is XORed with a fixed key, and longer inputs pass through unchanged.
     */
    private static char[] prepareChars(String encoded) {
        char[] string = encoded.toCharArray();
        if (string.length == 1) {
            string[0] = (char) (string[0] ^ '}');
        }
        return string;
    }

    /**
     * XORs each char in place with one of five key chars chosen by index mod 5, and returns the
     * interned string.
     */
    private static String decodeString(char[] string) {
        for (int i = 0, count = string.length; i < count; ++i) {
            string[i] = (char) (string[i] ^ ((i % 5 == 0) ? 'e' : ((i % 5 == 1) ? 'o' : ((i % 5 == 2) ? 'H' : ((i % 5 == 3) ? ' ' : '}')))));
        }
        return new String(string).intern();
    }

    /**
     * Used only to pass control from assertFileUploadAllowed to the catch in uploadFile.
     */
    protected static class FileExistsException extends Exception {
    }

    public static class UploadOperation implements Callable<Void> {

        private final Ftp client;
        private final File localFile;
        private final String remoteDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;
        /**
         * Counts finished attempts; it starts at 0 and rises in cleanup whether or not the attempt
         * succeeded.
         */
        private int attempt;

        private UploadOperation(Ftp client, File localFile, String remoteDirectory, boolean passive, String transferMode, boolean performChecksum) {
            this.client = client;
            this.localFile = localFile;
            this.remoteDirectory = remoteDirectory;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
        }

        @Override
        public Void call() throws Exception {
            try {
                connect();
                prepareOperation();
                uploadFile();
                checkIntegrity();
            } finally {
                cleanup();
            }
            return null;
        }

        private void connect() throws Exception {
            // Connects only when needed, which lets the first attempt reuse the connection opened
            // by the enclosing action.
            if (!client.isConnected()) {
                client.connect();
            }
        }

        private void prepareOperation() throws Exception {
            // Every attempt re-enters the target directory, since each earlier attempt ended with
            // a disconnect.
            client.setDir(remoteDirectory);
            client.setPassive(passive);
            initTransferMode();
        }

        private void uploadFile() throws Exception {
            // The choice depends on the attempt count, not on what exists remotely.
            if (shouldResume()) {
                tryResume();
            } else {
                client.upload(localFile);
            }
        }

        private void checkIntegrity() throws Exception {
            // The remote name equals the local file's name because the upload went into the
            // current remote directory.
            if (performChecksum && client.isFeatureSupported(stringTable[2])) {
                client.checksum(localFile, localFile.getName());
            }
        }

        private void cleanup() {
            // The increment comes after disconnect, so the next call sees attempt greater than 0
            // and tries to resume.
            client.disconnect();
            ++attempt;
        }

        private void initTransferMode() throws Exception {
            // Unlike the download action, any unrecognised mode, including null, falls through to
            // auto mode.
            if (stringTable[0].equals(transferMode)) {
                client.setBinary();
            } else if (stringTable[1].equals(transferMode)) {
                client.setAscii();
            } else {
                client.setAuto(true);
            }
        }

        private boolean shouldResume() {
            // On the second attempt the counter is 1, so the upload resumes.
            return attempt > 0;
        }

        private void tryResume() throws Exception {
            try {
                // The size of the partial remote copy becomes the resume offset; a failure in
                // getFilesize or in resumeUpload falls back to a full upload.
                long filesize = client.getFilesize(localFile.getName());
                client.resumeUpload(localFile, filesize);
            } catch (Exception ex) {
                // resume broken, upload from scratch
                client.upload(localFile);
            }
        }

        /**
         * Same scheme as the outer prepareChars, but with a different key char.
         */
        private static char[] encodedToChars(String encoded) {
            char[] string = encoded.toCharArray();
            if (string.length == 1) {
                string[0] = (char) (string[0] ^ 't');
            }
            return string;
        }

        /**
         * Same in-place XOR scheme, with this class's own five key chars.
         */
        private static String decodeString(char[] string) {
            for (int i = 0, count = string.length; i < count; ++i) {
                string[i] = (char) (string[i] ^ ((i % 5 == 0) ? '3' : ((i % 5 == 1) ? 'Q' : ((i % 5 == 2) ? ')' : ((i % 5 == 3) ? '!' : 't')))));
            }
            return new String(string).intern();
        }

        /**
         * Shadows the outer table inside UploadOperation: index 0 selects binary, 1 ascii, and 2
         * names the checksum feature.
         */
        private static final String[] stringTable;

        static {
            stringTable = new String[3];
            stringTable[0] = decodeString(encodedToChars(""));
            stringTable[1] = decodeString(encodedToChars(""));
            stringTable[2] = decodeString(encodedToChars(""));
        }
    }
}
