/*
 * Creates a directory path on a trading partner's remote system through the client inherited from
 * AbstractTradingPartnerAction. execute() first sets up the client, then connects and asks it to
 * make the directory recursively. cleanup runs whether connecting or creating fails. The result
 * message is formatted only when creation succeeded.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

public class TradingPartnerCreateDirectoryAction extends AbstractTradingPartnerAction {

	protected static final String DESCRIPTION;
	
	/**
	 * Set by setRemoteDirectory and passed unchanged to makeDirRecursive.
	 */
	protected String remoteDirectory;

	protected static final PropertyDescriptor[] DESCRIPTORS;

	public TradingPartnerCreateDirectoryAction() {
		super(strings[0]);
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public void setRemoteDirectory(String remoteDirectory) {
		Assert.isValidString(remoteDirectory);
		this.remoteDirectory = remoteDirectory;
	}

	@Override
	protected void execute() throws Exception {
		init();
		createRemoteDirectory();
		setResultMessage();
	}

	protected void init() throws Exception {
		// initClient runs outside the try in createRemoteDirectory, so a failure here skips
		// cleanup.
		initClient();
	}

	protected void createRemoteDirectory() throws Exception {
		try {
			// connect sits inside the try, so cleanup also runs when the connection itself fails.
			connect();
			client.makeDirRecursive(remoteDirectory);
		} finally {
			cleanup();
		}
	}

	protected void setResultMessage() {
		resultMessage = String.format(strings[1], remoteDirectory);
	}
	
	static {
		String[] decoded = new String[2];
		DESCRIPTION = decodeString(prepareChars(""));
		decoded[0] = decodeString(prepareChars(""));
		decoded[1] = decodeString(prepareChars(""));
		strings = decoded;
		// Starts with the inherited partner descriptor, then one string property with the flags
		// true and false, then the debug file, trigger error and log descriptors.
		DESCRIPTORS = new PropertyDescriptor[] {
			PARTNER_DESCRIPTOR,
			new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
			DEBUG_FILE_DESCRIPTOR,
			TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
			LOG_ACTION_DESCRIPTOR
		};
	}
	
	private static final String[] strings;

	// Prepares an encoded string constant for decoding.
	private static char[] prepareChars(String str) {
		char[] chArr = str.toCharArray();
		if (chArr.length == 1) {
			// Only a one-character input is XORed here as well, so that character is XORed twice
			// overall.
			chArr[0] = (char) (chArr[0] ^ 74);
		}
		return chArr;
	}

	// Decodes a string constant with a repeating five-character XOR key.
	private static String decodeString(char[] chArr) {
		char[] blarr = chArr;
		int l = blarr.length;
		for (int i = 0; i < l; i++) {
			// The key repeats every five characters, and the decoded result is interned.
			switch (i % 5) {
			case 0:
				blarr[i] = (char) (blarr[i] ^ 122);
				continue;
			case 1:
				blarr[i] = (char) (blarr[i] ^ 40);
				continue;
			case 2:
				blarr[i] = (char) (blarr[i] ^ 24);
				continue;
			case 3:
				blarr[i] = (char) (blarr[i] ^ 31);
				continue;
			default:
				blarr[i] = (char) (blarr[i] ^ 74);
			}
		}
		return (new String(blarr)).intern();
	}

}
