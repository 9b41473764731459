/*
 * Uploads one local file to a remote directory through the trading-partner client, then sets a
 * result message saying whether the upload happened. execute calls init, uploadFile and
 * setResultMessage in that order; init must run first because it creates the client and the target
 * file that the other two use. Before the transfer, an optional directory listing can skip the
 * upload when overwriting is turned off. The transfer itself runs in an UploadOperation driven by
 * Attemptable, and that same instance is reused on every attempt. Its attempt counter makes the
 * first call a full upload and every later call a resume.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.filetransfer.FileTransferRemoteFile;
import com.elrorio.inet.mft.TradingPartnerTransfer;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.Callable;

@SuppressWarnings("PackageVisibleField")
public class TradingPartnerFileUploadAction extends AbstractTradingPartnerAction {

    protected static final String DESCRIPTION = decodeText(toTextChars(""));

    /**
     * Inherited descriptors for partner, passive mode, transfer mode, retry, debug, error and
     * logging settings are mixed with the file, directory, overwrite and checksum entries specific
     * to this action.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            PARTNER_DESCRIPTOR,
            new PropertyDescriptor(decodeText(toTextChars("")), new FileField(), true, false),
            new PropertyDescriptor(decodeText(toTextChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeText(toTextChars("")), new BooleanField(true), false, false),
            PASSIVE_MODE_DESCRIPTOR,
            TRANSFER_MODE_DESCRIPTOR,
            new PropertyDescriptor(decodeText(toTextChars("")), new BooleanField(false), false, false),
            RETRY_LIMIT_DESCRIPTOR,
            RETRY_INTERVAL_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };

    protected String localFile;
    protected String remoteDirectory;
    /**
     * Defaults to true, so the remote existence check only runs after this is set to false.
     */
    protected boolean overwriteIfFileExists = true;
    protected boolean performChecksum;

    /**
     * Built from localFile in init. Its bare name is the one compared against the remote listing.
     */
    protected File target;
    /**
     * Reset in init and set only after a transfer completes without error. setResultMessage
     * chooses its text from this flag.
     */
    protected boolean fileUploaded;

    public TradingPartnerFileUploadAction() {
        // texts is declared further down, but static initialisation finishes before any
        // constructor runs, so texts[0] is already filled in here.
        super(texts[0]);
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    // Properties

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setOverwriteIfFileExists(boolean overwriteIfFileExists) {
        this.overwriteIfFileExists = overwriteIfFileExists;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    @Override
    protected void execute() throws Exception {
        init();
        uploadFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
        fileUploaded = false;
        // new File throws NullPointerException if localFile was never set.
        target = new File(localFile);
    }

    protected void uploadFile() throws Exception {
        try {
            // The action connects here so that fileExists can list the remote directory.
            // UploadOperation.connect only reconnects when the client is no longer connected.
            client.connect();
            assertFileUploadAllowed();
            UploadOperation task = new UploadOperation(
                    client, target, remoteDirectory, passive, transferMode, performChecksum
            );
            // Attemptable receives retryLimit plus one, so a limit of 2 is passed as 3.
            Attemptable<Void> attemptable = new Attemptable<Void>(task, retryInterval, retryLimit + 1);
            attemptable.call();
            // Listeners are told only after Attemptable returns without throwing.
            fireExternalFileUploaded(target);
            fileUploaded = true;
        } catch (FileExistsException ignore) {
            return;
        } finally {
            // Runs whether the upload succeeded, was skipped or failed.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // Both texts are format strings that take localFile as their argument.
        resultMessage = fileUploaded ? String.format(texts[1], localFile)
                                     : String.format(texts[2], localFile);
    }

    // Internals

    protected void assertFileUploadAllowed() throws Exception {
        // The && short-circuits, so no listing is fetched while overwriting is allowed.
        if (!overwriteIfFileExists && fileExists()) {
            throw new FileExistsException();
        }
    }

    /**
     * As a side effect, this changes the client's remote directory. Names are compared with
     * String.equals, so the match is exact and case-sensitive, and the loop returns at the first
     * match.
     */
    protected boolean fileExists() throws Exception {
        int flowState = AbstractRemoteAction.flowState;
        String filename = target.getName();
        client.setDir(remoteDirectory);
        Enumeration dirListing = client.getDirListing();
        while (dirListing.hasMoreElements()) {
            FileTransferRemoteFile remoteFile = (FileTransferRemoteFile) dirListing.nextElement();
            if (filename.equals(remoteFile.getFilename())) {
                return true;
            }
            if (flowState != 0) {
                break;
            }
        }
        return false;
    }

    /**
     * Carries no data. It only passes control from assertFileUploadAllowed up to the catch in
     * uploadFile.
     */
    protected static class FileExistsException extends Exception {}

    /**
     * One instance is reused by Attemptable across attempts. Because cleanup disconnects the
     * client, each call reconnects and reapplies the directory, passive flag and transfer mode.
     */
    public static class UploadOperation implements Callable<Void> {

        private final TradingPartnerTransfer client;
        private final File localFile;
        private final String remoteDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;
        /**
         * Counts finished calls, successful or not, because cleanup increments it in a finally
         * block.
         */
        private int attempt;

        /**
         * Index 0 selects binary and index 1 selects ASCII. Any other transferMode falls through
         * to auto mode.
         */
        private static final String[] modeNames = {decodeMode(toModeChars("")), decodeMode(toModeChars(""))};

        private UploadOperation(TradingPartnerTransfer client,
                                File localFile, String remoteDirectory, boolean passive,
                                String transferMode, boolean performChecksum) {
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
                return null;
            } finally {
                cleanup();
            }
        }

        private void connect() throws Exception {
            if (!client.isConnected()) {
                client.connect();
            }
        }

        private void prepareOperation() throws Exception {
            client.setDir(remoteDirectory);
            client.setPassive(passive);
            initTransferMode();
        }

        private void uploadFile() throws Exception {
            // Resuming applies only from the second call on, after a call has already failed.
            if (shouldResume()) {
                tryResume();
                if (AbstractRemoteAction.flowState == 0) {
                    return;
                }
            }
            // Reached on the first attempt, or when resuming is not taken.
            client.upload(localFile);
        }

        private void checkIntegrity() throws Exception {
            if (performChecksum) {
                // The remote name checked is the local file's own name, the same name the upload
                // used.
                client.checksum(localFile, localFile.getName());
            }
        }

        private void cleanup() {
            client.disconnect();
            // After the first call, attempt becomes 1, so a retry takes the resume path.
            attempt++;
        }

        private void initTransferMode() throws Exception {
            int flowState = AbstractRemoteAction.flowState;
            if (modeNames[0].equals(transferMode)) {
                client.setBinary();
                if (flowState == 0) {
                    return;
                }
            }
            if (modeNames[1].equals(transferMode)) {
                client.setAscii();
                if (flowState == 0) {
                    return;
                }
            }
            // Also reached when transferMode is null, since equals(null) returns false.
            client.setAuto(true);
        }

        private boolean shouldResume() {
            return attempt > 0;
        }

        private void tryResume() throws Exception {
            try {
                // The remote file's current size is used as the resume offset, so 4096 bytes
                // already present means the upload resumes at 4096. If the size lookup or the
                // resume throws, a full upload is done instead.
                long position = client.getFilesize(localFile.getName());
                client.resumeUpload(localFile, position);
            } catch (Exception e) {
                client.upload(localFile);
            }
        }

        /**
         * Changes the character only when the string has exactly one char. Otherwise it returns
         * the chars as they are.
         */
        private static char[] toModeChars(java.lang.String arg) {
            char[] r = arg.toCharArray();
            if (r.length == 1) {
                r[0] = (char) (r[0] ^ 0x72);
            }
            return r;
        }

        /**
         * XORs each char in place with a five-element key chosen by index mod 5, then interns the
         * resulting string.
         */
        private static java.lang.String decodeMode(char[] arg) {
            {
                int i = 0;
                for (char[] r = arg, p = arg; (i = i) < r.length; p = r, i++) {
                    p[i] = (char) (r[i] ^ new int[]{71, 112, 113, 53, 114}[i % 5]);
                }
            }
            return new java.lang.String(arg, 0, arg.length).intern();
        }

    }

    /**
     * Index 0 is the name passed to the superclass constructor, index 1 is the success message and
     * index 2 is the skipped message.
     */
    private static final String[] texts = {
            decodeText(toTextChars("")), decodeText(toTextChars("")), decodeText(toTextChars(""))
    };

    /**
     * Same single-char rule as toModeChars, with a different XOR value.
     */
    private static char[] toTextChars(java.lang.String arg) {
        char[] r = arg.toCharArray();
        if (r.length == 1) {
            r[0] = (char) (r[0] ^ 'a');
        }
        return r;
    }

    /**
     * Same in-place XOR-and-intern scheme as decodeMode, with its own five-element key.
     */
    private static java.lang.String decodeText(char[] arg) {
        {
            int i = 0;
            for (char[] r = arg, p = arg; (i = i) < r.length; p = r, i++) {
                p[i] = (char) (r[i] ^ new int[]{43, 111, 86, 79, 97}[i % 5]);
            }
        }
        return new java.lang.String(arg, 0, arg.length).intern();
    }

}
