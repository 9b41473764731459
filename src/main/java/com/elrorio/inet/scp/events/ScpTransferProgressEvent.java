/*
 * Immutable progress report for one file in a transfer: it records the name, the bytes moved so
 * far, the total size and a direction flag, and accept delivers it to the listener's progress
 * callback. Only the mode is range-checked, so transferredBytes may exceed size or be negative.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public final class ScpTransferProgressEvent extends ScpEvent {

    public static final int UPLOAD = 0;

    public static final int DOWNLOAD = 1;

    private final String filename;

    private final long transferredBytes;

    private final long size;

    private final int mode;

    public ScpTransferProgressEvent(Scp source, String filename, long transferredBytes, long size, int mode) {
        super(source);
        Assert.notNull(filename);
        // The mode must lie in 0..1 inclusive, which is exactly UPLOAD or DOWNLOAD; a value such
        // as 2 fails here, with rangeError as the message.
        Assert.inRangeInclusive(mode, 0L, 1L, rangeError);

        this.filename = filename;
        this.transferredBytes = transferredBytes;
        this.size = size;
        this.mode = mode;
        if (ScpEvent.toggleState) {
            AbstractEvent.toggleState = !AbstractEvent.toggleState;
        }
    }

    public String getFilename() {
        return filename;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public long getSize() {
        return size;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void accept(ScpEventListener listener) {
        listener.progress(this);
    }

    /**
     * The field is built when the class initializes, before any constructor can run, so the
     * constructor's check can use it.
     */
    private static final String rangeError = unscramble(prepareChars(""));

    private static char[] prepareChars(String hintStr) {
        char[] hintChars = hintStr.toCharArray();
        if (hintChars.length == 1) {
            hintChars[0] ^= 76;
        }
        return hintChars;
    }

    /**
     * Each character is XORed with a key picked by its index modulo 5, and the result is interned
     * so that equal texts share one instance.
     */
    private static String unscramble(char[] hintChars) {
        for (int i = 0, n = hintChars.length; i < n; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 32;
                    break;
                case 1:
                    k = 19;
                    break;
                case 2:
                    k = 104;
                    break;
                case 3:
                    k = 76;
                    break;
                default:
                    k = 76;
                    break;
            }
            hintChars[i] ^= k;
        }
        return new String(hintChars).intern();
    }
}
