/*
 * Adapts an SFTP resource descriptor to the ResourceDescriptorInfo read interface, turning its
 * fields into display strings; no shown method changes the descriptor.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceDescriptorInfo;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class SftpResourceInfo
    implements ResourceDescriptorInfo
{

    public SftpResourceInfo(SftpResourceDescriptor descriptor)
    {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName()
    {
        return descriptor.getName();
    }

    public String getHost()
    {
        return descriptor.getHost();
    }

    public String getPortText()
    {
        // Concatenation with an empty string gives the port as text, e.g. a port of 22 yields
        // "22".
        return descriptor.getPort() + "";
    }

    public String getConnectionType()
    {
        // Returns the same string on every call, computed once at class load.
        return passwordPlaceholder;
    }

    public String getUsername()
    {
        return descriptor.getUsername();
    }

    public String getModeText()
    {
        // Every call returns an empty string.
        return "";
    }

    public ResourceDescriptor getDescriptor()
    {
        return descriptor;
    }

    private final SftpResourceDescriptor descriptor;
    private static final String passwordPlaceholder = decrypt(decodeChars(""));

    /**
     * Only a one-character input gets this extra XOR; the returned array is a fresh copy that
     * decrypt then changes in place, with a key repeating every five positions.
     */
    private static char[] decodeChars(String s)    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x68;
        return ac;
    }

    private static String decrypt(char ac[])    {
        int k = ac.length;
        for(int i = 0; k > i; i++)
            ac[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 104 : 70 : 64 : 71 : 54;
        return (new String(ac)).intern();
    }


}
