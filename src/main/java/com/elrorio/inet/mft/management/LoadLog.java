/*
 * Fetches a domain's log text from the Registry's Manager, passing a count given at construction.
 * The constructor checks both arguments before storing them, execute() passes them to the
 * Manager's getLog, and getLog() on the task returns the resulting string.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class LoadLog
  extends ManagementTask
{
  private final String domain;
  private final int count;
  private String log;
  /**
   * Index 0 is the Registry key for the Manager, and index 1 is the message handed to the count
   * check. Both are computed once at class load.
   */
  private static final String[] STRINGS = { decode(toCharArray("")), decode(toCharArray("")) };
  
  public LoadLog(EventContext context, String domain, int count)
  {
    super(context);
    Assert.notNull(domain);
    this.domain = domain;
    // The count must be 0 or more, so zero passes the check.
    Assert.greaterOrEqual(count, 0L, STRINGS[1]);
    this.count = count;
  }
  
  public String getLog()
  {
    // Null until execute() has run without throwing.
    return this.log;
  }
  
  @Override
  protected void execute()
    throws Exception
  {
    this.log = ((Manager)Registry.get(STRINGS[0]))
      .getLog(this.domain, this.count);
  }
  
  private static char[] toCharArray(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x42;
    }
    return chars;
  }
  
  // Restores an XOR-masked string constant using a five-value rotating key.
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 97;
        break;
      case 1: 
        key = 11;
        break;
      case 2: 
        key = 29;
        break;
      case 3: 
        key = 19;
        break;
      default: 
        key = 66;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
}
