/*
 * Deletes one report of a domain. The domain and report name are fixed at construction, and
 * execute hands them to the Manager service that is found in Registry under a key decoded at class
 * load. The surrounding ManagementTask records whether a run failed.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteReportTask extends ManagementTask {

    private final String domain;
    private final String reportName;
    /**
     * Built once by the static initializer through toCharArray and decode, then interned.
     */
    private static final String registryKey = decode(toCharArray(""));

    public DeleteReportTask(EventContext context, String domain, String reportName) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(reportName);
        this.reportName = reportName;
    }

    /**
     * Fails with ClassCastException if the registered object is not a Manager.
     */
    @Override
    protected void execute() throws Exception {
        ((Manager) Registry.get(registryKey)).deleteReport(domain, reportName);
    }

    private static char[] toCharArray(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this XOR, and it is followed by the index-0 key in
            // _decode.
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        return new String(_decode(chars)).intern();
    }

    private static char[] _decode(char[] chars) {
        // The key depends on the position modulo 5, so index 10 falls back to case 0.
        for (int i=0, length=chars.length; i < length; i++) {
            switch (i % 0x5) {
                case 0:
                    chars[i] ^= 0x3c;
                    break;
                case 1:
                    chars[i] ^= 0x1e;
                    break;
                case 2:
                    chars[i] ^= 0x79;
                    break;
                case 3:
                    chars[i] ^= 0x28;
                    break;
                default:
                    chars[i] ^= 0x3f;
                    break;
            }
        }
        return chars;
    }
}
