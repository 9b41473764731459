package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.IOTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.io.DataReader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * CLI to import contacts from a contact file.
 */
@SuppressObfuscation
public class ImportContactsCommand extends AbstractCommand {

	private final CommandArguments configuration;
	private DataReader<Contact> reader;
	private InputStream in;
	private Contact contact;
	private int contactCount;

	private static final String[] messages = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

	/**
	 * <p>
	 * Utility entry point that interprets command line arguments and imports
	 * the contacts.
	 * </p>
	 * 
	 * @param args
	 *            the command line arguments.
	 */
	public static void main(String[] args) {
		try {
			CommandArguments configuration = CommandArguments.parse(args);
			new ImportContactsCommand(configuration).execute();
		} catch (Exception ex) {
			System.out.println(messages[2] + ex.getMessage());
		}
	}

	/**
	 * @param configuration
	 *            the parsed command line arguments.
	 * @throws com.elrorio.inet.mft.management.client.api.ManagerException
	 *             if the command cannot be created.
	 */
	public ImportContactsCommand(CommandArguments configuration) throws ManagerException {
		super(configuration.configurationFile);
		this.configuration = configuration;
	}

	/**
	 * <p>
	 * Checks existence of the target domain, then imports contacts. Progress is
	 * logged to the console, including each imported contact and a final count
	 * of the total number of contacts imported.
	 * </p>
	 * 
	 * @throws Exception
	 *             if processing fails.
	 */
	@Override
	protected void process() throws Exception {
		boolean doBreak = stopAfterFirst;
		init();
		logOperationStarted();
		try {
			nextContact();
			while (!eof()) {
				addContact();
				nextContact();
				if (doBreak)
					break;
			}
			logOperationCompleted();
		} finally {
			cleanup();
		}
	}

	private void init() throws Exception {
		assertDomainExists();
		in = new BufferedInputStream(new FileInputStream(configuration.userName));
		reader = new ContactReader(configuration.flag);
		contactCount = 0;
	}

	private void cleanup() {
		IOTools.close(in);
	}

	private void nextContact() throws IOException {
		contact = reader.read(in);
	}

	private boolean eof() {
		return contact == null;
	}

	private void addContact() throws ManagerException {
		managerSubsystem.addContact(configuration.domainName, contact);
		contactCount++;
		logContactImported();
	}

	private void assertDomainExists() throws Exception {
		getDomainDescriptor(configuration.domainName);
	}

	private void logOperationStarted() {
		System.out.println(messages[3]);
	}

	private void logContactImported() {
		System.out.printf(messages[0], contact.getName());
	}

	private void logOperationCompleted() {
		System.out.printf(messages[1], contactCount);
	}

	private static char[] xorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] = (char)(chars[0] ^ '6');
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0: chars[i] = (char) (chars[i] ^ 'O'); break;
				case 1: chars[i] = (char) (chars[i] ^ '7'); break;
				case 2: chars[i] = (char) (chars[i] ^ 'W'); break;
				case 3: chars[i] = (char) (chars[i] ^ 'm'); break;
				default: chars[i] = (char) (chars[i] ^ '6');
			}
		}
		return new String(chars).intern();
	}
}
