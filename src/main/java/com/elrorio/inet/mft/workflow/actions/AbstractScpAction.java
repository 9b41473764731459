/*
 * Base for SCP actions: it builds an Scp client from SshParameters made of the inherited host,
 * port, credentials, optional private key and timeout, then attaches debug output if a debug file
 * is set. initClient must run before cleanup, which only closes the debug stream.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.scp.Scp;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.PrintStream;

public abstract class AbstractScpAction extends AbstractSshAction
{
    protected Scp client;

    protected AbstractScpAction(String type)
    {
        super(type);
    }

    protected void initClient() throws Exception
    {
        client = new Scp(createSshParameters());

        initLogging();
    }

    protected void initLogging() throws Exception
    {
        PrintStream printStream = openDebugStream();
        if (printStream != null) {
            client.setDebug(true);
            client.setDebugStream(printStream);
        }
    }

    protected void cleanup()
    {
        // Only logging is torn down here; no disconnect is issued on the client.
        cleanupLogging();
    }

    protected void cleanupLogging()
    {
        IOTools.close(client.getDebugStream());
    }

    protected SshParameters createSshParameters()
    {
        // If StringTools.isValidString rejects password, an empty string is passed in its place.
        SshParameters result = new SshParameters(hostname, port, username, StringTools.isValidString(password) ?
            password : "");
        if (StringTools.isValidString(privateKeyFile)) {
            result.setPrivateKey(new File(privateKeyFile), privateKeyFilePassword);
        }

        // timeout is in seconds, so 30 becomes 30000 ms here.
        result.setConnectionTimeout(timeout * TIMEOUT_FACTOR);

        return result;
    }
}
