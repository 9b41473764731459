/*
 * Compares a stream of current file entries with a registry of earlier entries and reports
 * additions, changes and removals to a listener. synchronize walks the iterator once. For each
 * entry, processCurrent adds its size, looks up the earlier entry by path, and decides which entry
 * goes into a fresh target registry and which events fire. After the walk, each source name
 * missing from the target registry is reported as removed, so that pass has to come last.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;

import java.util.Iterator;

/**
 * <p/>
 * Performs synchronization of files.
 */
public class ChangeSynchronizer {

    private final ItemListener2 listener;
    private final DropZoneRegistry sourceRegistry;
    private final DropZoneRegistry targetRegistry;
    private final Iterator<FileEntry2> entries;
    private final ElapsedTimeChecker timeoutChecker;

    private long totalSize;
    /**
     * current and matched are per-entry working state: synchronize sets current and lookupMatch
     * sets matched, and the notify and check helpers read both, so lookupMatch must run before any
     * of them.
     */
    private FileEntry2 current;
    private FileEntry2 matched;

    /**
     * Creates a change synchronizer.
     *
     * @param listener        the listener to notify of changes.
     * @param sourceRegistry  the previously known entries.
     * @param entries         the files to synchronize.
     * @param timeoutChecker  the checker for expired modification times.
     */
    public ChangeSynchronizer(ItemListener2 listener, DropZoneRegistry sourceRegistry, Iterator<FileEntry2> entries,
                              ElapsedTimeChecker timeoutChecker) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(sourceRegistry);
        this.sourceRegistry = sourceRegistry;
        this.targetRegistry = new DropZoneRegistry();
        Assert.notNull(entries);
        this.entries = entries;
        Assert.notNull(timeoutChecker);
        this.timeoutChecker = timeoutChecker;
    }

    /**
     * Synchronizes all current files.
     */
    public void synchronize() {
        // The iterator can only be consumed once; a second call finds it exhausted, leaves the
        // total unchanged and only repeats the removal pass.
        Iterator<FileEntry2> entries = this.entries;
        while (entries.hasNext()) {
            current = entries.next();
            processCurrent();
        }
        notifyRemoved();
    }

    /**
     * Retrieves the entries collected during synchronization.
     *
     * @return the collected entries.
     */
    public DropZoneRegistry getTargetRegistry() {
        return targetRegistry;
    }

    /**
     * Retrieves the total size of all files.
     *
     * @return the total size.
     */
    public long getTotalSize() {
        return totalSize;
    }

    protected void processCurrent() {
        addSize();
        lookupMatch();
        // Directories and entries the checker reports expired are recorded as they are now and may
        // fire events; for example, an earlier entry of size 10 and a current one of size 20 under
        // the same path yields itemChanged.
        if (current.isDirectory() || isTimedOut()) {
            addTarget(current);
            notifyAdded();
            notifyChanged();
            return;
        }
        // Other entries keep their earlier snapshot, or stay out of the target registry entirely
        // when no earlier entry exists, and fire no event.
        if (matched != null) {
            addTarget(matched);
        }
    }

    private void addSize() {
        totalSize += current.getSize();
    }

    private void lookupMatch() {
        matched = sourceRegistry.getZone(current.getPath());
    }

    private boolean isTimedOut() {
        return timeoutChecker.isExpired(current.getLastModified());
    }

    private void addTarget(FileEntry2 dropZone) {
        targetRegistry.addZone(dropZone);
    }

    private void notifyAdded() {
        if (matched == null) {
            listener.itemAdded(current);
        }
    }

    private void notifyChanged() {
        if (matched == null || !hasChanged()) {
            return;
        }
        listener.itemChanged(matched, current);
    }

    /**
     * The XOR flags a switch between file and directory under the same path even when time and
     * size match.
     */
    private boolean hasChanged() {
        return matched.getLastModified() != current.getLastModified()
                || matched.getSize() != current.getSize()
                || matched.isDirectory() ^ current.isDirectory();
    }

    private void notifyRemoved() {
        for (String key : sourceRegistry.getZoneNames()) {
            if (!targetRegistry.hasZone(key)) {
                listener.itemRemoved(sourceRegistry.getZone(key));
            }
        }
    }
}
