/*
 * Buffers published log records in memory, queues them for database insertion, and answers
 * date-range requests with an iterator over the stored rows. actualStart checks that a connection
 * can be opened, creates the pending queue and a PollingThread bound to this service, starts the
 * thread and only then attaches as a handler; actualStop undoes this in reverse. publish adds each
 * record both to the pending queue and to the LogBuffer that recordsSince reads. persistNext
 * handles one queued record per call, and every connection comes from openConnection, which
 * serializes access to the DataSource and retries once.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.LogRecordRequest;
import com.elrorio.inet.mft.DateRangeRequest;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.DateRangeRequestHandler;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * {@link DatabaseLogService} keeps published log records in a memory buffer and queues them for insertion into the
 * database. Queued records are inserted by {@link #persistNext()}; a record that fails to be inserted is posted as a
 * {@link LogRecordRequest} so that another log service can handle it.
 */
public class DatabaseLogService extends AbstractLogService implements DateRangeRequestHandler {

    /**
     * Log texts selected by index: 0 for a connection retry, 1 for a general warning, 2 as the
     * logger name, 3 and 8 as prefixes for insert and post failures, 4 and 7 for init and dispose,
     * and 5 and 6 as format patterns taking the context name for stop and start.
     */
    private final static String[] messages = {
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars(""))};

    private final Logger logger;
    private final RecordFormat recordFormat;
    private final DataSource dataSource;
    private final LogRecordTable recordTable;
    private final LogBuffer logBuffer;

    /**
     * Created in actualStart, so publish and persistNext depend on the service having been
     * started; the LinkedBlockingQueue lets publish and the polling thread use it at the same
     * time.
     */
    private Queue<LogRecord> pending;
    private PollingThread insertThread;

    public DatabaseLogService(RecordFormat recordFormat, DataSource dataSource, LogRecordTable recordTable, LogBuffer logBuffer,
            boolean verbose) {
        super();

        Assert.notNull(recordFormat);
        this.recordFormat = recordFormat;

        Assert.notNull(dataSource);
        this.dataSource = dataSource;

        Assert.notNull(recordTable);
        this.recordTable = recordTable;

        Assert.notNull(logBuffer);
        this.logBuffer = logBuffer;

        logger = Logger.getLogger(messages[2]);

        setVerbose(verbose);

        logInit();
    }

    public synchronized void process(DateRangeRequest request, EventContext eventContext) throws Request.RequestException {
        try {
            // The iterator gets a connection of its own and keeps it open across calls until the
            // iterator is closed. Any failure while opening, counting or loading the first page is
            // wrapped in a RequestException.
            request.setIterator(new LogRecordIterator(recordTable, request.getStart(), request.getEnd(), openConnection()));
        } catch (Throwable t) {
            throw new Request.RequestException(request, t);
        }
    }

    /**
     * Each formatted record is inserted at the front, so the text lists the fetched rows in
     * reverse of fetch order; the connection is closed whether or not formatting succeeds.
     */
    public synchronized String formatRecords(int count) throws Exception {
        int normalBreaks = LogRecordTable.flag;
        Connection connection = null;

        try {
            connection = openConnection();

            LogRecord[] records = new LogRecordQuery2(recordTable).setMaxRows(count).fetchRecords(connection).getRecords();
            StringBuffer formatted = new StringBuffer();

            for (LogRecord record : records) {
                formatted.insert(0, recordFormat.format(record));

                if (normalBreaks != 0) {
                    break;
                }
            }

            return formatted.toString();
        } finally {
            DBTools.close(connection);
        }
    }

    public void setCapacity(int capacity) {
        logBuffer.setCapacity(capacity);
    }

    public List<LogRecord> recordsSince(long cursor) {
        return logBuffer.getRecordsSince(cursor);
    }

    @Override
    protected void actualStart() throws Exception {
        // Opening and closing one connection first makes a bad DataSource fail the start before
        // any queue or thread exists.
        testConnection();

        pending = new LinkedBlockingQueue<LogRecord>();
        insertThread = new PollingThread(this, context.getName());
        logStart();
        insertThread.start();

        // Attaching last means DateRangeRequests reach the service only after the queue and thread
        // are in place.
        attach();
    }

    @Override
    protected void actualStop() {
        // Detaching before cancelling stops new requests from arriving while the thread winds
        // down.
        detach();
        insertThread.cancel();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }

    @Override
    protected void attach() {
        super.attach();
        context.attach((Request.RequestHandler) this, DateRangeRequest.class);
    }

    @Override
    protected void detach() {
        context.detach((Request.RequestHandler) this, DateRangeRequest.class);
        super.detach();
    }

    @Override
    protected synchronized void publish(LogRecord record) {
        // The queue feeds the database and the buffer feeds recordsSince readers, so every
        // published record goes to both.
        pending.offer(record);
        logBuffer.add(record);
    }

    /**
     * Inserts the next {@link LogRecord} from {@link #pending} into the database and fires {@link LogUpdatedEvent}
     * on success. If the insert fails, the failure is logged and the record is posted as a {@link LogRecordRequest}.
     */
    final void persistNext() {
        // poll returns null on an empty queue instead of blocking, so a call with nothing pending
        // does nothing.
        LogRecord record = pending.poll();

        if (record == null) {
            return;
        }

        // Formatted before LogRecordInsert.setRecord truncates text fields in place, so the
        // failure log shows the full record; once setRecord has run, the posted record carries the
        // truncated fields.
        String message = recordFormat.format(record);

        Connection connection = null;

        try {
            connection = openConnection();

            new LogRecordInsert(recordTable) //
                    .setRecord(record) //
                    .insert(connection);

            new LogUpdatedEvent(context, record) //
                    .fire();
        } catch (Throwable e) {
            logPersistFailure(message, e);
            postRecord(record);
        } finally {
            DBTools.close(connection);
        }
    }

    private void testConnection() throws SQLException {
        // Throws if no connection can be opened even after the one retry.
        DBTools.close(openConnection());
    }

    private void postRecord(LogRecord record) {
        try {
            context.post(new LogRecordRequest(record));
        } catch (Exception e) {
            // A record that cannot be posted is only logged and is not passed on anywhere else.
            logPostFailure(record, e);
        }
    }

    private Connection openConnection() throws SQLException {
        // Only one thread at a time opens a connection from this DataSource here. A first
        // SQLException is logged at FINE and the call is made once more; a second failure
        // propagates to the caller.
        synchronized (dataSource) {
            try {
                return dataSource.getConnection();
            } catch (SQLException e) {
                logger.log(Level.FINE, messages[0], e);

                return dataSource.getConnection();
            }
        }
    }

    private void logInit() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[4]);
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStart() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[6], context.getName()));
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[5], context.getName()));
        }
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[7]);
        }
    }

    private void logPersistFailure(String record, Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, messages[3] + record, e);
        }
    }

    private void logWarning(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, messages[1], e);
        }
    }

    private void logPostFailure(LogRecord record, Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, messages[8] + record, e);
        }
    }

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }

        return chars;
    }

    /**
     * XORs each character in place with a mask that repeats every five positions, then interns the
     * resulting string.
     */
    private static String decode(char[] characters) {
        for (int i = 0, n = characters.length; i < n; i++) {
            characters[i] ^= mask(i);
        }

        return new String(characters).intern();
    }

    private static int mask(int position) {
        switch (position % 5) {
            case 0:
                return 28;
            case 1:
                return 80;
            case 2:
                return 5;
            case 3:
                return 8;
            default:
                return 83;
        }
    }
}
