package com.elrorio.inet.mft;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Arrays;

/**
 *
 * Request which loads {@link com.elrorio.inet.mft.monitor.DirectoryMonitor} objects.
 *
 */
public class DirectoryMonitorsRequest implements Request<DirectoryMonitorsRequestHandler> {

    private DirectoryMonitor[] directoryMonitors;
    private static final String encodedPrefix = xorDecode(xorChars(""));

    public boolean accept(DirectoryMonitorsRequestHandler directoryMonitorsRequestHandler, EventContext eventContext) {
        directoryMonitorsRequestHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public DirectoryMonitor[] getDirectoryMonitors() {
        return directoryMonitors;
    }

    public void setDirectoryMonitors(DirectoryMonitor[] directoryMonitors) {
        Assert.notNull(directoryMonitors);
        this.directoryMonitors = directoryMonitors;
    }

    public String toString() {
        return encodedPrefix
                + Arrays.toString(directoryMonitors)
                + '}';
    }

    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 77);
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
        int i = 0;

        for(int size = encoded.length; i < size; ++i) {
            char key;
            switch(i % 5) {
                case 0:
                    key = '\u0001';
                    break;
                case 1:
                    key = ']';
                    break;
                case 2:
                    key = '\u000F';
                    break;
                case 3:
                    key = 'D';
                    break;
                default:
                    key = 'M';
            }

            encoded[i] ^= key;
        }

        return (new String(encoded)).intern();
    }
}
