/*
 * Downloads a single remote file over FTPS, with retries and an optional resume of partial
 * downloads. execute initializes the client and then downloadFile deletes any existing local file.
 * It wraps a DownloadOperation in an Attemptable built from retryInterval and retryLimit + 1. Each
 * run of the operation opens its own connection, sets the local directory, passive mode and
 * transfer mode, then downloads or resumes. It optionally verifies a checksum and disconnects.
 * After a successful call, listeners are notified with the local file, and then the result message
 * is set.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftps.Ftps;
import com.elrorio.util.Attemptable;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.concurrent.Callable;

public class FtpsFileDownloadAction extends AbstractFtpsAction {

    protected static final String DESCRIPTION = decodeString(prepareChars(""));
    protected static final PropertyDescriptor[] DESCRIPTORS;

    protected String remoteFile;
    protected String localFile;
    protected boolean performChecksum;

    private static final String[] strings;
    static {

        strings = new String[]{
                decodeString(prepareChars("")),
                decodeString(prepareChars(""))
        };
        // Unlike the directory actions, this list has no threads descriptor, because a single file
        // is fetched on one connection.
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
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false),
                TRANSFER_MODE_DESCRIPTOR,
                new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false),
                RETRY_LIMIT_DESCRIPTOR,
                RETRY_INTERVAL_DESCRIPTOR,
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    public FtpsFileDownloadAction() {
        super(strings[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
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
            // The delete makes the first attempt start from an empty file, since shouldResume then
            // sees length 0. A later attempt that finds bytes left by a failed attempt resumes
            // from that length. The boolean result of delete is ignored, so a missing file is not
            // an error.
            File localDestination = new File(localFile);
            localDestination.delete();
            DownloadOperation operation = new DownloadOperation(client, postLoginCommand, remoteFile, localDestination, passive, transferMode, performChecksum);
            // retryInterval is passed unconverted here, unlike the directory actions which divide
            // it by 1000; a retryLimit of 0 yields the count 1.
            Attemptable<Void> attemptable = new Attemptable<>(operation, retryInterval, retryLimit + 1);
            attemptable.call();
            // Reached only when attemptable.call returns normally, so listeners are never told
            // about a failed download.
            fireExternalFileDownloaded(localDestination);
        } finally {
            // Disconnects through the outer action even though each attempt already disconnects in
            // its own finally.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(strings[1], remoteFile);
    }

    private static char[] prepareChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= 81 * (i % 5) != 0
                    ? 81 * (i % 5) != 81
                    ? 81 * (i % 5) != 162
                    ? 81 * (i % 5) != 243 ? 72 : 113
                    : 100 : 127 : 81;
        }
        return new String(chars).intern();
    }

    /**
     * One self-contained download attempt: every call connects, prepares, transfers, checks and
     * disconnects, so a retry never reuses a half-open session. It shares the outer action's
     * client object and copies the settings it needs into final fields.
     */
    public static class DownloadOperation implements Callable<Void> {

        private final Ftps client;
        private final String postLoginCommand;
        private final String remoteFile;
        private final File localFile;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;

        /**
         * Index 0 is the feature name checked before a checksum; indices 1, 3 and 2 are compared
         * with transferMode to select ASCII, binary or auto mode.
         */
        private static final String[] strings = {
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars(""))
        };

        private DownloadOperation(Ftps client, String postLoginCommand, String remoteFile, File localFile, boolean passive, String transferMode, boolean performChecksum) {
            this.client = client;
            this.postLoginCommand = postLoginCommand;
            this.remoteFile = remoteFile;
            this.localFile = localFile;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
        }

        public Void call() throws Exception {
            try {
                // The order matters: prepareOperation and the transfer need a connected client,
                // and checkIntegrity needs the local file complete.
                connect();
                prepareOperation();
                downloadFile();
                checkIntegrity();
                return null;
            } finally {
                cleanup();
            }
        }

        private void connect() throws Exception {
            client.connect();
            issuePostLoginCommand();
        }

        private void prepareOperation() throws Exception {
            // The client receives the parent directory, and downloadFile passes only the file
            // name, so the two together rebuild the local path.
            client.setLocalDir(localFile.getParentFile());
            client.setPassive(passive);
            initTransferMode();
        }

        private void downloadFile() throws Exception {
            // A nonzero local length means an earlier attempt left partial data; File.length
            // returns 0 for a missing file, so that case downloads normally.
            if (shouldResume()) {
                tryResume();
                return;
            }
            client.download(localFile.getName(), remoteFile);
        }

        private void checkIntegrity() throws Exception {
            // The checksum is skipped when the flag is off or the server does not report the
            // feature, so an unsupported server never fails the attempt here.
            if (performChecksum && client.isFeatureSupported(strings[0])) {
                client.checksum(localFile, remoteFile);
            }
        }

        private void cleanup() {
            client.disconnect();
        }

        private void issuePostLoginCommand() throws Exception {
            if (StringTools.isValidString(postLoginCommand)) {
                client.issueCommand(postLoginCommand);
            }
        }

        private void initTransferMode() throws Exception {
            // Calling equals on the constant makes a null transferMode match nothing, leaving the
            // client's current mode; the first match wins.
            if (strings[1].equals(transferMode)) {
                client.setAscii();
                return;
            }
            if (strings[3].equals(transferMode)) {
                client.setBinary();
                return;
            }
            if (strings[2].equals(transferMode)) {
                client.setAuto(true);
            }
        }

        private boolean shouldResume() {
            return localFile.length() > 0;
        }

        private void tryResume() throws Exception {
            try {
                client.resumeDownload(remoteFile, localFile.length());
            } catch (Exception e) {
                client.download(localFile.getName(), remoteFile);
            }
        }

        /**
         * Only a one-character input is XORed here; other inputs are returned as their char array
         * unchanged.
         */
        private static char[] prepareChars(String encoded) {
            char[] chars = encoded.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x3f;
            }
            return chars;
        }

        /**
         * XORs each character in place with a key picked by its index modulo 5, so indices 1 and 6
         * use the same key, and then interns the resulting string.
         */
        private static String decodeString(char[] chars) {
            for (int i = 0, length = chars.length; i < length; i++) {
                chars[i] ^= 21 * (i % 5) != 0
                        ? 21 * (i % 5) != 21
                        ? 21 * (i % 5) != 42
                        ? 21 * (i % 5) != 63 ? 63 : 26
                        : 104 : 21 : 117;
            }
            return new String(chars).intern();
        }
    }
}
