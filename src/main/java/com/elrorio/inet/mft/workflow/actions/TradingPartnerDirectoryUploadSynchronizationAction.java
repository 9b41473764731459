/*
 * Synchronizes a local source directory to a directory on a trading partner's server through
 * FileTransferClient. execute calls init, which builds the source File, looks up the partner to
 * fill in the connection settings, and then creates and configures the client.
 * synchronizeDirectory then passes source and destination to the client, with cleanup in a finally
 * block, and setResultMessage runs last. A transfer listener fires an uploaded-file event for each
 * completed task. The steps are protected, so subclasses can replace any of them while keeping the
 * order execute imposes.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionSettings;
import com.elrorio.FileTransferClient;
import com.elrorio.NoOpTransferListener;
import com.elrorio.TransferTask;
import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.TradingPartnerRequest3;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.PrintStream;

public class TradingPartnerDirectoryUploadSynchronizationAction extends AbstractRemoteAction {

    /**
     * These three values are the choices of the synchronization-mode ChoiceField; the chosen value
     * reaches FtpSyncTools.setSynchronizationMode.
     */
    protected static final String SYNC_TIMESTAMP;
    protected static final String SYNC_FILESIZE;
    protected static final String SYNC_CHECKSUM;
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] strings;

    static {
        String[] values = new String[2];
        // The SYNC_ constants must be assigned before the DESCRIPTORS array below reads them for
        // the ChoiceField.
        SYNC_FILESIZE = decodeString(prepareChars(""));
        DESCRIPTION = decodeString(prepareChars(""));
        SYNC_CHECKSUM = decodeString(prepareChars(""));
        SYNC_TIMESTAMP = decodeString(prepareChars(""));
        values[0] = decodeString(prepareChars(""));
        values[1] = decodeString(prepareChars(""));
        strings = values;
        DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(false), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
            PASSIVE_MODE_DESCRIPTOR,
            TRANSFER_MODE_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(new String[]{SYNC_TIMESTAMP, SYNC_FILESIZE, SYNC_CHECKSUM}), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(true), false, false),
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR,
        };
    }

    protected String partner;
    protected String sourceDirectory;
    protected String destinationDirectory;
    protected String synchronizationMode;
    /**
     * Defaults to true, matching the BooleanField(true) default in DESCRIPTORS.
     */
    protected boolean synchronizeSubdirectories = true;

    /**
     * These three are rebuilt by init on each execute; cleanup dereferences client, so init must
     * have run first.
     */
    protected File source;
    protected ConnectionSettings destination;
    protected FileTransferClient client;

    public TradingPartnerDirectoryUploadSynchronizationAction() {
        super(strings[0]);
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public void setPartner(String partner) {
        // Only the partner is checked; a null sourceDirectory instead makes new File throw
        // NullPointerException in init.
        Assert.notNull(partner);

        this.partner = partner;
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
    protected void execute() throws Exception {
        init();
        synchronizeDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        source = new File(sourceDirectory);
        initDestination();
        initClient();
    }

    protected void synchronizeDirectory() throws Exception {
        try {
            // cleanup runs even if the synchronization throws, and the exception then propagates
            // out of execute before the result message is set.
            client.download(source, destination);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // strings[1] is a format string filled with the destination directory.
        resultMessage = String.format(strings[1], destinationDirectory);
    }

    protected void initDestination() throws Exception {
        // The partner name is resolved through a domain request. Its host and port also fill the
        // inherited hostname and port fields.
        TradingPartner partner = domain.post(new TradingPartnerRequest3(this.partner)).getPartner();
        hostname = partner.getHost();
        port = partner.getPort();
        // The constructor takes only host, user and password, so the port and remote path are set
        // separately afterward.
        destination = new ConnectionSettings(partner.getHost(), partner.getUsername(), partner.getPassword());
        destination.setPort(partner.getPort());
        destination.setPath(destinationDirectory);
        // The connection type is derived from the partner record.
        FtpSyncTools.setConnectionType(destination, partner);
    }

    protected void initClient() throws Exception {
        client = new FileTransferClient();
        client.setResumeEnabled(passive);

        FtpSyncTools.setTransferMode(client, transferMode);

        client.setLogEnabled(synchronizeSubdirectories);
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);

        // The File is built from the task's destination path, not from the local source, and is
        // reported as an uploaded file.
        client.addListener(new NoOpTransferListener() {
            @Override
            public void transfer(TransferTask task) {
                File file = new File(task.getDestination());
                fireExternalFileUploaded(file);
            }
        });

        initLogging();
    }

    protected void initLogging() throws Exception {
        // The debug stream is opened from the inherited settings and attached to the client after
        // its other configuration.
        PrintStream stream = openDebugStream();
        FtpSyncTools.setDebugStream(client, stream);
    }

    protected void cleanup() {
        // This closes the client's output stream and is called from the finally block in
        // synchronizeDirectory.
        IOTools.close(client.getOutput());
    }

    // Helpers that decode the class's encoded string constants.

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A single character gets an extra XOR with 119 before decodeString XORs it with 38.
            chars[0] ^= 119;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            // The key is picked by the position modulo 5; for example, index 6 gives 6 % 5 = 1, so
            // key 106 applies.
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 119;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
