/*
 * Saves a directory monitor definition for one domain through the Registry's Manager. The
 * constructor checks and keeps the domain and the monitor, and execute() passes both to
 * storeMonitor. Nothing is returned to the caller.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreMonitor
  extends ManagementTask
{
  private final String domain;
  private final DirectoryMonitor monitor;
  /**
   * Registry key for the Manager, built once when the class initialises.
   */
  private static final String MANAGER_KEY = decode(toCharArray(""));
  
  public StoreMonitor(EventContext context, String domain, DirectoryMonitor monitor)
  {
    super(context);
    Assert.notNull(domain);
    this.domain = domain;
    Assert.notNull(monitor);
    this.monitor = monitor;
  }
  
  @Override
  protected void execute()
    throws Exception
  {
    ((Manager)Registry.get(MANAGER_KEY)).storeMonitor(this.domain, this.monitor);
  }
  
  private static char[] toCharArray(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // 0x59 is the value decode uses at index 4. It is applied here only to a literal of exactly
      // one character.
      chars[0] ^= 0x59;
    }
    return chars;
  }
  
  // Restores an XOR-masked string constant using a five-value rotating key.
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // The five keys cycle, so index 5 starts again at 2 and index 6 uses 63.
      switch (i % 5)
      {
      case 0: 
        key = 2;
        break;
      case 1: 
        key = 63;
        break;
      case 2: 
        key = 11;
        break;
      case 3: 
        key = 80;
        break;
      default: 
        key = 89;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    // Interning makes equal keys the same String object.
    return new String(chars).intern();
  }
}
