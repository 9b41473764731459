/*
 * Applies a new web-service configuration by bundling a WebConfiguration, an array of
 * TaggedProperties and a byte array into a WebServiceDescriptor, passing that to the Manager, and
 * then recording the WebConfiguration in the Registry. Two Registry keys are used, keys[1] to find
 * the Manager and keys[0] to store the configuration, so their order in the array matters.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;

public final class SetWebServiceConfiguration extends ManagementTask {

    private final WebConfiguration webConfiguration;
    private final TaggedProperties taggedProperties[];
    private final byte data[];
    /**
     * Both entries are produced at class load by the same toCharArray and decode pair; swapping
     * them would make execute read the wrong Registry entry.
     */
    private static final String keys[] = {
        decode(toCharArray("")), decode(toCharArray(""))
    };

    public SetWebServiceConfiguration(EventContext eventContext, WebConfiguration webConfiguration, TaggedProperties taggedProperties[], byte data[])
    {
        super(eventContext);
        Assert.notNull(webConfiguration);
        this.webConfiguration = webConfiguration;
        Assert.notNull(taggedProperties);
        this.taggedProperties = taggedProperties;
        // All three inputs are required, and the arrays are kept by reference, so later changes by
        // the caller show up in the descriptor built at execute time.
        Assert.notNull(data);
        this.data = data;
    }

    public WebConfiguration getWebConfiguration()
    {
        return webConfiguration;
    }

    public TaggedProperties[] getTaggedProperties()
    {
        return taggedProperties;
    }

    public byte[] getData()
    {
        return data;
    }

    @Override
    protected void execute()
        throws Exception
    {
        Manager manager = (Manager)Registry.get(keys[1]);
        WebServiceDescriptor webServiceDescriptor = new WebServiceDescriptor(webConfiguration, taggedProperties, data);
        manager.setWebServiceConfiguration(webServiceDescriptor);
        // Runs only after the Manager call returns normally, so a failed update leaves this
        // Registry entry as it was.
        Registry.set(keys[0], webConfiguration);
    }

    private static char[] toCharArray(String s) { char c[] = s.toCharArray(); if (c.length == 1) { int index = 0; char ch = c[index]; ch = (char)(ch ^ (char)0x22); c[index] = ch; } return c; }
  
    // XORs each character with a five-value rotating key
    private static String decode(char c[]) { int i = c.length;  
            int j = 0;  
          while (i > j) {  
                c[j] = (char)(c[j] ^ (j % 5 == 0 ?112:(j % 5 == 1 ?'5':j % 5 == 2?'\006':j % 5 == 3?'R':'"'))); j++;  
} 
           return new String(c).intern(); }

}
