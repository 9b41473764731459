/*
 * Runs a GetDomains job as a background task with a localized title and hands back the domain
 * descriptors it fetched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.common.BackgroundTask2;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.GetDomains;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class DomainListTask extends BackgroundTask2 {

    public DomainListTask(EventContext context) {
        // The title comes from a string resource looked up under titleKey, and the GetDomains job
        // is created with the same context.
        super(context, new StringResource(context, titleKey).toString(), true, new GetDomains(context));
    }

    /**
     * Reads the result from the job. It is only meaningful after open has finished without
     * throwing.
     */
    public DomainDescriptor[] getDomains() {
        return ((GetDomains)job).getDomains();
    }

    /**
     * Starts the job, then rethrows any failure through assertSuccess, and returns this so a
     * caller can write open().getDomains().
     */
    public DomainListTask open() throws Throwable {
        start();
        assertSuccess();
        return this;
    }
    private final static String titleKey = decode(toCharArray(""));
    
    private static char[] toCharArray(String value) {char[] result = value.toCharArray(); if (result.length == 1) result[0] ^= 0x35; return result; }
    
    private static String decode(char[] src) {char[] dest = src; char key;
    for (int i = 0, len = dest.length; i < len; i++) { switch (i % 5) { case 0: key = 0x65; break; case 1: key = 0x5e; break; case 2: key = 0x64; break; case 3: key = 0x18; break; default: key = 0x35; break; } dest[i] ^= key; } return new String(dest).intern(); }
}
