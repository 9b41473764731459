/*
 * Passes a domain name and a report name to the nested Handler through accept, which calls
 * handler.handle(this, connection). Instances are filled either by the checked two-argument
 * constructor or by the empty constructor and the setters, each of which also runs Assert.notNull.
 * Two static labels wrap the field values in toString.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DeleteReportMessage implements Message<DeleteReportMessage.Handler> {

    private String domainName;
    private String reportName;

    public DeleteReportMessage(String domainName, String reportName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(reportName);
        this.reportName = reportName;
    }

    public DeleteReportMessage() {
        
    }

    /**
     * Lets the handler receive the concrete DeleteReportMessage type without a cast.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        Assert.notNull(reportName);
        this.reportName = reportName;
    }

    @Override
    public String toString() {
        // Yields labels[0], domainName, a quote, labels[1], reportName, a quote and a closing
        // brace.
        return labels[0] + domainName + '\'' + labels[1] + reportName + '\'' + '}';
    }

    private static final String[] labels = { decodeString(encodeChars("")),
            decodeString(encodeChars("")) };

    /**
     * Each char is XORed in place with 123, 42, 37, 12 or 109 as index % 5 runs from 0 to 4; index
     * 6 gives 1, so key 42. The array passed in is changed.
     */
    private static final String decodeString(char[] array) {
        int length = array.length;
        for (int index = 0; length > index; index++) {
            int intermediateKey = 0;
            switch (index % 5) {
            case 0:
                intermediateKey = 123;
                break;
            case 1:
                intermediateKey = 42;
                break;
            case 2:
                intermediateKey = 37;
                break;
            case 3:
                intermediateKey = 12;
                break;
            default:
                intermediateKey = 109;
                break;
            }
            array[index] ^= intermediateKey;
        }
        return new String(array).intern();
    }

    /**
     * Only an array of length one is altered, XORed with 109; arrays of other lengths pass through
     * unchanged.
     */
    private static final char[] encodeChars(String clearString) {
        char[] array = clearString.toCharArray();
        if (array.length == 1) {
            array[0] ^= 109;
        }
        return array;
    }

    public static interface Handler extends Message.HandlerBase {

        void handle(DeleteReportMessage message, ManagementConnection connection);

    }

}
