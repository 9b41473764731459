/*
 * Synchronizes a remote trading-partner directory into a local directory, using its own
 * FileTransferClient instead of the inherited trading-partner client. init looks up the partner by
 * name through the domain, builds ConnectionSettings for the remote side, makes the destination
 * File, and then creates and configures the client. synchronizeDirectory runs the transfer and
 * always closes the client's output afterward. A listener added in initClient reports each
 * transferred file through fireExternalFileDownloaded. init must run before synchronizeDirectory,
 * because it creates source, destination and client.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionSettings;
import com.elrorio.FileTransferClient;
import com.elrorio.NoOpTransferListener;
import com.elrorio.TransferTask;
import com.elrorio.inet.mft.TradingPartnerRequest3;
import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.PrintStream;

/**
 * Synchronizes a local directory with a directory on the remote trading partner.
 *
 * <p>The type of synchronization is configurable (timestamp, file size or checksum).
 */
public class TradingPartnerDirectoryDownloadSynchronizationAction extends AbstractRemoteAction {

    protected static final String DESCRIPTION = decodeString(prepareChars(""));

    /**
     * SYNC_TIMESTAMP, SYNC_FILESIZE and SYNC_CHECKSUM are the options of the synchronization-mode
     * choice field in DESCRIPTORS.
     */
    protected static final String SYNC_TIMESTAMP = decodeString(prepareChars(""));

    protected static final String SYNC_FILESIZE = decodeString(prepareChars(""));

    protected static final String SYNC_CHECKSUM = decodeString(prepareChars(""));

    private static final String[] STRINGS = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    protected static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(false), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
            PASSIVE_MODE_DESCRIPTOR,
            TRANSFER_MODE_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")),
                    new ChoiceField(new String[]{SYNC_TIMESTAMP, SYNC_FILESIZE, SYNC_CHECKSUM}), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(true), false, false),
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR,
    };

    protected String partner;

    protected String sourceDirectory;

    protected String destinationDirectory;

    protected String synchronizationMode;

    /**
     * Defaults to true, matching the BooleanField(true) default in DESCRIPTORS. It is handed to
     * the client in initClient.
     */
    protected boolean synchronizeSubdirectories = true;

    /**
     * source, destination and client are all null until init runs.
     */
    protected ConnectionSettings source;

    protected File destination;

    protected FileTransferClient client;

    public TradingPartnerDirectoryDownloadSynchronizationAction() {
        super(STRINGS[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setPartner(String partner) {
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
        initSource();
        // destinationDirectory is not checked by its setter. If it is null, the File constructor
        // throws NullPointerException here, before the client is created.
        destination = new File(destinationDirectory);
        initClient();
    }

    protected void synchronizeDirectory() throws Exception {

        try {
            // The remote ConnectionSettings go in as the source and the local File as the
            // destination. The listener from initClient fires once per transferred file.
            client.upload(source, destination);
        } finally {
            // Runs even if the transfer throws, so the client's output is closed on every path.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(STRINGS[1], sourceDirectory);
    }

    protected void initSource() throws Exception {
        // The partner is resolved by name through the domain. Its host and port are copied into
        // the inherited hostname and port fields as well as into the settings.
        TradingPartner partner = domain.post(new TradingPartnerRequest3(this.partner)).getPartner();
        hostname = partner.getHost();
        port = partner.getPort();
        source = new ConnectionSettings(partner.getHost(), partner.getUsername(), partner.getPassword());
        source.setPort(partner.getPort());
        // The remote path is sourceDirectory. Its setter does no validation, so null is stored as
        // given.
        source.setPath(sourceDirectory);
        // The connection type is taken from the partner record, which lets one action serve
        // partners configured for different protocols.
        FtpSyncTools.setConnectionType(source, partner);
    }

    protected void initClient() throws Exception {
        client = new FileTransferClient();
        client.setResumeEnabled(passive);
        FtpSyncTools.setTransferMode(client, transferMode);
        client.setLogEnabled(synchronizeSubdirectories);
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);
        // The anonymous listener overrides only transfer; every other callback keeps
        // NoOpTransferListener's behaviour.
        client.addListener(new NoOpTransferListener() {
            @Override
            public void transfer(TransferTask transferTask) {
                // The task's destination path is wrapped in a File, which becomes the local file
                // reported for the download.
                File destFile = new File(transferTask.getDestination());
                TradingPartnerDirectoryDownloadSynchronizationAction.this.fireExternalFileDownloaded(destFile);
            }
        });
        // Logging is set up last, once client exists, because the debug stream is attached to that
        // client.
        initLogging();
    }

    protected void initLogging() throws Exception {
        PrintStream debugStream = openDebugStream();
        FtpSyncTools.setDebugStream(client, debugStream);
    }

    protected void cleanup() {
        // Uses client, so cleanup must not run before initClient has completed.
        IOTools.close(client.getOutput());
    }

    private static char[] prepareChars(String source) {
        char[] buffer = source.toCharArray();
        // A one-character input is pre-XORed with 0x56. With key 0x6f at position 0, the net XOR
        // is 0x39.
        if (buffer.length == 1) {
            buffer[0] ^= 0x56;
        }
        return buffer;
    }

    private static String decodeString(char[] buffer) {
        for (int i = 0, len = buffer.length; i < len; ++i) {
            // Each char is XORed with its positional key, and the result is interned.
            buffer[i] ^= getKey(i);
        }
        return new String(buffer).intern();
    }

    private static int getKey(int pos) {
        // The key repeats every five positions. For example, position 6 uses 0x53, the same key as
        // position 1.
        switch (pos % 5) {
            case 0:
                return 0x6f;
            case 1:
                return 0x53;
            case 2:
                return 0x02;
            case 3:
                return 0x1f;
            default:
                return 0x56;
        }
    }

}
