/*
 * Keeps one worker per directory monitor, keyed by monitor name, and turns the workers' file
 * callbacks into events fired on the service's event context. The constructor builds the workers.
 * actualStart starts them with this service as their listener, and actualStop stops them and shuts
 * down the executor they all share with the file cache and timer. addMonitor and removeMonitor
 * swap workers while the service runs, firing updated or deleted events. addMonitor,
 * removeMonitor, getMonitors and handle are synchronized. While started, the service answers
 * DirectoryMonitorsRequest events with the current monitors.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.DirectoryMonitorsRequest;
import com.elrorio.inet.mft.DirectoryMonitorsRequestHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DirectoryMonitorService
extends AbstractService<EventContext>
implements DirectoryMonitorsRequestHandler, DirectoryMonitorListener {
    /**
     * Monitor name to its worker. A name maps to at most one worker, so adding a monitor under an
     * existing name replaces that name's worker.
     */
    private final Map<String, DirectoryMonitorService2> monitors = CollectionTools.newMap();
    private final ComponentFileCache config;
    private final Timer timer;
    private final ThreadPoolExecutor executor;
    private final Logger logger;
    private static final String[] strings;

    public DirectoryMonitorService(DirectoryMonitor[] monitors, ComponentFileCache config, Timer timer, ThreadPoolExecutor executor) {
        Assert.notNull(config);
        this.config = config;
        Assert.notNull(timer);
        this.timer = timer;
        Assert.notNull(executor);
        this.executor = executor;
        this.logger = Logger.getLogger(DirectoryMonitorService.strings[7]);
        // Workers are only built here; none runs until actualStart starts them.
        this.createWorkers(monitors);
        this.logInitialized();
    }

    /**
     * Reached through the context only between attachListener in actualStart and detachListener in
     * actualStop.
     */
    public synchronized void handle(DirectoryMonitorsRequest request, EventContext eventContext) {
        request.setDirectoryMonitors(this.getMonitors());
    }

    /**
     * Any worker with the same name is removed and stopped before its replacement is created, so
     * one name never has two live workers. The new worker is started at once, whether or not the
     * service itself has been started. If start throws a ServiceException, the new worker stays in
     * the map, and the error is rethrown wrapped in a plain Exception.
     */
    public synchronized void addMonitor(DirectoryMonitor monitor) throws Exception {
        try {
            DirectoryMonitorService2 worker = this.monitors.remove(monitor.getName());
            if (worker != null) {
                worker.stop();
            }
            worker = new DirectoryMonitorService2(monitor, this.config, this.timer, this.executor);
            this.monitors.put(monitor.getName(), worker);
            worker.start(this);
            this.logAdded(monitor);
            new DirectoryMonitorUpdatedEvent(this.context, monitor).fire();
        }
        catch (Service.ServiceException e) {
            throw new Exception(e);
        }
    }

    /**
     * An unknown name does nothing: no worker is stopped and no event is fired.
     */
    public synchronized void removeMonitor(String name) {
        DirectoryMonitorService2 worker = this.monitors.remove(name);
        if (worker != null) {
            worker.stop();
            this.logRemoved(worker.getMonitor());
            new DirectoryMonitorDeletedEvent(this.context, worker.getMonitor()).fire();
        }
    }

    /**
     * Returns a new array filled in the map's iteration order, so callers cannot change the map
     * through it.
     */
    public synchronized DirectoryMonitor[] getMonitors() {
        int i = FileEntry2.instanceCount;
        DirectoryMonitor[] result = new DirectoryMonitor[this.monitors.size()];
        int j = 0;
        for (DirectoryMonitorService2 worker : this.monitors.values()) {
            result[j++] = worker.getMonitor();
            if (i != 0) break;
        }
        return result;
    }

    /**
     * Every worker shares this executor, so the limit applies across all monitors.
     * ThreadPoolExecutor.setMaximumPoolSize throws IllegalArgumentException when max is zero or
     * less, or below the core pool size.
     */
    public void setMaxThreads(int max) {
        this.executor.setMaximumPoolSize(max);
    }

    /**
     * Worker callback: the entry's path is wrapped in a File and fired as an added event on the
     * service context.
     */
    public void fileAdded(DirectoryMonitor monitor, FileEntry2 fileEntry) {
        new DirectoryMonitorFileAddedEvent(this.context, monitor, new File(fileEntry.getPath())).fire();
    }

    /**
     * Only the current entry's path goes into the event; the old entry is not used.
     */
    public void fileChanged(DirectoryMonitor monitor, FileEntry2 old, FileEntry2 current) {
        new DirectoryMonitorFileChangedEvent(this.context, monitor, new File(current.getPath())).fire();
    }

    public void fileRemoved(DirectoryMonitor monitor, FileEntry2 fileEntry) {
        new DirectoryMonitorFileDeletedEvent(this.context, monitor, new File(fileEntry.getPath())).fire();
    }

    public void quotaExceeded(DirectoryMonitor monitor) {
        new DirectoryMonitorQuotaExceededEvent(this.context, monitor).fire();
    }

    /**
     * The end of a scan is only logged at FINEST; no event is fired.
     */
    public void scanCompleted(DirectoryMonitor monitor) {
        this.logger.log(Level.FINEST, String.valueOf(monitor));
    }

    @Override
    public String toString() {
        return strings[3] + this.monitors + strings[4] + this.executor + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // Workers start before the request listener is attached, so a DirectoryMonitorsRequest is
        // answered only once the workers are running.
        this.startWorkers();
        this.logStarted();
        this.attachListener();
    }

    @Override
    protected void actualStop() {
        // The listener is detached first, so no request is served while workers stop. shutdownNow
        // then interrupts the shared executor's running tasks, and after that the executor rejects
        // any new task.
        this.detachListener();
        this.stopWorkers();
        this.executor.shutdownNow();
        this.logStopped();
    }

    @Override
    protected void actualDispose() {
        this.logDisposed();
    }

    protected void attachListener() {
        this.context.attach(this, DirectoryMonitorsRequest.class);
    }

    protected void detachListener() {
        this.context.detach(this, DirectoryMonitorsRequest.class);
    }

    private void createWorkers(DirectoryMonitor[] directoryMonitors) {
        int i = FileEntry2.instanceCount;
        for (DirectoryMonitor monitor : directoryMonitors) {
            DirectoryMonitorService2 worker = new DirectoryMonitorService2(monitor, this.config, this.timer, this.executor);
            this.monitors.put(monitor.getName(), worker);
            if (i != 0) break;
        }
    }

    /**
     * If any worker fails to start, stopWorkers is called on every worker, started or not, before
     * the exception is rethrown.
     */
    private void startWorkers() throws Exception {
        int i = FileEntry2.instanceCount;
        try {
            for (DirectoryMonitorService2 directoryMonitorService2 : this.monitors.values()) {
                directoryMonitorService2.start(this);
                if (i != 0) break;
            }
        }
        catch (Service.ServiceException e) {
            this.stopWorkers();
            throw e;
        }
    }

    private void stopWorkers() {
        int i = FileEntry2.instanceCount;
        for (DirectoryMonitorService2 directoryMonitorService2 : this.monitors.values()) {
            directoryMonitorService2.stop();
            if (i != 0) break;
        }
    }

    private void logInitialized() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, strings[0]);
        }
    }

    /**
     * Each log helper checks isLoggable first, so String.format and string concatenation are
     * skipped when the level is off.
     */
    private void logStarted() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(strings[8], this.context.getName()));
        }
        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.log(Level.CONFIG, this.toString());
        }
    }

    private void logStopped() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(strings[5], this.context.getName()));
        }
    }

    private void logDisposed() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, strings[6]);
        }
    }

    private void logAdded(DirectoryMonitor monitor) {
        if (this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, strings[2] + monitor);
        }
    }

    private void logRemoved(DirectoryMonitor monitor) {
        if (this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, strings[1] + monitor);
        }
    }

    static {
        // Built once at class load through xorDecode. The log helpers and toString use these
        // entries as messages, and the constructor uses one as the logger name.
        strings = new String[]{
                DirectoryMonitorService.xorDecode(DirectoryMonitorService.toXorChars("")),
                DirectoryMonitorService.xorDecode(DirectoryMonitorService.toXorChars("")),
                DirectoryMonitorService.xorDecode(DirectoryMonitorService.toXorChars("")),
                DirectoryMonitorService.xorDecode(DirectoryMonitorService.toXorChars("")),
                DirectoryMonitorService.xorDecode(DirectoryMonitorService.toXorChars("")),
                DirectoryMonitorService.xorDecode(DirectoryMonitorService.toXorChars("")),
                DirectoryMonitorService.xorDecode(DirectoryMonitorService.toXorChars("")),
                DirectoryMonitorService.xorDecode(DirectoryMonitorService.toXorChars("")),
                DirectoryMonitorService.xorDecode(DirectoryMonitorService.toXorChars(""))};
    }

    /**
     * Overwrites the array in place: each char is XORed with a key chosen by its index modulo 5,
     * and the result is returned interned.
     */
    private static String xorDecode(char[] strCharArray) {
        int strChar_index = 0;
        for (char c : strCharArray) {
            int betterSecurityKey = 71;
            switch (strChar_index % 5) {
                case 0: {
                    betterSecurityKey = 119;
                    break;
                }
                case 1: {
                    betterSecurityKey = 44;
                    break;
                }
                case 2: {
                    betterSecurityKey = 40;
                    break;
                }
                case 3: {
                    betterSecurityKey = 124;
                    break;
                }
            }
            strCharArray[strChar_index] = (char)(c ^ betterSecurityKey);
            ++strChar_index;
        }
        return new String(strCharArray).intern();
    }

    /**
     * A one-char input is XORed once with the default key before being passed to xorDecode. Longer
     * inputs pass through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] strChar_val = str.toCharArray();
        if (strChar_val.length == 1) {
            char c = strChar_val[0];
            strChar_val[0] = (char)(c ^ 71);
        }
        return strChar_val;
    }
}
