/*
 * Loads the groups of one domain from the Registry's Manager and keeps the returned array. The
 * domain is fixed at construction, and execute() assigns the array. getGroups() hands back that
 * same array reference, so a caller who changes its elements changes what the task holds.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class LoadGroups
  extends ManagementTask
{
  private final String domain;
  private Group[] groups;
  /**
   * Registry key for the Manager, derived once during static initialisation.
   */
  private static final String MANAGER_KEY = decode(toCharArray(""));
  
  public LoadGroups(EventContext context, String domain)
  {
    super(context);
    Assert.notNull(domain);
    this.domain = domain;
  }
  
  public Group[] getGroups()
  {
    return this.groups;
  }
  
  @Override
  protected void execute()
    throws Exception
  {
    this.groups = ((Manager)Registry.get(MANAGER_KEY))
      .getGroups(this.domain);
  }
  
  private static char[] toCharArray(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // Applied only when the literal has exactly one character. Empty or longer literals pass
      // through unchanged.
      chars[0] ^= 0x45;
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
        key = 87;
        break;
      case 1: 
        key = 39;
        break;
      case 2: 
        key = 118;
        break;
      case 3: 
        key = 56;
        break;
      default: 
        key = 69;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
}
