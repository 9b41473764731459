/*
 * Downloads from an FTP server each file in one remote directory whose name matches a regular or
 * wildcard expression, saving it into a local directory. execute runs init (client, then matcher),
 * then downloadFiles, which connects, lists the remote directory into the files queue, and hands
 * that queue to a DownloadOperation run through an Attemptable; setResultMessage runs last.
 * DownloadOperation takes a file off the shared queue only after it has been downloaded and
 * checked, so a repeated call resumes with the files still left. Each finished file is passed back
 * through onFileDownloaded to the action's external listeners.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.Matcher;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class FtpRegexFileDownloadAction extends AbstractFtpAction implements FileDownloadListener {

    protected static final String DESCRIPTION = decode(toChars(""));
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};
    /**
     * Property list for this action, in display order: the shared FTP settings from
     * AbstractFtpAction, then this action's own fields, then retry, thread, debug, error and
     * logging settings. The choice field offers exactly the two ExpressionType names, and the
     * boolean field starts as false.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = {
        HOSTNAME_DESCRIPTOR,
        PORT_DESCRIPTOR,
        TIMEOUT_DESCRIPTOR,
        USERNAME_DESCRIPTOR,
        PASSWORD_DESCRIPTOR,
        POSTLOGIN_COMMAND_DESCRIPTOR,
        PASSIVE_MODE_DESCRIPTOR,
        new PropertyDescriptor(decode(toChars("")),
                new StringField(),
                true,
                false),
        new PropertyDescriptor(decode(toChars("")),
                new ChoiceField( new String[] {
                ExpressionType.JAVA_REGULAR_EXPRESSION.getName(),
                ExpressionType.WILDCARD.getName()}, false),
                false,
                false),
        new PropertyDescriptor(decode(toChars("")),
                new StringField(),
                true,
                false),
        new PropertyDescriptor(decode(toChars("")),
                new DirectoryField(),
                true,
                false),
        TRANSFER_MODE_DESCRIPTOR,
        new PropertyDescriptor(decode(toChars("")),
                new BooleanField(false),
                false,
                false),
        RETRY_LIMIT_DESCRIPTOR,
        RETRY_INTERVAL_DESCRIPTOR,
        THREADS_DESCRIPTOR,
        DEBUG_FILE_DESCRIPTOR,
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR,
    };

    protected String regularExpression;
    /**
     * Defaults to Java regular expressions; initMatcher also treats any name other than the
     * wildcard name this way.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    protected String remoteDirectory;
    protected String localDirectory;
    protected boolean performChecksum;

    /**
     * Built by initMatcher and must exist before initFileList runs, since each listed file name is
     * tested against it.
     */
    protected Matcher matcher;
    /**
     * Filled by initFileList and handed by reference to DownloadOperation, which drains it as
     * files complete.
     */
    protected Queue<FtpFile> files;

    public FtpRegexFileDownloadAction() {
        super(STRINGS[1]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public void setExpressionType(String expressionType) {
        // Null is rejected here; any other unrecognised name is accepted and later falls back to
        // Java regular expressions in initMatcher.
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    /**
     * Callback from DownloadOperation after each file; forwards the local file to the inherited
     * fireExternalFileDownloaded.
     */
    public void onFileDownloaded(File file) {
        fireExternalFileDownloaded(file);
    }

    @Override
    protected void execute() throws Exception {
        // Order matters: downloadFiles needs both the client and the matcher, and the result
        // message is only set if the download did not throw.
        init();
        downloadFiles();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
        initMatcher();
    }

    protected void downloadFiles() throws Exception {
        try {
            // Connecting here lets initFileList read the directory listing; on the first attempt
            // DownloadOperation.connect then finds the client already connected and skips
            // reconnecting.
            client.connect();
            initFileList();

            DownloadOperation operation = new DownloadOperation(
                    client,
                    remoteDirectory,
                    new File(localDirectory),
                    passive,
                    transferMode,
                    performChecksum,
                    files,
                    this
            );

            // The attempt count passed is retryLimit + 1, so a retry limit of 2 gives 3 attempts
            // in total.
            new Attemptable<Void>(
                    operation,
                    retryInterval,
                    retryLimit + 1).call();
        } finally {
            // Runs whether listing or downloading succeeded or threw.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(STRINGS[0], regularExpression);
    }

    protected void initMatcher() throws Exception {
        // Only an exact match of the wildcard type's name selects a wildcard matcher; every other
        // value, including unknown names, gets a Java regular expression matcher.
        matcher = ExpressionType.WILDCARD.getName().equals(expressionType)
                ? ExpressionType.WILDCARD.createMatcher(regularExpression)
                : ExpressionType.JAVA_REGULAR_EXPRESSION.createMatcher(regularExpression);
    }

    protected void initFileList() throws Exception {
        // Read once; a zero value lets the loop below scan the whole listing, any other value
        // stops it after the first entry.
        int fallThroughFlag = AbstractRemoteAction.fallThroughFlag;
        client.setDir(remoteDirectory);
        client.setPassive(passive);

        // A fresh queue on every call, so a previous listing is discarded rather than appended to.
        files = new LinkedList<>();

        Enumeration dirListing = client.getDirListing();
        while (dirListing.hasMoreElements()) {
            FtpFile file = (FtpFile) dirListing.nextElement();
            // Only the bare file name from the listing is tested, not a path.
            if (matcher.matches(file.getFilename())) {
                files.offer(file);
            }
            if (fallThroughFlag != 0) break;
        }
    }

    /**
     * Turns a literal into a mutable array for decode; a one-character literal additionally has
     * its only character XORed with 4, longer or empty ones pass through unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    // Reverses the XOR encoding of the string literals
    private static String decode(char[] chars) {
        // The key cycles every five positions by index modulo 5; for example index 7 gives 7 % 5 =
        // 2 and so key 32. The array is changed in place and the resulting string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Callable that downloads the queued remote files one at a time over the given client; it may
     * be called repeatedly and keeps working on whatever the queue still holds.
     */
    public static class DownloadOperation implements Callable<Void> {

        private final Ftp client;
        private final String remoteDirectory;
        private final File localDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;
        private final Queue<FtpFile> files;
        private final FileDownloadListener listener;

        /**
         * Per-file state set by downloadCurrentFile and read by checkIntegrity and the listener
         * call for the same file.
         */
        private FtpFile currentFile;
        private File localFile;

        private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
                decode(toChars(""))};

        public DownloadOperation(Ftp client,
                                 String remoteDirectory,
                                 File localDirectory,
                                 boolean passive,
                                 String transferMode,
                                 boolean performChecksum,
                                 Queue<FtpFile> files,
                                 FileDownloadListener listener) {
            this.client = client;
            this.remoteDirectory = remoteDirectory;
            this.localDirectory = localDirectory;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
            this.files = files;
            this.listener = listener;
        }

        /**
         * The finally block disconnects after every call, successful or not, so a later call must
         * reconnect through connect.
         */
        public Void call() throws Exception {
            try {
                connect();
                prepareOperation();
                downloadFiles();
            } finally {
                cleanup();
            }

            return null;
        }

        private void connect() throws Exception {
            // Connects only when needed, avoiding a second connect on the first attempt after the
            // outer action already connected.
            if (!client.isConnected()) {
                client.connect();
            }
        }

        private void prepareOperation() throws Exception {
            // Sets the local target directory as well as the remote one, so the client's download
            // writes into localDirectory.
            client.setLocalDir(localDirectory);
            client.setDir(remoteDirectory);
            client.setPassive(passive);

            initTransferMode();
        }

        private void initTransferMode() throws Exception {
            int fallThroughFlag = AbstractRemoteAction.fallThroughFlag;
            // STRINGS[2] selects binary and STRINGS[1] ASCII; any other value turns on automatic
            // mode. With a nonzero flag each branch falls through, so automatic mode is set in
            // every case.
            if (STRINGS[2].equals(transferMode)) {
                client.setBinary();
                if (fallThroughFlag == 0) return;
            }

            if (STRINGS[1].equals(transferMode)) {
                client.setAscii();
                if (fallThroughFlag == 0) return;
            }

            client.setAuto(true);
        }

        private void downloadFiles() throws Exception {
            int fallThroughFlag = AbstractRemoteAction.fallThroughFlag;
            while (!files.isEmpty()) {
                // peek rather than poll: the file stays at the head until it is downloaded and
                // checked, so a failure leaves it queued for the next call.
                currentFile = files.peek();
                downloadCurrentFile();
                checkIntegrity();
                files.remove();

                // The listener is told only after the file has left the queue.
                listener.onFileDownloaded(localFile);
                if (fallThroughFlag != 0) break;
            }
        }

        private void cleanup() {
            client.disconnect();
        }

        private void downloadCurrentFile() throws Exception {
            String filename = currentFile.getFilename();
            // Runs before any transfer so a rejected name never reaches the client.
            checkLocalPath(filename);
            // The remote file name is reused unchanged as the local name.
            localFile = client.download(filename, filename);
        }

        private void checkLocalPath(String filename) throws IOException {
            // Canonical paths resolve "." and ".." segments before comparing. Rejected are
            // absolute names, names resolving to the directory itself such as ".", and names
            // outside it: with base /data, "../x" becomes /x, which does not start with /data.
            File base = localDirectory.getCanonicalFile();
            File target = new File(base, filename).getCanonicalFile();
            if (new File(filename).isAbsolute()
                    || target.equals(base)
                    || !target.toPath().startsWith(base.toPath())) {
                throw new IOException("Invalid local file name: " + filename);
            }
        }

        private void checkIntegrity() throws Exception {
            // Verification runs only when requested and when the server reports the feature named
            // by STRINGS[0]; otherwise it is skipped without error.
            if (performChecksum && client.isFeatureSupported(STRINGS[0])) {
                client.checksum(localFile, currentFile.getFilename());
            }
        }

        /**
         * Same scheme as the outer toChars, but a one-character literal is XORed with 0x72.
         */
        private static char[] toChars(String text) {
            char[] chars = text.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x72;
            }
            return chars;
        }

        // Reverses the XOR encoding of the string literals
        private static String decode(char[] chars) {
            // Same position-cycled XOR as the outer decode, with its own five keys; index 4 uses
            // the default key 114.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 72;
                        break;
                    case 1:
                        key = 118;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 123;
                        break;
                    default:
                        key = 114;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
