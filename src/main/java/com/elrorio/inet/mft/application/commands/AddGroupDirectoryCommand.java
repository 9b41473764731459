/*
 * Command-line tool that adds or replaces one virtual directory mapping inside an existing group.
 * main parses the arguments into the shared static CommandLine, prints usage on request, and
 * otherwise builds an AddGroupDirectoryCommand from the domain, group, paths and permissions.
 * process fetches the group, has addPath drop every resource with the same virtual path and append
 * the new mapping, and then passes the rebuilt Group, under its old name, to
 * managerSubsystem.addGroup. Option names and messages come from literals decoded at class load by
 * toChars and decode.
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

import java.util.Iterator;
import java.util.List;

public class AddGroupDirectoryCommand extends AbstractCommand {

	private static final PairOption domainOption;
	private static final PairOption groupNameOption;
	private static final PairOption virtualPathOption;
	private static final PairOption localPathOption;
	private static final PairOption permissionsOption;
	private static final SingleOption helpOption;

	private static final CommandLine commandLine;

	private static final String[] STRINGS = {decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars(""))};

	static {
		domainOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
		groupNameOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
		virtualPathOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
		localPathOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
		permissionsOption = new PairOption(
				decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE
		);
		helpOption = new SingleOption(decode(toChars("")), false, Integer.MAX_VALUE);
		// The six options form one CommandLine. There is no no-replace switch, because an existing
		// mapping for the same virtual path is always replaced.
		commandLine = new CommandLine(
				CollectionTools.array(
						new AbstractOption[]{
								domainOption, groupNameOption, virtualPathOption, localPathOption, permissionsOption,
								helpOption
						}
				)
		);
	}

	public static void main(String[] args) {
		try {
			commandLine.setArguments(args);
			if (commandLine.isSet(helpOption)) {
				printUsage();
				// Status 1 exits the JVM so that help output is not followed by any processing.
				System.exit(1);
			}
			createCommand().execute();
		} catch (Exception e) {
			// Any exception from parsing, lookup or update is printed to standard output after the
			// STRINGS[12] prefix.
			System.out.println(STRINGS[12] + e.getMessage());
		}
	}

	private static void printUsage() {
		System.out.println(STRINGS[9]);
		System.out.println();
		System.out.println(STRINGS[4]);
		System.out.println();
		System.out.println(STRINGS[5]);
		System.out.println(STRINGS[8]);
		System.out.println(STRINGS[7]);
		System.out.println(STRINGS[11]);
		System.out.println(STRINGS[6]);
		System.out.println(STRINGS[10]);
	}

	private static AbstractCommand createCommand() throws Exception {
		String domain = getStringValue(commandLine, domainOption, STRINGS[2]);
		String group = getStringValue(commandLine, groupNameOption, STRINGS[1]);
		String virtualPath = getStringValue(commandLine, virtualPathOption, STRINGS[3]);
		String localPath = getStringValue(commandLine, localPathOption, STRINGS[0]);
		AccessPermissions permissions = getAccessPermissions();
		return new AddGroupDirectoryCommand(
				getConfigurationFile(), domain, group, virtualPath,
				localPath, permissions
		);
	}

	/**
	 * An absent option yields a default AccessPermissions. A parse failure of any kind is replaced
	 * by an Exception carrying STRINGS[19], so the formatter's own message is not shown.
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
			throw new Exception(STRINGS[19]);
		}
	}

	private final String domainName;
	private final String groupName;
	private final String virtualPath;
	private final String localPath;
	private final AccessPermissions accessPermissions;

	public AddGroupDirectoryCommand(
			String configurationFilePath,
			String domainName,
			String groupName,
			String virtualPath,
			String localPath,
			AccessPermissions accessPermissions
	) throws ManagerException {
		super(configurationFilePath);
		this.domainName = domainName;
		this.groupName = groupName;
		this.virtualPath = virtualPath;
		this.localPath = localPath;
		this.accessPermissions = accessPermissions;
	}

	@Override
	protected void process() throws Exception {
		// Only GroupNotFoundException is handled here, by printing a message and leaving the group
		// untouched. Other failures propagate to main.
		try {
			System.out.println(STRINGS[18]);
			Group group = getGroup(domainName, groupName);
			// The replacement keeps the name returned by the lookup and rebuilds only the resource
			// array. Every other resource of the group is kept in its original order.
			group = new Group(group.getName(), addPath(group.getResources()));
			managerSubsystem.addGroup(domainName, group);
			System.out.println(STRINGS[16] + localPath + STRINGS[17] + groupName + STRINGS[14]);
		} catch (GroupNotFoundException e) {
			System.out.println(STRINGS[15] + groupName + STRINGS[13]);
		}
	}

	/**
	 * For example, resources at paths [/a, /b, /a] with virtualPath /a end up as [/b, new /a].
	 * Matching uses exact String equality, so paths that differ in case or in a trailing slash are
	 * both kept.
	 */
	private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] resources) {
		List<VirtualFileDescriptor> fileDescriptors = CollectionTools.list(resources);

		// iterator.remove allows removal during traversal without a
		// ConcurrentModificationException, and it removes every matching entry, not just the
		// first.
		for (Iterator<VirtualFileDescriptor> iterator = fileDescriptors.iterator(); iterator.hasNext(); ) {
			VirtualFileDescriptor descriptor = iterator.next();
			if (virtualPath.equals(descriptor.getPath())) {
				iterator.remove();
			}
		}

		// The new mapping is always appended last, after the surviving resources.
		fileDescriptors.add(
				new VirtualLocalFileDescriptor(
						virtualPath, accessPermissions, localPath, true, new PgpEncryption(
						new PgpFileKeyProvider(), false
				)
				)
		);
		return fileDescriptors.toArray(new VirtualFileDescriptor[fileDescriptors.size()]);
	}

	// First step of unmasking the encoded string constants.
	private static char[] toChars(String s) {
		// Only a one-character input is altered, by an XOR with 0x15; other lengths pass through
		// unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x15;
		}
		return chars;
	}

	// Unmasks the encoded string constants with a repeating five-value XOR key.
	private static String decode(char[] chars) {
		// The key depends on index modulo 5. For example, index 9 gives 9 % 5 = 4, so the default
		// key 21. A one-character input ends up XORed with 0x15 and then with 27.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 27;
					break;
				case 1:
					key = 49;
					break;
				case 2:
					key = 11;
					break;
				case 3:
					key = 26;
					break;
				default:
					key = 21;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
