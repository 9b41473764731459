/*
 * Uploads to an SFTP server the files in a local directory that a FileMatcherFilter, built from a
 * Java regular expression or wildcard pattern, accepts. execute() builds the client, checks that
 * the local directory exists and collects the matching files into a queue before any connection is
 * made. It then passes the client, remote directory, transfer mode and queue to the nested
 * UploadOperation, which a retrying Attemptable calls. On each call the operation connects, sets
 * the remote directory and transfer mode, and drains the shared queue, reporting each uploaded
 * file through onFileUploaded, which forwards it as an external event.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.Assert;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.FileMatcherFilter;
import com.elrorio.util.regex.Matcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Serves as its own FileUploadListener, so the operation can pass each finished file back to this
 * action's event firing.
 */
public class SftpRegexFileUploadAction extends AbstractSftpAction implements FileUploadListener {

    protected static final String DESCRIPTION;
    /**
     * The base connection, transfer and logging descriptors surround four entries of this action;
     * the ChoiceField entry limits the expression type to the Java-regex and wildcard names.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS;

    protected String localDirectory;
    protected String regularExpression;
    /**
     * The default is the Java regular expression type; setExpressionType can switch it to the
     * wildcard name.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    protected String remoteDirectory;
    /**
     * Local files still to send; built once in init and shared with UploadOperation, which removes
     * each file after its upload returns.
     */
    protected Queue<File> files;
	/**
	 * Index 0 goes to the superclass constructor and index 1 is the result-message format; the
	 * static block fills it first.
	 */
	private static final String[] decodedStrings;

    public SftpRegexFileUploadAction() {
        super(decodedStrings[0]);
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
        // Rejects null, because the value is handed straight to createMatcher in initFileList.
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * UploadOperation calls this for each uploaded file, and the file is forwarded to the base
     * class event.
     */
    public void onFileUploaded(File file) {
        fireExternalFileUploaded(file);
    }

    @Override
    protected void execute() throws Exception {
        // init builds the file list before uploadFiles runs, so a missing local directory fails
        // before any connection is attempted.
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
            UploadOperation operation = new UploadOperation(client, remoteDirectory, transferMode, files, this);
            // Unlike the download action, no connection is opened here; the operation connects on
            // each call. The interval and retryLimit + 1 are passed along, for example 1 for a
            // retry limit of 0.
            new Attemptable<Void>(operation, retryInterval, retryLimit + 1).call();
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // The format receives the pattern exactly as configured.
        resultMessage = String.format(decodedStrings[1], regularExpression);
    }

    protected void initFileList() throws Exception {
        File file = new File(localDirectory);
        // A missing directory raises FileNotFoundException with the path as its message.
        if (!file.exists()) {
            throw new FileNotFoundException(localDirectory);
        }
        // The inherited createMatcher receives the raw pattern and type; no Wildcard conversion
        // happens in this class.
        Matcher matcher = createMatcher(regularExpression, expressionType);
        // Only entries the filter accepts are listed; File.listFiles guarantees no order, so the
        // upload order is not fixed.
        File[] files = file.listFiles(new FileMatcherFilter(matcher));
        this.files = new LinkedList<File>(Arrays.asList(files));
    }

    static {
		// Runs in source order before any constructor, so decodedStrings is ready when
		// super(decodedStrings[0]) reads it.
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
                new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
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
            LOG_ACTION_DESCRIPTOR
        };
    }
	private static char[] prepareChars(String text) {
		char[] chars = text.toCharArray();
		// toCharArray gives a fresh array. A one-character array is XOR-ed here with 0x5C and
		// again with 0x24 by decodeString at index 0.
		if (chars.length == 1 ) { chars[0] ^= 0x5C; }
		return chars;
	}

	private static String decodeString(char[] chars) {
		// Each character is XOR-ed in place with one of five constants chosen by its index modulo
		// 5; the result is interned.
		for (int x = 0, y = chars.length; x < y; x++) {
			switch(x % 5) {
				case 0:
					chars[x] = (char)(chars[x] ^ 0x24);
					break;
				case 1:
					chars[x] = (char)(chars[x] ^ 0x18);
					break;
				case 2:
					chars[x] = (char)(chars[x] ^ 0x7B);
					break;
				case 3:
					chars[x] = (char)(chars[x] ^ 0x15);
					break;
				default:
					chars[x] = (char)(chars[x] ^ 0x5C);
					break;
			}
		}
		return new String(chars).intern();
	}

    /**
     * Keeps its inputs in final fields; the only progress across calls is what has been removed
     * from the shared queue.
     */
    public static class UploadOperation implements Callable<Void> {
    //~ Instance variables -----------------------------------------------------------------------------------------

    private final Sftp client;
    private final String remoteDirectory;
    private final String transferMode;
    private final Queue<File> files;
    private final FileUploadListener listener;
    private File currentFile;
    /**
     * initTransferMode compares these with transferMode: index 2 selects ASCII, index 0 binary and
     * index 1 automatic mode.
     */
    private static final String[] transferModeNames = {unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars(""))};

    //~ Constructors -----------------------------------------------------------------------------------------------

    public UploadOperation(Sftp client,
                           String remoteDirectory,
                           String transferMode,
                           Queue<File> files,
                           FileUploadListener listener) {
        this.client = client;
        this.remoteDirectory = remoteDirectory;
        this.transferMode = transferMode;
        this.files = files;
        this.listener = listener;
    }

    //~ Methods ------------------------------------------------------------------------------------------------

    public Void call() throws Exception {
        try {
            // Connects on every call with no isConnected check, since cleanup in finally
            // disconnects at the end of each attempt.
            client.connect();
            prepareOperation();
            uploadFiles();
            return null;
        } finally {
            cleanup();
        }
    }

    private void prepareOperation() throws Exception {
        // The remote directory is set again on each call because each call opens its own
        // connection.
        client.setDir(remoteDirectory);
        initTransferMode();
    }

    private void uploadFiles() throws Exception {
		int fallThroughFlag = AbstractRemoteAction.fallThroughFlag;
		// element() peeks and remove() follows a successful upload, so a failed file stays at the
		// head for the next call. A non-zero fallThroughFlag stops after one file.
		while (!files.isEmpty()) {
            currentFile = files.element();
            uploadCurrentFile();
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
		// If no name matches, the client keeps its existing mode; with a non-zero fallThroughFlag
		// the comparisons continue after a match.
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

    private void uploadCurrentFile() throws Exception {
        client.upload(currentFile);
        // The listener is told before uploadFiles removes the entry, so if notification throws,
        // this file is sent again on the next call.
        listener.onFileUploaded(currentFile);
    }
		private static char[] scrambleChars(String text) {
			char[] chars = text.toCharArray();
			// A one-character array is XOR-ed here with 0x7B and again with 0x32 by
			// unscrambleString at index 0.
			if (chars.length == 1 ) { chars[0] ^= 0x7B; }
			return chars;
		}

		private static String unscrambleString(char[] chars) {
			// XORs each character in place with one of five constants chosen by its index modulo
			// 5, then interns the result.
			for (int x = 0, y = chars.length; x < y; x++) {
				switch(x % 5) {
					case 0:
						chars[x] = (char)(chars[x] ^ 0x32);
						break;
					case 1:
						chars[x] = (char)(chars[x] ^ 0x60);
						break;
					case 2:
						chars[x] = (char)(chars[x] ^ 0x1D);
						break;
					case 3:
						chars[x] = (char)(chars[x] ^ 0x7F);
						break;
					default:
						chars[x] = (char)(chars[x] ^ 0x7B);
						break;
				}
			}
			return new String(chars).intern();
		}
    }
}
