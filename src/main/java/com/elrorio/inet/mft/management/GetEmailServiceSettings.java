/*
 * Loads the email service descriptor from the Manager and exposes two views of it: its
 * EmailServiceConfiguration and its Properties. Both getters read through the stored descriptor,
 * so execute must have run first.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.event.EventContext;

import java.util.Properties;

public final class GetEmailServiceSettings extends ManagementTask {

    private EmailServiceDescriptor serviceDescriptor;
    private static final String registryKey = decode(toCharArray(""));

    public GetEmailServiceSettings(EventContext eventContext)
    {
        super(eventContext);
    }

    public EmailServiceConfiguration getEmailServiceConfiguration()
    {
        // Before execute, serviceDescriptor is null and this call throws NullPointerException; the
        // same holds for getProperties.
        return serviceDescriptor.getConfiguration();
    }

    public Properties getProperties()
    {
        return serviceDescriptor.getProperties();
    }

    @Override
    protected void execute()
        throws Exception
    {
        Manager manager = (Manager)Registry.get(registryKey);
        // The Manager method is named for a configuration but returns the whole
        // EmailServiceDescriptor, from which both getters pull their parts.
        serviceDescriptor = manager.getEmailServiceConfiguration();
    }

    private static char[] toCharArray(String s) { char c[] = s.toCharArray(); if (c.length == 1) { int index = 0; char ch = c[index]; ch = (char)(ch ^ (char)0x1f); c[index] = ch; } return c; }
  
    // XORs each character with a five-value rotating key
    private static String decode(char c[]) { int i = c.length;  
            int j = 0;  
          while (i > j) {  
                c[j] = (char)(c[j] ^ (j % 5 == 0 ?2:(j % 5 == 1 ?24:j % 5 == 2?25:j % 5 == 3?42:'\037'))); j++;  
} 
           return new String(c).intern(); }

}
