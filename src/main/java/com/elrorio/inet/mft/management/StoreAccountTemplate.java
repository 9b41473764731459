/*
 * Saves an account template for one domain through the Manager found in the Registry. The
 * constructor checks and fixes both domain and template. execute() passes them to
 * storeAccountTemplate and produces no result for the caller, so any failure leaves execute() as
 * an exception.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreAccountTemplate
  extends ManagementTask
{
  private final String domain;
  private final AccountTemplate template;
  /**
   * Registry key for the Manager, computed once at class load.
   */
  private static final String MANAGER_KEY = decode(toCharArray(""));
  
  public StoreAccountTemplate(EventContext context, String domain, AccountTemplate template)
  {
    super(context);
    Assert.notNull(domain);
    this.domain = domain;
    Assert.notNull(template);
    this.template = template;
  }
  
  @Override
  protected void execute()
    throws Exception
  {
    ((Manager)Registry.get(MANAGER_KEY)).storeAccountTemplate(this.domain, this.template);
  }
  
  private static char[] toCharArray(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1)
    {
      // Only a literal of exactly one character is changed. Empty and longer literals are returned
      // untouched.
      chars[0] = ((char)(chars[0] ^ 0x43));
    }
    return chars;
  }
  
  // Restores an XOR-masked string constant using a five-value rotating key.
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // Index 12 gives 12 % 5 = 2, so that character is XORed with 44.
      switch (i % 5)
      {
      case 0: 
        key = 126;
        break;
      case 1: 
        key = 13;
        break;
      case 2: 
        key = 44;
        break;
      case 3: 
        key = 111;
        break;
      default: 
        key = 67;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
}
