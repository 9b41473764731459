package com.elrorio.inet.mft.application.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.util.Resources;

import java.io.StringReader;

import org.junit.Test;

/**
 * The console shell: its start stops at the manager configuration file, whose character set is an
 * empty hidden string, and its controller at creating its resources (an empty hidden separator in
 * the resource path); behind them, the dispatcher turns each line into its command's request. The
 * commands' names are empty hidden strings, so an empty line names the first command, any other
 * line asks for the list of commands, and the end of the input ends the shell.
 */
public class ShellControllerTest {

    @Test
    public void startStopsAtTheManagerConfigurationFile() throws Exception {
        try {
            ConsoleClientApplication.main(new String[0]);
            fail("the shell started");
        } catch (RuntimeException expected) {
            // The failure must be thrown from inside StringTools itself. A failure raised anywhere
            // else in the start-up path fails this assertion.
            assertTrue(expected.getStackTrace()[0].getClassName().endsWith("StringTools"));
        }
    }

    @Test
    public void shellStopsAtItsResources() {
        try {
            // Any RuntimeException passes here, because the message is not checked.
            new Resources("shell");
            fail("resources were created");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void linesBecomeTheirCommandsRequests() throws Exception {
        ShellCommand[] commands = {new StartDomainCommand(), new ListDomainsCommand(), new ArgShellFactory()};
        // The input holds two lines and then its end. The three requests are therefore the first
        // command, the command list and the exit.
        RequestDispatcher2 dispatcher = new RequestDispatcher2(commands, new StringReader("  domain\nother\n"));

        ShellRequest first = dispatcher.nextRequest();
        assertTrue(first instanceof StartDomainRequest);
        // The leading spaces of the first line are not kept in the domain name.
        assertEquals("domain", ((StartDomainRequest) first).getDomainName());
        assertTrue(dispatcher.nextRequest() instanceof ListCommandsRequest);
        assertTrue(dispatcher.nextRequest() instanceof ExitRequest);
    }
}
