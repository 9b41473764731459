package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.File;
import java.io.PrintStream;

public abstract class AbstractSftpAction extends AbstractSshAction
{
    protected static final PropertyDescriptor START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR;
    protected static final PropertyDescriptor UPLOAD_BUFFER_SIZE_DESCRIPTOR;
    protected static final PropertyDescriptor DOWNLOAD_BUFFER_SIZE_DESCRIPTOR;

    static {
        START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR =
            new PropertyDescriptor(decodeString(prepareChars("")),
                new BooleanField(false), false, true);

        UPLOAD_BUFFER_SIZE_DESCRIPTOR =
            new PropertyDescriptor(decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                new IntegerField(4, 1, 512, 1), false, true);

        DOWNLOAD_BUFFER_SIZE_DESCRIPTOR =
            new PropertyDescriptor(decodeString(prepareChars("")),
                decodeString(prepareChars("")), new IntegerField(4, 1, 512, 1), false, true);
    }

    protected static final int SIZE_FACTOR = 1024;

    protected boolean startSubsystemReplyRequired;
    protected int uploadBufferSize;
    protected int downloadBufferSize;

    protected Sftp client;

    protected AbstractSftpAction(String type)
    {
        super(type);
    }

    public void setStartSubsystemReplyRequired(boolean startSubsystemReplyRequired)
    {
        this.startSubsystemReplyRequired = startSubsystemReplyRequired;
    }

    public void setUploadBufferSize(int uploadBufferSize)
    {
        Assert.greater(uploadBufferSize, 0L, decodedStrings[3]);
        this.uploadBufferSize = uploadBufferSize * SIZE_FACTOR;
    }

    public void setDownloadBufferSize(int downloadBufferSize)
    {
        Assert.greater(downloadBufferSize, 0L, decodedStrings[4]);
        this.downloadBufferSize = downloadBufferSize * SIZE_FACTOR;
    }

    protected void initClient() throws Exception
    {
        SftpConfiguration configuration = createSftpConfiguration();
        SshParameters parameters = createSshParameters();
        client = new Sftp(parameters, configuration);

        initBufferSizes();

        initLogging();
    }

    protected void cleanup()
    {
        client.disconnect();
        cleanupLogging();
    }

    protected SftpConfiguration createSftpConfiguration()
    {
        SftpConfiguration configuration = new SftpConfiguration();
        configuration.setUseAdaptiveConnection(useAdaptiveConnection);
        configuration.setStartSubsystemReplyNeeded(startSubsystemReplyRequired);
        return configuration;
    }

    protected SshParameters createSshParameters()
    {
        SshParameters result = new SshParameters(hostname, port, username, StringTools.isValidString(password) ?
            password : "");

        if (StringTools.isValidString(privateKeyFile)) {
            result.setPrivateKey(new File(privateKeyFile), privateKeyFilePassword);
        }

        result.setConnectionTimeout(timeout * TIMEOUT_FACTOR);
        return result;
    }

    protected void initBufferSizes()
    {
        if (uploadBufferSize > 0) {
            client.setUploadBlockSize(uploadBufferSize);
        }
        if (downloadBufferSize > 0) {
            client.setDownloadBlockSize(downloadBufferSize);
        }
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

    protected void initTransferMode()
    {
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

    // Single-character input gets an extra XOR before decoding
    private static char[] prepareChars(String string)
    {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 'R';
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] encoded)
    {
        int i = 0;
        int length = encoded.length;
        char[] decoded = encoded;

        while (length > i) {
            int index = i;
            char[] chars = decoded;
            char current = chars[index];
            int position = i;
            char key;

            switch(position % 5) {
                case 0:
                    key = '\u0016';
                    break;
                case 1:
                    key = '\u0003';
                    break;
                case 2:
                    key = 'p';
                    break;
                case 3:
                    key = '\u0018';
                    break;
                default:
                    key = 'R';
                    break;
            }

            chars[index] = (char)(current ^ key);
            i++;
        }

        return new String(decoded).intern();
    }

    private static final String[] decodedStrings =
        new String[] { decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")) };
}
