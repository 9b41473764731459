/*
 * Downloads one remote file from a trading partner to a local path, retrying failed attempts.
 * downloadFile deletes any existing local file and wraps one transfer attempt in a
 * DownloadOperation. Attemptable then runs it with the configured interval and count, and the
 * downloaded event fires only after an attempt succeeds. Each attempt connects, sets the local
 * directory, passive flag and transfer mode, then downloads or resumes a partial file, optionally
 * checks the checksum and always disconnects. Because the file is deleted first, resuming only
 * applies to partial data left by an earlier failed attempt in the same run.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.TradingPartnerTransfer;
import com.elrorio.util.Assert;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.concurrent.Callable;

public class TradingPartnerFileDownloadAction extends AbstractTradingPartnerAction {

    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Indexed constants: [0] goes to the superclass constructor, and [1] formats the result
     * message with the remote file name.
     */
    private static final String[] strings;

    static {
        String[] values = new String[2];
        DESCRIPTION = decodeString(prepareChars(""));
        values[0] = decodeString(prepareChars(""));
        values[1] = decodeString(prepareChars(""));
        strings = values;
        DESCRIPTORS = new PropertyDescriptor[] {
            PARTNER_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false),
            PASSIVE_MODE_DESCRIPTOR,
            TRANSFER_MODE_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false),
            RETRY_LIMIT_DESCRIPTOR,
            RETRY_INTERVAL_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR,
        };
    }

    protected String remoteFile;
    /**
     * A local path whose file name is used for the download and whose parent becomes the client's
     * local directory.
     */
    protected String localFile;
    protected boolean performChecksum;

    public TradingPartnerFileDownloadAction() {
        super(strings[0]);
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteFile(String remoteFile) {
        Assert.notNull(remoteFile);

        this.remoteFile = remoteFile;
    }

    public void setLocalFile(String localFile) {
        Assert.notNull(localFile);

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
            File file = new File(localFile);
            // Deleting first means shouldResume sees a length of 0 on the first attempt, since
            // File.length gives 0 for a missing file. The result of delete is ignored, so a
            // missing file is not an error.
            file.delete();

            DownloadOperation operation = new DownloadOperation(client, remoteFile, file, passive, transferMode, performChecksum);
            // The count passed is retryLimit + 1; for example, a retry limit of 2 passes 3,
            // covering the first attempt plus the retries.
            new Attemptable<Void>(operation, retryInterval, retryLimit + 1).call();

            // Reached only once Attemptable returns without throwing.
            fireExternalFileDownloaded(file);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(strings[1], remoteFile);
    }

    /**
     * One download attempt as a Callable. It copies the action's settings but shares its client,
     * so repeated calls reconnect the same client each time.
     */
    public static class DownloadOperation implements Callable<Void> {

        private final TradingPartnerTransfer client;
        private final String remoteFile;
        private final File localFile;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;

        private DownloadOperation(TradingPartnerTransfer client, String remoteFile, File localFile, boolean passive, String transferMode, boolean performChecksum) {
            this.client = client;
            this.remoteFile = remoteFile;
            this.localFile = localFile;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
        }

        @Override
        public Void call() throws Exception {
            // Each attempt opens and closes its own connection, so a retry starts from a fresh
            // connection.
            try {
                client.connect();
                prepareOperation();
                downloadFile();
                checkIntegrity();
            } finally {
                cleanup();
            }
            return null;
        }

        private void prepareOperation() throws Exception {
            // The client writes into this directory, and downloadFile passes only the file name.
            client.setLocalDir(localFile.getParentFile());
            client.setPassive(passive);
            initTransferMode();
        }

        private void downloadFile() throws Exception {
            // If a failed attempt left 4096 bytes locally, the next attempt resumes at offset 4096
            // instead of starting over.
            if (shouldResume()) {
                tryResume();
                // When the shared flag is 0, a completed resume ends the method; otherwise the
                // full download below also runs.
                if (AbstractRemoteAction.fallThroughFlag == 0) {
                    return;
                }
            }
            client.download(localFile.getName(), remoteFile);
        }

        private void checkIntegrity() throws Exception {
            if (performChecksum) {
                // This runs only after the download returns; an exception here fails the attempt
                // just as a failed transfer would.
                client.checksum(localFile, remoteFile);
            }
        }

        private void cleanup() {
            client.disconnect();
        }

        private void initTransferMode() throws Exception {
            // strings here is this nested class's own array, which hides the outer class's array
            // of the same name.
            int fallThroughFlag = AbstractRemoteAction.fallThroughFlag;
            if (strings[0].equals(transferMode)) {
                client.setBinary();
                if (fallThroughFlag == 0) {
                    return;
                }
            }
            if (strings[1].equals(transferMode)) {
                client.setAscii();
                if (fallThroughFlag == 0) {
                    return;
                }
            }
            // Auto mode applies when transferMode matches neither constant.
            client.setAuto(true);
        }

        private boolean shouldResume() {
            // Any existing bytes count as a partial download worth resuming.
            return localFile.length() > 0;
        }

        private void tryResume() throws Exception {
            try {
                // The resume offset is the local file's current length; if the resume throws for
                // any reason, the code falls back to a full download under the same name.
                client.resumeDownload(remoteFile, localFile.length());
            } catch (Exception e) {
                client.download(localFile.getName(), remoteFile);
            }
        }

        // Helpers that decode the class's encoded string constants.

        private static char[] toXoredChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                // A single character gets an extra XOR with 14 before decodeString XORs it with
                // 94.
                chars[0] ^= 14;
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            for (int i = 0, l = chars.length; i < l; i++) {
                int key;
                // The key cycles with the position modulo 5; for example, index 4 uses the default
                // key 14.
                switch (i % 5) {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 6;
                        break;
                    case 2:
                        key = 65;
                        break;
                    case 3:
                        key = 107;
                        break;
                    default:
                        key = 14;
                }
                chars[i] ^= key;
            }
            return new String(chars).intern();
        }

        /**
         * The nested class's static initializer fills this array, calling the static helpers
         * above.
         */
        private static final String[] strings = {
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
        };

    }

    // Helpers that decode the class's encoded string constants.

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A single character gets an extra XOR with 123 before decodeString XORs it with 75.
            chars[0] ^= 123;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            // The key is chosen by position modulo 5; for example, index 8 gives 8 % 5 = 3, so key
            // 120 applies.
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 123;
            }
            chars[i] ^= key;
        }
        // intern makes equal decoded texts share one pooled instance.
        return new String(chars).intern();
    }

}
