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
  private Map<String, FileEntry2> previousEntries;
  private Map<String, FileEntry2> currentEntries;
  private long totalSize;
  private List<String> addedPaths;
  private List<String> removedPaths;
  private List<String> modifiedPaths;
  private static final String[] encodedStrings = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };
  
  public DirectorySnapshot(File paramFile, DirectoryQuota paramDirectoryQuota, boolean paramBoolean, Long paramLong)
  {
    Assert.notNull(paramFile);
    this.root = paramFile;
    this.quota = (paramDirectoryQuota == null ? new UnlimitedDirectoryQuota() : paramDirectoryQuota);
    this.recursive = paramBoolean;
    this.limit = new ElapsedTimeChecker(paramLong);
    this.previousEntries = CollectionTools.newMap();
    this.currentEntries = CollectionTools.newMap();
    refresh();
  }
  
  public synchronized DirectorySnapshot refresh()
  {
    this.previousEntries = this.currentEntries;
    this.currentEntries = CollectionTools.newMap();
    this.totalSize = 0L;
    this.addedPaths = CollectionTools.newLinkedList();
    this.removedPaths = CollectionTools.newLinkedList();
    this.modifiedPaths = CollectionTools.newLinkedList();
    scan(this.root);
    recordRemovals();
    this.quota.setCurrentValue(this.totalSize);
    return this;
  }
  
  private void scan(File paramFile)
  {
    int i = FileEntry2.instanceCount;
    File[] arrayOfFile = paramFile.listFiles();
    if (arrayOfFile == null) {
      return;
    }
    for (File localFile : arrayOfFile)
    {
      accumulateSize(localFile);
      processEntry(new FileEntry2(localFile));
      if ((localFile.isDirectory()) && (this.recursive)) {
        scan(localFile);
      }
      if (i != 0) {
        break;
      }
    }
  }
  
  private void accumulateSize(File paramFile)
  {
    this.totalSize += (paramFile.isFile() ? paramFile.length() : 0L);
  }
  
  private void processEntry(FileEntry2 paramFileEntry2)
  {
    FileEntry2 localFileEntry2 = (FileEntry2)this.previousEntries.get(paramFileEntry2.getPath());
    if ((paramFileEntry2.isDirectory()) || (exceedsLimit(paramFileEntry2)))
    {
      store(paramFileEntry2);
      recordAddition(localFileEntry2, paramFileEntry2);
      recordModification(localFileEntry2, paramFileEntry2);
      if (FileEntry2.instanceCount == 0) {
        return;
      }
    }
    if (localFileEntry2 != null) {
      store(localFileEntry2);
    }
  }
  
  private boolean exceedsLimit(FileEntry2 paramFileEntry2)
  {
    return this.limit.isExpired(paramFileEntry2.getLastModified());
  }
  
  private void store(FileEntry2 paramFileEntry2)
  {
    this.currentEntries.put(paramFileEntry2.getPath(), paramFileEntry2);
  }
  
  private void recordAddition(FileEntry2 paramFileEntry2, FileEntry2 paramFileEntry21)
  {
    if (paramFileEntry2 == null) {
      this.addedPaths.add(paramFileEntry21.getPath());
    }
  }
  
  private void recordModification(FileEntry2 paramFileEntry2, FileEntry2 paramFileEntry21)
  {
    if ((paramFileEntry2 != null) && (hasChanged(paramFileEntry2, paramFileEntry21))) {
      this.modifiedPaths.add(paramFileEntry21.getPath());
    }
  }
  
  private boolean hasChanged(FileEntry2 paramFileEntry2, FileEntry2 paramFileEntry21)
  {
    return (paramFileEntry2.getLastModified() != paramFileEntry21.getLastModified()) || (paramFileEntry2.getSize() != paramFileEntry21.getSize()) || (paramFileEntry2.isDirectory() ^ paramFileEntry21.isDirectory());
  }
  
  private void recordRemovals()
  {
    int i = FileEntry2.instanceCount;
    for (String str : this.previousEntries.keySet()) {
      if (!this.currentEntries.containsKey(str)) {
        this.removedPaths.add(str);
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
  
  public boolean isDirectChild(String paramString)
  {
    String str = new File(paramString).getParent();
    String localString = this.root.getAbsolutePath();
    return (this.recursive) && (str.length() > localString.length()) ? str
      .startsWith(localString + File.separatorChar) : str.equals(localString);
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
