/*
 * Parses a command's arguments into an immutable CommandOptions. The options are a primary value,
 * a secondary value, an optional value, a boolean flag and help. The primary and secondary values
 * are read through AbstractCommand.getStringValue, the optional value is null when absent, and the
 * configuration file path comes from AbstractCommand.getConfigurationFile. The help option prints
 * the help text and exits the process before any value is read.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.AbstractEvent;

public class CommandOptions {
    /**
     * Character i of each constant is XORed with XOR_KEYS[i % 5]. This array must stay declared
     * before the option fields, because static initialisers run in textual order.
     */
    private static final int[] XOR_KEYS = {0x7B, 0x63, 0x59, 0x72, 0x38};

    private static final PairOption primaryOption = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption secondaryOption = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption valueOption = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption flagOption = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final String helpText = xorDecode(toXorChars(""));
    /**
     * labels[1], [3], [0], [2] and [4] are the text pieces of toString in that order; labels[5]
     * and [6] are passed to getStringValue for the primary and secondary options.
     */
    private static final String[] labels = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    public static CommandOptions parse(String[] args) throws Exception {
        boolean stopAfterFirst = AbstractCommand.stopAfterFirst;
        CommandLine commandLine = new CommandLine(new Option[]{
                primaryOption,
                secondaryOption,
                valueOption,
                flagOption,
                helpOption
        });
        // All five options are registered in a single CommandLine before the arguments are
        // applied, so each isSet and value lookup below sees the same parse.
        commandLine.setArguments(args);

        // Checked first, so asking for help exits before any value is read.
        printHelpIfSet(commandLine);

        String primary = AbstractCommand.getStringValue(commandLine, primaryOption, labels[5]);
        String secondary = AbstractCommand.getStringValue(commandLine, secondaryOption, labels[6]);
        // An absent option gives null, which hasOptionalValue then reports as false.
        String optional = commandLine.isSet(valueOption) ? commandLine.getOptionValue(valueOption) : null;
        // The flag takes no value; it is true whenever the option appears.
        boolean flag = commandLine.isSet(flagOption);

        CommandOptions options = new CommandOptions(
                AbstractCommand.getConfigurationFile(),
                primary,
                secondary,
                optional,
                flag);
        if (AbstractEvent.flipped) {
            AbstractCommand.stopAfterFirst = !stopAfterFirst;
        }
        return options;
    }

    private static void printHelpIfSet(CommandLine commandLine) {
        if (commandLine.isSet(helpOption)) {
            // helpText itself is the printf format, so any format specifiers it contains are
            // interpreted. exit(0) ends the process, so parse never returns after help.
            System.out.printf(helpText);
            System.exit(0);
        }
    }

    public final String configFile;
    public final String primaryValue;
    public final String secondaryValue;
    public final String optionalValue;
    public final boolean flag;

    public CommandOptions(String configFile, String primaryValue, String secondaryValue, String optionalValue, boolean flag) {
        this.configFile = configFile;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.optionalValue = optionalValue;
        this.flag = flag;
    }

    public boolean hasOptionalValue() {
        return optionalValue != null;
    }

    @Override
    public String toString() {
        // Each value is followed by a single quote and the text closes with a brace; a null
        // optionalValue prints as "null".
        return labels[1] + configFile + '\'' + labels[3] + primaryValue + '\'' + labels[0] + secondaryValue + '\'' + labels[2] + optionalValue + '\'' + labels[4] + flag + '}';
    }

    private static char[] toXorChars(String encoded) {
        // Returns a fresh array for xorDecode to change; a one-character literal is first XORed
        // with 0x38.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // Decodes the class's obfuscated string constants.
    private static String xorDecode(char[] chars) {
        // In place: character i uses XOR_KEYS[i % 5], so the sixth character reuses the first key;
        // the result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= XOR_KEYS[i % 5];
        }
        return new String(chars).intern();
    }
}
