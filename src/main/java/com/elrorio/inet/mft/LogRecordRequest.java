package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 *
 * Request which passes a {@link LogRecord} to its handler.
 *
 */
public class LogRecordRequest implements Request<LogRecordRequestHandler> {

    private final LogRecord logRecord;
    private static final String encodedPrefix = xorDecode(xorChars(""));

    public LogRecordRequest(LogRecord logRecord) {
        Assert.notNull(logRecord);
        this.logRecord = logRecord;
    }

    public boolean accept(LogRecordRequestHandler handler, EventContext eventContext) throws RequestException {
        handler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public LogRecord getLogRecord() {
        return logRecord;
    }

    public String toString() {
        return encodedPrefix
                + logRecord
                + '}';
    }

    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 51);
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
         int i = 0;

         for(int size = encoded.length; i < size; ++i) {
             char key;
             switch(i % 5) {
                 case 0:
                     key = '4';
                     break;
                 case 1:
                     key = '1';
                     break;
                 case 2:
                     key = '\u0007';
                     break;
                 case 3:
                     key = 'x';
                     break;
                 default:
                     key = '3';
             }

             encoded[i] ^= key;
         }

         return (new String(encoded)).intern();
    }
}
