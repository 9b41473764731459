/*
 * Base for FTPS workflow actions: builds an Ftps client from the inherited connection settings
 * plus a client certificate and a connection type, then connects and sends an optional post-login
 * command. initClient must run before connect, initTransferMode or cleanup, since they all use the
 * client it creates. It configures timeout, passive mode, certificates, connection strategy and
 * debug logging on the new client, all before connect opens the session. cleanup disconnects and
 * then closes the debug stream.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftps.Ftps;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.PrintStream;

public abstract class AbstractFtpsAction extends AbstractRemoteAction
{
    /**
     * These three constants are the choices offered by CONNECTION_TYPE_DESCRIPTOR, and
     * initConnectionStrategy compares connectionType against them. They must be declared before
     * the static block so they are set when it runs.
     */
    protected static final String IMPLICIT_SSL = decodeString(prepareChars(""));
    protected static final String AUTH_SSL = decodeString(prepareChars(""));
    protected static final String AUTH_TLS = decodeString(prepareChars(""));
    /**
     * initTransferMode uses these in the reverse order from the FTP class: entry 2 selects
     * setAscii, entry 1 setBinary and entry 0 setAuto.
     */
    private static final String[] decodedStrings =
            new String[]{decodeString(prepareChars("")), decodeString(prepareChars("")),
                    decodeString(prepareChars(""))};

    protected static final PropertyDescriptor POSTLOGIN_COMMAND_DESCRIPTOR;
    protected static final PropertyDescriptor CERTIFICATE_FILE_DESCRIPTOR;
    protected static final PropertyDescriptor CERTIFICATE_FILE_PASSWORD_DESCRIPTOR;
    protected static final PropertyDescriptor CONNECTION_TYPE_DESCRIPTOR;

    static {
        POSTLOGIN_COMMAND_DESCRIPTOR =
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), false, true);
        CERTIFICATE_FILE_DESCRIPTOR =
                new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), false, true);
        CERTIFICATE_FILE_PASSWORD_DESCRIPTOR =
                new PropertyDescriptor(decodeString(prepareChars("")), new PasswordField(), false, true);
        CONNECTION_TYPE_DESCRIPTOR =
                new PropertyDescriptor(decodeString(prepareChars("")),
                        new ChoiceField(new String[]{AUTH_SSL, AUTH_TLS, IMPLICIT_SSL}), true, false);
    }

    protected String postLoginCommand;
    protected String certificateFile;
    protected String certificateFilePassword;
    /**
     * AUTH_TLS applies until setConnectionType is called, and it is also the fallback in
     * initConnectionStrategy.
     */
    protected String connectionType = AUTH_TLS;

    protected Ftps client;

    protected AbstractFtpsAction(String type)
    {
        super(type);
    }

    public void setPostLoginCommand(String postLoginCommand)
    {
        this.postLoginCommand = postLoginCommand;
    }

    public void setCertificateFile(String certificateFile)
    {
        this.certificateFile = certificateFile;
    }

    public void setCertificateFilePassword(String certificateFilePassword)
    {
        this.certificateFilePassword = certificateFilePassword;
    }

    public void setConnectionType(String connectionType)
    {
        // Unlike the other setters, this one is guarded by Assert.isValidString, so a value that
        // check rejects never reaches the field.
        Assert.isValidString(connectionType);
        this.connectionType = connectionType;
    }

    protected void initClient() throws Exception
    {
        client = new Ftps(hostname, username, password, port);
        client.setTimeout(timeout * TIMEOUT_FACTOR);
        // passive is never set in this class, so as a boolean field it stays false unless
        // setPassive was called.
        client.setPassive(passive);

        setCertificates();

        initConnectionStrategy();

        initLogging();
    }

    protected void cleanup()
    {
        client.disconnect();
        cleanupLogging();
    }

    private void initLogging() throws Exception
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

        if (decodedStrings[2].equals(transferMode)) {
            client.setAscii();
            if (flag == 0) {
                return;
            }
        }
        if (decodedStrings[1].equals(transferMode)) {
            client.setBinary();
            if (flag == 0) {
                return;
            }
        }
        if (decodedStrings[0].equals(transferMode)) {
            client.setAuto(true);
        }
    }

    private void setCertificates() throws Exception
    {
        if (StringTools.isValidString(certificateFile)) {
            // A certificate is loaded only when a certificate file is set; the password is passed
            // as stored.
            client.setClientCertificates(certificateFile, certificateFilePassword);
        }
    }

    protected void initConnectionStrategy()
    {
        // Trace: connectionType AUTH_SSL with the flag at 0 sets Ftps.AUTH_SSL and returns. With a
        // non-zero flag, the same value falls through to the unconditional call at the end, so the
        // client ends up with AUTH_TLS.
        int flag = AbstractRemoteAction.fallThroughFlag;
        if (AUTH_SSL.equals(connectionType)) {
            client.setConnectionType(Ftps.AUTH_SSL);
            if (flag == 0) {
                return;
            }
        }
        if (IMPLICIT_SSL.equals(connectionType)) {
            client.setConnectionType(Ftps.IMPLICIT_SSL);
            if (flag == 0) {
                return;
            }
        }
        // Reached for AUTH_TLS and for any value matching neither check above, so every connection
        // type yields some strategy.
        client.setConnectionType(Ftps.AUTH_TLS);
    }

    protected void issuePostLoginCommand() throws Exception
    {
        if (StringTools.isValidString(postLoginCommand)) {
            client.issueCommand(postLoginCommand);
        }
    }

    protected void connect() throws Exception
    {
        client.connect();

        // The command is sent only after connect returns; if connect throws, it is never issued.
        issuePostLoginCommand();
    }

    // Single-character input gets an extra XOR before decoding
    private static char[] prepareChars(String string)
    {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 'e';
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] encoded)
    {
        int i = 0;
        int length = encoded.length;
        // decoded aliases encoded, so the array from prepareChars is overwritten in place and then
        // wrapped in an interned String.
        char[] decoded = encoded;

        while (length > i) {
            int index = i;
            char[] chars = decoded;
            char current = chars[index];
            int position = i;
            char key;

            switch (position % 5) {
                case 0:
                    key = 'W';
                    break;
                case 1:
                    key = '`';
                    break;
                case 2:
                    key = '\u0012';
                    break;
                case 3:
                    key = 'D';
                    break;
                default:
                    key = 'e';
                    break;
            }

            chars[index] = (char) (current ^ key);
            i++;
        }

        return new String(decoded).intern();
    }
}
