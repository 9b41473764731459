/*
 * Uploads one local file to a remote FTPS directory as a configurable workflow action, with
 * retries. execute runs init (client and target File), then uploadFile, then setResultMessage.
 * uploadFile connects, refuses the upload when overwriting is off and the name already exists
 * remotely, and hands an UploadOperation to Attemptable. Each call of the operation reconnects if
 * needed, sets the directory, passive mode and transfer mode, and uploads. After the first call it
 * resumes from the remote size instead, and it verifies a checksum when asked and supported. The
 * fileUploaded flag set along this path selects the result message, and listeners hear of the file
 * only after success.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.Callable;

public class FtpsFileUploadAction extends AbstractFtpsAction {

    protected String localFile;
    protected String remoteDirectory;
    protected boolean performChecksum;
    /**
     * Defaults to true, so the remote existence check and its directory listing are skipped unless
     * this is set to false.
     */
    protected boolean overwriteIfFileExists = true;

    /**
     * Built from localFile in init on every execution; its bare name is the one compared against
     * the remote listing.
     */
    protected File target;
    /**
     * Reset in init and set only after the Attemptable call returns without an exception, so a
     * skipped or failed upload leaves it false.
     */
    protected boolean fileUploaded;

    static {
        // Index 0 is the success format and index 1 the not-uploaded format, both applied to
        // localFile; index 2 is passed to the base constructor.
        messages = new String[]{decodeString(prepareChars("")), decodeString(prepareChars("")),
                decodeString(prepareChars(""))};

        DESCRIPTION = decodeString(prepareChars(""));

        // Shared connection and retry descriptors come from the base class; the entries built here
        // add a file field and a string field, both flagged true in the third argument, and two
        // boolean fields with defaults true and false.
        DESCRIPTORS = new PropertyDescriptor[]{HOSTNAME_DESCRIPTOR, PORT_DESCRIPTOR, TIMEOUT_DESCRIPTOR, CERTIFICATE_FILE_DESCRIPTOR,
                CERTIFICATE_FILE_PASSWORD_DESCRIPTOR, USERNAME_DESCRIPTOR, PASSWORD_DESCRIPTOR, POSTLOGIN_COMMAND_DESCRIPTOR, PASSIVE_MODE_DESCRIPTOR,
                CONNECTION_TYPE_DESCRIPTOR,
                new PropertyDescriptor(
                        decodeString(prepareChars("")), new FileField(), true, false),
                new PropertyDescriptor(
                        decodeString(prepareChars("")), new StringField(), true, false),
                TRANSFER_MODE_DESCRIPTOR,
                new PropertyDescriptor(
                        decodeString(prepareChars("")), new BooleanField(true), false, false),
                new PropertyDescriptor(
                        decodeString(prepareChars("")), new BooleanField(false), false, false), RETRY_LIMIT_DESCRIPTOR,
                RETRY_INTERVAL_DESCRIPTOR, DEBUG_FILE_DESCRIPTOR, TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR};
    }

    private static final String[] messages;
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;

    public FtpsFileUploadAction() {
        // The static block has already filled messages by the time any instance is constructed.
        super(messages[2]);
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
        // init must come first, since uploadFile uses the client and target it creates.
        init();
        uploadFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
        fileUploaded = false;
        target = new File(localFile);
    }

    protected void uploadFile() throws Exception {
        try {
            // Connecting before the overwrite check is required because fileExists lists the
            // remote directory over this connection.
            client.connect();
            assertFileUploadAllowed();
            UploadOperation operation = new UploadOperation(client, target, remoteDirectory, passive, transferMode, performChecksum);
            // The same operation instance is passed with retryInterval and retryLimit + 1, so any
            // repeated call reuses it and sees its attempt counter.
            new Attemptable<Void>(operation, retryInterval, retryLimit + 1).call();
            fileUploaded = true;
            // Reached only when no attempt threw, so listeners never hear of a partial upload.
            fireExternalFileUploaded(target);
        } catch (FileExistsException e) {
            // the remote file exists and may not be overwritten
        } finally {
            // Runs after success, after a skip and after any other exception; exceptions other
            // than FileExistsException still propagate afterwards.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // A skip caused by an existing remote file lands on messages[1]; if uploadFile threw
        // anything else, execute stops before this line.
        resultMessage = fileUploaded ? String.format(messages[0], localFile) : String.format(messages[1], localFile);
    }

    protected void assertFileUploadAllowed() throws Exception {
        // Short-circuit order means the remote listing only happens when overwriting is disabled.
        if (!overwriteIfFileExists && fileExists()) {
            throw new FileExistsException();
        }
    }

    protected boolean fileExists() throws Exception {
        int flag = AbstractRemoteAction.fallThroughFlag;

        String filename = target.getName();
        // This changes the client's working directory as a side effect; UploadOperation sets it
        // again anyway.
        client.setDir(remoteDirectory);
        for (Enumeration contents = client.getDirListing(); contents.hasMoreElements(); ) {
            FtpFile file = (FtpFile) contents.nextElement();
            // Exact, case-sensitive comparison of the local file name with each listed name.
            if (filename.equals(file.getFilename())) {
                return true;
            }
            // A nonzero shared flag stops the scan after the first entry.
            if (flag != 0) {
                break;
            }
        }
        return false;
    }

    /**
     * Used only to carry the skip decision from assertFileUploadAllowed to the catch in
     * uploadFile.
     */
    protected static class FileExistsException extends Exception {
    }

    public static class UploadOperation implements Callable<Void> {
        private final Ftps client;
        private final File localFile;
        private final String remoteDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;

        /**
         * Counts finished calls, successful or not, because cleanup increments it in a finally
         * block; this is what turns later calls into resumes.
         */
        private int attempt;

        private static final String[] uploadMessages = {decodeToString(stringToChars("")),
                decodeToString(stringToChars("")), decodeToString(stringToChars(""))};

        private UploadOperation(Ftps client, File localFile, String remoteDirectory, boolean passive,
                                String transferMode, boolean performChecksum) {
            this.client = client;
            this.localFile = localFile;
            this.remoteDirectory = remoteDirectory;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
        }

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
            // The first call finds the connection opened by uploadFile; later calls reconnect
            // because cleanup disconnected.
            if (!client.isConnected()) {
                client.connect();
            }
        }

        private void prepareOperation() throws Exception {
            // Repeated on every call since each call follows a fresh connection.
            client.setDir(remoteDirectory);
            client.setPassive(passive);
            initTransferMode();
        }

        private void uploadFile() throws Exception {
            // Only calls after the first try to resume.
            if (shouldResume()) {
                tryResume();
                if (AbstractRemoteAction.fallThroughFlag == 0) {
                    return;
                }
            }
            client.upload(localFile);
        }

        private void checkIntegrity() throws Exception {
            // Both the checksum setting and server support for the feature named by
            // uploadMessages[2] are required; otherwise no verification runs.
            if (performChecksum && client.isFeatureSupported(uploadMessages[2])) {
                client.checksum(localFile, localFile.getName());
            }
        }

        private void cleanup() {
            // Disconnects before incrementing, so the counter advances even when disconnect is
            // reached through an exception.
            client.disconnect();
            attempt += 1;
        }

        private void initTransferMode() throws Exception {
            int flag = AbstractRemoteAction.fallThroughFlag;

            // uploadMessages[1] selects binary and uploadMessages[0] ASCII; any other value,
            // including null, falls through to automatic mode.
            if (uploadMessages[1].equals(transferMode)) {
                client.setBinary();
                if (flag == 0) {
                    return;
                }
            }

            if (uploadMessages[0].equals(transferMode)) {
                client.setAscii();
                if (flag == 0) {
                    return;
                }
            }

            client.setAuto(true);
        }

        private boolean shouldResume() {
            // Example: the first call sees 0 and uploads in full; after it fails the counter is 1,
            // so the second call resumes.
            return attempt > 0;
        }

        private void tryResume() throws Exception {
            try {
                // The remote size serves as the resume offset; any failure here, such as a missing
                // remote file, falls back to a full upload.
                long remoteFileSize = client.getFilesize(localFile.getName());
                client.resumeUpload(localFile, remoteFileSize);
            } catch (Exception e) {
                client.upload(localFile);
            }
        }

        private static char[] stringToChars(String s) {
            char[] chars = s.toCharArray();
            // Only one-character input is altered here; longer arrays pass through unchanged to
            // decodeToString.
            if (chars.length == 1)
                chars[0] ^= 'i';
            return chars;
        }

        // XORs the characters with a repeating five-value key
        private static String decodeToString(char[] chars) {
            int length = chars.length;
            char[] buffer = chars;
            // Each character is rewritten in place, with the key chosen by position modulo 5, so
            // the caller's array is overwritten; interning makes equal results share one instance.
            for (int i = 0; length > i; i++) {
                char[] current = buffer;
                int j = i;
                char c = current[j];
                int k = i;
                switch (i % 5) {
                    case 0:
                        k = 76;
                        break;
                    case 1:
                        k = 5;
                        break;
                    case 2:
                        k = 85;
                        break;
                    case 3:
                        k = 12;
                        break;
                    default:
                        k = 105;
                }
                current[j] = (char) (c ^ k);
            }
            return new String(buffer).intern();
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        // Only one-character input is altered; longer arrays pass straight to decodeString.
        if (chars.length == 1)
            chars[0] ^= '"';
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        // Each character is rewritten in place, with the key chosen by position modulo 5; the
        // result is interned.
        for (int i = 0; length > i; i++) {
            char[] current = buffer;
            int j = i;
            char c = current[j];
            int k = i;
            switch (i % 5) {
                case 0:
                    k = 35;
                    break;
                case 1:
                    k = 33;
                    break;
                case 2:
                    k = 107;
                    break;
                case 3:
                    k = 106;
                    break;
                default:
                    k = 34;
            }
            current[j] = (char) (c ^ k);
        }
        return new String(buffer).intern();
    }

}
