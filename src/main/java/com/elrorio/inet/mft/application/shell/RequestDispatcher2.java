package com.elrorio.inet.mft.application.shell;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the shell's lines and turns each into the request of the command it names: the text
 * before the first space names the command, the rest is its argument. A line that names no command asks for the
 * list of commands; the end of the input ends the shell.
 */
public class RequestDispatcher2 {

    private final ShellCommand[] commands;
    private final BufferedReader input;

    public RequestDispatcher2(ShellCommand[] commands) {
        this(commands, new InputStreamReader(System.in));
    }

    public RequestDispatcher2(ShellCommand[] commands, Reader input) {
        Assert.notNull(commands);
        this.commands = commands;
        this.input = new BufferedReader(input);
    }

    public ShellRequest nextRequest() throws IOException {
        // Blocks until a full line or end of input arrives.
        String line = input.readLine();
        if (line == null) {
            return new ExitRequest();
        }
        // Only trailing whitespace goes. A line starting with a space has an empty name and gets
        // the command list. For example, "stats  d1 " gives name "stats" and argument "d1".
        line = line.stripTrailing();
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        String argument = space < 0 ? "" : line.substring(space + 1).trim();
        for (ShellCommand command : commands) {
            // The first match in array order wins, and matching is case sensitive.
            if (command.getName().equals(name)) {
                return command.createRequest(argument);
            }
        }
        return new ListCommandsRequest();
    }
}
