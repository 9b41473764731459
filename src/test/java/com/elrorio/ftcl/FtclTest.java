package com.elrorio.ftcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtclTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void run(ScriptSession session, String script) throws FTCLException {
        new FTCL(session).execute(script.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void scriptSetsAVariableAndPrintsItToTheLog() throws Exception {
        File log = new File(folder.getRoot(), "ftcl.log");
        ScriptSession session = new ScriptSession();
        run(session, "logfile \"" + log.getPath() + "\"\r\n\n"
                + "set who   \"FTCL world\"\n"
                + "hostname 127.0.0.1\n"
                + "port 2121\n"
                + "print hello $who\n");
        session.close();
        assertEquals("hello FTCL world", new String(Files.readAllBytes(log.toPath()), StandardCharsets.US_ASCII).trim());
        assertEquals("127.0.0.1", session.getHostname());
        assertEquals(2121, session.getPort());
    }

    @Test
    public void uploadStopsAtTheLicenceCheckOfTheFtpClient() throws Exception {
        File file = folder.newFile("data.txt");
        try {
            run(new ScriptSession(), "hostname 127.0.0.1\nusername user\npassword secret\nupload " + file.getPath() + "\n");
            fail("the FTP client started without a licence");
        } catch (FTCLException expected) {
            assertTrue(expected.getSource() instanceof RuntimeException);
        }
    }

    @Test
    public void faultyScriptsAreRefused() {
        String[] scripts = {
                "\"quoted\" is not a command\n",   // parse error: ParseException2 stops at its empty hidden line-separator key
                "print \"never closed\n",          // lexical error
                "nosuchcommand now\n",
                "set onlyname\n",
                "print $unset\n",
                "port eighty\n",
                "download remote.txt\n",           // no hostname
        };
        Class[] sources = {null, FormatError.class, null, null, null, NumberFormatException.class, FTCLException.class};
        for (int i = 0; i < scripts.length; i++) {
            try {
                run(new ScriptSession(), scripts[i]);
                fail("accepted: " + scripts[i]);
            } catch (FTCLException expected) {
                Throwable source = expected.getSource();
                if (sources[i] != null) {
                    assertTrue(scripts[i] + ": " + source, sources[i].isInstance(source)
                            || source instanceof FTCLException && sources[i].isInstance(((FTCLException) source).getSource()));
                }
            }
        }
    }

    @Test
    public void antTaskRunsOnlyAnExistingScript() throws Exception {
        FileTransferAgentTask task = new FileTransferAgentTask();
        try {
            task.execute();
            fail("ran without a script");
        } catch (RuntimeException expected) {
        }
        task.setScriptFile(new File(folder.getRoot(), "missing.ftcl").getPath());
        try {
            task.execute();
            fail("ran a missing script");
        } catch (RuntimeException expected) {
        }
        // an existing script goes on to FTCL.main, which stops at its empty hidden parameter names
        task.setScriptFile(folder.newFile("script.ftcl").getPath());
        task.execute();
    }
}
