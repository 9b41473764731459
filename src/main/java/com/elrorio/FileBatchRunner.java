/*
 * Keeps a file array and depth for a DirectoryWatcher; start builds and starts a watcher under the
 * instance lock while started is false, and stop only clears that flag.
 */
package com.elrorio;

import java.io.File;

public class FileBatchRunner {

    boolean started = false;
    private DirectoryWatcher worker;
    File[] files; int depth;

    public FileBatchRunner(File[] files, int depth) {
        this.files = files;
        this.depth = depth;
    }

    public void start() {
        synchronized(this) {
            if (!started) {
                worker = new DirectoryWatcher(this);
                worker.start();
            }
        }
    }

    public void stop() {
        started = false;
    }
}
