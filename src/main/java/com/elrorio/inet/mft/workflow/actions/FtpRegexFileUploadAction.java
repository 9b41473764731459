/*
 * Uploads to an FTP server the files in a local directory whose names pass a regular or wildcard
 * expression, or whatever the fallback matcher accepts when the expression is not a valid string.
 * init builds the client and then the local file queue, uploadFiles passes that queue to an
 * UploadOperation run through an Attemptable, and setResultMessage runs last. UploadOperation
 * removes each file from the shared queue only after upload and checking, so a repeated call
 * resumes with the remaining files. Each uploaded file is reported back through onFileUploaded to
 * the action's external listeners.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.util.Assert;
import com.elrorio.util.Attemptable;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.FileMatcherFilter;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class FtpRegexFileUploadAction extends AbstractFtpAction implements FileUploadListener {

    protected static final String DESCRIPTION = decode(toChars(""));
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};
    /**
     * Property list in display order: the shared FTP settings, this action's own fields, then
     * retry, thread, debug, error and logging settings. The choice field offers exactly the two
     * ExpressionType names; the boolean starts as false.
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
                new ChoiceField(new String[] {
                ExpressionType.JAVA_REGULAR_EXPRESSION.getName(),
                ExpressionType.WILDCARD.getName()}, false),
                false,
                false),
        new PropertyDescriptor(decode(toChars("")),
                new DirectoryField(),
                true,
                false),
        new PropertyDescriptor(decode(toChars("")),
                new StringField(),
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
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    protected String localDirectory;
    protected String remoteDirectory;
    protected boolean performChecksum;

    /**
     * Local files still to upload; built in initFileList and drained by UploadOperation.
     */
    protected Queue<File> files;

    public FtpRegexFileUploadAction() {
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
        // Null is rejected here; the name is resolved later by ExpressionType.forName in
        // createMatcher.
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    /**
     * Callback from UploadOperation after each file; forwards it to the inherited
     * fireExternalFileUploaded.
     */
    public void onFileUploaded(File file) {
        fireExternalFileUploaded(file);
    }

    @Override
    protected void execute() throws Exception {
        // The local listing is built in init before any connection is made, so a missing directory
        // fails without contacting the server.
        init();
        uploadFiles();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
        initFileList();
    }

    protected void uploadFiles() throws Exception {
        try {
            // No connect here; UploadOperation.call connects at the start of every attempt.
            UploadOperation operation = new UploadOperation(
                    client,
                    remoteDirectory,
                    passive,
                    transferMode,
                    performChecksum,
                    files,
                    this
            );

            // The attempt count passed is retryLimit + 1, so a retry limit of 0 still gives one
            // attempt.
            new Attemptable<Void>(
                    operation,
                    retryInterval,
                    retryLimit + 1).call();
        } finally {
            // Runs whether the upload succeeded or threw.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(STRINGS[0], regularExpression);
    }

    protected void initFileList() throws Exception {
        File file = new File(localDirectory);
        // A missing directory ends the action here with the path as the exception message.
        if (!file.exists()) {
            throw new FileNotFoundException(localDirectory);
        }

        Matcher matcher = createMatcher(regularExpression, expressionType);
        // The filter keeps only entries its matcher accepts; File.listFiles guarantees no
        // particular order, so upload order follows the platform's listing.
        File[] files = file.listFiles(new FileMatcherFilter(matcher));
        this.files = new LinkedList<>(Arrays.asList(files));
    }

    @Override
    protected Matcher createMatcher(String expression, String expressionType) throws Exception {
        // When StringTools.isValidString rejects the expression, a PositiveMatcher is used instead
        // of any expression. Otherwise the type name goes through ExpressionType.forName, unlike
        // the download action, which falls back to Java regular expressions for unknown names.
        return StringTools.isValidString(expression)
                ? ExpressionType.forName(expressionType).createMatcher(expression)
                : new PositiveMatcher();
    }

    /**
     * Array handed to decode; a one-character literal first has its character XORed with 0x4b.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    // Reverses the XOR encoding of the string literals
    private static String decode(char[] chars) {
        // The key cycles every five positions by index modulo 5; for example index 8 gives 8 % 5 =
        // 3 and so key 107. The array is changed in place and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Callable that uploads the queued local files one at a time over the given client and can be
     * called again to continue with what remains.
     */
    public static class UploadOperation implements Callable<Void> {
        private final Ftp client;
        private final String remoteDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;
        private final Queue<File> files;
        private final FileUploadListener listener;

        /**
         * The file being transferred, shared by the upload, checkIntegrity and the listener call.
         */
        private File currentFile;

        private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

        public UploadOperation(Ftp client,
                               String remoteDirectory,
                               boolean passive,
                               String transferMode,
                               boolean performChecksum,
                               Queue<File> files,
                               FileUploadListener listener) {
            this.client = client;
            this.remoteDirectory = remoteDirectory;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
            this.files = files;
            this.listener = listener;
        }

        public Void call() throws Exception {
            try {
                // Connects unconditionally on each call, since the finally block always
                // disconnects at the end of the previous one.
                client.connect();
                prepareOperation();
                uploadFiles();

            } finally {
                cleanup();
            }

            return null;
        }

        private void prepareOperation() throws Exception {
            // Sets only the remote directory; files are passed to upload as File objects with
            // their own paths.
            client.setDir(remoteDirectory);
            client.setPassive(passive);

            initTransferMode();
        }

        private void uploadFiles() throws Exception {
            int fallThroughFlag = AbstractRemoteAction.fallThroughFlag;
            while (!files.isEmpty()) {
                // peek rather than poll keeps the file queued until it is uploaded and checked, so
                // a failed attempt retries it.
                currentFile = files.peek();
                client.upload(currentFile);
                checkIntegrity();
                files.remove();

                listener.onFileUploaded(currentFile);
                // A nonzero flag stops the loop after one file, leaving the rest queued.
                if (fallThroughFlag != 0) break;
            }
        }

        private void cleanup() {
            client.disconnect();
        }

        private void initTransferMode() throws Exception {
            int fallThroughFlag = AbstractRemoteAction.fallThroughFlag;
            // STRINGS[2] selects binary and STRINGS[1] ASCII, otherwise automatic mode; with a
            // nonzero flag the branches fall through and automatic mode is always set last.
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


        private void checkIntegrity() throws Exception {
            // Checks only when requested and supported; the remote side is named by the local
            // file's bare name.
            if (performChecksum && client.isFeatureSupported(STRINGS[0])) {
                client.checksum(currentFile, currentFile.getName());
            }
        }

        /**
         * One-character literals are XORed with 0x19 before decode.
         */
        private static char[] toChars(String text) {
            char[] chars = text.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x19;
            }
            return chars;
        }

        // Reverses the XOR encoding of the string literals
        private static String decode(char[] chars) {
            // Position-cycled XOR with this class's own five keys; index 0 and index 5 both use
            // 23.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 23;
                        break;
                    case 1:
                        key = 82;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 119;
                        break;
                    default:
                        key = 25;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
