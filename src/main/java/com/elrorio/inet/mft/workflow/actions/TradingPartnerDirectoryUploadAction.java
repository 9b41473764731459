/*
 * Uploads a local directory to a trading partner's remote directory and reports each uploaded file
 * as a workflow event. execute runs three steps in order: init builds the inherited client,
 * uploadDirectory connects and sets up the session, and the result message is built last. Session
 * setup changes to remoteDirectory, applies the transfer mode and registers an EventConverter,
 * then uploadDir runs, with cleanup always called in a finally block. EventConverter turns each
 * per-file upload callback into an ExternalFileUploadEvent on the action's event context. The
 * setters must be called before execute, because their fields are only read there.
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
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class TradingPartnerDirectoryUploadAction extends AbstractTradingPartnerAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Indexed constants: [0] goes to the superclass constructor, and [1] is the format string for
     * the result message, with the local directory as its single argument.
     */
    private static final String[] strings;

    static {
        String[] values = new String[2];
        DESCRIPTION = decodeString(prepareChars(""));
        values[0] = decodeString(prepareChars(""));
        values[1] = decodeString(prepareChars(""));
        strings = values;
        // Inherited shared descriptors are mixed with three of this class's own: a directory
        // field, a string field and a boolean field that defaults to false. The array order is the
        // order that getPropertyDescriptors returns.
        DESCRIPTORS = new PropertyDescriptor[] {
            PARTNER_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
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
    }

    /**
     * Read only by uploadDirectory and setResultMessage; setLocalDirectory rejects null but does
     * not check that the directory exists.
     */
    private String localDirectory;
    private String remoteDirectory;
    /**
     * Passed straight to uploadDir; it stays false unless setPerformChecksum is called.
     */
    private boolean performChecksum;

    public TradingPartnerDirectoryUploadAction() {
        super(strings[0]);
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        // This is a stricter check than the null-only check in setLocalDirectory.
        Assert.isValidString(remoteDirectory);

        this.remoteDirectory = remoteDirectory;
    }

    public void setLocalDirectory(String localDirectory) {
        Assert.notNull(localDirectory);

        this.localDirectory = localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    @Override
    protected void execute() throws Exception {
        // The client must exist before uploadDirectory connects, and the result message is only
        // set if the upload returns without throwing.
        init();
        uploadDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    private void uploadDirectory() throws Exception {
        // cleanup sits in finally, so the connection is released whether connect, setup or
        // uploadDir fails; the exception still reaches execute.
        try {
            client.connect();
            prepareOperation();
            // The retry limit and checksum flag are handed to uploadDir; the last argument is
            // null.
            client.uploadDir(new File(localDirectory), retryLimit, performChecksum, null);
        } finally {
            cleanup();
        }
    }

    private void setResultMessage() {
        resultMessage = String.format(strings[1], localDirectory);
    }

    private void prepareOperation() throws Exception {
        // The remote directory is changed before the upload starts, so files land under
        // remoteDirectory rather than the login directory.
        client.setDir(remoteDirectory);
        initTransferMode();
        // A fresh listener is added on every call; it captures the domain and the client so that
        // events carry the connection's host and port.
        client.addFileTransferListener(new EventConverter(domain, client));
    }

    /**
     * Only upload produces a workflow event; the other callbacks are empty, so directory,
     * progress, command and connection events are dropped.
     */
    private static class EventConverter implements FileTransferListener {

        private final EventContext domain;
        private final TradingPartnerTransfer client;

        private EventConverter(EventContext domain, TradingPartnerTransfer client) {
            this.domain = domain;
            this.client = client;
        }

        @Override
        public void upload(FileTransferUploadEvent e) {
            // The hostname and port are read from the client when the callback fires; the file
            // name, local path and size come from the transfer event, with a fixed false flag.
            new ExternalFileUploadEvent(domain, client.getHostname(), client.getPort(), e.getFilename(), e.getLocalPath(), e.getSize(), false).fire();
        }

        @Override
        public void changeDir(FileTransferChangeDirEvent e) {
        }

        @Override
        public void connected(FileTransferConnectedEvent e) {
        }

        @Override
        public void disconnected(FileTransferDisconnectedEvent e) {
        }

        @Override
        public void download(FileTransferDownloadEvent e) {
        }

        @Override
        public void progress(FileTransferProgressEvent e) {
        }

        @Override
        public void commandSent(FileTransferCommandEvent e) {
        }

        @Override
        public void responseReceived(FileTransferResponseEvent e) {
        }

        @Override
        public void deleteDir(FileTransferDeleteDirEvent e) {
        }

        @Override
        public void deleteFile(FileTransferDeleteFileEvent e) {
        }

        @Override
        public void renameFile(FileTransferRenameFileEvent e) {
        }

        @Override
        public void createDir(FileTransferCreateDirEvent e) {
        }

    }

    // Helpers that decode the class's encoded string constants.

    private static char[] prepareChars(String s) {
        // A one-character input is XORed with 10 here before decodeString applies its own key 41
        // at index 0, so that character receives two XORs.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 10;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // The key cycles with the position modulo 5; for example, index 7 gives 7 % 5 = 2, so key
        // 27 applies. The array is changed in place.
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 10;
            }
            chars[i] ^= key;
        }
        // intern returns the pooled instance, so equal decoded texts share one reference.
        return new String(chars).intern();
    }

}
