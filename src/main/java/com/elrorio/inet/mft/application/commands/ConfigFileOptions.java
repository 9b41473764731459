/*
 * Parses arguments for a command whose only option is help, and returns the configuration file
 * path from AbstractCommand.getConfigurationFile. If help is given, the help text is printed and
 * the process exits with status 0, so parse returns only when help is absent.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.SingleOption;

public class ConfigFileOptions {
    /**
     * Must stay above the decoded fields, because static initialisers run in textual order and
     * xorDecode reads this array.
     */
    private static final int[] XOR_KEYS = {0x78, 0x7a, 0x32, 0x6b, 0x34};

    private static final SingleOption helpOption = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
    private static final String helpText = xorDecode(toXorChars(""));
    private static final String toStringPrefix = xorDecode(toXorChars(""));

    public static ConfigFileOptions parse(String[] args) throws Exception {
        CommandLine commandLine = new CommandLine(new Option[]{helpOption});
        commandLine.setArguments(args);

        printHelpIfSet(commandLine);

        // The path comes from AbstractCommand, not from the arguments parsed here.
        return new ConfigFileOptions(AbstractCommand.getConfigurationFile());
    }

    private static void printHelpIfSet(CommandLine commandLine) {
        if (commandLine.isSet(helpOption)) {
            // helpText is the printf format itself, so any format specifiers in it are
            // interpreted.
            System.out.printf(helpText);
            System.exit(0);
        }
    }

    public final String configFile;

    public ConfigFileOptions(String configFile) {
        this.configFile = configFile;
    }

    @Override
    public String toString() {
        // The prefix is followed by the path, a single quote and a closing brace; a null path
        // prints as "null".
        return toStringPrefix + configFile + '\'' + '}';
    }

    private static char[] toXorChars(String encoded) {
        // Fresh array for xorDecode; a one-character literal is XORed with 0x34 first.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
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
