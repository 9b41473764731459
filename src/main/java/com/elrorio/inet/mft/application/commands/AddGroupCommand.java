/*
 * Command-line tool that creates a group in a domain, with a single virtual directory mapped to a
 * local path. main parses the arguments into the shared static CommandLine, prints usage on
 * request, and otherwise builds an AddGroupCommand from the domain, group, path and permission
 * values, plus a replace flag. process looks the group up first and either stops when it exists
 * and replacing is off, or sends managerSubsystem a new Group containing one
 * VirtualLocalFileDescriptor. String constants are produced at class load through toChars and
 * decode.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.subsystems.gui.vfs.AccessPermissionsFormatter;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.cli.AbstractOption;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddGroupCommand extends AbstractCommand {

	private static final PairOption domainOption;
	private static final PairOption groupNameOption;
	private static final PairOption virtualPathOption;
	private static final PairOption localPathOption;
	private static final PairOption permissionsOption;
	private static final SingleOption noReplaceOption;
	private static final SingleOption helpOption;

	private static final CommandLine commandLine;

	private static final String[] STRINGS = {decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))};

	static {
		domainOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
		groupNameOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
		virtualPathOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
		localPathOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
		permissionsOption = new PairOption(
				decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE
		);
		noReplaceOption = new SingleOption(decode(toChars("")), false, Integer.MAX_VALUE);
		helpOption = new SingleOption(decode(toChars("")), false, Integer.MAX_VALUE);

		// All seven options, including the value-less no-replace and help switches, go into one
		// CommandLine that the static helpers read after main sets the arguments.
		commandLine = new CommandLine(
				CollectionTools.array(
						new AbstractOption[]{
								domainOption, groupNameOption, virtualPathOption,
								localPathOption, permissionsOption, noReplaceOption, helpOption
						}
				)
		);
	}

	public static void main(String[] args) {
		try {
			commandLine.setArguments(args);
			if (commandLine.isSet(helpOption)) {
				printUsage();
				// Exiting with status 1 keeps a help request from building or running a command.
				System.exit(1);
			}
			createCommand().execute();
		} catch (Exception e) {
			// Errors are printed to standard output as a STRINGS prefix plus the exception
			// message. For bad permissions that message is the fixed STRINGS[13] text raised in
			// getAccessPermissions.
			System.out.println(STRINGS[14] + e.getMessage());
		}
	}

	private static void printUsage() {
		System.out.println(STRINGS[6]);
		System.out.println();
		System.out.println(STRINGS[0]);
		System.out.println();
		System.out.println(STRINGS[8]);
		System.out.println(STRINGS[5]);
		System.out.println(STRINGS[7]);
		System.out.println(STRINGS[2]);
		System.out.println(STRINGS[3]);
		System.out.println(STRINGS[1]);
		System.out.println(STRINGS[4]);
	}

	private static AbstractCommand createCommand() throws Exception {
		String domain = getStringValue(commandLine, domainOption, STRINGS[16]);
		String group = getStringValue(commandLine, groupNameOption, STRINGS[15]);
		String virtualPath = getStringValue(commandLine, virtualPathOption, STRINGS[18]);
		String localPath = getStringValue(commandLine, localPathOption, STRINGS[17]);
		AccessPermissions permissions = getAccessPermissions();
		// Replacing is the default: existing groups are overwritten unless the no-replace switch
		// is present.
		boolean replaceExisting = !commandLine.isSet(noReplaceOption);
		return new AddGroupCommand(
				getConfigurationFile(), domain, group, virtualPath, localPath,
				permissions, replaceExisting
		);
	}

	/**
	 * When the option is absent, a default AccessPermissions is returned without calling the
	 * formatter. When the text is present but parsing fails, the original exception is dropped and
	 * a plain Exception carrying STRINGS[13] is thrown instead.
	 */
	private static AccessPermissions getAccessPermissions() throws Exception {
		if (!commandLine.isSet(permissionsOption)) {
			return new AccessPermissions();
		}

		try {
			String permissionsText = commandLine.getOptionValue(permissionsOption);
			AccessPermissionsFormatter formatter = new AccessPermissionsFormatter();
			return formatter.parse(permissionsText);
		} catch (Exception e) {
			throw new Exception(STRINGS[13]);
		}
	}

	private final String domainName;
	private final String groupName;
	private final String virtualPath;
	private final String localPath;
	private final AccessPermissions accessPermissions;
	private final boolean replaceExisting;

	public AddGroupCommand(
			String configurationFilePath,
			String domainName,
			String groupName,
			String virtualPath,
			String localPath,
			AccessPermissions accessPermissions,
			boolean replaceExisting
	) throws ManagerException {
		super(configurationFilePath);
		this.domainName = domainName;
		this.groupName = groupName;
		this.localPath = localPath;
		this.virtualPath = virtualPath;
		this.accessPermissions = accessPermissions;
		this.replaceExisting = replaceExisting;
	}

	@Override
	protected void process() throws Exception {

		// groupExists runs before replaceExisting is checked, so the lookup happens on every run.
		// Any lookup error other than GroupNotFoundException propagates out of process.
		if (groupExists() && !replaceExisting) {
			System.out.println(STRINGS[12]);
			return;
		}

		System.out.println(STRINGS[10]);

		// The group is built from this one descriptor alone. Any resources the existing group held
		// are not read or carried over when it is replaced.
		VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor(
				virtualPath, accessPermissions, localPath, true,
				new PgpEncryption(new PgpFileKeyProvider(), false)
		);
		Group group = new Group(groupName, new VirtualFileDescriptor[]{descriptor});
		managerSubsystem.addGroup(domainName, group);

		System.out.println(STRINGS[9] + groupName + STRINGS[11]);
	}

	/**
	 * Existence is decided only by whether getGroup throws GroupNotFoundException. Its return
	 * value is ignored, and any other exception propagates to the caller.
	 */
	private boolean groupExists() throws Exception {
		try {
			getGroup(domainName, groupName);
			return true;
		} catch (GroupNotFoundException e) {
			return false;
		}
	}

	// First step of unmasking the encoded string constants.
	private static char[] toChars(String s) {
		// A single-character input is XORed with 0x5b; any other length is returned as its
		// unchanged char array.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5b;
		}
		return chars;
	}

	// Unmasks the encoded string constants with a repeating five-value XOR key.
	private static String decode(char[] chars) {
		// The key cycles by index modulo 5. For example, index 6 gives 6 % 5 = 1, so key 95. A
		// one-character input is XORed twice, first with 0x5b in toChars and then with 87 here.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 87;
					break;
				case 1:
					key = 95;
					break;
				case 2:
					key = 89;
					break;
				case 3:
					key = 29;
					break;
				default:
					key = 91;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
