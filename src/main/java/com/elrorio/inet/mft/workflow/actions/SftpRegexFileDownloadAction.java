/*
 * Downloads from an SFTP server the files in one remote directory whose listing matches a Java
 * regular expression or a wildcard pattern, and saves them into a local directory. execute()
 * builds the client and the working expression, then connects and lists the remote directory
 * filtered by that expression into a queue. It then hands the client, both directories, the
 * transfer mode and the queue to the nested DownloadOperation, which a retrying Attemptable calls.
 * The operation drains that shared queue one file at a time and reports each downloaded file back
 * through onFileDownloaded, which forwards it as an external event.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Attemptable;
import com.elrorio.util.Wildcard;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.regex.ExpressionType;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Acts as its own FileDownloadListener, so the operation, which only knows the listener interface,
 * can route each finished file back into this action's event firing.
 */
public class SftpRegexFileDownloadAction extends AbstractSftpAction implements FileDownloadListener {

    //~ Static variables/initializers ----------------------------------------------------------------------------------

    protected static final String DESCRIPTION;
    /**
     * The base connection, transfer and logging descriptors surround four entries of this action;
     * the entry built with a ChoiceField limits the expression type to the Java-regex and wildcard
     * names.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS;

    //~ Instance variables ---------------------------------------------------------------------------------------------

    protected String localDirectory;
    protected String regularExpression;
    /**
     * The default is the Java regular expression type, so initWorkExpression passes
     * regularExpression through unchanged unless setExpressionType supplies the wildcard name.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    protected String remoteDirectory;
    /**
     * This is the expression actually sent to the remote listing; it is derived from
     * regularExpression and expressionType in initWorkExpression and is only set after init().
     */
    protected String workExpression;
    /**
     * Remote entries still to fetch; the field is replaced on each initFileList and shared with
     * DownloadOperation, which removes each entry once its download returns.
     */
    protected Queue<SftpFile> files;
	/**
	 * Index 0 is passed to the superclass constructor and index 1 is the result-message format;
	 * the static block fills it before any constructor can run.
	 */
	private static final String[] decodedStrings;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public SftpRegexFileDownloadAction() {
        super(decodedStrings[0]);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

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
        // Rejects null; any non-null name other than the wildcard name is treated as a plain
        // regular expression by initWorkExpression.
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * DownloadOperation calls this once for each downloaded file, and the file is forwarded to the
     * base class event.
     */
    public void onFileDownloaded(File file) {
        fireExternalFileDownloaded(file);
    }

    @Override
    protected void execute() throws Exception {
        // Order matters: init must build the client and work expression before downloadFiles uses
        // them, and the result message is set only if the download did not throw.
        init();
        downloadFiles();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
        initWorkExpression();
    }

    protected void downloadFiles() throws Exception {
        try {
            client.connect();
            initFileList();
            DownloadOperation operation = new DownloadOperation(client, remoteDirectory, new File(localDirectory), transferMode, files, this);
            // Connecting and listing happen once, outside the retried operation, so a listing
            // failure is not retried. The Attemptable receives the retry interval and retryLimit +
            // 1, for example 3 for a retry limit of 2. On its first call the operation reuses the
            // connection opened above if it is still up.
            new Attemptable<Void>(operation, retryInterval, retryLimit + 1).call();
        } finally {
            // Runs whether listing, downloading or every attempt failed.
            cleanup();
        }
    }

    protected void setResultMessage() {
		// The format receives the pattern as the user gave it, not the converted workExpression.
		resultMessage = String.format(decodedStrings[1], regularExpression);
    }

    protected void initWorkExpression() {
        // Only the exact wildcard type name triggers conversion through
        // Wildcard.toRegularExpression; any other name passes the pattern through unchanged.
        workExpression = ExpressionType.WILDCARD.getName().equals(expressionType) ?
                Wildcard.toRegularExpression(regularExpression) : regularExpression;
    }

    protected void initFileList() throws Exception {
        // Must follow client.connect() in downloadFiles; the directory is set first so the listing
        // expression applies to remoteDirectory.
        client.setDir(remoteDirectory);
        Enumeration dirListing = client.getDirListing(workExpression);
        // Collections.list copies the enumeration into a list; an empty listing gives an empty
        // queue, so the operation connects and prepares but transfers nothing.
        files = new LinkedList<SftpFile>(Collections.list(dirListing));
    }

    static {
		// Static initialisers run in source order, so DESCRIPTION and decodedStrings are set here
		// before any constructor reads them.
		String[] strings = new String[2];
		DESCRIPTION = decodeString(prepareChars(""));
		strings[0] = decodeString(prepareChars(""));
		strings[1] = decodeString(prepareChars(""));
		decodedStrings = strings;
        DESCRIPTORS = new PropertyDescriptor[]{
            HOSTNAME_DESCRIPTOR,
            PORT_DESCRIPTOR,
            TIMEOUT_DESCRIPTOR,
            USERNAME_DESCRIPTOR,
            PASSWORD_DESCRIPTOR,
            PRIVATE_KEY_FILE_DESCRIPTOR,
            PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(new String[]{ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName()}, false), false, false),
			new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
			new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
            TRANSFER_MODE_DESCRIPTOR,
            RETRY_LIMIT_DESCRIPTOR,
            RETRY_INTERVAL_DESCRIPTOR,
            THREADS_DESCRIPTOR,
            UPLOAD_BUFFER_SIZE_DESCRIPTOR,
            DOWNLOAD_BUFFER_SIZE_DESCRIPTOR,
            USE_ADAPTIVE_CONNECTION_DESCRIPTOR,
            START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR};
    }
	private static char[] prepareChars(String text) {
		// toCharArray returns a fresh array, so decodeString's in-place changes never touch the
		// literal. A one-character array is XOR-ed here with 0x78, then again with 0x01 by
		// decodeString at index 0.
		char[] chars = text.toCharArray();
		if (chars.length == 1 ) { chars[0] ^= 0x78; }
		return chars;
	}

	private static String decodeString(char[] chars) {
		// Each character is XOR-ed in place with one of five constants chosen by its index modulo
		// 5, so positions 0, 5 and 10 share a key; an empty array yields an empty string.
		for (int x = 0, y = chars.length; x < y; x++) {
			switch(x % 5) {
				case 0:
					chars[x] = (char)(chars[x] ^ 0x01);
					break;
				case 1:
					chars[x] = (char)(chars[x] ^ 0x7F);
					break;
				case 2:
					chars[x] = (char)(chars[x] ^ 0x62);
					break;
				case 3:
					chars[x] = (char)(chars[x] ^ 0x15);
					break;
				default:
					chars[x] = (char)(chars[x] ^ 0x78);
					break;
			}
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}

    /**
     * Keeps its inputs in final fields so the same instance can be called again; progress is held
     * only in the shared queue.
     */
    public static class DownloadOperation implements Callable<Void> {

        //~ Instance variables -----------------------------------------------------------------------------------------

        private final Sftp client;
        private final String remoteDirectory;
        private final File localDirectory;
        private final String transferMode;
        private final Queue<SftpFile> files;
        private final FileDownloadListener listener;
        /**
         * Holds the head of the queue while it is being fetched; the entry stays queued until its
         * download returns.
         */
        private SftpFile currentFile;
        /**
         * initTransferMode compares these with transferMode: a match on index 2 selects ASCII,
         * index 0 binary and index 1 automatic mode.
         */
        private static final String[] transferModeNames = {unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars(""))};

        //~ Constructors -----------------------------------------------------------------------------------------------

        public DownloadOperation(Sftp client, String remoteDirectory, File localDirectory,
                                 String transferMode, Queue<SftpFile> files,
                                 FileDownloadListener listener) {
            this.client = client;
            this.remoteDirectory = remoteDirectory;
            this.localDirectory = localDirectory;
            this.transferMode = transferMode;
            this.files = files;
            this.listener = listener;
        }

        //~ Methods ------------------------------------------------------------------------------------------------

        public Void call() throws Exception {
            // cleanup in finally means every call ends disconnected, whether or not the downloads
            // succeeded.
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
            // The first call finds the connection the action opened for listing; a later call
            // after a failure finds it closed by cleanup and reconnects.
            if (!client.isConnected()) {
                client.connect();
            }
        }

        private void prepareOperation() throws Exception {
            // Both directories are set on every call because each call may be working on a fresh
            // connection.
            client.setLocalDir(localDirectory);
            client.setDir(remoteDirectory);
            initTransferMode();
        }

        private void downloadFiles() throws Exception {
			int fallThroughFlag = AbstractRemoteAction.fallThroughFlag;
            // element() only peeks, and remove() runs only after the download returns, so a file
            // whose download throws stays at the head and is fetched first if call() runs again. A
            // non-zero fallThroughFlag stops the loop after one file and leaves the rest queued.
            while (!files.isEmpty()) {
                currentFile = files.element();
                downloadCurrentFile();
                files.remove();
				if (fallThroughFlag != 0) {
					break;
				}
			}
        }

        private void cleanup() {
            client.disconnect();
        }

        private void initTransferMode() {
			int fallThroughFlag = AbstractRemoteAction.fallThroughFlag;
			// If transferMode matches none of the names, no mode call is made and the client keeps
			// its current mode. When fallThroughFlag is non-zero, the later comparisons still run
			// after a match.
			if (transferModeNames[2].equals(transferMode)) {
                client.setAscii();
                if (fallThroughFlag == 0) {
					return;
				}
			}

			if (transferModeNames[0].equals(transferMode)) {
                client.setBinary();
                if (fallThroughFlag == 0) {
					return;
				}
			}

			if (transferModeNames[1].equals(transferMode)) {
                client.setAuto(true);
            }
        }

        private void downloadCurrentFile() throws Exception {
            String filename = currentFile.getFilename();
            // The remote name is reused as the local name, against the local directory set in
            // prepareOperation; the listener receives the returned File.
            File file = client.download(filename, filename);
            // Notification happens before the entry leaves the queue, so if it throws, this file
            // is downloaded again on the next call.
            listener.onFileDownloaded(file);
        }
		private static char[] scrambleChars(String text) {
			// A one-character array is XOR-ed here with 0x71 and again with 0x75 by
			// unscrambleString at index 0.
			char[] chars = text.toCharArray();
			if (chars.length == 1 ) { chars[0] ^= 0x71; }
			return chars;
		}

		private static String unscrambleString(char[] chars) {
			// XORs each character in place with one of five constants chosen by its index modulo
			// 5, then interns the result.
			for (int x = 0, y = chars.length; x < y; x++) {
				switch(x % 5) {
					case 0:
						chars[x] = (char)(chars[x] ^ 0x75);
						break;
					case 1:
						chars[x] = (char)(chars[x] ^ 0x45);
						break;
					case 2:
						chars[x] = (char)(chars[x] ^ 0x2C);
						break;
					case 3:
						chars[x] = (char)(chars[x] ^ 0x55);
						break;
					default:
						chars[x] = (char)(chars[x] ^ 0x71);
						break;
				}
			}
			return new String(chars).intern();
		}
    }
}
