package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.IOException;

public class ChangeUserPasswordCommand extends AbstractCommand {

	private static final PairOption domainOption;
	private static final PairOption usernameOption;
	private static final PairOption passwordOption;
	private static final SingleOption helpOption;
	private static final CommandLine commandLine;

	private final String domain;
	private final String username;
	private final char[] password;

	private static final String[] messages = {

		decodeString(xorChars("")/*0*/),
		decodeString(xorChars("")/*1*/),
		decodeString(xorChars("")/*2*/),
		decodeString(xorChars("")/*3*/),
		decodeString(xorChars("")/*4*/),
		decodeString(xorChars("")/*5*/),
		decodeString(xorChars("")/*6*/),
		decodeString(xorChars("")/*7*/),
		decodeString(xorChars("")/*8*/),
		decodeString(xorChars("")/*9*/),
		decodeString(xorChars("")/*10*/),
		decodeString(xorChars("")/*11*/),
		decodeString(xorChars("")/*12*/)
	};
	
	static {
		domainOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		usernameOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		passwordOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
		commandLine = new CommandLine(new Option[]{domainOption, usernameOption, passwordOption, helpOption});
	}

	public static void main(String[] args) {
		try {
			commandLine.setArguments(args);
			if (commandLine.isSet(helpOption)) {
				printUsage();
				if (stopAfterFirst) {
					createCommand().execute();
					System.exit(0);
				}
			} else {
				createCommand().execute();
				System.exit(0);
			}
		} catch (IllegalArgumentException e) {
			printUsage();
		} catch (Exception e) {
			System.out.println(messages[12] + e.getMessage());
		}
		System.exit(1);
	}

	private static ChangeUserPasswordCommand createCommand() throws IOException, ManagerException {
		String domain = getStringValue(commandLine, domainOption, messages[1]);
		String username = getStringValue(commandLine, usernameOption, messages[2]);

		char[] password;
		if (commandLine.isSet(passwordOption)) {
			String input = commandLine.getOptionValue(passwordOption);
			password = input.toCharArray();
			if (stopAfterFirst) {
				input = cinReader.prompt(messages[0]);
				password = (input != null) ? input.toCharArray() : new char[0];
			}
		} else {
			String input = cinReader.prompt(messages[0]);
			password = (input != null) ? input.toCharArray() : new char[0];
		}
		return new ChangeUserPasswordCommand(getConfigurationFile(), domain, username, password);
	}

	private static void printUsage() {
		System.out.println(messages[8]);
		System.out.println();
		System.out.println(messages[9] + commandLine);
		System.out.println();
		System.out.println(messages[6]);
		System.out.println();
		System.out.println(messages[7]);
		System.out.println(messages[3]);
		System.out.println(messages[5]);
		System.out.println(messages[4]);
	}

	public ChangeUserPasswordCommand(String configurationFile, String domain, String username, char[] password) throws ManagerException {
		super(configurationFile);
		this.domain = domain;
		this.username = username;
		this.password = password;
	}

	@Override
	protected void process() throws Exception {
		assertCompliantPassword();

		Account account = getAccount(domain, username);

		System.out.println(messages[10]);
		account.setPassword(password);

		managerSubsystem.setAccount(domain, account);
		System.out.println(messages[11]);
	}

	private void assertCompliantPassword() throws Exception {
		PasswordServiceDescriptor sd = getPasswordServiceDescriptor(domain);
		sd.assertLengthValid(password);
		sd.assertUppercaseIncluded(password);
		sd.assertLowercaseIncluded(password);
		sd.assertNumericIncluded(password);
		sd.assertNonAlphaNumericIncluded(password);
	}

	private PasswordServiceDescriptor getPasswordServiceDescriptor(String domain) throws Exception {
		PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor) getDomainDescriptor(domain).findServiceDescriptor(PasswordServiceDescriptor.class);
		return (descriptor != null) ? descriptor : new PasswordServiceDescriptor();
	}

	private static char[] xorChars(String val) {
		char[] chars = val.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 30;
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 'K';
					break;
				case 1:
					chars[i] ^= '\u0007';
					break;
				case 2:
					chars[i] ^= 'e';
					break;
				case 3:
					chars[i] ^= 'V';
					break;
				default:
					chars[i] ^= '\u001e';
					break;
			}
		}
		return new String(chars).intern();
	}
}
