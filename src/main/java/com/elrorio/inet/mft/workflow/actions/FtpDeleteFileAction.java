/*
 * Deletes one remote file by exact name, or a group of files matched by a Java regular expression
 * or a wildcard, as a workflow action. execute calls initClient, then connects, optionally changes
 * into remoteDirectory and deletes. cleanup runs in a finally block, and then the result message
 * is formatted. The regularExpression flag chooses between the mdelete and deleteFile paths and
 * also chooses the message pattern. expressionType only matters in pattern mode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.Wildcard;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.regex.ExpressionType;

public class FtpDeleteFileAction extends AbstractFtpAction {
	protected static final String DESCRIPTION;
	protected static final PropertyDescriptor[] DESCRIPTORS;

	protected String fileName;
	protected String remoteDirectory;
	/**
	 * When true, fileName is treated as a pattern for mdelete. When false, it is passed to
	 * deleteFile as a literal name.
	 */
	protected boolean regularExpression;
	/**
	 * Defaults to the Java regular expression type. The only other value handled separately is the
	 * WILDCARD name.
	 */
	protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
	private static final String[] strings;

	static {
		String[] obf = new String[3];
		DESCRIPTION = decodeString(prepareChars(""));
		
		obf[0] = decodeString(prepareChars(""));
		obf[1] = decodeString(prepareChars(""));
		obf[2] = decodeString(prepareChars(""));
		strings = obf;
		
		DESCRIPTORS = new PropertyDescriptor[]{
			HOSTNAME_DESCRIPTOR,
			PORT_DESCRIPTOR,
			TIMEOUT_DESCRIPTOR,
			USERNAME_DESCRIPTOR,
			PASSWORD_DESCRIPTOR,
			POSTLOGIN_COMMAND_DESCRIPTOR,
			PASSIVE_MODE_DESCRIPTOR,
			new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
			new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), false, false),
			new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false),
			new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(new String[]{
				ExpressionType.JAVA_REGULAR_EXPRESSION.getName(),
				ExpressionType.WILDCARD.getName()
			}, false), false, false),
			DEBUG_FILE_DESCRIPTOR,
			TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
			LOG_ACTION_DESCRIPTOR
		};
	}

	public FtpDeleteFileAction() {
		super(strings[2]);
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setRemoteDirectory(String remoteDirectory) {
		this.remoteDirectory = remoteDirectory;
	}

	public void setRegularExpression(boolean regularExpression) {
		this.regularExpression = regularExpression;
	}

	public void setExpressionType(String expressionType) {
		// Only null is rejected here. Any value other than the WILDCARD name is treated later as a
		// Java regular expression.
		Assert.notNull(expressionType);
		this.expressionType = expressionType;
	}	
	
	@Override
	protected void execute() throws Exception {
		init();
		deleteRemoteFile();
		setResultMessage();
	}

	protected void init() throws Exception {
		initClient();
	}

	protected void deleteRemoteFile() throws Exception {
		try {
			connect();
			prepareOperation();

			// After mdelete, a zero AbstractRemoteAction.breakRequired ends the method. A nonzero
			// flag falls through to deleteFile with the pattern text used as a plain file name.
			if (regularExpression) {
				deleteMatchedFiles();
				if (AbstractRemoteAction.breakRequired == 0) {
					return;
				}
			}
			client.deleteFile(fileName);
		}
		finally {
			cleanup();
		}
	}

	protected void setResultMessage() {
		// strings[0] is used for pattern deletes and strings[1] for single-file deletes, and both
		// are filled with fileName.
		resultMessage = regularExpression ? String.format(strings[0], fileName) :
			String.format(strings[1], fileName);
	}

	protected void deleteMatchedFiles() throws Exception {
		// This local variable hides the boolean field. For example, with expressionType set to the
		// WILDCARD name, fileName goes through Wildcard.toRegularExpression; with any other type,
		// it is passed unchanged.
		String regularExpression = ExpressionType.WILDCARD.getName().equals(expressionType) ?
			Wildcard.toRegularExpression(fileName) : fileName;
		client.mdelete(regularExpression);
	}

	protected void prepareOperation() throws Exception {
		setRemoteDirectory();
	}

	protected void setRemoteDirectory() throws Exception {
		// If remoteDirectory fails StringTools.isValidString (for example, when it was never set),
		// the delete runs in whatever directory the server put the client in after connect.
		if (StringTools.isValidString(remoteDirectory)) {
			client.setDir(remoteDirectory);
		}
	}

	// Applies the single-character XOR step to the encoded string constant
	private static char[] prepareChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x11;
		}
		return chars;
	}

	// XOR-decodes the string constant with a repeating five-value key
	private static String decodeString(char[] chars) {
		// Each char is XORed with a key chosen by its index modulo 5, and the result is interned
		// so equal constants share one instance.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 103;
					break;
				case 1:
					key = 58;
					break;
				case 2:
					key = 20;
					break;
				case 3:
					key = 106;
					break;
				default:
					key = 17;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
