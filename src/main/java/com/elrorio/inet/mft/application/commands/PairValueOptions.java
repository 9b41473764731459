/*
 * Parses arguments for a command taking one value option plus help. The value is read through
 * AbstractCommand.getStringValue with labels[2], and the configuration file path comes from
 * AbstractCommand.getConfigurationFile. If help is given, the help text is printed and the process
 * exits with status 0 before the value is read.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class PairValueOptions {
    /**
     * Must stay above the decoded fields, since static initialisers run in textual order and
     * xorDecode reads this array.
     */
    private static final int[] XOR_KEYS = {0x23, 0x23, 0x22, 0x13, 0x2e};

    private static final PairOption valueOption = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final String helpText = xorDecode(toXorChars(""));
    /**
     * labels[0] and labels[1] are the pieces of toString; labels[2] is passed to getStringValue
     * for the value option.
     */
    private static final String[] labels = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    public static PairValueOptions parse(String[] args) throws Exception {
        CommandLine commandLine = new CommandLine(new Option[]{
                valueOption,
                helpOption
        });
        commandLine.setArguments(args);

        // Runs before the value is read, so asking for help never reaches getStringValue.
        printHelpIfSet(commandLine);

        String value = AbstractCommand.getStringValue(
                commandLine,
                valueOption,
                labels[2]);

        return new PairValueOptions(AbstractCommand.getConfigurationFile(), value);
    }

    private static void printHelpIfSet(CommandLine commandLine) {
        if (commandLine.isSet(helpOption)) {
            // helpText is the printf format itself; exit(0) means parse does not return.
            System.out.printf(helpText);
            System.exit(0);
        }
    }

    public final String configFile;
    public final String value;

    public PairValueOptions(String configFile, String value) {
        this.configFile = configFile;
        this.value = value;
    }

    @Override
    public String toString() {
        // Each value is followed by a single quote and the text ends with a brace.
        return labels[0] + configFile + '\'' + labels[1] + value + '\'' + '}';
    }

    private static char[] toXorChars(String encoded) {
        // Fresh array for xorDecode; a one-character literal is XORed with 0x2e first.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    // Decodes the class's obfuscated string constants.
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Character i is XORed with XOR_KEYS[i % 5] in place, and the result is interned.
            chars[i] ^= XOR_KEYS[i % 5];
        }
        return new String(chars).intern();
    }
}
