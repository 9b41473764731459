/*
 * Keeps a domain's reports by name and, while started, runs a ReportTask for each report that is
 * not yet at 100%, on a single daemon thread. Stopping cancels those tasks and shuts down the
 * executor. A ReportsRequest is answered with a snapshot of the reports, and every
 * ReportCompletedEvent is forwarded to the listener. All methods except the event handler are
 * synchronized on the service.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.ReportsRequest;
import com.elrorio.inet.mft.ReportsRequestHandler;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportingService extends AbstractService<EventContext> implements ReportsRequestHandler, ReportCompletedEvent.Handler {

    /**
     * Keyed by report name. addReport rejects a duplicate name, but addReports lets a later entry
     * with the same name overwrite an earlier one.
     */
    private final Map<String, Report> reports = CollectionTools.newMap();
    private final Listener listener;

    private ExecutorService engine;
    /**
     * This list is non-null only between start and stop. Finished tasks stay in it, because only
     * cancelTask removes entries.
     */
    private List<ReportTask> tasks;
    private final Logger logger;

    public ReportingService(Report[] reports, Listener listener) {
        addReports(reports);
        Assert.notNull(listener);
        this.listener = listener;
        logger = Logger.getLogger(strings[9]);
        logServiceCreated();
    }

    public synchronized void handle(ReportsRequest request, EventContext context) {
        request.setReports(getReports());
    }

    public void handle(ReportCompletedEvent event) {
        // The event's contents are not read here; the listener gets this service and its context.
        // This method is not synchronized.
        listener.onReportCompleted(this, context);
    }

    public synchronized void addReport(Report report) throws Exception {
        // The name is checked before the put, so an existing report is never replaced, and the
        // exception stops the add.
        if (reports.containsKey(report.getName())) {
            throw new Exception(String.format(strings[6], report.getName()));
        }
        reports.put(report.getName(), report);
        // While stopped, the report is only stored, and the next start queues it if it is under
        // 100%.
        if (isStarted()) {
            startReport(report);
        }
    }

    public synchronized void deleteReport(String name) {
        // An unknown name makes remove return null, which turns the call into a no-op.
        Report report = reports.remove(name);
        // tasks only exists while the service is started
        if (report != null && tasks != null) {
            cancelTask(report);
        }
    }

    public synchronized Report[] getReports() {
        // Returns a new array, so later changes to the map do not show up in it.
        return Algorithms.toArray(reports.values(), Report.class);
    }

    @Override
	public String toString() {
    	return strings[1] + reports + strings[2]
    			+ engine + strings[0] + super.toString();
    }

    @Override
    protected void actualStart() throws Exception {
        // With a single thread, tasks run one at a time in the order they were submitted.
        engine = Executors.newSingleThreadExecutor(NamedThreadFactory.daemonsFactory(strings[3]));
        tasks = CollectionTools.newLinkedList();
        startIncompleteReports();
        logServiceStarted();
        // Attaching comes last, so requests and events are taken only after the tasks are queued.
        attach();
    }

    @Override
    protected void actualStop() {
        // Detaching first stops new requests from arriving while the tasks are being cancelled.
        detach();
        stopReports();
        // shutdown still runs the queued tasks, but they are cancelled and return at once; a
        // running task stops at its next record.
        engine.shutdown();
        // With tasks null, deleteReport skips cancellation while the service is stopped.
        tasks = null;
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    protected void attach() {
        context.attach(this, ReportsRequest.class);
        context.bind(ReportCompletedEvent.class, this);
    }

    protected void detach() {
        context.detach(this, ReportsRequest.class);
        context.unbind(ReportCompletedEvent.class, this);
    } 

    private void addReports(Report[] a) {
    	int flag = FormatterEnvironment.flag;
        for (Report elem : a) {
            reports.put(elem.getName(), elem);
            if (flag != 0) {
            	break;
            }
        }
    }

    private void startIncompleteReports() {
    	int flag = FormatterEnvironment.flag;
        for (Report report : reports.values()) {
            if (isIncomplete(report)) {
                startReport(report);
            }
            if (flag != 0) {
            	break;
            }
        }
    }

    private boolean isIncomplete(Report report) {
        // For example, 99 reruns and 100 is skipped; a failed report is reset to 0, so it reruns
        // on the next start.
        return report.getCompletenessPercents() < 100;
    }

    private void startReport(Report report) {
        // This needs tasks and engine, so it is only called from actualStart or from addReport
        // after the isStarted check.
        ReportTask task = new ReportTask(context, report);
        tasks.add(task);
        engine.submit(task);
    }
 
    private void stopReports() {
    	int flag = FormatterEnvironment.flag;
        for (ReportTask task : tasks) {
            task.cancel();
            if (flag != 0) {
            	break;
            }
        }
    }

    private void cancelTask(Report report) {
    	int flag = FormatterEnvironment.flag;
        for (Iterator<ReportTask> iterator = tasks.iterator(); iterator.hasNext(); ) {
            ReportTask task = iterator.next();
            // The first task whose report is equal is cancelled and removed, and the method
            // returns at once.
            if (task.getReport().equals(report)) {
                task.cancel();
                iterator.remove();
                return;
            }
            if (flag != 0) {
            	break;
            }
        }
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[7]);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[8], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[4], context.getName()));
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[5]);
        }
    }

    /**
     * Called for each ReportCompletedEvent this service receives, whether the run succeeded or
     * failed.
     */
    public interface Listener {
        void onReportCompleted(ReportingService service, EventContext context);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2F;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorToString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            chars[i] ^= (i % 5) == 0 ? 'o' : (i % 5) == 1 ? 'Q' : (i % 5) == 2 ? '>' : (i % 5) == 3 ? 'n' : '/';
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
			xorToString(xorChars("")),
	};
}
