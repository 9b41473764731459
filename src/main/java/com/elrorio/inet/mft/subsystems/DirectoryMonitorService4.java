/*
 * Polls a directory on a scheduled executor and turns snapshot differences into file added,
 * deleted and changed events, plus a quota-exceeded event. While the quota is exceeded, it also
 * rejects account access requests for files directly inside the directory. The context pair
 * supplies the event context (first) and the executor (second). actualStart builds the snapshot,
 * registers this object as the AccountAccessRequest handler and schedules run. actualStop undoes
 * these steps in reverse.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.inet.vfs.AccountAccessHandler;
import com.elrorio.inet.vfs.AccountAccessRequest;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Pair;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DirectoryMonitorService4 extends AbstractService<Pair<EventContext, ScheduledExecutorService>>
        implements Runnable, AccountAccessHandler {
    
    private final DirectoryMonitor monitor;
    private final Logger logger;

    /**
     * scheduledTask and watcher are non-null only between actualStart and actualStop, and both run
     * and handle dereference watcher.
     */
    private ScheduledFuture<?> scheduledTask;
    private DirectorySnapshot watcher;
    /**
     * Records whether the quota event has already been fired for the current exceeded period, so
     * the event fires once per transition and not on every poll.
     */
    private boolean quotaExceeded;

    public DirectoryMonitorService4(DirectoryMonitor monitor) {
    	Assert.notNull(monitor);
        this.monitor = monitor;
        // The logger name comes from entry 0 of the decoded string table, which the static
        // initializer fills before any instance exists.
        this.logger = Logger.getLogger(strings[0]);
    }

    /**
     * Refresh must come first so that the quota check and the added, removed and modified path
     * lists all reflect the same latest scan.
     */
    public void run() {
        watcher.refresh();
        updateQuotaState();
        dispatchEvents();
    }
    
    /**
     * Requests for non-local files, or for files that are not direct children of the watched
     * directory, pass unchecked. For watched files, the snapshot's own quota flag decides the
     * outcome, and a RequestException vetoes the access.
     */
    public void handle(AccountAccessRequest request, EventContext context) throws Request.RequestException {
        if(!isWatched(request.getVirtualFile())) {
            return;
        }
        if(watcher.isQuotaExceeded()) {
            throw new Request.RequestException(request, strings[5]);
        }
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    public String toString() {
        return strings[10] + monitor + strings[7] + watcher + strings[8] + quotaExceeded + strings[9] + scheduledTask + '}';
    }
    
    @Override
    protected void actualStart() throws Exception {
        // Snapshot settings come from the monitor: the directory path, the quota, the recursion
        // flag and the latency period.
        watcher = new DirectorySnapshot(new File(monitor.getPathname()), monitor.getQuota(), monitor.getMonitorRecursively(), monitor.getLatencyPeriod());

        // The snapshot is created before the handler is attached because handle dereferences
        // watcher as soon as requests arrive.
        attachListener();
        // Resetting the flag lets a restarted service fire the quota event again on its first poll
        // that finds the quota exceeded.
        quotaExceeded = false;
        logStart();

        // The initial delay and the period are both the monitor timeout in milliseconds. With a
        // timeout of 5000, the first poll runs 5 s after start, and each later poll runs 5 s after
        // the previous one finishes.
        scheduledTask = context.getSecond().scheduleWithFixedDelay(this, monitor.getTimeout(), monitor.getTimeout(), TimeUnit.MILLISECONDS);
    }

    @Override
    protected void actualStop() {
        // Detaching before clearing watcher keeps handle from reaching the null snapshot.
        // cancel(true) also interrupts a poll that is in progress.
        detachListener();

        scheduledTask.cancel(true);
        scheduledTask = null;
        watcher = null;

        logStop();
    }

    /**
     * Example: if polls report exceeded, exceeded, within quota, exceeded, the event fires on the
     * first and fourth polls only.
     */
    private void updateQuotaState() {
        if(watcher.isQuotaExceeded()) {
            if(quotaExceeded) {
                return;
            }
            new DirectoryMonitorQuotaExceededEvent(context.getFirst(), monitor).fire();
            quotaExceeded = true;
        } else {
            quotaExceeded = false;
        }
    }

    private void dispatchEvents() {
        fireAddedEvents();
        fireDeletedEvents();
        fireChangedEvents();
    }

    /**
     * Each fire method returns early when its monitor flag is off. Otherwise it logs the batch,
     * then fires one event per path string, wrapped as a File.
     */
    private void fireAddedEvents() {
        if(!monitor.getMonitorAdding()) {
            return;
        }

        List<String> paths = watcher.getAddedPaths();
        logAddedFiles(paths);

        for(String path : paths) {
            new DirectoryMonitorFileAddedEvent(context.getFirst(), monitor, new File(path)).fire();
        }
    }

    private void fireDeletedEvents() {
        if(!monitor.getMonitorDeleting()) {
            return;
        }

        List<String> paths = watcher.getRemovedPaths();
        logDeletedFiles(paths);

        for(String path : paths) {
            new DirectoryMonitorFileDeletedEvent(context.getFirst(), monitor, new File(path)).fire();
        }
    }

    private void fireChangedEvents() {
        if(!monitor.getMonitorChanging()) {
            return;
        }

        List<String> paths = watcher.getModifiedPaths();
        logChangedFiles(paths);

        for(String path : paths) {
            new DirectoryMonitorFileChangedEvent(context.getFirst(), monitor, new File(path)).fire();
        }
    }

    private void attachListener() {
        context.getFirst().attach(this, AccountAccessRequest.class);
    }

    private void detachListener() {
        context.getFirst().detach(this, AccountAccessRequest.class);
    }

    private boolean isWatched(VirtualFile file) {
        // Only LocalVirtualFile instances are checked, by their absolute path.
        return file instanceof LocalVirtualFile && watcher.isDirectChild(((LocalVirtualFile) file).getAbsolutePath2());
    }

    private void logStart() {
        // The level check avoids building the formatted message when FINE logging is off.
        if(logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[11], monitor.getName(), context.getFirst().getName(), toString()));
        }
    }

    private void logStop() {
        if(logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[1], monitor.getName(), context.getFirst().getName()));
        }
    }

    private void logAddedFiles(List<String> files) {
        // Empty lists are not logged. The format receives the count, the monitor path, the monitor
        // name, the context name and the paths joined with decoded entry 3.
        if(logger.isLoggable(Level.FINE) && files.size()>0) {
            logger.log(Level.FINE, String.format(strings[6], files.size(), monitor.getPathname(), monitor.getName(), context.getFirst().getName(),
                    StringTools.combine(strings[3], files)));
        }
    }

    private void logDeletedFiles(List<String> files) {
        if(logger.isLoggable(Level.FINE) && files.size()>0) {
            logger.log(Level.FINE, String.format(strings[2], files.size(), monitor.getPathname(), monitor.getName(), context.getFirst().getName(),
                    StringTools.combine(strings[3], files)));
        }
    }

    private void logChangedFiles(List<String> files) {
        if(logger.isLoggable(Level.FINE) && files.size()>0) {
            logger.log(Level.FINE, String.format(strings[4], files.size(), monitor.getPathname(), monitor.getName(), context.getFirst().getName(),
                    StringTools.combine(strings[3], files)));
        }
    }
    /**
     * Decoded message and logger-name table, built once in the static initializer. The code refers
     * to its entries by fixed index from 0 to 11.
     */
    private static final String[] strings;

    static {
        strings = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
    }

    /**
     * Copies the string into a char array. A one-character array is also XORed with 0x16 before
     * xorDecode runs.
     */
    private static char[] toXorChars(final String s) {
        final char[] value = s.toCharArray();
        if(value.length==1) {
            value[0] ^= 0x16;
        }
        return value;
    }

    /**
     * XORs each char in place with a repeating five-entry key chosen by i % 5, so index 7 uses
     * entry 2, which is 85. The result is interned.
     */
    private static String xorDecode(final char[] value) {
        for (int length = value.length, i = 0; length > i; ++i) {
            value[i] ^= (char)(new int[] { 100, 100, 85, 97, 22 }[i % 5]);
        }
        return new String(value).intern();
    }
}
