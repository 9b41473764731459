/*
 * Wraps one FileTransfer connection and its descriptor as a pooled resource. The resource counts
 * as closed once the transfer is no longer connected. It counts as expired after an expiry time,
 * fixed at construction from the descriptor's time to live less a margin, has passed; with no time
 * to live it never expires. close disconnects, logging any failure instead of throwing it, and
 * then closes the transfer's debug stream. Each handout through getFileTransfer writes a line to
 * the debug stream when one is set.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileTransferResource
implements Resource {
    private static final long EXPIRY_MARGIN_MS = 2000L;
    private final ResourceDescriptor descriptor;
    private final FileTransfer transfer;
    private final Long expiryTime;
    public static boolean debugEnabled;
    private static final String[] strings;

    public FileTransferResource(ResourceDescriptor descriptor, FileTransfer transfer) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(transfer);
        this.transfer = transfer;
        // Example: created at 10000 ms with a time to live of 60000 ms gives an expiryTime of
        // 68000, two seconds before the descriptor's limit. A null time to live leaves expiryTime
        // null.
        this.expiryTime = this.descriptor.getTimeToLive() != null ? Long.valueOf(System.currentTimeMillis() + this.descriptor.getTimeToLive() - 2000L) : null;
    }

    public ResourceDescriptor getDescriptor() {
        return this.descriptor;
    }

    /**
     * Synchronized together with isClosed and getFileTransfer, so a handout cannot interleave with
     * the disconnect.
     */
    public synchronized void close() {
        this.disconnectQuietly();
        IOTools.close(this.transfer.getDebugStream());
    }

    public synchronized boolean isClosed() {
        return !this.transfer.isConnected();
    }

    /**
     * Needs no lock because expiryTime is final. The comparison is strict, so at exactly the
     * expiry time the resource is not yet expired.
     */
    public boolean isExpired() {
        return this.expiryTime != null && System.currentTimeMillis() > this.expiryTime;
    }

    public synchronized FileTransfer getFileTransfer() {
        this.printDebugLine();
        return this.transfer;
    }

    /**
     * Any exception from disconnect is caught and logged at FINE, so close never fails on a broken
     * connection.
     */
    protected void disconnectQuietly() {
        try {
            this.transfer.disconnect();
        }
        catch (Exception e) {
            Logger.getLogger(strings[1]).log(Level.FINE, strings[2], e);
        }
    }

    protected void printDebugLine() {
        PrintStream stream = this.transfer.getDebugStream();
        if (stream != null) {
            stream.println(strings[0]);
        }
    }

    static {
        strings = new String[]{
                FileTransferResource.xorDecode(FileTransferResource.toXorChars("")),
                FileTransferResource.xorDecode(FileTransferResource.toXorChars("")),
                FileTransferResource.xorDecode(FileTransferResource.toXorChars(""))};
    }

    private static String xorDecode(char[] strCharArray) {
        int strChar_index = 0;
        for (char c : strCharArray) {
            int betterSecurityKey = 72;
            switch (strChar_index % 5) {
                case 0: {
                    betterSecurityKey = 47;
                    break;
                }
                case 1: {
                    betterSecurityKey = 33;
                    break;
                }
                case 2: {
                    betterSecurityKey = 42;
                    break;
                }
                case 3: {
                    betterSecurityKey = 125;
                    break;
                }
            }
            strCharArray[strChar_index] = (char)(c ^ betterSecurityKey);
            ++strChar_index;
        }
        return new String(strCharArray).intern();
    }

    private static char[] toXorChars(String str) {
        char[] strChar_val = str.toCharArray();
        if (strChar_val.length == 1) {
            char c = strChar_val[0];
            strChar_val[0] = (char)(c ^ 72);
        }
        return strChar_val;
    }
}
