package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * {@link Operation} implementation which is reporting the
 * list of files in the given directory in batches.
 */
public class DirectoryEntry extends Operation {

  private final static int BATCH_SIZE = 10;
  private final List<FileInfo> files;

  /**
   * Creates entry instance for the given list of files.
   *
   * @param session client session
   * @param files list of files in a certain directory
   * @throws IOException when I/O occurs
   */
  public DirectoryEntry(ConnectionContext session, List<FileInfo> files) throws IOException {
    super(session);
    Assert.notNull(files);
    this.files = files;
  }

  /**
   * Removes and returns the next batch of files.
   *
   * @return file list, or <code>null</code> if no files are left.
   */
  public List<FileInfo> nextFiles() {
    if (files.isEmpty()) {
      return null;
    }

    int fetchCount = Math.min(files.size(), BATCH_SIZE);
    List<FileInfo> batch = CollectionTools.newLinkedList();
    for (Iterator<FileInfo> i = files.iterator(); i.hasNext() && fetchCount-- > 0;) {
      batch.add(i.next());
      i.remove();
    }
    return batch;
  }

}
