/*
 * Downloads a whole remote directory into a local directory and reports each downloaded file as an
 * ExternalFileDownloadEvent. execute runs init, downloadDirectory and setResultMessage in order.
 * downloadDirectory connects, then prepareOperation sets the local target, the transfer mode and a
 * listener, then downloadDir runs with the inherited retryLimit and the checksum flag, and cleanup
 * runs in finally. EventConverter is that listener: it ignores every callback except download. For
 * a download it builds an event from the client's host and port and the file's name, local path
 * and size, and fires it into the action's domain.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.inet.mft.TradingPartnerTransfer;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

/**
 * Downloads a directory from the remote trading partner.
 */
public class TradingPartnerDirectoryDownloadAction extends AbstractTradingPartnerAction {

    protected static final String DESCRIPTION = decodeString(prepareChars(""));

    private static final String[] STRINGS = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    protected static final PropertyDescriptor[] DESCRIPTORS = {
            PARTNER_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
            PASSIVE_MODE_DESCRIPTOR,
            TRANSFER_MODE_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false),
            RETRY_LIMIT_DESCRIPTOR,
            RETRY_INTERVAL_DESCRIPTOR,
            THREADS_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR,
    };

    protected String remoteDirectory;

    protected String localDirectory;

    /**
     * Passed to downloadDir with each download; false unless setPerformChecksum is called.
     */
    protected boolean performChecksum;

    public TradingPartnerDirectoryDownloadAction() {
        // The constructor uses STRINGS[1], while setResultMessage formats with STRINGS[0].
        super(STRINGS[1]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public void setLocalDirectory(String localDirectory) {
        // Only null is rejected here. The value is turned into a File only when prepareOperation
        // runs, after connect.
        Assert.notNull(localDirectory);
        this.localDirectory = localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    @Override
    protected void execute() throws Exception {
        init();

        downloadDirectory();

        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void downloadDirectory() throws Exception {
        try {
            connect();
            prepareOperation();
            // retryLimit is the inherited field bound to RETRY_LIMIT_DESCRIPTOR.
            client.downloadDir(remoteDirectory, retryLimit, performChecksum);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(STRINGS[0], remoteDirectory);
    }

    protected void prepareOperation() throws Exception {
        // The local directory is set on the client before downloadDir, so downloads land under
        // localDirectory.
        client.setLocalDir(new File(localDirectory));
        initTransferMode();
        // A new EventConverter is registered each time prepareOperation runs. It captures the
        // current domain and client references.
        client.addFileTransferListener(new EventConverter(this.domain, this.client));
    }


    /**
     * Adapts the client's transfer callbacks into domain events. Only download has a body; every
     * other callback is left empty.
     */
    public static class EventConverter implements FileTransferListener {

        private final EventContext domain;
        /**
         * Queried for host and port when each download event arrives, not when the converter is
         * constructed.
         */
        private final TradingPartnerTransfer client;

        /**
         * Private, so only the enclosing action can create a converter.
         */
        private EventConverter(EventContext domain, TradingPartnerTransfer client) {
            this.domain = domain;
            this.client = client;
        }

        public void changeDir(FileTransferChangeDirEvent event) {
            //no-op
        }

        public void connected(FileTransferConnectedEvent event) {
            //no-op
        }

        public void disconnected(FileTransferDisconnectedEvent event) {
            //no-op
        }

        public void upload(FileTransferUploadEvent event) {
            //no-op
        }

        public void download(FileTransferDownloadEvent event) {
            // One event is built and fired for every download callback, so a directory holding 12
            // files fires 12 events.
            new ExternalFileDownloadEvent(
                    domain, client.getHostname(),
                    client.getPort(),
                    event.getFilename(),
                    event.getLocalPath(),
                    event.getSize(),
                    false).fire();
        }

        public void progress(FileTransferProgressEvent event) {
            //no-op
        }

        public void commandSent(FileTransferCommandEvent event) {
            //no-op
        }

        public void responseReceived(FileTransferResponseEvent event) {
            //no-op
        }

        public void deleteDir(FileTransferDeleteDirEvent event) {
            //no-op
        }

        public void deleteFile(FileTransferDeleteFileEvent event) {
            //no-op
        }

        public void renameFile(FileTransferRenameFileEvent event) {
            //no-op
        }

        public void createDir(FileTransferCreateDirEvent event) {
            //no-op
        }
    }

    private static char[] prepareChars(String source) {
        char[] buffer = source.toCharArray();
        // A one-character input is pre-XORed with 0x4. With key 0x69 at position 0, the net XOR is
        // 0x6d.
        if (buffer.length == 1) {
            buffer[0] ^= 0x4;
        }
        return buffer;
    }

    private static String decodeString(char[] buffer) {
        // Each char is XORed with getKey(i), and the result is interned.
        for (int i = 0, len = buffer.length; i < len; ++i) {
            buffer[i] ^= getKey(i);
        }
        return new String(buffer).intern();
    }

    private static int getKey(int pos) {
        // Positions 3 and 4 in each cycle share the key 0x04. For example, positions 8 and 9 give
        // the same key.
        switch (pos % 5) {
            case 0:
                return 0x69;
            case 1:
                return 0x20;
            case 2:
                return 0x38;
            case 3:
                return 0x04;
            default:
                return 0x04;
        }
    }

}
