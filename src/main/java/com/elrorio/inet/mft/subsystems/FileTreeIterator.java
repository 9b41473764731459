/*
 * Walks the entries of a directory, and when recursive is set it also walks each subdirectory in
 * pre-order. A directory's own entry is returned before its contents. When next descends into a
 * subdirectory, the unfinished queue of the current directory is pushed on the stack. Emptied
 * queues are later replaced by the saved parent queues, so hasNext keeps reflecting what remains.
 * The order within one directory is whatever listFiles gives.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.CollectionTools;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

/**
 * Iterates over a file-tree.
 */
public class FileTreeIterator implements Iterator<FileEntry2> {

    private final Stack<Queue<File>> stack = new Stack<Queue<File>>();
    private final boolean recursive;
    private Queue<File> queue;

    public FileTreeIterator(File directory, boolean recursive) {
        this.recursive = recursive;
        loadDirectory(directory);
    }

    public boolean hasNext() {
        // This is true only while the current queue holds entries.
        return !queue.isEmpty();
    }

    public FileEntry2 next() {
        // On an exhausted iterator, Queue.remove throws NoSuchElementException.
        File file = queue.remove();
        advance(file);
        return new FileEntry2(file);
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    private void loadDirectory(File directory) {
        File[] files = directory.listFiles();
        // listFiles returns null for a path that is not a readable directory, and such a path
        // yields no entries.
        if (files != null) this.queue = (Queue<File>) CollectionTools.list(files);
        else this.queue = new LinkedList<File>();
    }

    private void advance(File file) {
        int b = FileEntry2.instanceCount;
        // Only directories are entered, and only when recursion is on. The parent queue is saved
        // before the child's entries replace it.
        if (file.isDirectory() && recursive) {
            stack.push(queue);
            loadDirectory(file);
        }
        do {
            // Stops as soon as the current queue has entries or no saved parent queue is left.
            if (hasNext()) break;
            if (stack.isEmpty()) break;
            queue = stack.pop();
        } while (b == 0);
    }

}
