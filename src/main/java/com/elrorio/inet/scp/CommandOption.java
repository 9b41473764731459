package com.elrorio.inet.scp;

import java.util.ArrayList;
import java.util.List;

/**
 * An option of the remote "scp" command: -f sends files (the remote side is read), -t receives them (the remote side
 * is written), -r copies directories recursively, -p keeps modification and access times and modes.
 */
public enum CommandOption {

    READ('f'),
    WRITE('t'),
    RECURSIVE('r'),
    PRESERVE_FILE_ATTRIBUTES('p');

    /**
     * The option letter.
     */
    public final char value;

    CommandOption(char value) {
        this.value = value;
    }

    /**
     * Returns the option of the letter.
     *
     * @throws IllegalArgumentException if no option has that letter.
     */
    public static CommandOption valueOf(char value) {
        // Linear search over the four constants; the first match wins.
        for (CommandOption option : values()) {
            if (option.value == value) {
                return option;
            }
        }
        throw new IllegalArgumentException("Unknown scp option: " + value);
    }

    /**
     * Returns the options given, leaving out the <code>null</code>s.
     */
    public static List<CommandOption> list(CommandOption... options) {
        // Keeps the given order and any duplicates.
        List<CommandOption> result = new ArrayList<CommandOption>();
        for (CommandOption option : options) {
            if (option != null) {
                result.add(option);
            }
        }
        return result;
    }

    /**
     * Tells whether the command line has this option.
     */
    public boolean in(CommandLine commandLine) {
        // An option given more than once still answers true.
        return commandLine.options.contains(this);
    }
}
