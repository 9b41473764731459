/*
 * Tracks the contents of a root directory between scans, optionally recursing into subdirectories.
 * It reports paths added, removed or modified since the previous refresh and feeds the total size
 * of regular files to a quota. Each refresh moves the current entry map to previous, rescans, and
 * compares entries by path. A file whose last-modified time the ElapsedTimeChecker does not yet
 * report as expired is not recorded; its previous entry, if any, is carried forward instead. The
 * constructor runs one refresh against an empty baseline, so that first result reports every
 * recorded entry as added.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.List;
import java.util.Map;

public class DirectorySnapshot
{
  private final File root;
  private final DirectoryQuota quota;
  private final boolean recursive;
  private final ElapsedTimeChecker limit;
  /**
   * Both entry maps are keyed by path. previous holds the result of the last refresh, current the
   * one being built.
   */
  private Map<String, FileEntry2> previousEntries;
  private Map<String, FileEntry2> currentEntries;
  private long totalSize;
  private List<String> addedPaths;
  private List<String> removedPaths;
  private List<String> modifiedPaths;
  private static final String[] encodedStrings = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };
  
  public DirectorySnapshot(File root, DirectoryQuota quota, boolean recursive, Long latencyPeriod)
  {
    Assert.notNull(root);
    this.root = root;
    // A null quota becomes UnlimitedDirectoryQuota, so refresh and isQuotaExceeded can call it
    // without null checks.
    this.quota = (quota == null ? new UnlimitedDirectoryQuota() : quota);
    this.recursive = recursive;
    this.limit = new ElapsedTimeChecker(latencyPeriod);
    this.previousEntries = CollectionTools.newMap();
    this.currentEntries = CollectionTools.newMap();
    refresh();
  }
  
  /**
   * The result lists are recreated on each call. Lists obtained from the getters before a refresh
   * keep the older results.
   */
  public synchronized DirectorySnapshot refresh()
  {
    // The old current map becomes the baseline, and entries carried forward are the same objects.
    this.previousEntries = this.currentEntries;
    this.currentEntries = CollectionTools.newMap();
    this.totalSize = 0L;
    this.addedPaths = CollectionTools.newLinkedList();
    this.removedPaths = CollectionTools.newLinkedList();
    this.modifiedPaths = CollectionTools.newLinkedList();
    scan(this.root);
    // Removals can only be computed after the scan, once currentEntries is complete.
    recordRemovals();
    // Directories contribute 0 to the total. Example: files of 100 and 250 bytes plus a
    // subdirectory give 350.
    this.quota.setCurrentValue(this.totalSize);
    return this;
  }
  
  private void scan(File directory)
  {
    int i = FileEntry2.instanceCount;
    File[] files = directory.listFiles();
    // listFiles returns null when the path is not a directory or on an I/O error, and this is
    // treated as an empty listing.
    if (files == null) {
      return;
    }
    for (File file : files)
    {
      // Size is counted for every listed file, even one not yet settled enough to be recorded.
      accumulateSize(file);
      processEntry(new FileEntry2(file));
      if ((file.isDirectory()) && (this.recursive)) {
        scan(file);
      }
      if (i != 0) {
        break;
      }
    }
  }
  
  private void accumulateSize(File file)
  {
    this.totalSize += (file.isFile() ? file.length() : 0L);
  }
  
  private void processEntry(FileEntry2 entry)
  {
    FileEntry2 previous = this.previousEntries.get(entry.getPath());
    // Directories skip the latency check and are always recorded.
    if ((entry.isDirectory()) || (exceedsLimit(entry)))
    {
      store(entry);
      recordAddition(previous, entry);
      recordModification(previous, entry);
      if (FileEntry2.instanceCount == 0) {
        return;
      }
    }
    // A file that has not settled keeps its old entry, so it is reported neither as removed nor as
    // modified. A brand-new file that has not settled is left out entirely.
    if (previous != null) {
      store(previous);
    }
  }
  
  private boolean exceedsLimit(FileEntry2 entry)
  {
    return this.limit.isExpired(entry.getLastModified());
  }
  
  private void store(FileEntry2 entry)
  {
    this.currentEntries.put(entry.getPath(), entry);
  }
  
  private void recordAddition(FileEntry2 previous, FileEntry2 current)
  {
    if (previous == null) {
      this.addedPaths.add(current.getPath());
    }
  }
  
  private void recordModification(FileEntry2 previous, FileEntry2 current)
  {
    if ((previous != null) && (hasChanged(previous, current))) {
      this.modifiedPaths.add(current.getPath());
    }
  }
  
  private boolean hasChanged(FileEntry2 previous, FileEntry2 current)
  {
    // A change is a different timestamp, a different size, or a switch between file and directory.
    return (previous.getLastModified() != current.getLastModified()) || (previous.getSize() != current.getSize()) || (previous.isDirectory() ^ current.isDirectory());
  }
  
  private void recordRemovals()
  {
    int i = FileEntry2.instanceCount;
    for (String path : this.previousEntries.keySet()) {
      if (!this.currentEntries.containsKey(path)) {
        this.removedPaths.add(path);
      }
      if (i != 0) {
        break;
      }
    }
  }
  
  public synchronized List<String> getAddedPaths()
  {
    return this.addedPaths;
  }
  
  public synchronized List<String> getRemovedPaths()
  {
    return this.removedPaths;
  }
  
  public synchronized List<String> getModifiedPaths()
  {
    return this.modifiedPaths;
  }
  
  public boolean isQuotaExceeded()
  {
    return this.quota.isExceeded();
  }
  
  /**
   * In non-recursive mode the parent must equal the root's absolute path. In recursive mode, a
   * parent longer than the root must start with the root plus a separator; otherwise it must equal
   * the root. Example with root /data, recursive: /data/a/b.txt has parent /data/a, which starts
   * with /data/, so the result is true.
   */
  public boolean isDirectChild(String path)
  {
    String parent = new File(path).getParent();
    String rootPath = this.root.getAbsolutePath();
    return (this.recursive) && (parent.length() > rootPath.length()) ? parent
      .startsWith(rootPath + File.separatorChar) : parent.equals(rootPath);
  }
  
  public String toString()
  {
    int i = FileEntry2.instanceCount;
    String str = encodedStrings[7] + this.root + encodedStrings[5] + this.quota + encodedStrings[2] + this.recursive + encodedStrings[8] + this.limit + encodedStrings[3] + this.previousEntries + encodedStrings[4] + this.currentEntries + encodedStrings[0] + this.totalSize + encodedStrings[6] + this.addedPaths + encodedStrings[9] + this.removedPaths + encodedStrings[1] + this.modifiedPaths + '}';
    if (AbstractEvent.active)
    {
      i++;
      FileEntry2.instanceCount = i;
    }
    return str;
  }
  
  private static char[] toCharBuffer(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x35));
    }
    return arrayOfChar;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decodeString(char[] paramArrayOfChar)
  {
    for (int j = 0; j < paramArrayOfChar.length; j++) {
      paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ new int[] { 72, 52, 90, 66, 53 }[(j % 5)]));
    }
    return new String(paramArrayOfChar).intern();
  }
}
