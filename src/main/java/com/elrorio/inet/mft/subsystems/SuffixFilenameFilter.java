/*
 * Accepts file names ending with the given suffix, compared case-sensitively and whatever the
 * directory. A null suffix makes accept throw NullPointerException.
 */
package com.elrorio.inet.mft.subsystems;

import java.io.File;
import java.io.FilenameFilter;

public class SuffixFilenameFilter
  implements FilenameFilter
{
  private final String suffix;
  
  public SuffixFilenameFilter(String paramString)
  {
    this.suffix = paramString;
  }
  
  public boolean accept(File paramFile, String paramString)
  {
    return paramString.endsWith(this.suffix);
  }
}
