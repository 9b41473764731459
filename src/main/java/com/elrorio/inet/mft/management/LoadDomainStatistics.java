/*
 * Fetches the statistics of one domain from the Manager service held in the Registry and keeps
 * them on the task for the caller. The constructor fixes the domain, execute() does the lookup and
 * stores the result, and getDomainStatistics() reads it back afterwards.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class LoadDomainStatistics
  extends ManagementTask
{
  private final String domain;
  private DomainStatistics statistics;
  /**
   * Registry key for the Manager, computed once when the class initialises by passing the literal
   * through toCharArray and then decode.
   */
  private static final String MANAGER_KEY = decode(toCharArray(""));
  
  public LoadDomainStatistics(EventContext context, String domain)
  {
    super(context);
    Assert.notNull(domain);
    this.domain = domain;
  }
  
  public DomainStatistics getDomainStatistics()
  {
    // Null until execute() has completed without throwing.
    return this.statistics;
  }
  
  @Override
  protected void execute()
    throws Exception
  {
    this.statistics = ((Manager)Registry.get(MANAGER_KEY))
      .getDomainStatistics(this.domain);
  }
  
  private static char[] toCharArray(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // Only a one-character literal is changed here. 0x26 equals the key that decode applies at
      // positions 4, 9, 14 and so on.
      chars[0] ^= 0x26;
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
        key = 109;
        break;
      case 1: 
        key = 116;
        break;
      case 2: 
        key = 21;
        break;
      case 3: 
        key = 55;
        break;
      default: 
        key = 38;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
}
