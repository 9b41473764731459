/*
 * Command-line tool that adds a domain to the manager configuration and starts it. main loads the
 * arguments into the shared static CommandLine and either prints usage and exits, or builds an
 * AddDomainCommand from the domain, log directory and file store values and calls execute. process
 * builds a DomainDescriptor with a fixed set of services, registers it through managerSubsystem
 * and then starts it by name. Every option name and printed text is produced when the class loads,
 * by passing literals through toChars and then decode.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.AddressBookServiceDescriptor;
import com.elrorio.inet.mft.DropZoneServiceDescriptor;
import com.elrorio.inet.mft.TradingPartnerServiceDescriptor;
import com.elrorio.inet.mft.WebThemeServiceDescriptor;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddDomainCommand extends AbstractCommand {

	private static final PairOption domainOption;
	private static final PairOption logDirectoryOption;
	private static final PairOption fileStoreOption;
	private static final SingleOption helpOption;

	private static final CommandLine commandLine;

	/**
	 * Static initialisers run in textual order, so this table is filled before the static block
	 * below. Each entry is built once at class load, and the rest of the class reads entries only
	 * by index.
	 */
	private static final String[] STRINGS = {decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))};

	static {
		// The option texts go through the same toChars and decode pair as STRINGS. All four
		// options are then gathered into the one CommandLine that main and createCommand share.
		domainOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
		logDirectoryOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
		fileStoreOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
		helpOption = new SingleOption(decode(toChars("")), false, Integer.MAX_VALUE);

		commandLine = new CommandLine(new Option[]{domainOption, logDirectoryOption, fileStoreOption, helpOption});
	}

	public static void main(String[] args) {
		try {
			// setArguments must run first, so that isSet and the later getStringValue calls read
			// this invocation's arguments from the static CommandLine.
			commandLine.setArguments(args);
			if (commandLine.isSet(helpOption)) {
				printUsage();
				// Exit status 1 ends the JVM here, so a help request never reaches createCommand
				// or execute.
				System.exit(1);
			}
			createCommand().execute();
		} catch (Exception e) {
			System.out.println(STRINGS[10] + e.getMessage());
		}
	}

	private static void printUsage() {
		System.out.println(STRINGS[4]);
		System.out.println();
		System.out.println(STRINGS[1]);
		System.out.println();
		System.out.println(STRINGS[5]);
		System.out.println(STRINGS[0]);
		System.out.println(STRINGS[3]);
		System.out.println(STRINGS[2]);
	}

	/**
	 * Each value comes from the inherited getStringValue helper, which is given its own STRINGS
	 * entry. Any exception it raises reaches main's catch before a command is built.
	 */
	private static AbstractCommand createCommand() throws Exception {
		String domain = getStringValue(commandLine, domainOption, STRINGS[17]);
		String logDirectory = getStringValue(commandLine, logDirectoryOption, STRINGS[15]);
		String fileStore = getStringValue(commandLine, fileStoreOption, STRINGS[16]);
		return new AddDomainCommand(getConfigurationFile(), domain, logDirectory, fileStore);
	}

	private final String domainName;
	private final String logDirectory;
	private final String fileStoreDirectory;

	public AddDomainCommand(
			String configurationFilePath, String domainName, String logDirectory, String fileStoreDirectory
	) throws ManagerException {
		super(configurationFilePath);
		this.domainName = domainName;
		this.logDirectory = logDirectory;
		this.fileStoreDirectory = fileStoreDirectory;
	}

	/**
	 * startDomain gets only the name, so it acts on the descriptor that addDomain has just
	 * registered under domainName. If addDomain throws, the domain is not started and the final
	 * message is not printed.
	 */
	@Override
	protected void process() throws Exception {
		System.out.println(STRINGS[9] + domainName + STRINGS[6]);
		DomainDescriptor descriptor = createDomainDescriptor();
		managerSubsystem.addDomain(descriptor);
		managerSubsystem.startDomain(domainName);
		System.out.println(STRINGS[8] + domainName + STRINGS[7]);
	}

	/**
	 * Attaches fifteen service descriptors. Only the file store and file log services take
	 * command-line values; the rest use no-argument constructors or fixed STRINGS entries.
	 */
	private DomainDescriptor createDomainDescriptor() {
		DomainDescriptor domain = new DomainDescriptor(domainName, "");
		domain.addServiceDescriptor(new FileStoreServiceDescriptor(fileStoreDirectory));
		domain.addServiceDescriptor(new FileLogServiceDescriptor(logDirectory, STRINGS[14], 0L));
		domain.addServiceDescriptor(new AccountAuthenticationServiceDescriptor());
		domain.addServiceDescriptor(new StatisticsServiceDescriptor());
		domain.addServiceDescriptor(new ReportServiceDescriptor());
		domain.addServiceDescriptor(new ResourceServiceDescriptor());
		domain.addServiceDescriptor(new EventServiceDescriptor());
		// The two access rules share the same second argument and the true flag, and differ only
		// in their first argument.
		domain.addServiceDescriptor(
				new IPAccessServiceDescriptor(
						new IPAccessRule[]{
								new IPAccessRule(STRINGS[11], STRINGS[13], true),
								new IPAccessRule(STRINGS[12], STRINGS[13], true)
						}
				)
		);
		domain.addServiceDescriptor(new DirectoryMonitorServiceDescriptor());
		domain.addServiceDescriptor(new PasswordServiceDescriptor());
		domain.addServiceDescriptor(new AccountTemplateServiceDescriptor());
		domain.addServiceDescriptor(new DropZoneServiceDescriptor());
		domain.addServiceDescriptor(new WebThemeServiceDescriptor());
		domain.addServiceDescriptor(new TradingPartnerServiceDescriptor());
		domain.addServiceDescriptor(new AddressBookServiceDescriptor());
		return domain;
	}

	// First step of unmasking the encoded string constants.
	private static char[] toChars(String s) {
		// Only a one-character input is changed here, by an XOR with 0x48. Empty or longer input
		// comes back unchanged as a char array.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x48;
		}
		return chars;
	}

	// Unmasks the encoded string constants with a repeating five-value XOR key.
	private static String decode(char[] chars) {
		// Each char is XORed with a key chosen by its index modulo 5; for example, index 7 gives 7
		// % 5 = 2, so key 73. A one-character input is therefore XORed twice, with 0x48 and then
		// 126. Empty input yields an empty interned string.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 73;
					break;
				case 3:
					key = 125;
					break;
				default:
					key = 72;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
