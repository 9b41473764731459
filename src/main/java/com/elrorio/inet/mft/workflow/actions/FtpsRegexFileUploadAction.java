/*
 * Uploads the files of a local directory whose names pass a configured pattern to an FTPS server.
 * execute runs init, which sets up the client and then builds the queue of matching files,
 * followed by uploadFiles and setResultMessage, in that order. The queue is shared with the nested
 * UploadOperation. UploadOperation takes a file off the queue only after the file has uploaded and
 * passed the optional checksum. If Attemptable calls the operation again, it starts from the files
 * still queued. Each finished file is reported back through onFileUploaded.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftps.Ftps;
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

public class FtpsRegexFileUploadAction extends AbstractFtpsAction implements FileUploadListener {
	protected static final String DESCRIPTION;

	protected String localDirectory;
	protected String regularExpression;
	/**
	 * Defaults to the Java regular expression type, and the setter rejects null. An empty pattern
	 * still matters, because createMatcher checks the pattern before it looks at this value.
	 */
	protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
	protected String remoteDirectory;
	protected boolean performChecksum;

	/**
	 * Filled by initFileList and drained by UploadOperation, which holds the same instance. The
	 * head is removed only after its upload and checksum succeed.
	 */
	protected Queue<File> files;

	private static final String[] STRINGS;

	static {
		String[] strings = new String[2];
		DESCRIPTION = decodeString(prepareChars(""));
		strings[0] = decodeString(prepareChars(""));
		strings[1] = decodeString(prepareChars(""));
		STRINGS = strings;
	}

	public FtpsRegexFileUploadAction() {
		super(STRINGS[1]);
	}

	/**
	 * The shared connection descriptors come first, then this action's own fields. The ChoiceField
	 * offers only the two names that ExpressionType.forName must resolve in createMatcher.
	 */
	protected static final PropertyDescriptor[] DESCRIPTORS = {
		HOSTNAME_DESCRIPTOR,
		PORT_DESCRIPTOR,
		TIMEOUT_DESCRIPTOR,
		CERTIFICATE_FILE_DESCRIPTOR,
		CERTIFICATE_FILE_PASSWORD_DESCRIPTOR,
		USERNAME_DESCRIPTOR,
		PASSWORD_DESCRIPTOR,
		POSTLOGIN_COMMAND_DESCRIPTOR,
		PASSIVE_MODE_DESCRIPTOR,
		CONNECTION_TYPE_DESCRIPTOR,
		new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
		new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(new String[] {ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName()}, false), false, false),
		new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
		new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
		TRANSFER_MODE_DESCRIPTOR,
		new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false),
		RETRY_LIMIT_DESCRIPTOR,
		RETRY_INTERVAL_DESCRIPTOR,
		THREADS_DESCRIPTOR,
		DEBUG_FILE_DESCRIPTOR,
		TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
		LOG_ACTION_DESCRIPTOR
	};

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	@Override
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
	 * UploadOperation calls this right after a file leaves the queue, so each file is forwarded to
	 * fireExternalFileUploaded once per successful upload.
	 */
	public void onFileUploaded(File file) {
		fireExternalFileUploaded(file);
	}

	@Override
	protected void execute() throws Exception {
		// The order is required, because uploadFiles reads the client and the files queue, and
		// init sets both.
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
			// This action is passed in as the listener, so each completed file comes back through
			// onFileUploaded.
			Callable<Void> uploader = new UploadOperation(client, remoteDirectory, passive,
					transferMode, performChecksum, files, this);
			// The queue is handed over by reference, so a repeated call of uploader retries only
			// the files that are still waiting. Passing retryLimit + 1 hands Attemptable one more
			// than the configured limit.
			Attemptable<Void> operation = new Attemptable<Void>(uploader, retryInterval, retryLimit + 1);
			operation.call();
		} finally {
			// Runs whether the upload succeeds or throws, after Attemptable has given up.
			cleanup();
		}
	}

	protected void setResultMessage() {
		// Only the pattern goes into the message, not a count of files.
		resultMessage = String.format(STRINGS[0], regularExpression);
	}

	protected void initFileList() throws Exception {
		File directory = new File(localDirectory);
		// A missing directory stops the action here, before any matcher is built or any connection
		// is made.
		if (!directory.exists()) {
			throw new FileNotFoundException(localDirectory);
		}

		Matcher matcher = createMatcher(regularExpression, expressionType);
		File[] filteredFiles = directory.listFiles(new FileMatcherFilter(matcher));

		// The list is copied into a LinkedList because Arrays.asList gives a fixed-size list, and
		// the queue needs removal from its head. The upload order is the order returned by
		// listFiles.
		files = new LinkedList<File>(Arrays.asList(filteredFiles));
	}

	@Override
	protected Matcher createMatcher(String regularExpression, String expressionType) throws Exception {
		// A null or invalid pattern never reaches ExpressionType. A PositiveMatcher is used
		// instead. Otherwise the type name selects which ExpressionType compiles the pattern.
		return StringTools.isValidString(regularExpression) ?
				ExpressionType.forName(expressionType).createMatcher(regularExpression) : new PositiveMatcher();
	}

    /**
     * Turns the source into a char array that decodeString changes in place. A one-character
     * source has that character XORed with 0x39 first.
     */
    private static char[] prepareChars(String source) {
        char[] c = source.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x39;
        }

        return c;
    }

	/**
	 * Each character is XORed with one of five values, chosen by its position modulo 5, so the key
	 * repeats every five characters. The result is interned.
	 */
	private static String decodeString(char[] c) {
		for (int i = 0, l = c.length; i < l; i++) {
			c[i] = (char)(c[i] ^ ((i % 5 == 0) ? 21 : (i % 5 == 1) ? 32 : (i % 5 == 2) ? 121 : (i % 5 == 3) ? 44 : 57));
		}

		return new String(c).intern();
	}

	/**
	 * One upload attempt: it connects, sets the remote directory, passive mode and transfer mode,
	 * drains the shared queue, and always disconnects at the end.
	 */
	public static class UploadOperation implements Callable<Void> {
		private final Ftps client;
		private final String remoteDirectory;
		private final boolean passive;
		private final String transferMode;
		private final boolean performChecksum;
		private final Queue<File> files;
		private final FileUploadListener listener;

		/**
		 * The file at the head of the queue now being sent. checkIntegrity reads it after
		 * uploadFiles sets it.
		 */
		private File currentFile;

		private static final String[] STRINGS = {decodeStrings(prepareChars("")), decodeStrings(prepareChars("")), decodeStrings(prepareChars(""))};

		public UploadOperation(Ftps client, String remoteDirectory, boolean passive, String transferMode,
				boolean performChecksum, Queue<File> files, FileUploadListener listener) {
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
				// The client connects on every call, so a retry opens a new connection. The
				// finally block disconnects even if connect itself throws.
				client.connect();
				prepareOperation();
				uploadFiles();
			} finally {
				cleanup();
			}
			return null;
		}

		private void prepareOperation() throws Exception {
			client.setDir(remoteDirectory);
			client.setPassive(passive);
			initTransferMode();
		}

		private void uploadFiles() throws Exception {
			// peek comes before remove, so a file whose upload or checksum throws stays at the
			// head and is sent first on the next call.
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
            // transferMode is compared as the argument of equals, so a null mode simply fails both
            // tests. Any value that matches neither string switches the client to automatic mode.
            if (STRINGS[0].equals(transferMode)) {
                client.setBinary();
                return;
            }

            if (STRINGS[1].equals(transferMode)) {
                client.setAscii();
                return;
            }

            client.setAuto(true);
		}

		private void checkIntegrity() throws Exception {
			// The checksum is made only when it is requested and the server reports the feature
			// named by STRINGS[2]. Otherwise the file counts as uploaded without any check.
			if (performChecksum && (client.isFeatureSupported(STRINGS[2])) ) {
				client.checksum(currentFile, currentFile.getName());
			}
		}

        /**
         * Same scheme as the outer helper, but a one-character source is XORed with 1.
         */
        private static char[] prepareChars(String source) {
            char[] c = source.toCharArray();
            if (c.length == 1) {
                c[0] ^= 1;
            }

            return c;
        }

        /**
         * Same cycle of five XOR values as the outer decodeString, with its own constants.
         */
        private static String decodeStrings(char[] source) {
            for (int i = 0, l = source.length; i < l; i++) {
                source[i] = (char)(source[i] ^ ((i % 5 == 0) ? 88 : (i % 5 == 1) ? 84 : (i % 5 == 2) ? 75 : (i % 5 == 3) ? 86 : 1));
            }

            return new String(source).intern();
        }
	}
}
