/*
 * Command-line entry point that deletes one named group from a domain through the inherited
 * managerSubsystem. main fills a shared static CommandLine from the arguments, then either prints
 * usage or builds an instance with createCommand and runs the inherited execute; process is the
 * override holding the work. process asks groupExists before calling deleteGroup and reports the
 * outcome. Option names and console texts are built by decodeString during class initialization,
 * so they are ready before main runs.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * CLI command for deleting a group
 * (see {@link com.elrorio.inet.vfs.Group}).
 */
public class DeleteGroupCommand extends AbstractCommand {

	/**
	 * Options and the parser are static, so one CommandLine is shared by the whole run and filled
	 * once by main.
	 */
	private static final PairOption domainOption;
	private static final PairOption groupOption;
	private static final SingleOption helpOption;
	private static final CommandLine commandLine;
	private final String domain;
	private final String groupName;
	
	static {
		domainOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		groupOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
		// Built last so the array holds the three options already created above.
		commandLine = new CommandLine(new Option[] { domainOption, groupOption, helpOption });
	}

	/**
	 * Indices in use: 0 and 1 in createCommand, 2 to 6 in printUsage, 7 to 10 in process, 11 as
	 * the error prefix in main.
	 */
	private static final String[] messages = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))
			                                         , decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))
			                                         , decodeString(xorChars("")), decodeString(xorChars(""))};

	public static void main(String[] args) {
		try {
			commandLine.setArguments(args);
			// Help takes precedence: no command is built and the JVM exits with status 1.
			if (commandLine.isSet(helpOption)) {
				printUsage();
				System.exit(1);
			} else {
				createCommand().execute();
			}
		} catch (Exception ex) {
			// Parsing, construction and execution failures all end here as messages[11] plus the
			// exception text, and main then returns normally.
			System.out.println(messages[11] + ex.getMessage());
		}
	}
	
	private static void printUsage() {
		System.out.println(messages[4]);
		System.out.println();
		System.out.println(messages[3]);
		System.out.println();
		System.out.println(messages[2]);
		System.out.println(messages[6]);
		System.out.println(messages[5]);
	}
	
	private static AbstractCommand createCommand() throws Exception {
		String domain = getStringValue(commandLine, domainOption, messages[1]);
		String groupName = getStringValue(commandLine, groupOption, messages[0]);
		String configuration = getConfigurationFile();
		return new DeleteGroupCommand(configuration, domain, groupName);
	}
	
	public DeleteGroupCommand(String configFile, String domain, String groupName) throws ManagerException {
		super(configFile);
		this.domain = domain;
		this.groupName = groupName;
	}

	/**
	 * Process command: delete group.
	 * 
	 * @throws Exception
	 *             if processing fails.
	 */
	@Override
	protected void process() throws Exception {
		System.out.println(messages[9]);
		// The group is deleted only after a name match; returning skips the messages[10] line,
		// which otherwise prints when no match exists or stopAfterFirst is set.
		if (groupExists()) {
			managerSubsystem.deleteGroup(domain, groupName);
			System.out.println(messages[7] + groupName + messages[8]);
			if (!stopAfterFirst)
				return;
		}
		System.out.println(messages[7] + groupName + messages[10]);
	}
		
	private boolean groupExists() throws Exception {
		// Linear scan in the order getGroups returns, using case-sensitive equals; an empty array
		// gives false. With stopAfterFirst set only the first group is compared, so groups [a, b]
		// with groupName b yield false.
		boolean doBreak = stopAfterFirst;
		Group[] groups = managerSubsystem.getGroups(domain);
		for (int x = 0; x < groups.length; x++) {
			Group group = groups[x];
			if (group.getName().equals(groupName))
				return true;
			
			if (doBreak)
				break;
		}
		
		return false;
	}
	
	/**
	 * Only a one-char input changes, XORed with 'f', the key decodeString uses at index 4; other
	 * lengths pass through as is.
	 */
	private static char[] xorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] = (char)(chars[0] ^ 'f');
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0: chars[i] = (char) (chars[i] ^ '|'); break;
				case 1: chars[i] = (char) (chars[i] ^ '#'); break;
				case 2: chars[i] = (char) (chars[i] ^ '\u0018'); break;
				case 3: chars[i] = (char) (chars[i] ^ '}'); break;
				default: chars[i] = (char) (chars[i] ^ 'f');
			}
		}
		return new String(chars).intern();
	}
}
