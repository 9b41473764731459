/*
 * Runs one log search: it gets a record iterator for the search's date range by posting a
 * DateRangeRequest to the event context, opens a sink from the store, and writes each record whose
 * criteria evaluate to Boolean.TRUE. Progress and the error message are kept on the LogSearch
 * object itself. After processing, the search is saved through the store and a
 * LogSearchCompletedEvent with a success flag is posted. Any Throwable from any step, including
 * the save or the success post, goes to fail, which clears progress, records the error text and
 * posts a failure event. The iterator and sink are closed in every case.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.DateRangeRequest;
import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.inet.mft.events.LogSearchCompletedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runnable task that executes a search over log records.
 *
 * <p>Iterates through all log entries within the search's date range,
 * evaluates each against the search criteria, and writes matches to the
 * storage. Posts a {@link LogSearchCompletedEvent} when finished.</p>
 */
public class LogSearchTask implements Runnable {

    private EventContext context;

    private final LogSearch search;
    private final LogSearchStore store;
    private final Logger logger;

    /**
     * Volatile so that a cancel() call from another thread is seen by the processing loop before
     * it reads the next record.
     */
    private volatile boolean stopRequested;
    
    private RecordIterator iterator;
    private LogRecordSink sink;
    /**
     * Counts every record examined, matched or not, and only decides when progress is reported.
     */
    private int processedCount;

    public LogSearchTask(EventContext context, LogSearch search, LogSearchStore store) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(search);
        this.search = search;
        Assert.notNull(store);
        this.store = store;
        this.logger = Logger.getLogger(strings[1  ]);
    }

    /**
     * Signals the task to stop processing at the next iteration check.
     */
    public void cancel() {
        stopRequested = true;
    }

    /**
     * Opens iterators and sinks, iterates all records, evaluates criteria,
     * and writes matching records. Posts completion or failure event.
     */
    public void run() {
        // The success event is posted only after the save in markRunning succeeds; if the save
        // throws, fail posts a failure event instead.
        try {
            prepare();
            process();
            markRunning();
            postSuccess();
        } catch (Throwable t) {
            fail(t);
        } finally {
            cleanup();
        }
    }

    private void prepare()
            throws Exception{
        openIterator();
        openSink();
        processedCount = 0;
        // Clears progress and any previous error so that a rerun of the same LogSearch object
        // starts clean.
        search.setCompletenessPercents(0);
        search.setErrorMessage(null);
    }

    private void process()
            throws Exception{
        boolean verbose = StoreException.verbose;
        LogRecord record;
        while (! stopRequested && (record = iterator.next()) != null) {
            handleRecord(record);
            updateProgress();

            if (verbose) break;
        }
        search.setCompletenessPercents(100);
    }

    private void fail(Throwable t) {
        logWarning(String.format(strings[0  ], search.getName()), t);
        search.setCompletenessPercents(0);
        // toString keeps the exception class name along with its message.
        search.setErrorMessage(t.toString());
        postFailure();
    }

    private void cleanup() {
        closeIterator();
        closeSink();
    }

    private void openIterator()
            throws Exception {
        // The iterator comes from the response to posting the request, so where records are read
        // from is decided by whoever handles DateRangeRequest.
        iterator = context.post(new DateRangeRequest(search.getStartDate(), search.getEndDate())).getIterator();
    }

    private void openSink()
            throws Exception {
        // The context name serves as the user name here and in every later store and event call.
        sink = store.openRecordSink(context.getName(), search.getName());
    }

    private void handleRecord(LogRecord record)
            throws Exception {
        if (matches(record))
            writeRecord(record);
    }

    private void updateProgress() {
        processedCount ++;
        // Refreshes progress every 100 records, e.g. after the 100th and 200th, using the
        // iterator's percentage because only the iterator knows the total.
        if (shouldReportProgress())
            search.setCompletenessPercents(iterator.getCompletenessPercents());
    }

    private boolean shouldReportProgress() {
        return processedCount % 100 == 0;
    }

    private boolean matches(LogRecord record) {
        ExpressionContext exprContext = buildContext(record);
        Object o = search.getCriteria().evaluate(exprContext);
        // A null or non-Boolean result counts as no match rather than an error.
        return Boolean.TRUE.equals(o);
    }

    private ExpressionContext buildContext(LogRecord record) {
        ExpressionContext exprContext = new ExpressionContext();
        // Each record field is bound under a name from the strings table, and criteria expressions
        // must use those names; the date is passed as epoch milliseconds.
        exprContext.setVariable(strings[13], record.getDate().getTime());
        exprContext.setVariable(strings[8], record.getServerIP());
        exprContext.setVariable(strings[12], record.getServerPort());
        exprContext.setVariable(strings[5], record.getClientIP());
        exprContext.setVariable(strings[9], record.getClientPort());
        exprContext.setVariable(strings[4], record.getUsername());
        exprContext.setVariable(strings[3], record.getClientRequest());
        exprContext.setVariable(strings[6], record.getClientMessage());
        exprContext.setVariable(strings[7], record.getServerStatus());
        exprContext.setVariable(strings[2], record.getServerMessage());
        exprContext.setVariable(strings[11], record.getInboundBytes());
        exprContext.setVariable(strings[10], record.getOutboundBytes());
        return exprContext;
    }

    private void writeRecord(LogRecord record)throws Exception{
        sink.write(record);
    }

    private void closeIterator() {
        // The null checks are needed because prepare can throw before either the iterator or the
        // sink has been opened.
        if (iterator != null)
            iterator.close();
    }

    private void closeSink() {
        if (sink != null)
            sink.close();
    }

    private void postFailure() {
        context.post(new LogSearchCompletedEvent(context.getName(), search, false));
    }

    private void postSuccess() {
        context.post(new LogSearchCompletedEvent(context.getName(), search, true));
    }

    private void markRunning()
            throws Exception {
        store.saveSearch(context.getName(), search);
    }

    private void logWarning(String s, Throwable t) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, s, t);
    }
        private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 42;
        }
        return chars;
    }
    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            chars[i] ^= (new int[]{84,50,123,2,42})[i % 5];
        }
        return new String(chars).intern();
    }

}
