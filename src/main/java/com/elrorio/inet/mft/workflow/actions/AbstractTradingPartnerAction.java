/*
 * Base for actions that move files with a trading partner. The setters hold partner, passive mode,
 * transfer mode, retry limit and interval, thread count and an optional debug file; static
 * PropertyDescriptors describe each one. The client field stays null until initClient posts a
 * TradingPartnerTransferRequest to domain and keeps the returned transfer. Because of that,
 * initClient must run before connect, initTransferMode, cleanup or either fire method, since all
 * of them dereference client. cleanup disconnects and then closes any debug stream that
 * initLogging attached.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.TradingPartnerTransfer;
import com.elrorio.inet.mft.TradingPartnerTransferRequest;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public abstract class AbstractTradingPartnerAction extends AbstractAction {

    /**
     * These mode names are the only choices offered by TRANSFER_MODE_DESCRIPTOR, and
     * initTransferMode compares transferMode against them.
     */
    protected static final String BINARY_MODE = decodeString(prepareChars(""));
    protected static final String ASCII_MODE;
    protected static final String AUTO_MODE = decodeString(prepareChars(""));

    /**
     * setRetryInterval multiplies the configured interval by this factor. For example, 60 is
     * stored as 60000.
     */
    protected static final int TIMEOUT_FACTOR = 1000;

    protected static final PropertyDescriptor PARTNER_DESCRIPTOR;
    protected static final PropertyDescriptor PASSIVE_MODE_DESCRIPTOR;
    protected static final PropertyDescriptor TRANSFER_MODE_DESCRIPTOR;
    protected static final PropertyDescriptor RETRY_LIMIT_DESCRIPTOR;
    protected static final PropertyDescriptor RETRY_INTERVAL_DESCRIPTOR;
    protected static final PropertyDescriptor THREADS_DESCRIPTOR;
    protected static final PropertyDescriptor DEBUG_FILE_DESCRIPTOR;

    protected String partner;
    protected boolean passive;
    protected String transferMode;
    protected int retryLimit;
    /**
     * Holds the interval already scaled by TIMEOUT_FACTOR, not the value passed to the setter.
     */
    protected long retryInterval;
    protected int threads;
    protected String debugFile;

    /**
     * Null until initClient runs; every later helper uses it without a null check.
     */
    protected TradingPartnerTransfer client;

    public static int transferFlag = 0;

    static {

        // ASCII_MODE must be assigned before TRANSFER_MODE_DESCRIPTOR is built below, because that
        // descriptor copies it into its choice array. Moving this line after it would put null
        // among the choices.
        ASCII_MODE = decodeString(prepareChars(""));

        PARTNER_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(false), true, false);
        PASSIVE_MODE_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(true), false, false);
        TRANSFER_MODE_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(new String[]{BINARY_MODE, AUTO_MODE, ASCII_MODE}), true, false);
        // The retry limit is offered as a choice between 0 and 9.
        RETRY_LIMIT_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), ChoiceField.createRangeChoice(0, 9), true, true);
        RETRY_INTERVAL_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), decodeString(prepareChars("")), new IntegerField(60), true, true);
        THREADS_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), new IntegerField(1, 1, 99, 1), true, true);
        DEBUG_FILE_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), false, true);
    }


    protected AbstractTradingPartnerAction(String name) {
        super(name);
    }

    public void setPartner(String partner) {
        Assert.notNull(partner);
        this.partner = partner;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public void setTransferMode(String transferMode) {
        Assert.notNull(transferMode);
        this.transferMode = transferMode;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public void setRetryInterval(int retryInterval) {
        // The multiplication is done in int before widening to long, so an input above 2147483
        // wraps before it is stored.
        this.retryInterval = retryInterval * TIMEOUT_FACTOR;
    }

    public void setThreads(int threads) {
        this.threads = threads;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    protected void initClient() throws Exception {
        TradingPartnerTransferRequest request = new TradingPartnerTransferRequest(partner);
        // Assigning client here has to come before initLogging, which calls setDebugStream and
        // setDebug on it.
        client = domain.post(request).getTransfer();
        initLogging();
    }

    protected void cleanup() {
        // Disconnecting happens first; the debug stream is closed afterwards, so output written
        // while disconnecting can still reach the file.
        client.disconnect();
        cleanupLogging();
    }

    private void initLogging() throws Exception {
        String debugFile = this.debugFile;
        // With no usable debug path, no stream is opened and the client's debug setting is left
        // untouched.
        if (StringTools.isValidString(debugFile)) {
            // The parent directory is created first, because FileOutputStream fails when the
            // directory does not exist.
            makeDebugFileDirectory();
            // The second argument opens the file in append mode, so each run adds to the existing
            // debug log instead of replacing it.
            PrintStream debugStream = new PrintStream(new FileOutputStream(debugFile, true));
            client.setDebugStream(debugStream);
            client.setDebug(true);
        }
    }

    protected void cleanupLogging() {
        // This closes whatever stream the client reports, which is the one set in initLogging when
        // a debug file was configured.
        IOTools.close(client.getDebugStream());
    }

    protected void makeDebugFileDirectory() throws Exception {
        File debugFile = new File(this.debugFile);
        // For a bare file name such as "debug.log", getParentFile returns null, and that null is
        // what gets passed to createDirectory.
        File debugFileDirectory = debugFile.getParentFile();
        FileTools.createDirectory(debugFileDirectory);
    }

    protected void connect() throws Exception {
        client.connect();
        // Passive mode is applied only after connect returns.
        client.setPassive(passive);
    }

    protected void initTransferMode() throws Exception {
        // When controlFlag is 0, the binary and ASCII branches return right after setting their
        // mode. Any other transfer mode reaches setAuto(true). When the flag is non-zero, both
        // branches fall through to setAuto(true) as well.
        int flag = AbstractRemoteAction.controlFlag;
        if (BINARY_MODE.equals(transferMode)) {
            client.setBinary();
            if (flag == 0) {
                return;
            }
        }

        if (ASCII_MODE.equals(transferMode)) {
            client.setAscii();
            if (flag == 0) {
                return;
            }
        }

        client.setAuto(true);
    }

    protected void fireExternalFileDownloaded(File file) {
        // The event takes host and port from the connected client, and name, absolute path and
        // current length from the local file.
        String hostname = client.getHostname();
        int port = client.getPort();
        String fileName = file.getName();
        String filePath = file.getAbsolutePath();
        long fileSize = file.length();
        boolean ok = false;
        ExternalFileDownloadEvent event = new ExternalFileDownloadEvent(domain,
                hostname, port, fileName, filePath, fileSize, ok);
        event.fire();
    }

    protected void fireExternalFileUploaded(File file) {
        // Same field gathering as the download event, but it builds and fires an
        // ExternalFileUploadEvent.
        String hostname = client.getHostname();
        int port = client.getPort();
        String fileName = file.getName();
        String filePath = file.getAbsolutePath();
        long fileSize = file.length();
        boolean ok = false;
        ExternalFileUploadEvent event = new ExternalFileUploadEvent(domain, hostname,
                port, fileName, filePath, fileSize, ok);
        event.fire();
    }

    /**
     * A one-character input is XORed with 0x74; input of any other length passes through
     * unchanged.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x74;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] str) {
        // The key is picked by the position modulo 5. For example, index 3 uses 35 and index 8 (8
        // % 5 = 3) uses 35 again. The result is written back into the same array.
        for (int i = 0, ln = str.length; i < ln; i++) {
            int key = 0;
            int m = i % 5;
            switch (m) {
                case 0:
                    key = 56;
                    break;

                case 1:
                    key = 108;
                    break;

                case 2:
                    key = 31;
                    break;

                case 3:
                    key = 35;
                    break;

                default:
                    key = 116;
                    break;
            }
            str[i] = (char) (str[i] ^ key);
        }
        // Interning makes equal results the same String instance.
        return new String(str).intern();
    }
}
