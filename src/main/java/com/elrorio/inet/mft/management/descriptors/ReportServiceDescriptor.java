/*
 * Wraps an array of Report objects for a service, which is never null and empty by default. It
 * renders the array as text with a prefix from the static prefix field. Both constructors pass
 * through setReports, so the Assert.notNull check guards every stored array.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class ReportServiceDescriptor implements ServiceDescriptor {

    private Report[] reports;


    /**
     * Keeps the caller's array itself, not a copy, so later changes to its elements show through
     * getReports.
     */
    public ReportServiceDescriptor(Report[] reports) {
        setReports(reports);
    }

    public ReportServiceDescriptor() {
        this(new Report[0]);
    }


    /**
     * Returns the stored array, so writes into it change this descriptor.
     */
    public Report[] getReports() {
        return reports;
    }

    public void setReports(Report[] reports) {
        Assert.notNull(reports);
        this.reports = reports;
    }

    @Override
    public String toString() {
        // Arrays.toString lists each element's toString in order and prints null elements as
        // "null", so only the array itself has to be non-null.
        return prefix + Arrays.toString(reports) + '}';
    }

    private static final String prefix = decodeString(decodeChars(""));

    /**
     * One-character literals get an extra XOR here; others go straight to decodeString unchanged.
     */
    private static char[] decodeChars(String data) {
        char[] value = data.toCharArray();
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 68);
        }
        return value;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key.
    private static String decodeString(char[] value) {
        for (int i = 0; i < value.length; i++) {
            int key;
            // i % 5 selects the key, so index 8 uses case 3. The array is modified in place, and
            // interning makes equal results share one String.
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 68;
                    break;
            }
            value[i] = (char)(value[i] ^ key);
        }
        return new String(value).intern();
    }
}
