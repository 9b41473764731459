/*
 * Watches one directory described by a DirectoryMonitor by polling, and reports added, changed and
 * removed files and quota overruns to the service context. Starting submits a RefreshTask to the
 * executor; scanAndSchedule stores a snapshot of the current file tree in the ComponentFileCache
 * under the monitor's name and then arms a RefreshTimerTask for the monitor's timeout. Each
 * refresh compares the stored snapshot with a fresh listing through a ChangeSynchronizer that is
 * given this service, whose item callbacks forward each change to the context; it then saves the
 * new snapshot, checks the quota and schedules the next run. refresh and clearSnapshot share one
 * lock, and refresh does nothing unless isStarted() is true.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DirectoryMonitorService2 extends AbstractService<DirectoryMonitorListener> implements ItemListener2 {

    private final DirectoryMonitor monitor;
    /**
     * Holds the last snapshot per monitor name; scanFiles and saveSnapshot replace it,
     * createScanner reads it as the baseline and clearSnapshot removes it.
     */
    private final ComponentFileCache snapshotStore;
    /**
     * Runs the delayed refresh after each completed scan.
     */
    private final Timer timer;
    /**
     * Runs the start, sync and stop tasks away from the caller's thread.
     */
    private final ExecutorService executor;

    /**
     * Serialises refresh against clearSnapshot so a snapshot is not removed while a refresh is
     * reading or replacing it.
     */
    private final Object lock;
    private final Logger logger;

    /**
     * Non-null only between createScanner and releaseScanner inside refresh; saveSnapshot and
     * isQuotaExceeded rely on it in that window.
     */
    private ChangeSynchronizer scanner;
    /**
     * Set once quotaExceeded has been sent; while set, a further overrun is not reported again,
     * and it is cleared whenever a scan finds the quota not exceeded.
     */
    private boolean quotaReported;
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public DirectoryMonitorService2(DirectoryMonitor monitor,
                                   ComponentFileCache snapshotStore, Timer timer,
                                   ExecutorService executor) {
        Assert.notNull(monitor);
        this.monitor = monitor;

        Assert.notNull(snapshotStore);
        this.snapshotStore = snapshotStore;

        Assert.notNull(timer);
        this.timer = timer;

        Assert.notNull(executor);
        this.executor = executor;

        this.lock = new Object();
        this.logger = Logger.getLogger(STRINGS[5]);
    }

    /**
     * Each of the three item callbacks logs at FINE and then passes the entry to the context
     * together with the monitor, so listeners can tell which directory it came from.
     */
    public void itemAdded(FileEntry2 entry) {
        logAdded(entry);
        context.fileAdded(monitor, entry);
    }

    /**
     * Only the new entry's path is logged, but both entries reach the context.
     */
    public void itemChanged(FileEntry2 oldEntry, FileEntry2 newEntry) {
        logChanged(oldEntry, newEntry);
        context.fileChanged(monitor, oldEntry, newEntry);
    }

    public void itemRemoved(FileEntry2 entry) {
        logRemoved(entry);
        context.fileRemoved(monitor, entry);
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    @Override
    protected void actualStart() throws Exception {
        startInitialScan();
        logStart();
    }

    @Override
    protected void actualStop() {
        submitStopTask();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }

    /**
     * Lists entries under the monitor's pathname, descending into subdirectories when
     * getMonitorRecursively says so; being protected, a subclass can override it to supply another
     * listing.
     */
    protected Iterator<FileEntry2> listFiles() {
        return new FileTreeIterator(new File(monitor.getPathname()), monitor.getMonitorRecursively());
    }

    private void startInitialScan() {
        executor.submit(new RefreshTask(this));
    }

    /**
     * Stores a snapshot before arming the timer, so the first timed refresh has a baseline to
     * compare the live listing against.
     */
    final void scanAndSchedule() {
        scanFiles();
        scheduleNextScan();
    }

    private void scanFiles() {
        boolean stopEarly = FileEntry2.instanceCount != 0;
        // Starts from an empty registry, so the stored snapshot reflects only the current listing
        // and replaces any earlier one under the same name.
        DropZoneRegistry registry = new DropZoneRegistry();
        Iterator<FileEntry2> iterator = listFiles();
        while (iterator.hasNext()) {
            FileEntry2 file = iterator.next();
            registry.addZone(file);
            if(stopEarly) {
                break;
            }
        }
        snapshotStore.put(monitor.getName(), registry);
    }

    private void scheduleNextScan() {
        RefreshTimerTask task = new RefreshTimerTask(this);
        // A one-shot delay of getTimeout() milliseconds; each scan arms the next, so polling
        // continues only while refreshes run on a started service.
        timer.schedule(task, monitor.getTimeout());
    }

    /**
     * Queues a StatusRefreshTask so its work runs on the executor rather than on the caller's
     * thread.
     */
    final void submitSyncTask() {
        executor.submit(new StatusRefreshTask(this));
    }

    /**
     * The order matters: the scanner must exist before synchronize, its target registry is saved
     * and its total size checked against the quota before releaseScanner clears it, and
     * scanCompleted goes out before the next scan is armed.
     */
    final void refresh() {
        synchronized (lock) {
            // A refresh that fires after stop finds the service not started and neither scans nor
            // reschedules, which ends the chain of timer tasks.
            if(isStarted()) {
                createScanner();
                scanner.synchronize();
                saveSnapshot();
                reportQuota();
                releaseScanner();
                context.scanCompleted(monitor);
                scheduleNextScan();
            }
        }
    }

    private void createScanner() {
        // The stored snapshot is the baseline and the live listing is compared against it; the
        // ElapsedTimeChecker is built from the monitor's latency period.
        DropZoneRegistry registry = snapshotStore.get(monitor.getName());
        Iterator<FileEntry2> iterator = listFiles();
        scanner = new ChangeSynchronizer(this, registry, iterator, new ElapsedTimeChecker(monitor.getLatencyPeriod()));
    }

    private void saveSnapshot() {
        DropZoneRegistry registry = scanner.getTargetRegistry();
        snapshotStore.put(monitor.getName(), registry);
    }

    /**
     * With FileEntry2.instanceCount at zero, quotaExceeded is sent only on entering the exceeded
     * state: scans measuring over, over, under, over report on the first and the fourth.
     */
    private void reportQuota() {
        if (isQuotaExceeded()) {
            if(quotaReported) {
                return;
            }
            context.quotaExceeded(monitor);
            quotaReported = true;
            if (FileEntry2.instanceCount == 0) {
                return;
            }
        }
        quotaReported = false;
    }

    private boolean isQuotaExceeded() {
        DirectoryQuota quota = monitor.getQuota();
        // No quota means never exceeded; with a quota value of 1000, a total size of 1001 counts
        // as exceeded while exactly 1000 does not.
        return (quota != null && quota.getValue() < scanner.getTotalSize());
    }

    private void releaseScanner() {
        // Dropping the reference lets the scanner's data be collected; System.gc() only requests a
        // collection and does not force one.
        scanner = null;
        System.gc();
    }

    /**
     * Stop work is queued on the same executor as the scans instead of running inline.
     */
    private void submitStopTask() {
        executor.submit(new HiCallbackTask(this));
    }

    /**
     * Takes the same lock as refresh, so the removal waits for any refresh in progress to finish.
     */
    final void clearSnapshot() {
        synchronized (lock) {
            snapshotStore.remove(monitor.getName());
        }
    }

    private void logStart() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(STRINGS[2], monitor.getName()));
        }
    }

    private void logStop() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(STRINGS[6], monitor.getName()));
        }
    }

    private void logDispose() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(STRINGS[0], monitor.getName()));
        }
    }

    private void logAdded(FileEntry2 entry) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(STRINGS[1], monitor.getName(), entry.getPath()));
        }
    }

    private void logChanged(FileEntry2 oldEntry, FileEntry2 newEntry) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(STRINGS[4], monitor.getName(), newEntry.getPath()));
        }
    }

    private void logRemoved(FileEntry2 entry) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(STRINGS[3], monitor.getName(), entry.getPath()));
        }
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    // Decodes an encoded string constant with a rotating XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
