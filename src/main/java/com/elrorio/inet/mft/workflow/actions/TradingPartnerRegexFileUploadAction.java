/*
 * Uploads the files of a local directory whose names pass a pattern filter to a trading partner's
 * remote directory, and can verify each one by checksum. execute calls init, which opens the
 * client and fills a queue with the matching files. It then calls uploadFiles, which hands that
 * queue to an UploadOperation run through Attemptable, and finally builds a result message. The
 * action and the operation share the queue, and a file leaves it only after its upload and
 * checksum both succeed, so a repeated call of the operation starts again at the first file not
 * yet sent. The setters must run before execute, because init reads localDirectory,
 * regularExpression and expressionType.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.TradingPartnerTransfer;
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

/**
 * This action uploads all files from a local directory that match a specified regular expression.
 */
public class TradingPartnerRegexFileUploadAction extends AbstractTradingPartnerAction implements FileUploadListener {

    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * Index 0 is a format string that receives the regular expression in setResultMessage; index 1
     * is the name passed to the superclass constructor.
     */
    private static final String[] strings;

    static {
        strings = new String[] {
                decodeString(prepareChars("")),
                decodeString(prepareChars(""))
        };

        DESCRIPTION = decodeString(prepareChars(""));
        // The choice descriptor offers only the names of ExpressionType.JAVA_REGULAR_EXPRESSION
        // and WILDCARD, which are the names createMatcher later resolves through
        // ExpressionType.forName.
        DESCRIPTORS = new PropertyDescriptor[] {
                PARTNER_DESCRIPTOR,
                new PropertyDescriptor(
                        decodeString(prepareChars("")),
                        new DirectoryField(),
                        true,
                        false),
                new PropertyDescriptor(
                        decodeString(prepareChars("")),
                        new StringField(),
                        true,
                        false),
                new PropertyDescriptor(
                        decodeString(prepareChars("")),
                        new ChoiceField(new String[] {ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName()}, false),
                        false,
                        false),
                new PropertyDescriptor(
                        decodeString(prepareChars("")),
                        new StringField(),
                        true,
                        false),
                PASSIVE_MODE_DESCRIPTOR,
                TRANSFER_MODE_DESCRIPTOR,
                new PropertyDescriptor(
                        decodeString(prepareChars("")),
                        new BooleanField(false),
                        false,
                        false),
                RETRY_LIMIT_DESCRIPTOR,
                RETRY_INTERVAL_DESCRIPTOR,
                THREADS_DESCRIPTOR,
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    protected String remoteDirectory;
    protected String regularExpression;
    /**
     * The default lets an action whose type was never set still resolve to a matcher in
     * createMatcher.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    protected String localDirectory;
    protected boolean performChecksum;

    /**
     * Filled by initFileList and handed by reference to UploadOperation, which drains it one file
     * at a time.
     */
    protected Queue<File> files;

    public TradingPartnerRegexFileUploadAction() {
        super(strings[1]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setLocalDirectory(String localDirectory) {
        // Each string setter checks only for null, so an empty value is accepted here and reaches
        // init as it is.
        Assert.notNull(localDirectory);
        this.localDirectory = localDirectory;
    }

    public void setRegularExpression(String regularExpression) {
        Assert.notNull(regularExpression);
        this.regularExpression = regularExpression;
    }

    public void setExpressionType(String expressionType) {
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    /**
     * UploadOperation calls this after a file has been uploaded, checked and removed from the
     * queue, and the file is passed on to fireExternalFileUploaded.
     */
    public void onFileUploaded(File file) {
        fireExternalFileUploaded(file);
    }

    @Override
    protected void execute() throws Exception {
        // init must come first, because uploadFiles relies on both the client and the file queue
        // that it creates.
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
            // The operation gets the shared queue and this action as its listener, so progress
            // made in one attempt carries over to the next attempt.
            UploadOperation operation = new UploadOperation(
                    client,
                    remoteDirectory,
                    passive,
                    transferMode,
                    performChecksum,
                    files,
                    this);
            // Because the queue keeps any file that failed, a later call made by Attemptable
            // resends that file and the files after it, and skips the ones already uploaded.
            new Attemptable<Void>(operation, retryInterval, retryLimit + 1).call();
        } finally {
            // Runs whether the attempts succeed or throw, so the action's cleanup is never skipped
            // by an upload failure.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(strings[0], regularExpression);
    }

    protected void initFileList() throws Exception {
        File directory = new File(localDirectory);
        // A missing directory stops the action with its path as the message, before any matcher is
        // built.
        if (!directory.exists()) {
            throw new FileNotFoundException(localDirectory);
        }

        Matcher matcher = createMatcher(regularExpression, expressionType);

        // The filter tests each entry of the directory against the matcher, so only matching
        // entries go into the array.
        File[] files = directory.listFiles(new FileMatcherFilter(matcher));
        // Arrays.asList returns a fixed-size list that does not support remove, so it is copied
        // into a LinkedList that the operation can drain as a Queue.
        this.files = new LinkedList<File>(Arrays.asList(files));
    }

    protected Matcher createMatcher(String regularExpression, String expressionType) throws Exception {
        // A regularExpression that fails StringTools.isValidString gets a PositiveMatcher instead,
        // so it never reaches ExpressionType; a valid one is compiled by the type named in
        // expressionType.
        return StringTools.isValidString(regularExpression)
                ? ExpressionType.forName(expressionType).createMatcher(regularExpression)
                : new PositiveMatcher();
    }

    /**
     * Uploads the queued files over one connection: call connects, sets the directory, passive
     * flag and transfer mode, uploads until the queue is empty, and disconnects in a finally
     * block.
     */
    public static class UploadOperation implements Callable<Void> {
        private static final String[] strings;
        static {
            strings = new String[] {
                    decodeString(prepareChars("")),
                    decodeString(prepareChars(""))
            };
        }

        private final TradingPartnerTransfer client;
        private final String remoteDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;
        private final Queue<File> files;
        private final FileUploadListener listener;

        /**
         * Holds the file at the head of the queue while it is uploaded and checked, so that
         * checkIntegrity and the listener refer to the same file.
         */
        private File currentFile;

        public UploadOperation(TradingPartnerTransfer client, String remoteDirectory, boolean passive, String transferMode, boolean performChecksum, Queue<File> files, FileUploadListener listener) {
            this.client = client;
            this.remoteDirectory = remoteDirectory;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
            this.files = files;
            this.listener = listener;
        }

        /**
         * Every call opens its own connection and closes it again, so each retry attempt starts
         * from a fresh connect.
         */
        public Void call() throws Exception {
            try {
                this.client.connect();
                this.prepareOperation();
                this.uploadFiles();
                return null;
            } finally {
                this.cleanup();
            }
        }

        private void prepareOperation() throws Exception {
            client.setDir(remoteDirectory);
            client.setPassive(passive);
            initTransferMode();
        }

        /**
         * peek leaves the file in the queue during upload and checksum, and remove runs only after
         * both succeed. If either step throws, that file stays at the head for the next attempt.
         */
        private void uploadFiles() throws Exception {
            while (!files.isEmpty()) {
                currentFile = files.peek();
                client.upload(currentFile);
                checkIntegrity();
                files.remove();
                listener.onFileUploaded(currentFile);
            }
        }

        private void cleanup() {
            client.disconnect();
        }

        private void initTransferMode() throws Exception {
            // The constant sits on the left of equals, so a null transferMode falls through to
            // automatic mode and causes no exception.
            if (strings[0].equals(transferMode)) {
                client.setBinary();
            } else if (strings[1].equals(transferMode)) {
                client.setAscii();
            } else {
                client.setAuto(true);
            }
        }

        /**
         * When checksums are on, the remote copy is checked under the file's plain name, and any
         * exception aborts the loop before the file leaves the queue.
         */
        private void checkIntegrity() throws Exception {
            if (performChecksum) {
                client.checksum(currentFile, currentFile.getName());
            }
        }

        /**
         * Flips the bits of a lone character with a fixed mask; input of any other length is
         * returned unchanged.
         */
        private static char[] prepareChars(String encrypted) {
            char[] chars = encrypted.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 15);
            }

            return chars;
        }

        private static String decodeString(char[] chars) {
            // Each character is XORed in place with a key picked by position modulo 5; for
            // example, index 7 uses keys[2]. The result is interned.
            char[] keys = new char[] { 127, 65, 126, 119, 15 };
            for (int i = 0, length = chars.length; i < length; i++) {
                char key = keys[i % 5];
                chars[i] = (char) (chars[i] ^ key);
            }

            return new String(chars).intern();
        }
    }

    /**
     * Flips the bits of a lone character with a fixed mask; input of any other length is returned
     * unchanged.
     */
    private static char[] prepareChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 103);
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed in place with a key picked by position modulo 5; for example,
        // index 6 uses keys[1]. The result is interned.
        char[] keys = new char[] { 62, 67, 41, 72, 103 };
        for (int i = 0, length = chars.length; i < length; i++) {
            char key = keys[i % 5];
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
