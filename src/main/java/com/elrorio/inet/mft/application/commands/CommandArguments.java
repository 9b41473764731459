/*
 * Turns a raw argument array into an immutable holder of a configuration file path, a domain name,
 * a user name and a boolean flag. The option objects are static and built once when the class
 * loads. parse puts them into a new CommandLine and ends the JVM if help was requested. Otherwise
 * it reads both names through AbstractCommand.getStringValue and takes the flag from the option's
 * presence alone. The configuration file comes from AbstractCommand.getConfigurationFile, not from
 * these options.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class CommandArguments {

    private static final PairOption domainOption = new PairOption(
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            false, Integer.MAX_VALUE);
    private static final PairOption userOption = new PairOption(
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            false, Integer.MAX_VALUE);
    private static final SingleOption flagOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decodeString(decodeChars("")), false, Integer.MAX_VALUE);

    private static final String usageText = decodeString(decodeChars(""));

    /**
     * Help is checked before any value is read, so a help request never reaches the name lookups.
     * Exceptions from the CommandLine or the lookups propagate to the caller.
     */
    public static CommandArguments parse(String[] args) throws Exception {
        CommandLine commandLine = new CommandLine(new Option[]{domainOption, userOption, helpOption, flagOption});
        commandLine.setArguments(args);
        showHelpIfSet(commandLine);
        String domainValue = AbstractCommand.getStringValue(commandLine, domainOption, messages[5]);
        String userValue = AbstractCommand.getStringValue(commandLine, userOption, messages[4]);
        boolean flagValue = commandLine.isSet(flagOption);
        return new CommandArguments(
                AbstractCommand.getConfigurationFile(),
                domainValue,
                userValue,
                flagValue
        );
    }

    /**
     * System.exit ends the JVM, so parse never returns when help is set. usageText is the printf
     * format string, so any format specifiers in it are interpreted.
     */
    private static void showHelpIfSet(CommandLine commandLine) {
        if (commandLine.isSet(helpOption)) {
            System.out.printf(usageText);
            System.exit(0);
        }
    }

    /**
     * Public and final: set once by the constructor and read directly by callers.
     */
    public final String configurationFile;
    public final String domainName;
    public final String userName;
    public final boolean flag;

    public CommandArguments(
            String configurationFile,
            String domainName,
            String userName,
            boolean flag
    ) {
        this.configurationFile = configurationFile;
        this.domainName = domainName;
        this.userName = userName;
        this.flag = flag;
    }

    @Override
    public String toString() {
        // A closing quote follows each of the three strings, the flag gets none, and a brace ends
        // the text.
        return messages[3] + configurationFile + '\'' +
                messages[1] + domainName + '\'' +
                messages[2] + userName + '\'' +
                messages[0] + flag +
                '}';
    }

    /**
     * Only a one-character input changes here, by XOR with 0x66. decodeString then alters the
     * returned array in place.
     */
    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decodeString(char[] chars) {
        // The key depends on the index modulo 5. Index 0 uses 59, and index 6 gives 6 % 5 = 1, so
        // it uses 121. An empty array skips the loop.
        for (int i = 0, l = chars.length; l > i; i++) {
            chars[i] ^= i % 5 == 0 ? 59 :
                    i % 5 == 1 ? 121 :
                            i % 5 == 2 ? 54 :
                                    i % 5 == 3 ? 115 : 102;
        }
        return new String(chars).intern();
    }

    private static final String[] messages = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

}
