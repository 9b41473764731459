/*
 * Sends audit log records to a remote syslog receiver. Host, port, facility, category, format and
 * executor are checked for null and fixed in the constructor. actualStart opens a SyslogSender and
 * attaches the service, actualStop detaches it and closes the sender, and actualDispose shuts down
 * the executor. publish hands each record to the executor as a RecordPostTask. sendRecord formats
 * a record, sends it tagged with the facility and category, and fires a LogUpdatedEvent after a
 * successful send. Progress and failures are written to a java.util.logging Logger, with texts
 * taken by index from the static messages array.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.Assert;

import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteLogService extends AbstractLogService {
    private final String host;
    private final int port;
    private final SyslogFacility target;
    private final String category;
    /**
     * Owned by this service: actualDispose shuts it down, so the same executor should not be
     * shared with work that must outlive disposal.
     */
    private final ExecutorService executor;
    private final RecordFormat format;
    private final Logger logger;

    /**
     * Null until actualStart runs; sendDebug and sendRecord need start to have happened first.
     */
    private SyslogSender client;

    /**
     * Built once at class load, each entry from unmask applied to toChars; methods pick entries by
     * fixed index, so reordering entries changes which text each log call or toString uses.
     */
    private static final String[] messages = {unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")),
            unmask(toChars(""))};

    public RemoteLogService(String host, int port, SyslogFacility target, String category,
                            RecordFormat format, ExecutorService executor) {
        Assert.notNull(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        Assert.notNull(target);
        this.target = target;
        Assert.notNull(category);
        this.category = category;
        Assert.notNull(executor);
        this.executor = executor;
        Assert.notNull(format);
        this.format = format;
        // The logger has to be assigned before logConfigured runs on the next line, which uses it.
        logger = Logger.getLogger(messages[3]);
        logConfigured();
    }

    /**
     * Sends a Debug-severity message with a fixed text from the messages array to the configured
     * facility and category.
     */
    public void sendDebug() throws Exception {
        client.sendTaggedMessage(target, AuditSeverity.Debug, messages[1], category);
    }

    @Override
    public String toString() {
        // Called from the constructor through logConfigured while client is still null; string
        // concatenation then prints it as "null" instead of failing.
        return messages[10] + host + '\''
                + messages[12] + port
                + messages[11] + target
                + messages[9] + category + '\''
                + messages[8] + executor
                + messages[6] + client
                + messages[7] + super.toString();
    }

    //------------------------------------------
    //  LogService methods
    //------------------------------------------
    @Override
    protected void actualStart() throws Exception {
        // The sender is created before attach, so a record published right after attaching already
        // has a client to send through.
        client = new SyslogSender(host, port);
        logAttached();
        attach();
    }

    @Override
    protected void actualStop() {
        // Detaching before closing stops new records from arriving for a sender that is about to
        // close.
        detach();
        client.close();
        logDetached();
    }

    @Override
    protected void actualDispose() {
        // Runs after stop, so tasks already queued may still run after the client has been closed,
        // and their failures are caught and logged by sendRecord.
        executor.shutdown();
        logDisposed();
    }

    /**
     * The lock only covers handing the task to the executor; the send itself runs later on an
     * executor thread.
     */
    @Override
    protected synchronized void publish(LogRecord record) {
        executor.submit(new RecordPostTask(this, record));
    }


    /**
     * Formats the record, then sends it with Info severity. Any Throwable from the send or from
     * firing the event is caught and logged together with the formatted text, so a failed record
     * is dropped, not retried, and no LogUpdatedEvent is fired for a failed send.
     */
    final void sendRecord(LogRecord record) {
        String recordText = format.format(record);
        try {
            client.sendTaggedMessage(target, AuditSeverity.Info, recordText, category);
            new LogUpdatedEvent(context, record).fire();
        }
        catch( Throwable cause ) {
            logSendFailure(recordText, cause);
        }
    }

    //------------------------------------------
    //  Logging methods
    //------------------------------------------
    private void logConfigured() {
        if( logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[4]);
        }
        if( logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logAttached() {
        if( logger.isLoggable(Level.INFO)) {
            // The message template is filled with the context's name through String.format.
            logger.log(Level.INFO, String.format(messages[13],
                    context.getName()));
        }
        if( logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logDetached() {
        if( logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[2],
                    context.getName()));
        }
    }

    private void logDisposed() {
        if( logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[0]);
        }
    }

    private void logSendFailure(String record, Throwable cause) {
        if( logger.isLoggable(Level.WARNING)) {
            // The formatted record text is appended to the warning text, and the cause is passed
            // as the Throwable.
            logger.log(Level.WARNING, messages[5] + record, cause);
        }
    }

    //------------------------------------------
    //  Decoding of the masked string constants
    //------------------------------------------
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if( chars.length == 1 ) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    private static String unmask(char[] chars) {
        // Each character is XORed with one of five keys chosen by its index modulo 5; the result
        // is interned.
        for( int i = 0; i < chars.length; i++ ) {
            int key;
            switch( i % 5 ) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
