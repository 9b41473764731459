/*
 * Hands a searching-service configuration to the Manager held in the Registry under registryKey.
 * The configuration is null-checked and fixed at construction, and execute forwards it unchanged;
 * getConfiguration returns the same object that was passed in.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetSearchingServiceConfiguration extends ManagementTask {

    private final SearchingServiceConfiguration configuration;
    private static final String registryKey = decode(toCharArray(""));

    public SetSearchingServiceConfiguration(EventContext eventContext, SearchingServiceConfiguration configuration)
    {
        super(eventContext);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public SearchingServiceConfiguration getConfiguration()
    {
        return configuration;
    }

    @Override
    protected void execute()
        throws Exception
    {
        Manager manager = (Manager)Registry.get(registryKey);
        // Nothing is written back to the Registry here, unlike SetWebServiceConfiguration, which
        // also stores its new configuration.
        manager.setSearchingServiceConfiguration(configuration);
    }

    /**
     * For a one-character string the char is XORed with a mask before decode applies its own
     * five-step pattern; other lengths reach decode untouched.
     */
    private static char[] toCharArray(String s) { char c[] = s.toCharArray(); if (c.length == 1) { int index = 0; char ch = c[index]; ch = (char)(ch ^ (char)0x1f); c[index] = ch; } return c; }
  
    // XORs each character with a five-value rotating key
    private static String decode(char c[]) { int i = c.length;  
            int j = 0;  
          while (i > j) {  
                c[j] = (char)(c[j] ^ (j % 5 == 0 ?84:(j % 5 == 1 ?'S':j % 5 == 2?'q':j % 5 == 3?'a':'\037'))); j++;  
} 
           return new String(c).intern(); }

}
