package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class CopyUsersCommand extends AbstractCommand {

	private static final Option sourceDomainOption;
	private static final Option targetDomainOption;
	private static final Option helpOption;
	private static final CommandLine commandLine;

	private final String sourceDomain;
	private final String targetDomain;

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
		sourceDomainOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		targetDomainOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
		commandLine = new CommandLine(new Option[]{sourceDomainOption, targetDomainOption, helpOption});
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
			System.out.println(messages[0] + e.getMessage());
		}
		System.exit(1);
	}

	private static void printUsage() {
		System.out.println(messages[3]);
		System.out.println();
		System.out.printf(messages[2], commandLine);
		System.out.println(messages[6]);
		System.out.println();
		System.out.println(messages[5]);
		System.out.println(messages[4]);
		System.out.println(messages[1]);
	}

	private static CopyUsersCommand createCommand() throws Exception {
		String sourceDomain = getStringValue(commandLine, sourceDomainOption, messages[8]);
		String targetDomain = getStringValue(commandLine, targetDomainOption, messages[7]);
		return new CopyUsersCommand(getConfigurationFile(), sourceDomain, targetDomain);
	}

	public CopyUsersCommand(String configurationFile, String sourceDomain, String targetDomain) throws ManagerException {
		super(configurationFile);
		this.sourceDomain = sourceDomain;
		this.targetDomain = targetDomain;
	}

	@Override
	protected void process() throws Exception {
		Account accounts[] = managerSubsystem.getAccounts(sourceDomain);
		if (accounts.length == 0)
			throw new Exception(messages[12] + sourceDomain + messages[11]);

		System.out.printf(messages[9], sourceDomain, targetDomain);
		copyAccounts(accounts, targetDomain);
		System.out.printf(messages[10], sourceDomain, targetDomain);
	}

	private void copyAccounts(Account[] accounts, String targetDomain) throws ManagerException {
		boolean b = stopAfterFirst;
		for (Account account : accounts) {
			managerSubsystem.addAccount(targetDomain, account);
			if (b)
				break;
		}
	}

	private static char[] xorChars(String val) {
		char[] chars = val.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'n';
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 'Y';
					break;
				case 1:
					chars[i] ^= '\u0007';
					break;
				case 2:
					chars[i] ^= 'K';
					break;
				case 3:
					chars[i] ^= 'v';
					break;
				default:
					chars[i] ^= 'n';
					break;
			}
		}
		return new String(chars).intern();
	}
}
