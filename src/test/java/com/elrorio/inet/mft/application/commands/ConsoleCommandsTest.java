package com.elrorio.inet.mft.application.commands;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The one-shot console commands: a command's start stops at its options, whose names are empty
 * hidden strings (behind it, each command opens the management client API, which stops at the
 * SSL tools: see ManagerSubsystemTest).
 */
public class ConsoleCommandsTest {

    @Test
    public void commandStopsAtItsEmptyOptionNames() {
        try {
            // The arguments are never read; the class fails while initializing when main is first
            // called.
            StartDomainCommand.main(new String[]{"-domain", "example"});
            fail("the command started");
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        } catch (NoClassDefFoundError e) {
            // its initializer already failed in this JVM (another test loaded the class first)
            assertTrue(String.valueOf(e.getCause()).contains(IllegalArgumentException.class.getName()));
        }
    }
}
