/*
 * Keeps a root directory and depth for a FileWatcher; start builds and starts the watcher under
 * the instance lock while started is false, and stop only clears the flag again.
 */
package com.elrorio;

import java.io.File;
import java.util.Vector;

public class FileSearchTask {

    boolean started = false;
    File root; int depth;
    private FileWatcher worker;
    private Vector pending = new Vector();

    public FileSearchTask(File root, int depth) {
        this.root = root;
        this.depth = depth;
    }

    public void start() {
        synchronized (this) {
            if (!started) {
                worker = new FileWatcher(this);
                worker.start();
            }
        }
    }

    public void stop() {
        started = false;
    }
}
