/*
 * Command-line entry point that deletes a user account in a domain and, on request, the accounts
 * it owns, through the inherited managerSubsystem. main fills a shared static CommandLine, builds
 * an instance with createCommand, runs the inherited execute and sets the exit status. process
 * checks the login with accountExists, then deleteAccount removes it and, when recursive, walks
 * owned accounts found by getOwnedAccounts. Option names and console texts come from decodeString
 * during class initialization.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * CLI command to delete a user account (see
 * {@link com.elrorio.inet.vfs.Account}).
 */
public class DeleteUserCommand extends AbstractCommand {
	
	/**
	 * Shared static parser state; main fills commandLine once per run before createCommand reads
	 * it.
	 */
	private static final PairOption domainOption;
	private static final PairOption loginOption;
	private static final SingleOption recursiveOption;
	private static final SingleOption ignoreMissingOption;
	private static final SingleOption helpOption;
	private static final CommandLine commandLine;
	private final String domain;
	private final String login;
	private boolean recursive;
	private boolean ignoreMissing;
	
	static {
		domainOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		loginOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		recursiveOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
		ignoreMissingOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
		helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
		// Five options are registered; only these flags and values can be queried later.
		commandLine = new CommandLine(new Option[] { domainOption, loginOption, recursiveOption, ignoreMissingOption, helpOption });
	}
	
	/**
	 * Indices in use: 0 and 1 for the missing-account error, 2 to 5 in process and deleteAccount,
	 * 6 and 7 in createCommand, 8 as error prefix, 9 to 15 in printUsage.
	 */
	private static final String[] messages = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))
			                                         , decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))
			                                         , decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))
			                                         , decodeString(xorChars(""))};

	public static void main(String[] args) {
		try {
			commandLine.setArguments(args);
			// With help set, usage is printed; only when stopAfterFirst is set is a command still
			// built, run and ended with status 0.
			if (commandLine.isSet(helpOption)) {
				printUsage();
				if (stopAfterFirst) {
					AbstractCommand command = createCommand();
					command.execute();
					System.exit(0);
				}
			} else {
				AbstractCommand command = createCommand();
				command.execute();
				System.exit(0);
			}
		} catch (IllegalArgumentException ex) {
			printUsage();
		} catch (Exception ex) {
			System.out.println(messages[8] + ex.getMessage());
		}
		// Reached after help without stopAfterFirst or after any caught exception, so these paths
		// exit with status 1.
		System.exit(1);
	}
	
	private static void printUsage() {
		System.out.println(messages[14]);
		System.out.println();
		System.out.println(messages[12]);
		System.out.println();
		System.out.println(messages[10]);
		System.out.println(messages[9]);
		System.out.println(messages[11]);
		System.out.println(messages[13]);
		System.out.println(messages[15]);
	}
	
	private static AbstractCommand createCommand() throws Exception {
		String domain = getStringValue(commandLine, domainOption, messages[7]);
		String login = getStringValue(commandLine, loginOption, messages[6]);
		// Flags are plain presence checks: absent means false.
		boolean recursive = commandLine.isSet(recursiveOption);
		boolean ignoreMissing = commandLine.isSet(ignoreMissingOption);
		String configuration = getConfigurationFile();
		return new DeleteUserCommand(configuration, domain, login, recursive, ignoreMissing);
	}
	
	public DeleteUserCommand(String configFile, String domain, String login, boolean recursive, boolean ignoreMissing) throws ManagerException {
		super(configFile);
		this.domain = domain;
		this.login = login;
		this.recursive = recursive;
		this.ignoreMissing = ignoreMissing;
	}
	
	/**
	 * Process command: delete User.
	 * @throws java.lang.Exception if processing fails.
	 */
	@Override
	protected void process() throws Exception {
		System.out.println(messages[2]);
		// If the login is absent and ignoreMissing is false, an exception naming the login is
		// thrown and main exits with status 1; ignoreMissing turns that case into a silent
		// success.
		if (accountExists(login)) {
			deleteAccount(login);
			if (!stopAfterFirst)
				return;
		}
		if (!ignoreMissing) {
			throw new Exception(messages[0] + login + messages[1]);
		}
	}
	
	private void deleteAccount(String login) throws ManagerException {
		boolean breakAfter = stopAfterFirst;
		// The parent is deleted before its owned accounts are looked up, so deletion runs top-down
		// and depth-first, one recursive call per child.
		managerSubsystem.deleteAccount(domain, login);
		System.out.println(messages[4] + login + messages[3]);
		if (recursive) {
			System.out.println(messages[5]);
			Iterator children = getOwnedAccounts(login);
			while ( children.hasNext() ) {
				Account child = (Account)children.next();
				deleteAccount(child.getLogin());
				// With stopAfterFirst set, only the first owned account is followed at each level.
				if ( breakAfter ){
					break;
				}
			}
		}
	}
	
	private boolean accountExists(String login) 
		throws ManagerException {
		// Existence means findAccount returns non-null for this domain and login.
		return managerSubsystem.findAccount(domain, login) != null;
	}
	
	private Iterator getOwnedAccounts(String owner) 
		throws ManagerException {
		boolean breakAfter = stopAfterFirst;
		// Copied into an ArrayList because the fixed-size list from Arrays.asList rejects
		// Iterator.remove.
		List accounts = new ArrayList(Arrays.asList(managerSubsystem.getAccounts(domain)));
		Iterator it = accounts.iterator();
		while ( it.hasNext() ) {
			Account account = (Account)it.next();
			// Calling equals on owner keeps accounts with a null owner out of the result rather
			// than failing.
			if ( !owner.equals(account.getOwner()) ){
				it.remove();
			}
			if ( breakAfter ){
				break;
			}
						
		}
		return accounts.iterator();
	}
	
	private static char[] xorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] = (char)(chars[0] ^ '.');
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0: chars[i] = (char) (chars[i] ^ '8'); break;
				case 1: chars[i] = (char) (chars[i] ^ 'V'); break;
				case 2: chars[i] = (char) (chars[i] ^ '-'); break;
				case 3: chars[i] = (char) (chars[i] ^ 'Y'); break;
				default: chars[i] = (char) (chars[i] ^ '.');
			}
		}
		return new String(chars).intern();
	}
}
