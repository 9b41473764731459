/*
 * Adds a virtual directory, mapped to a local path, to an existing user account in a domain,
 * driven from the command line. main parses the arguments into the shared static commandLine, and
 * createCommand reads the domain, user, virtual path, local path and optional permissions into a
 * new command. The process override loads the account, rebuilds its resource list through addPath
 * and writes the whole account back through managerSubsystem. Every path through main except a
 * successful run ends with exit status 1, including the help path.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.subsystems.gui.vfs.AccessPermissionsFormatter;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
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

public class AddUserDirectoryCommand extends AbstractCommand {

	private static final PairOption domainOption;
	private static final PairOption usernameOption;
	private static final PairOption virtualPathOption;
	private static final PairOption localPathOption;
	private static final PairOption permissionsOption;
	private static final SingleOption helpOption;
	private static final CommandLine commandLine;

	private final String domain;
	private final String username;
	private final String virtualPath;
	private final String localPath;
	private final AccessPermissions permissions;

	/**
	 * Output texts are picked by index, so reordering this array changes what each call site
	 * prints. It must stay declared before the static block because static initializers run in
	 * textual order.
	 */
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
		decodeString(xorChars("")/*12*/),
		decodeString(xorChars("")/*13*/),
		decodeString(xorChars("")/*14*/),
		decodeString(xorChars("")/*15*/),
		decodeString(xorChars("")/*16*/),
		decodeString(xorChars("")/*17*/),
		decodeString(xorChars("")/*18*/),
		decodeString(xorChars("")/*19*/)
	};

	static {
		domainOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		usernameOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		virtualPathOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		localPathOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		permissionsOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
		// This single parser holds all six options. main fills it once, and createCommand and
		// getAccessPermissions then read values from it.
		commandLine = new CommandLine(CollectionTools.array(new AbstractOption[]{domainOption, usernameOption, virtualPathOption, localPathOption, permissionsOption, helpOption}));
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
			// An IllegalArgumentException thrown anywhere in parsing or execution prints usage
			// instead of an error text. The method then falls through to exit status 1.
			printUsage();
		} catch (Exception e) {
			System.out.println(messages[7] + e.getMessage());
		}
		// Only paths that did not already exit with 0 reach this line: help, usage errors and
		// failures.
		System.exit(1);
	}

	private static void printUsage() {
		System.out.println(messages[15]);
		System.out.println();
		System.out.println(messages[10]);
		System.out.println();
		System.out.println(messages[14]);
		System.out.println(messages[12]);
		System.out.println(messages[9]);
		System.out.println(messages[13]);
		System.out.println(messages[11]);
		System.out.println(messages[8]);
	}

	private static AbstractCommand createCommand() throws Exception {
		String domain = getStringValue(commandLine, domainOption, messages[19]);
		String username = getStringValue(commandLine, usernameOption, messages[18]);
		String virtualPath = getStringValue(commandLine, virtualPathOption, messages[16]);
		String localPath = getStringValue(commandLine, localPathOption, messages[17]);
		AccessPermissions permissions = getAccessPermissions();
		return new AddUserDirectoryCommand(getConfigurationFile(), domain, username, virtualPath, localPath, permissions);
	}

	/**
	 * If the option is absent, a default AccessPermissions is used. Any parse failure is replaced
	 * by one generic Exception carrying messages[0], so the original cause is lost, and main
	 * prints it after the messages[7] prefix.
	 */
	private static AccessPermissions getAccessPermissions() throws Exception {
		if (!commandLine.isSet(permissionsOption))
			return new AccessPermissions();
		try {
			String value = commandLine.getOptionValue(permissionsOption);
			return new AccessPermissionsFormatter().parse(value);
		} catch (Exception e) {
			throw new Exception(messages[0]);
		}
	}

	public AddUserDirectoryCommand(String configurationFile, String domain, String username, String virtualPath, String localPath, AccessPermissions permissions) throws ManagerException {
		super(configurationFile);
		this.domain = domain;
		this.username = username;
		this.virtualPath = virtualPath;
		this.localPath = localPath;
		this.permissions = permissions;
	}

	@Override
	protected void process() throws Exception {
		try {
			// The catch covers the lookup, the edit and the save. Any AccountLookupException among
			// them prints a message naming the user, and process then returns normally.
			Account account = getAccount(domain, username);

			System.out.println(messages[4]);
			account.setResources(addPath(account.getResources()));

			// The account was changed only locally. This call sends the whole account, with its
			// new resource array, back to the domain.
			managerSubsystem.setAccount(domain, account);
			System.out.println(messages[3] + localPath + messages[2] + username + messages[1]);
		} catch (AccountLookupException e) {
			System.out.println(messages[6] + username + messages[5]);
		}
	}

	/**
	 * The path comparison is exact String equality, and the new entry is always appended last.
	 * Adding an existing path therefore replaces it and moves it to the end. For example,
	 * resources [/a, /b] with virtualPath /a become [/b, new /a].
	 */
	private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] resources) {
		boolean b = stopAfterFirst;
		List tmp = CollectionTools.list(resources);

		Iterator i = tmp.iterator();
		while (i.hasNext()) {
			VirtualFileDescriptor descriptor = (VirtualFileDescriptor) i.next();
			if (virtualPath.equals(descriptor.getPath()))
				i.remove();
			if (b)
				break;
		}

		tmp.add(new VirtualLocalFileDescriptor(virtualPath, permissions, localPath, true, new PgpEncryption(new PgpFileKeyProvider(), false)));

		// The target array is sized to the list, so toArray fills it without allocating another.
		return (VirtualFileDescriptor[]) tmp.toArray(new VirtualFileDescriptor[tmp.size()]);
	}

	/**
	 * Only a one-character string is changed here, with its character XORed by 'g'. Longer strings
	 * come back as their plain char arrays.
	 */
	private static char[] xorChars(String val) {
		char[] chars = val.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'g';
		}
		return chars;
	}

	/**
	 * The array is XORed in place, with the key picked by index modulo 5. For example, index 7
	 * gives 7 % 5 = 2, so it uses '5'. The result is interned, so equal texts share one instance.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= '\u0013';
					break;
				case 1:
					chars[i] ^= '&';
					break;
				case 2:
					chars[i] ^= '5';
					break;
				case 3:
					chars[i] ^= 'Z';
					break;
				default:
					chars[i] ^= 'g';
					break;
			}
		}
		return new String(chars).intern();
	}
}
