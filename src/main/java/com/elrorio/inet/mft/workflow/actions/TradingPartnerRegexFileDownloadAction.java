/*
 * Downloads every file in a remote directory whose name matches a Java regular expression or a
 * wildcard pattern into a local directory. execute runs init, which sets up the client and
 * matcher, then downloadFiles, which connects, lists the remote directory once into a queue and
 * hands that queue to a DownloadOperation run by Attemptable. The queue is shared across attempts,
 * and a file leaves it only after its download and optional checksum succeed. A retry therefore
 * continues with the file that failed and skips those already done. After each file is removed
 * from the queue, the action's onFileDownloaded callback forwards it to
 * fireExternalFileDownloaded.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.filetransfer.FileTransferRemoteFile;
import com.elrorio.inet.mft.TradingPartnerTransfer;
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

/**
 * <code>TradingPartnerRegexFileDownloadAction</code> provides capabilities of downloading files matching a regular
 * expression or wildcard definition from remote host through a defined Trading Partner.
 */
@SuppressWarnings("PackageVisibleField")
public class TradingPartnerRegexFileDownloadAction extends AbstractTradingPartnerAction implements FileDownloadListener {

    protected static final String DESCRIPTION = decodeText(toTextChars(""));

    /**
     * The ChoiceField offers the two ExpressionType names that initMatcher compares against.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            PARTNER_DESCRIPTOR,
            new PropertyDescriptor(decodeText(toTextChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeText(toTextChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeText(toTextChars("")), new ChoiceField(new String[]{
                    ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName()}, false), false, false),
            new PropertyDescriptor(decodeText(toTextChars("")), new DirectoryField(), true, false),
            PASSIVE_MODE_DESCRIPTOR,
            TRANSFER_MODE_DESCRIPTOR,
            new PropertyDescriptor(decodeText(toTextChars("")), new BooleanField(false), false, false),
            RETRY_LIMIT_DESCRIPTOR,
            RETRY_INTERVAL_DESCRIPTOR,
            THREADS_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };

    protected String remoteDirectory;
    protected String regularExpression;
    /**
     * Defaults to Java regular expressions, so a wildcard matcher is built only when the wildcard
     * name is set explicitly.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    protected String localDirectory;
    protected boolean performChecksum;

    protected Matcher matcher;
    /**
     * Rebuilt in every execute by initFileList and drained in place by DownloadOperation, which
     * holds the same reference.
     */
    protected Queue<FileTransferRemoteFile> files;

    public TradingPartnerRegexFileDownloadAction() {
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

    public void setRemoteDirectory(String remoteDirectory) {
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public void setRegularExpression(String regularExpression) {
        Assert.notNull(regularExpression);
        this.regularExpression = regularExpression;
    }

    public void setExpressionType(String expressionType) {
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setLocalDirectory(String localDirectory) {
        Assert.notNull(localDirectory);
        this.localDirectory = localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    // FileDownloadListener implementation

    @Override
    public void onFileDownloaded(File file) {
        // Called by DownloadOperation once for each file that has been downloaded and checked.
        fireExternalFileDownloaded(file);
    }

    @Override
    protected void execute() throws Exception {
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
            client.connect();
            // The file list must exist before the operation is built, because the constructor
            // keeps a reference to it.
            initFileList();
            DownloadOperation task = new DownloadOperation(
                    client, remoteDirectory, new File(localDirectory), passive, transferMode,
                    performChecksum, files, this
            );
            // As in the upload action, Attemptable receives retryLimit plus one, so a limit of 2
            // is passed as 3.
            Attemptable<Void> attemptable = new Attemptable<Void>(task, retryInterval, retryLimit + 1);
            attemptable.call();
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // The message reports the expression used, not how many files matched.
        resultMessage = String.format(texts[1], regularExpression);
    }

    // Internals

    protected void initMatcher() throws Exception {
        // Any expressionType other than the wildcard name, including an unrecognised one, produces
        // a Java regular-expression matcher.
        matcher = ExpressionType.WILDCARD.getName().equals(expressionType)
                ? ExpressionType.WILDCARD.createMatcher(regularExpression)
                : ExpressionType.JAVA_REGULAR_EXPRESSION.createMatcher(regularExpression);
    }

    protected void initFileList() throws Exception {
        int flowState = AbstractRemoteAction.flowState;
        files = new LinkedList<FileTransferRemoteFile>();
        Enumeration dirListing = client.getDirListing();
        while (dirListing.hasMoreElements()) {
            FileTransferRemoteFile remoteFile = (FileTransferRemoteFile) dirListing.nextElement();
            // Only the bare remote file name is tested, with no path.
            if (matcher.matches(remoteFile.getFilename())) {
                files.offer(remoteFile);
            }
            if (flowState != 0) {
                break;
            }
        }
    }

    /**
     * Each call downloads queued files until the queue is empty. The queue and currentFile are
     * what carry progress from a failed attempt into the next one.
     */
    public static class DownloadOperation implements Callable<Void> {

        private final TradingPartnerTransfer client;
        private final String remoteDirectory;
        private final File localDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;
        private final Queue<FileTransferRemoteFile> files;
        private final FileDownloadListener listener;

        /**
         * currentFile is the head of the queue being worked on. localFile is whatever
         * client.download returned for it.
         */
        private FileTransferRemoteFile currentFile;
        private File localFile;

        private static final String[] modeNames = {decodeMode(toModeChars("")), decodeMode(toModeChars(""))};

        public DownloadOperation(TradingPartnerTransfer client,
                                 String remoteDirectory, File localDirectory, boolean passive,
                                 String transferMode, boolean performChecksum,
                                 Queue<FileTransferRemoteFile> files, FileDownloadListener listener) {
            this.client = client;
            this.remoteDirectory = remoteDirectory;
            this.localDirectory = localDirectory;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
            this.files = files;
            this.listener = listener;
        }

        @Override
        public Void call() throws Exception {
            try {
                connect();
                prepareOperation();
                downloadFiles();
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
            // Set again on every attempt because cleanup disconnects the client.
            client.setLocalDir(localDirectory);
            client.setDir(remoteDirectory);
            client.setPassive(passive);
            initTransferMode();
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
            // Fallback when transferMode matches neither name, including null.
            client.setAuto(true);
        }

        private void downloadFiles() throws Exception {
            int flowState = AbstractRemoteAction.flowState;
            while (!files.isEmpty()) {
                // peek, not poll, so a download or checksum failure leaves the file at the head
                // for the next attempt.
                currentFile = files.peek();
                downloadCurrentFile();
                checkIntegrity();
                // If checksum throws, the file stays queued and is downloaded again from the start
                // on the next attempt. This operation has no resume path.
                files.remove();
                // The listener fires after removal, so a listener exception does not cause the
                // file to be downloaded again.
                listener.onFileDownloaded(localFile);
                if (flowState != 0) {
                    break;
                }
            }
        }

        private void cleanup() {
            // Unlike the upload operation, this keeps no attempt count, so progress lives only in
            // the queue.
            client.disconnect();
        }

        private void downloadCurrentFile() throws Exception {
            String filename = currentFile.getFilename();
            // Checks the remote name before anything is written locally. The same name is used for
            // the remote source and the local target.
            assertInsideLocalDirectory(filename);
            localFile = client.download(filename, filename);
        }

        /**
         * Both paths are canonicalised, and the target must lie strictly below the base. With base
         * /data/in, the name ../etc/x resolves to /data/etc/x and is rejected, and so is "."
         * because it equals the base. Path.startsWith compares whole name elements, so /data/inbox
         * is not treated as inside /data/in.
         */
        private void assertInsideLocalDirectory(String filename) throws IOException {
            File base = localDirectory.getCanonicalFile();
            File target = new File(base, filename).getCanonicalFile();
            if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
                throw new IOException("Invalid file name: " + filename);
            }
        }

        private void checkIntegrity() throws Exception {
            if (performChecksum) {
                // Compares the downloaded local file against the remote file of the same name.
                client.checksum(localFile, currentFile.getFilename());
            }
        }

        /**
         * Changes the character only when the string has exactly one char. Otherwise it returns
         * the chars as they are.
         */
        private static char[] toModeChars(java.lang.String arg) {
            char[] r = arg.toCharArray();
            if (r.length == 1) {
                r[0] = (char) (r[0] ^ 0x7c);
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
                    p[i] = (char) (r[i] ^ new int[]{117, 20, 95, 55, 124}[i % 5]);
                }
            }
            return new java.lang.String(arg, 0, arg.length).intern();
        }

    }

    /**
     * Index 0 is the name passed to the superclass constructor. Index 1 is the result format
     * string, which takes the expression as its argument.
     */
    private static final String[] texts = {decodeText(toTextChars("")), decodeText(toTextChars(""))};

    private static char[] toTextChars(java.lang.String arg) {
        char[] r = arg.toCharArray();
        if (r.length == 1) {
            r[0] = (char) (r[0] ^ '\u0018');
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
                p[i] = (char) (r[i] ^ new int[]{55, 42, 92, 76, '\u0018'}[i % 5]);
            }
        }
        return new java.lang.String(arg, 0, arg.length).intern();
    }

}
