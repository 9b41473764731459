/*
 * Saves one group for a domain through the Manager held in the Registry. The constructor checks
 * and stores both arguments, and execute() hands them to storeGroup. runSync() lets callers run
 * the task and keep the instance in one expression.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreGroup
  extends ManagementTask
{
  private final String domain;
  private final Group group;
  /**
   * Registry key for the Manager, computed once at class load.
   */
  private static final String MANAGER_KEY = decode(toCharArray(""));
  
  public StoreGroup(EventContext context, String domain, Group group)
  {
    super(context);
    Assert.notNull(domain);
    this.domain = domain;
    Assert.notNull(group);
    this.group = group;
  }
  
  @Override
  protected void execute()
    throws Exception
  {
    ((Manager)Registry.get(MANAGER_KEY)).storeGroup(this.domain, this.group);
  }
  
  private static char[] toCharArray(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // Changes only a one-character literal. Empty and longer ones are returned as they came.
      chars[0] = ((char)(chars[0] ^ 0x41));
    }
    return chars;
  }
  
  // Restores an XOR-masked string constant using a five-value rotating key.
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // Index 6 gives 6 % 5 = 1, so that character is XORed with 40.
      switch (i % 5)
      {
      case 0: 
        key = 55;
        break;
      case 1: 
        key = 40;
        break;
      case 2: 
        key = 72;
        break;
      case 3: 
        key = 87;
        break;
      default: 
        key = 65;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
  
  public StoreGroup runSync()
  {
    // Calls the inherited run() and returns this task, so a call can be chained as new
    // StoreGroup(...).runSync().
    run();
    return this;
  }
}
