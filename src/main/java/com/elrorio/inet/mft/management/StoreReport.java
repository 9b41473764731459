/*
 * Stores a report for one domain through the Manager registered in the Registry. The constructor
 * checks and holds the domain and the report, and execute() forwards them to storeReport without
 * keeping any result.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreReport
  extends ManagementTask
{
  private final String domain;
  private final Report report;
  /**
   * Registry key for the Manager, computed once at class load.
   */
  private static final String MANAGER_KEY = decode(toCharArray(""));
  
  public StoreReport(EventContext context, String domain, Report report)
  {
    super(context);
    Assert.notNull(domain);
    this.domain = domain;
    Assert.notNull(report);
    this.report = report;
  }
  
  @Override
  protected void execute()
    throws Exception
  {
    ((Manager)Registry.get(MANAGER_KEY)).storeReport(this.domain, this.report);
  }
  
  private static char[] toCharArray(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // 0x2 is the same value decode uses at index 4. It is applied only to a one-character
      // literal.
      chars[0] = ((char)(chars[0] ^ 0x2));
    }
    return chars;
  }
  
  // Restores an XOR-masked string constant using a five-value rotating key.
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // Index 8 gives 8 % 5 = 3, so that character is XORed with 45.
      switch (i % 5)
      {
      case 0: 
        key = 81;
        break;
      case 1: 
        key = 28;
        break;
      case 2: 
        key = 21;
        break;
      case 3: 
        key = 45;
        break;
      default: 
        key = 2;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
}
