/*
 * Downloads one remote file over FTP as a configurable workflow action. execute runs init, which
 * sets up the shared client through initClient, then downloadFile, then builds the result message.
 * downloadFile deletes any existing local copy and wraps a DownloadOperation in an Attemptable,
 * which is given retryLimit + 1 as its attempt count for the connect, transfer and verify
 * sequence. The file is reported as downloaded, and the action's cleanup always runs afterwards.
 * DownloadOperation keeps its settings in final fields and disconnects at the end of every
 * attempt, whether the attempt succeeded or not.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.util.Attemptable;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.concurrent.Callable;

public class FtpFileDownloadAction extends AbstractFtpAction {

    // properties
    protected String remoteFile;
    protected String localFile;
    /**
     * When true, a checksum comparison runs after the transfer, but only if the server reports the
     * required feature.
     */
    protected boolean performChecksum;

    // constants
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected static final String DESCRIPTION;
    /**
     * Index 0 is the result-message format and index 1 is the name passed to the superclass
     * constructor.
     */
    private static final String[] stringTable;

    static {
        stringTable = new String[2];
        DESCRIPTION = decodeString(prepareChars(""));
        stringTable[0] = decodeString(prepareChars(""));
        stringTable[1] = decodeString(prepareChars(""));

        // The array order is the order in which getPropertyDescriptors exposes the properties; the
        // three local descriptors sit between the inherited connection and retry descriptors, and
        // the checksum flag defaults to false.
        DESCRIPTORS = new PropertyDescriptor[]{ //
                HOSTNAME_DESCRIPTOR, //
                PORT_DESCRIPTOR, //
                TIMEOUT_DESCRIPTOR, //
                USERNAME_DESCRIPTOR, //
                PASSWORD_DESCRIPTOR, //
                POSTLOGIN_COMMAND_DESCRIPTOR, //
                PASSIVE_MODE_DESCRIPTOR, //
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false), //
                new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false), //
                TRANSFER_MODE_DESCRIPTOR, //
                new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false), //
                RETRY_LIMIT_DESCRIPTOR, //
                RETRY_INTERVAL_DESCRIPTOR, //
                DEBUG_FILE_DESCRIPTOR, //
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR, //
                LOG_ACTION_DESCRIPTOR, //
        };
    }

    public FtpFileDownloadAction() {
        super(stringTable[1]);
    }

    /**
     * Returns the same static array to every caller, not a copy.
     */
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
        // init must come first because downloadFile uses the client and settings that initClient
        // prepares.
        init();
        downloadFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void downloadFile() throws Exception {
        try {
            // Deleting first means the first attempt sees a zero-length file and does a full
            // download, so only a partial file left by a failed attempt makes a later attempt
            // resume.
            File file = new File(localFile);
            file.delete();
            DownloadOperation operation = new DownloadOperation(client, postLoginCommand, remoteFile, file, passive, transferMode, performChecksum);
            // With retryLimit 2 the operation gets 3 attempts in total.
            Attemptable<Void> attemptable = new Attemptable<Void>(operation, retryInterval, retryLimit + 1);
            attemptable.call();
            // Reached only when the Attemptable call returns without an exception.
            fireExternalFileDownloaded(file);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // The remote path is substituted into the format from index 0 of the table.
        resultMessage = String.format(stringTable[0], remoteFile);
    }

    /**
     * Converts the text to a char array; a one-char input first has its char XORed with a fixed
     * key, and longer inputs are left unchanged.
     */
    private static char[] prepareChars(String encoded) {
        char[] string = encoded.toCharArray();
        if (string.length == 1) {
            string[0] = (char) (string[0] ^ 'E');
        }
        return string;
    }

    /**
     * Overwrites the array in place, XORing each char with one of five key chars chosen by index
     * mod 5, and returns the interned result.
     */
    private static String decodeString(char[] string) {
        for (int i = 0, count = string.length; i < count; ++i) {
            string[i] = (char) (string[i] ^ ((i % 5 == 0) ? '{' : ((i % 5 == 1) ? '^' : ((i % 5 == 2) ? 'G' : ((i % 5 == 3) ? 'S' : 'E')))));
        }
        return new String(string).intern();
    }

    /**
     * One download attempt: connect, configure, transfer, optionally verify, then disconnect.
     */
    public static class DownloadOperation implements Callable<Void> {

        private final Ftp client;
        private final File localFile;
        private final String postLoginCommand;
        private final String remoteFile;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;

        /**
         * Private, so only the enclosing action can create instances.
         */
        private DownloadOperation(Ftp client, String postLoginCommand, String remoteFile, File localFile, boolean passive, String transferMode, boolean performChecksum) {
            this.client = client;
            this.postLoginCommand = postLoginCommand;
            this.localFile = localFile;
            this.remoteFile = remoteFile;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
        }

        @Override
        public Void call() throws Exception {
            try {
                connect();
                prepareOperation();
                downloadFile();
                checkIntegrity();
            } finally {
                cleanup();
            }
            return null;
        }

        /**
         * The post-login command is sent right after connecting, before any directory or mode
         * settings.
         */
        private void connect() throws Exception {
            client.connect();
            issuePostLoginCommand();
        }

        private void prepareOperation() throws Exception {
            // The client downloads into the local file's parent directory under the name from
            // getName; getParentFile gives null when the path has no directory part, and that null
            // is passed on.
            client.setLocalDir(localFile.getParentFile());
            client.setPassive(passive);
            initTransferMode();
        }

        private void downloadFile() throws Exception {
            if (shouldResume()) {
                tryResume();
            } else {
                client.download(localFile.getName(), remoteFile);
            }
        }

        private void checkIntegrity() throws Exception {
            // If checksums are off or the feature is missing, verification is skipped without
            // error.
            if (performChecksum && client.isFeatureSupported(stringTable[3])) {
                client.checksum(localFile, remoteFile);
            }
        }

        private void cleanup() {
            client.disconnect();
        }

        private void issuePostLoginCommand() throws Exception {
            // The command is sent only when StringTools.isValidString accepts it.
            if (StringTools.isValidString(postLoginCommand)) {
                client.issueCommand(postLoginCommand);
            }
        }

        private void initTransferMode() throws Exception {
            // A transferMode that matches none of the three table strings leaves the client's
            // current mode unchanged.
            if (stringTable[0].equals(transferMode)) {
                client.setAscii();
            } else if (stringTable[2].equals(transferMode)) {
                client.setBinary();
            } else if (stringTable[1].equals(transferMode)) {
                client.setAuto(true);
            }
        }

        private boolean shouldResume() {
            // A 4096-byte partial file from an earlier attempt makes the next attempt resume at
            // offset 4096.
            return localFile.length() > 0;
        }

        private void tryResume() throws Exception {
            try {
                // Any failure to resume falls back to a full download of the same remote file.
                client.resumeDownload(remoteFile, localFile.length());
            } catch (Exception ex) {
                // resume broken, download from scratch
                client.download(localFile.getName(), remoteFile);
            }
        }

        /**
         * Same scheme as the outer prepareChars, but with a different key char.
         */
        private static char[] encodedToChars(String encoded) {
            char[] string = encoded.toCharArray();
            if (string.length == 1) {
                string[0] = (char) (string[0] ^ 'Z');
            }
            return string;
        }

        /**
         * Same in-place scheme as the outer decodeString, with its own five key chars.
         */
        private static String decodeString(char[] string) {
            for (int i = 0, count = string.length; i < count; ++i) {
                string[i] = (char) (string[i] ^ ((i % 5 == 0) ? 'b' : ((i % 5 == 1) ? 'M' : ((i % 5 == 2) ? '{' : ((i % 5 == 3) ? '$' : 'Z')))));
            }
            return new String(string).intern();
        }

        /**
         * This table shadows the outer one inside DownloadOperation, so indexes 0 to 3 here refer
         * only to these entries.
         */
        private static final String[] stringTable;

        static {
            stringTable = new String[4];
            stringTable[0] = decodeString(encodedToChars(""));
            stringTable[1] = decodeString(encodedToChars(""));
            stringTable[2] = decodeString(encodedToChars(""));
            stringTable[3] = decodeString(encodedToChars(""));
        }
    }
}
