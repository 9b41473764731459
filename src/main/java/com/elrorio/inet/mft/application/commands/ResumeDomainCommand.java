/*
 * Command-line entry point that asks the manager subsystem to resume one named domain. main passes
 * the arguments to a shared static CommandLine, then either prints usage and exits with status 1
 * or builds a command from the domain option and the configuration file and calls the inherited
 * execute, which leads to process. Any exception is printed as one prefixed line with its message.
 * All user-facing text comes from the strings table by index.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class ResumeDomainCommand extends AbstractCommand {

	private static final PairOption domainOption;
	private static final SingleOption helpOption;
	private static final CommandLine commandLine;
	
	private final String domainName;
	
	static {
		// Option names are decoded inline because strings is assigned in a later static block and
		// is still null while this block runs.
		domainOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);

		commandLine = new CommandLine(new Option[]{domainOption, helpOption});
	}
  
	public static void main(String[] args) {
		try {
			commandLine.setArguments(args);
			// Help exits before createCommand, so no command object is built.
			if (commandLine.isSet(helpOption)) {
				printUsage();
				System.exit(1);
			}
			createCommand().execute();
		} catch( Exception exc ) {
			// After this message main returns without calling System.exit.
			System.out.println(strings[4]+exc.getMessage());
		}
	}
	
	private static void printUsage() {
		System.out.println(strings[3]);
        System.out.println();
        System.out.println(strings[1]);
        System.out.println();
        System.out.println(strings[0]);
        System.out.println(strings[2]);
	}

	private static AbstractCommand createCommand() throws Exception {
		String domainName = getStringValue(commandLine, domainOption, strings[5]);

		return new ResumeDomainCommand(getConfigurationFile(), domainName);
	}

	public ResumeDomainCommand(String configurationFile, String domainName) throws ManagerException {
		super(configurationFile);
		this.domainName = domainName;
	}

	@Override
	protected void process() throws Exception {
		// The second message is printed only if resumeDomain returns without throwing.
		System.out.println(String.format(strings[6], domainName));
		managerSubsystem.resumeDomain(domainName);
		System.out.println(String.format(strings[7], domainName));
	}

    /**
     * Only a one-character string is changed here, by XOR with ':'; other lengths pass through as
     * given.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= ':';
        }
        return chars;
    }

    /**
     * Each character is XORed in place with a key picked by its index modulo 5; for example, index
     * 7 gives 7 % 5 = 2 and uses '|'. The caller's array is overwritten, and the result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        char[] chars1 = chars;
        for(int i = 0; len > i; ++i) {
            char c = chars1[i];
            switch(i % 5) {
            case 0:
                c ^= '{';
                break;
            case 1:
                c ^= '}';
                break;
            case 2:
                c ^= '|';
                break;
            case 3:
                c ^= 'y';
                break;
            default:
                c ^= ':';
            }
            chars1[i] = c;
        }
        return new String(chars1).intern();
    }
    
    private static final String[] strings;
    
	static {
		// Callers depend on each entry's index, so reordering entries changes which text appears
		// where.
		String[] strings1 = {"",
				"",
				"", //2
				"", //3
				"", //4
				"", //5
				"", //6
				""};
		String[] strings2 = new String[strings1.length];
		for(int i = 0; i < strings1.length; ++i) {
			strings2[i] = decodeString(xorChars(strings1[i]));
		}
		strings = strings2;
	}
}
