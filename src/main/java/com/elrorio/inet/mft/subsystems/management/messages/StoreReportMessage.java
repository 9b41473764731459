/*
 * Holds a domain name and a Report for a management connection and delivers them to a matching
 * handler. The two-argument constructor and both setters reject null through Assert. The
 * no-argument constructor leaves both fields null until the setters run. accept passes this object
 * and the connection to Handler.handle. toString joins two strings built at class load with the
 * field values.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StoreReportMessage implements Message<StoreReportMessage.Handler> {

    private String domainName;
    private Report report;
    /**
     * Built once when the class loads: each entry goes through toChars and then decode. toString
     * puts entry 0 before domainName and entry 1 before report.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    public StoreReportMessage(String domainName, Report report) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(report);
        this.report = report;
    }

    /**
     * Skips the null checks, so both getters return null and toString prints null until the
     * setters are called.
     */
    public StoreReportMessage() {
    }

    /**
     * Double dispatch: the Handler type parameter ties this message to the one handle overload
     * that takes it, so the caller needs no cast.
     */
    public void accept(Handler events, ManagementConnection connection) {
        events.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        Assert.notNull(report);
        this.report = report;
    }

    @Override
    public String toString() {
        return STRINGS[0] + domainName + '\'' + STRINGS[1] + report + '}';
    }

    /**
     * Only a one-character input is changed here, by XORing its char with 0xf. Empty or longer
     * input reaches decode unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        // Position i takes its key from i % 5, so indexes 0, 5 and 10 share a key. The passed
        // array is overwritten in place before the String is made and interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(StoreReportMessage message, ManagementConnection connection);
    }
}
