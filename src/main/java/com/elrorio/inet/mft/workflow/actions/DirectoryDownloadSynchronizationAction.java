/*
 * Downloads a remote directory into a local directory through FileTransferClient, comparing files
 * by a chosen synchronization mode. init first builds ConnectionSettings from the inherited
 * hostname, username, password and port plus the source path, connection type and optional private
 * key. It then creates the destination File and configures the client with transfer options, a
 * per-file listener and a debug stream. synchronizeDirectory runs the transfer and always closes
 * the client's output afterwards, and setResultMessage reports the source directory. Every file
 * the client reports is forwarded to fireExternalFileDownloaded.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionSettings;
import com.elrorio.FileTransferClient;
import com.elrorio.NoOpTransferListener;
import com.elrorio.TransferTask;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.PrintStream;

public class DirectoryDownloadSynchronizationAction extends AbstractRemoteAction {
    protected static final String FTP_IMPLICIT;
    protected static final String SFTP_SSH;
    protected static final String FTP_SSL;
    protected static final String FTP_REGULAR;
    protected static final String SYNC_TIMESTAMP;
    protected static final String SYNC_FILESIZE;
    protected static final String SYNC_CHECKSUM;
    protected static final String DESCRIPTION;

    protected static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] strings;

    /**
     * Optional, and it stays null unless setPrivateKeyFile is called (see initSource).
     */
    protected String privateKeyFile;
    protected String connectionType;
    protected String sourceDirectory;
    protected String destinationDirectory;
    /**
     * Passed as text to FtpSyncTools.setSynchronizationMode. The descriptor offers the three SYNC_
     * constants.
     */
    protected String synchronizationMode;
    protected boolean synchronizeSubdirectories = true;
    /**
     * Built fresh on every init, so changed setters take effect on the next execute.
     */
    protected ConnectionSettings source;
    protected File destination;
    protected FileTransferClient client;

    public String getDescription() { return DESCRIPTION; }
    public PropertyDescriptor[] getPropertyDescriptors() { return DESCRIPTORS; }


    public DirectoryDownloadSynchronizationAction() {
        super(strings[0]);
    }

    public void setPrivateKeyFile(String privateKeyFile) { this.privateKeyFile = privateKeyFile; }
    public void setConnectionType(String connectionType) { this.connectionType = connectionType; }
    public void setSourceDirectory(String sourceDirectory) { this.sourceDirectory = sourceDirectory; }
    public void setDestinationDirectory(String destinationDirectory) { this.destinationDirectory = destinationDirectory; }
    public void setSynchronizationMode(String synchronizationMode) { this.synchronizationMode = synchronizationMode; }
    public void setSynchronizeSubdirectories(boolean synchronizeSubdirectories) { this.synchronizeSubdirectories = synchronizeSubdirectories; }

    @Override
    protected void execute() throws Exception {
        init();
        synchronizeDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        initSource();
        destination = new File(destinationDirectory);
        initClient();
    }

    protected void synchronizeDirectory() throws Exception {
        try {
            // The remote settings go first and the local directory second, so files flow from
            // source to destination.
            client.upload(source, destination);
        } finally {
            // The finally block closes the client's output stream even when the transfer throws,
            // so the debug stream opened in initLogging is not left open.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // The message names only the source directory, not the destination or any counts.
        resultMessage = String.format(strings[1],
            new Object[] { sourceDirectory });
    }

    protected void initSource() {
        source = new ConnectionSettings(hostname, username, password);
        source.setPort(port);
        source.setPath(sourceDirectory);
        // The connection type text is applied by FtpSyncTools. The descriptor offers the four
        // FTP_/SFTP_ constants.
        FtpSyncTools.setConnectionType(source, connectionType);
        // The key file is attached only when a path was set. A null path leaves source without
        // one.
        if (privateKeyFile != null) {
            source.setLocalFile(new File(privateKeyFile));
        }
    }

    protected void initClient() throws Exception {
        client = new FileTransferClient();
        client.setResumeEnabled(passive);
        FtpSyncTools.setTransferMode(client, transferMode);
        client.setLogEnabled(synchronizeSubdirectories);
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);
        // Only transfer is overridden. Each task's destination path becomes a File and is reported
        // as an external download.
        client.addListener(new NoOpTransferListener() {

            @Override
            public void transfer(TransferTask task) {
                File downloadedFile = new File(task.getDestination());
                DirectoryDownloadSynchronizationAction.this.fireExternalFileDownloaded(downloadedFile);
            }

        });
        // Logging runs last, so openDebugStream is only called once the rest of the client is
        // configured.
        initLogging();
    }

    protected void initLogging() throws Exception {
        PrintStream debugStream = openDebugStream();
        FtpSyncTools.setDebugStream(client, debugStream);
    }

    protected void cleanup() {
        IOTools.close(client.getOutput());
    }

    /**
     * Copies the text into a char array. A one-character string has its character XORed with the
     * same key that decodeString uses at positions 4, 9 and so on.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '\002');
        }
        return chars;
    }


    // Reverses the XOR encoding applied to the string constants
    private static String decodeString(char[] chars) {
        char[] decodedChars = chars;
        int length = decodedChars.length;
        // The key depends on i % 5. For example, index 5 wraps back to the case-0 key.
        for (int i = 0; i < length; i++) {
            char c;
            switch (i % 5) {
            case 0:
                c = 'o';
                break;
            case 1:
                c = 'p';
                break;
            case 2:
                c = ':';
                break;
            case 3:
                c = '|';
                break;
            default:
                c = '\002';
                break;
            }
            decodedChars[i] = (char) (decodedChars[i] ^ c);
        }

        return new String(decodedChars).intern();
    }

    static {
        // The eight constants are assigned before DESCRIPTORS, because the two ChoiceFields read
        // them.
        String as[] = new String[2];
        SYNC_TIMESTAMP = decodeString(prepareChars(""));
        SYNC_FILESIZE = decodeString(prepareChars(""));
        DESCRIPTION = decodeString(prepareChars(""));
        FTP_IMPLICIT = decodeString(prepareChars(""));
        SYNC_CHECKSUM = decodeString(prepareChars(""));
        SFTP_SSH = decodeString(prepareChars(""));
        FTP_REGULAR = decodeString(prepareChars(""));
        FTP_SSL = decodeString(prepareChars(""));
        as[0] = decodeString(prepareChars(""));
        as[1] = decodeString(prepareChars(""));
        strings = as;
        // Order: the shared host, port and timeout descriptors, then the required connection-type
        // choice, the credentials, an optional key file, the required source path and destination
        // directory, two booleans defaulting to true around the transfer mode and the required
        // sync-mode choice, and finally the debug, error and logging descriptors.
        DESCRIPTORS = new PropertyDescriptor[] {
            HOSTNAME_DESCRIPTOR,
            PORT_DESCRIPTOR,
            TIMEOUT_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(new String[] {
                FTP_REGULAR, SFTP_SSH, FTP_SSL, FTP_IMPLICIT }), true, false),
            USERNAME_DESCRIPTOR,
            PASSWORD_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), false,
                true),
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true,
                false),
            new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(
                true), false, false), TRANSFER_MODE_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(new String[] {
                SYNC_TIMESTAMP, SYNC_FILESIZE, SYNC_CHECKSUM }), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(true),
                false, false), DEBUG_FILE_DESCRIPTOR, TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
        };
    }
}
