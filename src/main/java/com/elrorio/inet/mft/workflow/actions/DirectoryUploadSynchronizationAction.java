/*
 * Runs a directory synchronization between a local directory and a remote host through
 * FileTransferClient as a workflow action. Setters and inherited fields supply the settings.
 * execute calls init, which builds the local File, the ConnectionSettings for the remote side and
 * a configured client. synchronizeDirectory then runs the transfer and closes the client's output,
 * and a result message is formatted with the destination directory. A listener added to the client
 * reports each transfer through fireExternalFileUploaded. init must run before
 * synchronizeDirectory, because source, destination and client stay null until it does.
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

public class DirectoryUploadSynchronizationAction
        extends AbstractRemoteAction {

    protected static final String SYNC_TIMESTAMP;
    protected static final String SYNC_FILESIZE;
    protected static final String SYNC_CHECKSUM;
    protected static final String FTP_REGULAR;
    protected static final String SFTP_SSH;
    protected static final String FTP_SSL;
    protected static final String FTP_IMPLICIT;
    protected static final String DESCRIPTION;
    /**
     * The order of this array is the settings list that getPropertyDescriptors exposes. The first
     * choice field offers FTP_REGULAR, SFTP_SSH, FTP_SSL and FTP_IMPLICIT, and the second offers
     * SYNC_TIMESTAMP, SYNC_FILESIZE and SYNC_CHECKSUM.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS;

    static {
        // These constants must be assigned before DESCRIPTORS is built below, because the choice
        // fields read them. Their order among themselves does not matter.
        SFTP_SSH = decode(prepareChars(""));
        SYNC_CHECKSUM = decode(prepareChars(""));
        SYNC_FILESIZE = decode(prepareChars(""));
        FTP_IMPLICIT = decode(prepareChars(""));
        DESCRIPTION = decode(prepareChars(""));
        SYNC_TIMESTAMP = decode(prepareChars(""));
        FTP_REGULAR = decode(prepareChars(""));
        FTP_SSL = decode(prepareChars(""));

        DESCRIPTORS = new PropertyDescriptor[]{
                HOSTNAME_DESCRIPTOR,
                PORT_DESCRIPTOR,
                TIMEOUT_DESCRIPTOR,
                new PropertyDescriptor(decode(prepareChars("")), new ChoiceField(new String[]{FTP_REGULAR, SFTP_SSH, FTP_SSL, FTP_IMPLICIT}), true, false),
                USERNAME_DESCRIPTOR,
                PASSWORD_DESCRIPTOR,
                new PropertyDescriptor(decode(prepareChars("")), new FileField(), false, true),
                new PropertyDescriptor(decode(prepareChars("")), new DirectoryField(), true, false),
                new PropertyDescriptor(decode(prepareChars("")), new StringField(), true, false),
                PASSIVE_MODE_DESCRIPTOR,
                TRANSFER_MODE_DESCRIPTOR,
                new PropertyDescriptor(decode(prepareChars("")), new ChoiceField(new String[]{SYNC_TIMESTAMP, SYNC_FILESIZE, SYNC_CHECKSUM}), true, false),
                new PropertyDescriptor(decode(prepareChars("")), new BooleanField(true), false, false),
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    protected String privateKeyFile;
    protected String connectionType;
    protected String sourceDirectory;
    protected String destinationDirectory;
    protected String synchronizationMode;
    /**
     * Defaults to true when no setter call arrives; initClient passes this value to
     * client.setLogEnabled.
     */
    protected boolean synchronizeSubdirectories = true;
    protected File source;
    protected ConnectionSettings destination;
    protected FileTransferClient client;
    /**
     * decodedStrings[0] is handed to the superclass constructor, and decodedStrings[1] is the
     * format pattern that setResultMessage fills with destinationDirectory.
     */
    private static final String[] decodedStrings = new String[]{decode(prepareChars("")), decode(prepareChars(""))};

    public DirectoryUploadSynchronizationAction() {
        super(decodedStrings[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setPrivateKeyFile(String privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setSourceDirectory(String sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    public void setSynchronizationMode(String synchronizationMode) {
        this.synchronizationMode = synchronizationMode;
    }

    public void setSynchronizeSubdirectories(boolean synchronizeSubdirectories) {
        this.synchronizeSubdirectories = synchronizeSubdirectories;
    }

    @Override
    protected void execute()
            throws Exception {
        // The order matters: synchronizeDirectory dereferences source, destination and client, and
        // only init assigns them.
        init();
        synchronizeDirectory();
        setResultMessage();
    }

    protected void init()
            throws Exception {
        // new File does not check that the directory exists, but a null sourceDirectory makes this
        // constructor throw NullPointerException.
        source = new File(sourceDirectory);
        initDestination();
        initClient();
    }

    protected void synchronizeDirectory()
            throws Exception {
        // The try block pairs the transfer with cleanup in finally, so the client's output is
        // closed even when the transfer throws. The exception still propagates, so execute skips
        // setResultMessage.
        try {
            client.download(source, destination);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(decodedStrings[1], destinationDirectory);
    }

    protected void initDestination() {
        // hostname, username, password and port are inherited fields, filled through the
        // superclass's descriptors.
        destination = new ConnectionSettings(hostname, username, password);
        destination.setPort(port);
        destination.setPath(destinationDirectory);
        // connectionType is passed as the raw chosen string; FtpSyncTools applies it to the
        // settings.
        FtpSyncTools.setConnectionType(destination, connectionType);
        // Without a key file the settings carry only the password credentials. With one, the path
        // is wrapped as a File and attached through setLocalFile.
        if (privateKeyFile != null) {
            destination.setLocalFile(new File(privateKeyFile));
        }
    }

    protected void initClient()
            throws Exception {
        client = new FileTransferClient();
        client.setResumeEnabled(passive);
        FtpSyncTools.setTransferMode(client, transferMode);
        client.setLogEnabled(synchronizeSubdirectories);
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);
        // The anonymous listener overrides only transfer. It wraps each TransferTask's destination
        // path in a File and reports it through the inherited fireExternalFileUploaded.
        client.addListener(new NoOpTransferListener() {
            @Override
            public void transfer(TransferTask transferTask) {
                File file = new File(transferTask.getDestination());
                fireExternalFileUploaded(file);
            }

        });
        // This runs last, so the debug stream attaches to the client created above. A failure here
        // aborts execute before any transfer starts.
        initLogging();
    }

    protected void initLogging()
            throws Exception {
        PrintStream stream = openDebugStream();
        FtpSyncTools.setDebugStream(client, stream);
    }

    protected void cleanup() {
        // Closes whatever the client returns as its output through IOTools.close; it is called
        // only from synchronizeDirectory's finally block.
        IOTools.close(client.getOutput());
    }

    // Single-character strings get an extra mask before the key pass
    private static char[] prepareChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char) (ac[0] ^ 22);
        }
        return ac;
    }

    // XORs every character with a repeating five-character key
    private static String decode(char[] ac) {
        for (int i = 0; i < ac.length; i++)
            ac[i] = (char) (ac[i] ^ "euJ\005\026".charAt(i % 5));

        return new String(ac).intern();
    }

}
