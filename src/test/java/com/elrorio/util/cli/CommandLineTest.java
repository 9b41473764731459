package com.elrorio.util.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandLineTest {

    /**
     * adduser is required and must stand first. The options at Integer.MAX_VALUE may stand
     * anywhere after it.
     */
    private final SingleOption command = new SingleOption("adduser", true, 0);
    private final PairOption domain = new PairOption("-domain", "name", true, Integer.MAX_VALUE);
    private final PairOption password = new PairOption("-password", "secret", false, Integer.MAX_VALUE);
    private final MutuallyExclusiveOption state =
            new MutuallyExclusiveOption(new String[]{"-enabled", "-disabled"}, false, Integer.MAX_VALUE);
    private final SingleOption help = new SingleOption("-help", false, Integer.MAX_VALUE);

    private CommandLine parse(String... args) {
        CommandLine commandLine = new CommandLine(new Option[]{command, domain, password, state, help});
        commandLine.setArguments(args);
        return commandLine;
    }

    @Test
    public void optionsAreFoundAnywhereAfterThePositionedCommand() {
        CommandLine commandLine = parse("adduser", "-disabled", "-domain", "main", "-help");
        assertEquals("adduser", commandLine.getOptionValue(command));
        assertEquals("main", commandLine.getOptionValue(domain));
        // A mutually exclusive option's value is whichever of its flags was given.
        assertEquals("-disabled", commandLine.getOptionValue(state));
        assertTrue(commandLine.isSet(help));
        assertFalse(commandLine.isSet(password));
        assertNull(commandLine.getOptionValue(password));
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingRequiredOptionIsRejected() {
        // -domain is required but absent.
        parse("adduser", "-help");
    }

    @Test(expected = IllegalArgumentException.class)
    public void positionedOptionMustStandAtItsPosition() {
        // The command must come first, so it is refused at any later position.
        parse("-domain", "main", "adduser");
    }

    @Test(expected = RuntimeException.class)
    public void pairOptionWithoutItsValueIsRejected() {
        parse("adduser", "-domain");
    }
}
