/*
 * Computes one report as a Runnable. It asks the domain for the records in the report's date range
 * and feeds each record the report accepts to its working metrics. Progress is published every
 * 1000 records. On success it stores the metrics, sets 100% and fires a completed event with true.
 * On any Throwable it logs the error, resets progress to 0, stores the error text and fires the
 * event with false. The iterator is closed in every case, and cancel may be called from another
 * thread.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.DateRangeRequest;
import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportTask implements Runnable {
    private final EventContext domain;
    private final Report report;
    private final Logger logger;

    /**
     * This is volatile so that a cancel() made on another thread is seen by the loop running in
     * run().
     */
    private volatile boolean cancelled;
    /**
     * Opened in init and closed in cleanup, it stays null if the date-range request fails.
     */
    private RecordIterator iterator;
    /**
     * Filled from Algorithms.clone of the report's array. setMetricses is only called from
     * setupResults, so after an error or a cancel the report keeps its previous array.
     */
    private Metrics[] metrics;
    private int recordCount;
    
    private static final String[] strings = {
			xorToString(xorChars("")),
			xorToString(xorChars(""))
    };

    public ReportTask(EventContext domain, Report report) {
        Assert.notNull(domain);
        this.domain = domain;

        Assert.notNull(report);
        this.report = report;

        logger = Logger.getLogger(strings[0]);
    }

    public Report getReport() {
        return report;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // A task cancelled before the executor reaches it returns here without touching the report
        // or firing any event.
        if (cancelled) {
            return;
        }

        try {
            init();
            fillMetrics();
            setupResults();
        } catch (Throwable e) {
            processError(e);
        } finally {
            // This runs even when init failed early, because closeIterator checks for null.
            cleanup();
        }
    }

    private void init() throws Exception {
        initIterator();
        initMetrics();
        recordCount = 0;
        // Progress and any previous error are reset so that a rerun starts clean.
        report.setCompletenessPercents(0);
        report.setErrorMessage(null);
    }

    private void fillMetrics() throws IOException {
        int flag = FormatterEnvironment.flag;
        LogRecord record;
        // Cancel is checked before each next(), so a cancel takes effect within one record, and a
        // null record ends the stream.
        while (!cancelled && (record = iterator.next()) != null) {
            processRecord(record);
            updateCompletenessPercents();
            if (flag != 0) {
            	break;
            }
        }
    }

    private void setupResults() {
        // A cancelled run stores nothing and fires no event, so the report keeps whatever progress
        // was last published.
        if (!cancelled) {
            report.setMetricses(metrics);
            report.setCompletenessPercents(100);
            raiseReportCompletedEvent();
        }
    }

    private void processError(Throwable e) {
        logError(e);
        report.setCompletenessPercents(0);
        // toString gives the exception class name plus its message, when there is one.
        report.setErrorMessage(e.toString());
        raiseReportErrorEvent();
    }

    private void cleanup() {
        closeIterator();
    }

    private void initIterator() throws Exception {
        // Exceptions from the request or from getIterator propagate to run and end up in
        // processError.
        iterator = domain.post(new DateRangeRequest(report.getStartDate(), report.getEndDate())).getIterator();
    }

    private void initMetrics() {
        Metrics[] metricsArray = report.getMetricses();
        metrics = Algorithms.toArray(Algorithms.clone(metricsArray), Metrics.class);
    }

    private void closeIterator() {
        if (iterator != null) {
            iterator.close();
        }
    }

    private void processRecord(LogRecord record) {
        // Rejected records still count toward progress, because updateCompletenessPercents runs
        // for every record that is read.
        if (report.accepts(record)) {
            updateMetrics(record);
        }
    }

    private void updateMetrics(LogRecord record) {
    	int flag = FormatterEnvironment.flag;
        for (Metrics elem : metrics) {
            elem.update(report, record);
            if (flag != 0) {
            	break;
            }
        }
    }

    private void updateCompletenessPercents() {
        ++recordCount;

        if (shouldUpdateCompletenessPercents()) {
            report.setCompletenessPercents(iterator.getCompletenessPercents());
        }
    }

    private boolean shouldUpdateCompletenessPercents() {
        // For example, a count of 999 publishes nothing while 1000 and 2000 do; the published
        // value comes from the iterator, not from this count.
        return recordCount % 1000 == 0;
    }

    private void logError(Throwable e) {
        // The check skips building the message with String.format when WARNING is disabled.
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(strings[1], report.getName()), e);
        }
    }

    private void raiseReportCompletedEvent() {
        // The true argument marks success, and processError fires the same event type with false.
        new ReportCompletedEvent(domain, report, true).fire();
    }

    private void raiseReportErrorEvent() {
        new ReportCompletedEvent(domain, report, false).fire();
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x54+0x07;
        }
        return chars;
    } 

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorToString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            chars[i] ^= (i % 5) == 0 ? 'L' : (i % 5) == 1 ? '?' : (i % 5) == 2 ? 'E' : (i % 5) == 3 ? 'c' : '[';
        }
        return new String(chars).intern();
    }
}
