/*
 * Downloads every file in a remote FTPS directory whose name matches a Java regular expression or
 * a wildcard pattern into a local directory. execute builds the client and the matcher, connects,
 * and lists the remote directory into a queue of matching entries. It then runs a
 * DownloadOperation through Attemptable. The operation drains that shared queue, removing an entry
 * only after its download and optional checksum succeed, so a retry resumes at the first
 * unfinished file. Each finished file comes back through onFileDownloaded, which forwards it to
 * external listeners, and the result message is built from the expression.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftps.Ftps;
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
 * Implementing FileDownloadListener lets the nested operation report each finished file back to
 * this action.
 */
public class FtpsRegexFileDownloadAction extends AbstractFtpsAction implements FileDownloadListener {

    protected String localDirectory;
    protected String regularExpression;
    /**
     * Defaults to the Java regular expression type; the setter rejects null.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    protected String remoteDirectory;
    protected boolean performChecksum;

    protected Matcher matcher;
    /**
     * Filled by initFileList and shared by reference with DownloadOperation, which drains it;
     * after a failed run it still holds the files not yet downloaded.
     */
    protected Queue<FtpFile> files;

    static {
        // Index 0 goes to the base constructor and index 1 is the result format applied to the
        // expression.
        messages = new String[]{decodeString(prepareChars("")), decodeString(prepareChars(""))};
        DESCRIPTION = decodeString(prepareChars(""));

        // Beyond the shared descriptors, this adds two string fields and a directory field flagged
        // true in the third argument, a choice between the regular expression and wildcard types,
        // a boolean defaulting to false, and the thread setting.
        DESCRIPTORS = new PropertyDescriptor[]{HOSTNAME_DESCRIPTOR, PORT_DESCRIPTOR, TIMEOUT_DESCRIPTOR,
                CERTIFICATE_FILE_DESCRIPTOR, CERTIFICATE_FILE_PASSWORD_DESCRIPTOR, USERNAME_DESCRIPTOR,
                PASSWORD_DESCRIPTOR, POSTLOGIN_COMMAND_DESCRIPTOR, PASSIVE_MODE_DESCRIPTOR, CONNECTION_TYPE_DESCRIPTOR,
                new PropertyDescriptor(
                        decodeString(prepareChars("")), new StringField(), true, false),

                new PropertyDescriptor(
                        decodeString(prepareChars("")), new ChoiceField(new String[]{ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName() }, false), false, false),
                new PropertyDescriptor(
                        decodeString(prepareChars("")), new StringField(), true, false),
                new PropertyDescriptor(
                        decodeString(prepareChars("")), new DirectoryField(), true, false),
                TRANSFER_MODE_DESCRIPTOR,
                new PropertyDescriptor(
                        decodeString(prepareChars("")), new BooleanField(false), false, false),
                RETRY_LIMIT_DESCRIPTOR, RETRY_INTERVAL_DESCRIPTOR, THREADS_DESCRIPTOR, DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR};
    }

    private static final String[] messages;

    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;

    public FtpsRegexFileDownloadAction() {
        super(messages[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public void setExpressionType(String expressionType) {
        // A null type is rejected here; any other value that is not the wildcard name is treated
        // as a regular expression by initMatcher.
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    /**
     * Called by DownloadOperation after each file has been downloaded, verified and removed from
     * the queue.
     */
    public void onFileDownloaded(File file) {
        fireExternalFileDownloaded(file);
    }

    @Override
    protected void execute() throws Exception {
        // init has to run first, because downloadFiles needs both the client and the matcher.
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
            // The connection must exist before initFileList lists the remote directory.
            client.connect();
            initFileList();
            DownloadOperation operation =
                    new DownloadOperation(client, remoteDirectory, new File(localDirectory), passive, transferMode,
                            performChecksum, files, this);
            // Because the same operation and queue are reused, a repeated call continues with
            // whatever the queue still holds.
            new Attemptable<Void>(operation, retryInterval, retryLimit + 1).call();
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // Formatted with the expression only, not with how many files matched or were downloaded.
        resultMessage = String.format(messages[1], regularExpression);
    }

    protected void initMatcher() throws Exception {
        // Only an exact match of the wildcard name chooses wildcard matching; every other value
        // gets a Java regular expression matcher.
        matcher = ExpressionType.WILDCARD.getName().equals(expressionType) ?
                ExpressionType.WILDCARD.createMatcher(regularExpression) :
                ExpressionType.JAVA_REGULAR_EXPRESSION.createMatcher(regularExpression);
    }

    protected void initFileList() throws Exception {
        int flag = AbstractRemoteAction.fallThroughFlag;

        client.setDir(remoteDirectory);
        client.setPassive(passive);
        // A fresh queue on every execution; entries are filtered by name only, with no check of
        // entry type.
        files = new LinkedList<FtpFile>();

        for (Enumeration contents = client.getDirListing(); contents.hasMoreElements(); ) {
            FtpFile file = (FtpFile) contents.nextElement();
            if(matcher.matches(file.getFilename())) {
                files.offer(file);
            }
            // A nonzero shared flag stops the scan after the first entry.
            if (flag != 0) {
                break;
            }
        }
    }

    public static class DownloadOperation implements Callable<Void> {
        private final Ftps client;
        private final String remoteDirectory;
        private final File localDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;
        private final Queue<FtpFile> files;
        private final FileDownloadListener listener;

        /**
         * Per-file state handed from downloadCurrentFile to checkIntegrity and the listener within
         * one loop pass.
         */
        private FtpFile currentFile;
        private File localFile;

        private static final String[] downloadMessages = {decodeToString(stringToChars("")),
                decodeToString(stringToChars("")), decodeToString(stringToChars(""))};

        public DownloadOperation(Ftps client, String remoteDirectory, File localDirectory, boolean passive,
                                 String transferMode, boolean performChecksum, Queue<FtpFile> files,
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
         * Unlike the upload operation there is no resume; a failed file is downloaded again from
         * the start on the next call.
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
            if (!client.isConnected()) {
                client.connect();
            }
        }

        private void prepareOperation() throws Exception {
            // The local directory is set on each call because cleanup disconnects after every
            // call.
            client.setLocalDir(localDirectory);
            client.setDir(remoteDirectory);
            client.setPassive(passive);
            initTransferMode();
        }

        private void initTransferMode() throws Exception {
            int flag = AbstractRemoteAction.fallThroughFlag;

            // Here downloadMessages[0] selects binary and downloadMessages[1] ASCII; any other
            // value falls through to automatic mode.
            if (downloadMessages[0].equals(transferMode)) {
                client.setBinary();
                if (flag == 0) {
                    return;
                }
            }

            if (downloadMessages[1].equals(transferMode)) {
                client.setAscii();
                if (flag == 0) {
                    return;
                }
            }

            client.setAuto(true);
        }

        private void downloadFiles() throws Exception {
            int flag = AbstractRemoteAction.fallThroughFlag;

            // The head is only peeked, so if a download or checksum throws it stays queued; for
            // example, with a, b and c queued and a failure on b, the next call starts at b.
            while (!files.isEmpty()) {
                currentFile = files.peek();
                downloadCurrentFile();
                checkIntegrity();
                files.remove();
                // The listener runs after removal, so a listener exception does not cause that
                // file to be fetched again.
                listener.onFileDownloaded(localFile);
                if (flag != 0) {
                    break;
                }
            }
        }

        private void cleanup() {
            client.disconnect();
        }

        private void downloadCurrentFile() throws Exception {
            String fileName = currentFile.getFilename();
            assertWithinLocalDirectory(fileName);
            // The remote name is reused as the local name, which is why it is checked first.
            localFile = client.download(fileName, fileName);
        }

        private void assertWithinLocalDirectory(String fileName) throws IOException {
            String base = localDirectory.getCanonicalPath();
            // The trailing separator stops a sibling such as /data/inbox from passing for base
            // /data/in; a root base already ends with one.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            String target = new File(localDirectory, fileName).getCanonicalPath();
            // Example: with base /data/in, the name ../x resolves to /data/x and is rejected,
            // while sub/a resolves to /data/in/sub/a and passes.
            if (!target.startsWith(prefix)) {
                throw new IOException("Invalid file name: " + fileName);
            }
        }

        private void checkIntegrity() throws Exception {
            // Verification needs both the setting and server support for the feature named by
            // downloadMessages[2], and it compares the local copy with the remote name.
            if (performChecksum && client.isFeatureSupported(downloadMessages[2])) {
                client.checksum(localFile, currentFile.getFilename());
            }
        }

        private static char[] stringToChars(String s) {
            char[] chars = s.toCharArray();
            // Only one-character input is altered; longer arrays pass straight to decodeToString.
            if (chars.length == 1)
                chars[0] ^= '\031';
            return chars;
        }

        // XORs the characters with a repeating five-value key
        private static String decodeToString(char[] chars) {
            int length = chars.length;
            char[] buffer = chars;
            // Each character is rewritten in place, with the key chosen by position modulo 5, and
            // the result is interned.
            for (int i = 0; length > i; i++) {
                char[] current = buffer;
                int j = i;
                char c = current[j];
                int k = i;
                switch (i % 5) {
                    case 0:
                        k = 112;
                        break;
                    case 1:
                        k = 42;
                        break;
                    case 2:
                        k = 119;
                        break;
                    case 3:
                        k = 94;
                        break;
                    default:
                        k = 25;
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
            chars[0] ^= 'A';
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        // Each character is rewritten in place, with the key chosen by position modulo 5, so the
        // array passed in is overwritten before interning.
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
                    k = 70;
                    break;
                case 2:
                    k = 10;
                    break;
                case 3:
                    k = 89;
                    break;
                default:
                    k = 65;
            }
            current[j] = (char) (c ^ k);
        }
        return new String(buffer).intern();
    }

}
