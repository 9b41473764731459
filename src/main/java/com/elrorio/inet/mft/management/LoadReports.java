/*
 * Loads the reports of one domain through the Manager registered in the Registry. The constructor
 * checks and fixes the domain, execute() stores the returned array, and getReports() returns that
 * array as it is.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class LoadReports
  extends ManagementTask
{
  private Report[] reports;
  private final String domain;
  /**
   * Registry key for the Manager, derived once at class load.
   */
  private static final String MANAGER_KEY = decode(toCharArray(""));
  
  public LoadReports(EventContext context, String domain)
  {
    super(context);
    Assert.notNull(domain);
    this.domain = domain;
  }
  
  public Report[] getReports()
  {
    // Null until execute() has assigned it.
    return this.reports;
  }
  
  @Override
  protected void execute()
    throws Exception
  {
    this.reports = ((Manager)Registry.get(MANAGER_KEY))
      .getReports(this.domain);
  }
  
  private static char[] toCharArray(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x78;
    }
    return chars;
  }
  
  // Restores an XOR-masked string constant using a five-value rotating key.
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // For example, index 9 gives 9 % 5 = 4 and falls to the default key, 120.
      switch (i % 5)
      {
      case 0: 
        key = 107;
        break;
      case 1: 
        key = 81;
        break;
      case 2: 
        key = 60;
        break;
      case 3: 
        key = 37;
        break;
      default: 
        key = 120;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
}
