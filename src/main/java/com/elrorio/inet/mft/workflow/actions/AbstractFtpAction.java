/*
 * Base for FTP workflow actions: turns the connection settings inherited from AbstractRemoteAction
 * into an Ftp client and drives it. initClient must run first, because every other method uses the
 * client it creates. connect then opens the session and sends the optional post-login command,
 * initTransferMode picks the data mode from transferMode, and cleanup disconnects and closes the
 * debug stream.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

import java.io.PrintStream;

public abstract class AbstractFtpAction extends AbstractRemoteAction
{
    protected static final PropertyDescriptor POSTLOGIN_COMMAND_DESCRIPTOR;

    static {
        POSTLOGIN_COMMAND_DESCRIPTOR =
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), false, true);
    }

    protected String postLoginCommand;
    protected Ftp client;

    protected AbstractFtpAction(String type)
    {
        super(type);
        // FTP starts with passive mode on; setPassive later overwrites this field and can turn it
        // off.
        passive = true;
    }

    public void setPostLoginCommand(String command)
    {
        postLoginCommand = command;
    }

    protected void initClient() throws Exception
    {
        client = new Ftp(hostname, username, password, port);
        // timeout holds seconds and TIMEOUT_FACTOR is 1000, so a 30-second setting reaches the
        // client as 30000.
        client.setTimeout(timeout * TIMEOUT_FACTOR);
        client.setPassive(passive);

        initLogging();
    }

    protected void cleanup()
    {
        // Needs the client built by initClient; calling cleanup first fails on the null field.
        client.disconnect();
        cleanupLogging();
    }

    protected void initLogging() throws Exception
    {
        PrintStream printStream = openDebugStream();
        if (printStream != null) {
            client.setDebug(true);
            client.setDebugStream(printStream);
        }
    }

    protected void cleanupLogging()
    {
        IOTools.close(client.getDebugStream());
    }

    protected void initTransferMode() throws Exception
    {
        // Read once for the whole call. At 0, the first matching mode is applied and the method
        // returns; when non-zero, the later checks still run after a match.
        int flag = AbstractRemoteAction.fallThroughFlag;

        if (decodedStrings[1].equals(transferMode)) {
            client.setAscii();

            if (flag == 0) {
                return;
            }
        }
        if (decodedStrings[0].equals(transferMode)) {
            client.setBinary();

            if (flag == 0) {
                return;
            }
        }
        if (decodedStrings[2].equals(transferMode)) {
            client.setAuto(true);
        }
    }

    protected void connect() throws Exception
    {
        client.connect();

        issuePostLoginCommand();
    }

    protected void issuePostLoginCommand() throws Exception
    {
        if (StringTools.isValidString(postLoginCommand)) {
            client.issueCommand(postLoginCommand);
        }
    }

    // Single-character input gets an extra XOR before decoding
    private static char[] prepareChars(String string)
    {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= '\'';
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] encoded)
    {
        int i = 0;
        int length = encoded.length;
        // decoded is the same array as encoded, so the input is overwritten in place; prepareChars
        // hands over a fresh array from toCharArray on each call.
        char[] decoded = encoded;

        while (length > i) {
            int index = i;
            char[] chars = decoded;
            char current = chars[index];
            int position = i;
            char key;

            switch(position % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = '\'';
                    break;
            }

            // For a one-character input, prepareChars has already XORed it with '\'', and position
            // 0 then XORs it with 31.
            chars[index] = (char)(current ^ key);
            i++;
        }

        return new String(decoded).intern();
    }

    /**
     * Declared after the static block, so it is filled later in class initialisation;
     * initTransferMode uses entry 1 for setAscii, entry 0 for setBinary and entry 2 for setAuto.
     */
    private static final String[] decodedStrings =
        new String[] { decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")) };
}
