/*
 * Saves a reverse proxy resource descriptor for one domain through the Manager held in the
 * Registry. The constructor checks and stores both references, and execute() forwards them to
 * storeReverseProxy, returning nothing to the caller.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public final class StoreReverseProxy
  extends ManagementTask
{
  private final String domain;
  private final ResourceDescriptor reverseProxy;
  /**
   * Registry key for the Manager, computed once at class load.
   */
  private static final String MANAGER_KEY = decode(toCharArray(""));
  
  public StoreReverseProxy(EventContext context, String domain, ResourceDescriptor reverseProxy)
  {
    super(context);
    Assert.notNull(domain);
    this.domain = domain;
    Assert.notNull(reverseProxy);
    this.reverseProxy = reverseProxy;
  }
  
  @Override
  protected void execute()
    throws Exception
  {
    ((Manager)Registry.get(MANAGER_KEY)).storeReverseProxy(this.domain, this.reverseProxy);
  }
  
  private static char[] toCharArray(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // Only a one-character literal is altered, using decode's index-4 key, 103.
      chars[0] ^= 0x67;
    }
    return chars;
  }
  
  // Restores an XOR-masked string constant using a five-value rotating key.
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // Index 10 gives 10 % 5 = 0, so it is XORed with 42, the same key as index 0.
      switch (i % 5)
      {
      case 0: 
        key = 42;
        break;
      case 1: 
        key = 70;
        break;
      case 2: 
        key = 3;
        break;
      case 3: 
        key = 99;
        break;
      default: 
        key = 103;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
}
