/*
 * Saves a domain description through the Registry's Manager and then starts the domain's services.
 * execute() calls storeDomain first and startServices second, so services are started only after
 * the store call returns, and if storing throws, none are started. startServices walks the
 * descriptors in array order, skipping transport services, and reads the shared
 * ManagementTask.flowState counter once on entry.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreDomain
  extends ManagementTask
{
  private final DomainDescriptor domain;
  /**
   * Registry key for the Manager, computed once at class load.
   */
  private static final String MANAGER_KEY = decode(toCharArray(""));
  
  public StoreDomain(EventContext context, DomainDescriptor domain)
  {
    super(context);
    Assert.notNull(domain);
    this.domain = domain;
  }
  
  @Override
  protected void execute()
    throws Exception
  {
    Manager manager = (Manager)Registry.get(MANAGER_KEY);
    manager.storeDomain(this.domain);
    startServices(manager);
  }
  
  // Starts every non-transport service of the stored domain.
  private void startServices(Manager manager)
    throws Exception
  {
    // Read once before the loop. When it is nonzero, the loop stops after the first descriptor,
    // whether or not that one was started.
    int state = ManagementTask.flowState;
    ServiceDescriptor[] descriptors = this.domain.getServiceDescriptors();
    for (int i = 0; i < descriptors.length; i++)
    {
      ServiceDescriptor descriptor = descriptors[i];
      // A failure in startService ends the loop and propagates out of execute(), so later
      // descriptors are not started.
      if (!(descriptor instanceof TransportServiceDescriptor)) {
        manager.startService(this.domain.getName(), descriptor);
      }
      if (state != 0) {
        break;
      }
    }
  }
  
  private static char[] toCharArray(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // Only a one-character literal is XORed, with the same value as decode's index-4 key.
      chars[0] = ((char)(chars[0] ^ 0xC));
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
        key = 14;
        break;
      case 1: 
        key = 61;
        break;
      case 2: 
        key = 64;
        break;
      case 3: 
        key = 42;
        break;
      default: 
        key = 12;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
}
