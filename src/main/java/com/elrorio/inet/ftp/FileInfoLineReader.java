/*
 * Serves a list of FileInfo as LineReader lines, formatting entries one per read call in the
 * list's order.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;
import com.elrorio.util.io.LineReader;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class FileInfoLineReader implements LineReader {
    private final Queue<FileInfo> pending;
    private final FileInfoFormat formatter;

    public FileInfoLineReader(List<FileInfo> list, FileInfoFormat formatter) {
        Assert.notNull(list);
        // The list is copied into a queue, so each read can remove the entry it formats and later
        // changes to the caller's list don't affect reading.
        pending = new LinkedList<>(list);
        Assert.notNull(formatter);
        this.formatter = formatter;
    }

    public String read() {
        // Returns null once every entry has been consumed, and also after close has cleared the
        // queue.
        return pending.isEmpty() ? null : formatter.format(pending.remove());
    }

    public void close() {
        pending.clear();
    }
}
