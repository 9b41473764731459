/*
 * Carries an array of Report objects in a management message. accept passes the message and its
 * connection to the Handler's handle method. The constructor and setReports check the array with
 * Assert.notNull and store the reference itself. getReports returns that same array, so changes
 * made by a caller show in the message. toString prints a static label, then the elements through
 * Arrays.toString, then a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class ReportsMessage implements Message<ReportsMessage.Handler> {

    private Report[] reports;

    /**
     * The array is assigned, not copied, so the caller and this message share one array. An empty
     * array is accepted.
     */
    public ReportsMessage(Report[] reports) {
        Assert.notNull(reports);

        this.reports = reports;
    }

    public ReportsMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public Report[] getReports() {
        return reports;
    }

    public void setReports(Report[] reports) {
        Assert.notNull(reports);
        this.reports = reports;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" when reports is still null after the no-argument
        // constructor, and "[]" for an empty array.
        return label
                + Arrays.toString(reports) +
                '}';
    }

    private static final String label =
            decrypt(toChars(""));

    public interface Handler extends HandlerBase {
        public void handle(ReportsMessage message, ManagementConnection connection);
    }

    /*
     * XOR decoding of the obfuscated string constant above.
     */
    private static char[] toChars(String s) {
        char[] dst = s.toCharArray();
        if (dst.length == 1) {
            // A one-character input is XORed with a backslash before decrypt runs.
            dst[0] ^= '\\';
        }
        return dst;
    }

    private static String decrypt(char[] dst) {
        for (int i = 0, len = dst.length; i < len; i++) {
            int c = dst[i];
            // Five keys cycle by position; for example, index 2 uses 42 and index 12 (12 % 5 = 2)
            // uses 42 as well.
            switch (i % 5) {
                case 0:
                    c ^= 90;
                    break;
                case 1:
                    c ^= 68;
                    break;
                case 2:
                    c ^= 42;
                    break;
                case 3:
                    c ^= 84;
                    break;
                default:
                    c ^= 92;
            }

            dst[i] = (char) c;
        }
        return new String(dst).intern();
    }

}
