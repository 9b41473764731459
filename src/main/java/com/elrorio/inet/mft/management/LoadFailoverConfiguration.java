/*
 * Reads the failover service configuration from the Manager found in the Registry and holds it for
 * the caller. No input is needed beyond the event context. execute() performs the single lookup,
 * and getFailoverServiceConfiguration() returns what it stored.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.event.EventContext;

public final class LoadFailoverConfiguration
  extends ManagementTask
{
  private FailoverServiceConfiguration configuration;
  /**
   * Registry key for the Manager, built once at class load by passing the literal through
   * toCharArray and decode.
   */
  private static final String MANAGER_KEY = decode(toCharArray(""));
  
  public LoadFailoverConfiguration(EventContext context)
  {
    super(context);
  }
  
  public FailoverServiceConfiguration getFailoverServiceConfiguration()
  {
    // Null until execute() has assigned it.
    return this.configuration;
  }
  
  @Override
  protected void execute()
    throws Exception
  {
    this.configuration = ((Manager)Registry.get(MANAGER_KEY))
      .getFailoverServiceConfiguration();
  }
  
  private static char[] toCharArray(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x32;
    }
    return chars;
  }
  
  // Restores an XOR-masked string constant using a five-value rotating key.
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // The key repeats every five characters, so index 3 and index 8 both use 63.
      switch (i % 5)
      {
      case 0: 
        key = 20;
        break;
      case 1: 
        key = 105;
        break;
      case 2: 
        key = 97;
        break;
      case 3: 
        key = 63;
        break;
      default: 
        key = 50;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
}
