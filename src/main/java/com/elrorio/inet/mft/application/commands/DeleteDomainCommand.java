/*
 * Deletes one domain through managerSubsystem from the command line. main parses the arguments,
 * and createCommand builds the command from the required domain option before executing it.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteDomainCommand extends AbstractCommand {

	private static final PairOption domainOption;
	private static final SingleOption helpOption;
	private static final CommandLine commandLine;

	private final String domain;

	private static final String[] messages = {

		decodeString(xorChars("")/*0*/),
		decodeString(xorChars("")/*1*/),
		decodeString(xorChars("")/*2*/),
		decodeString(xorChars("")/*3*/),
		decodeString(xorChars("")/*4*/),
		decodeString(xorChars("")/*5*/),
		decodeString(xorChars("")/*6*/),
		decodeString(xorChars("")/*7*/),
		decodeString(xorChars("")/*8*/)
	};

	static {
		domainOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
		commandLine = new CommandLine(new Option[]{domainOption, helpOption});
	}


	public static void main(String[] args) {
		try {
			commandLine.setArguments(args);
			if (commandLine.isSet(helpOption)) {
				printUsage();
				// Exiting here keeps the help path from building and running the command.
				System.exit(1);
			}
			// After a run, whether it succeeds or throws, main returns without calling
			// System.exit.
			createCommand().execute();
		} catch (Exception e) {
			System.out.println(messages[0] + e.getMessage());
		}
	}

	private static void printUsage() {
		System.out.println(messages[5]);
		System.out.println();
		System.out.println(messages[8]);
		System.out.println();
		System.out.println(messages[6]);
		System.out.println(messages[7]);
	}

	private static AbstractCommand createCommand() throws Exception {
		String domain = getStringValue(commandLine, domainOption, messages[1]);
		return new DeleteDomainCommand(getConfigurationFile(), domain);
	}

	public DeleteDomainCommand(String configurationFile, String domain) throws ManagerException {
		super(configurationFile);
		this.domain = domain;
	}

	@Override
	protected void process() throws Exception {
		System.out.println(messages[3] + domain + messages[4]);
		managerSubsystem.deleteDomain(domain);
		// The second message is printed only if deleteDomain returns without throwing.
		System.out.println(messages[3] + domain + messages[2]);
	}

	private static char[] xorChars(String val) {
		char[] chars = val.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'D';
		}
		return chars;
	}

	/**
	 * Uses the same position-modulo-5 XOR and interning as the other commands, but with this
	 * class's own five keys.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= '\u0011';
					break;
				case 1:
					chars[i] ^= 'I';
					break;
				case 2:
					chars[i] ^= '1';
					break;
				case 3:
					chars[i] ^= '5';
					break;
				default:
					chars[i] ^= 'D';
					break;
			}
		}
		return new String(chars).intern();
	}
}
