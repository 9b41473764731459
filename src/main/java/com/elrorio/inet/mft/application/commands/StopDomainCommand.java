/*
 * Stops one named domain right away, with no pause and no wait for sessions to drain. Arguments go
 * into a single static CommandLine with domain and help options. A help request prints usage and
 * exits with status 1. Otherwise createCommand reads the domain, pairs it with the configuration
 * file, and execution reaches process, which prints a line on each side of stopDomain.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class StopDomainCommand extends AbstractCommand {

    private static final PairOption domainOption = new PairOption(
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
    /**
     * Shared static state: setArguments in main must run before createCommand reads the domain.
     */
    private final static CommandLine commandLine = new CommandLine(new Option[]{domainOption, helpOption});

    private final String domainName;
    private static final String[] messages = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
    };

    /**
     * Errors are printed behind messages[3], and main then returns without calling System.exit.
     */
    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            System.out.println(messages[3] + e.getMessage());
        }
    }

    /**
     * Prints four message lines, with blank lines after the first two.
     */
    private static void printUsage() {
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println(messages[7]);
    }

    /**
     * messages[8] is the message text handed to getStringValue for the domain value.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domainValue = getStringValue(commandLine, domainOption, messages[8]);
        return new StopDomainCommand(getConfigurationFile(), domainValue);
    }

    public StopDomainCommand(String configFile, String domainName) throws ManagerException {
        super(configFile);
        this.domainName = domainName;
    }

    /**
     * The second line is printed only if stopDomain returns normally.
     */
    @Override
    protected void process() throws Exception {
        System.out.println(messages[2] + domainName + messages[0]);
        managerSubsystem.stopDomain(domainName);
        System.out.println(messages[2] + domainName + messages[1]);
    }

    /**
     * A one-character input is XORed with 0x5e before decodeString runs.
     */
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decodeString(char[] chars) {
        // Index 0 uses key 108, and index 7 gives 7 % 5 = 2, so it uses 13.
        for (int i = 0, l = chars.length; l > i; i++) {
            chars[i] ^= i % 5 == 0 ? 108 :
                    i % 5 == 1 ? 107 :
                            i % 5 == 2 ? 13 :
                                    i % 5 == 3 ? 93 : 94;
        }
        return new String(chars).intern();
    }
}
