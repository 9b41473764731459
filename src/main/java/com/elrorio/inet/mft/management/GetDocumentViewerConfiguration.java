/*
 * Reads the document-viewer configuration from the Manager stored in the Registry and holds it for
 * the caller. The constructor takes only the event context, and the result stays null until
 * execute completes successfully.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.event.EventContext;

public final class GetDocumentViewerConfiguration extends ManagementTask {

    private DocumentViewerConfiguration documentViewerConfiguration;
    private static final String registryKey = decode(toCharArray(""));

    public GetDocumentViewerConfiguration(EventContext eventContext)
    {
        super(eventContext);
    }

    public DocumentViewerConfiguration getDocumentViewerConfiguration()
    {
        return documentViewerConfiguration;
    }

    @Override
    protected void execute()
        throws Exception
    {
        Manager manager = (Manager)Registry.get(registryKey);
        // If the Manager call throws, the field keeps its previous value because the assignment
        // never happens.
        documentViewerConfiguration = manager.getDocumentViewerConfiguration();
    }

    /**
     * Leaves empty or multi-character strings as plain char arrays; only a single-character string
     * gets its one character XORed with a mask.
     */
    private static char[] toCharArray(String s) { char c[] = s.toCharArray(); if (c.length == 1) { int index = 0; char ch = c[index]; ch = (char)(ch ^ (char)0x58); c[index] = ch; } return c; }
  
    // XORs each character with a five-value rotating key
    private static String decode(char c[]) { int i = c.length;  
        for(int j = 0; i > j; j++) { c[j] = (char)(c[j] ^ (j % 5 == 0 ?55:(j % 5 == 1 ?'h':j % 5 == 2?'s':j % 5 == 3?'P':'X')));  
}
  
        return new String(c).intern(); }
}
