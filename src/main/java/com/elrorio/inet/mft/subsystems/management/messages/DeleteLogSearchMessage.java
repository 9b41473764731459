/*
 * Carries a domain name and a search name to the nested Handler by double dispatch: accept passes
 * this message and the ManagementConnection to handler.handle. The fields are set either by the
 * two-argument constructor or by the no-argument constructor plus the setters, and each of these
 * passes its value through Assert.notNull before storing it.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DeleteLogSearchMessage implements Message<DeleteLogSearchMessage.Handler> {

    private String domainName;
    private String searchName;

    public DeleteLogSearchMessage(String domainName, String searchName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(searchName);
        this.searchName = searchName;
    }

    /**
     * Leaves both fields null until the setters run.
     */
    public DeleteLogSearchMessage() {
        
    }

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

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        Assert.notNull(searchName);
        this.searchName = searchName;
    }

    @Override
    public String toString() {
        // The output order is labels[1], domainName, a quote, labels[0], searchName, a quote and a
        // closing brace.
        return labels[1] + domainName + '\'' + labels[0] + searchName + '\'' + '}';
    }

    private static final String[] labels = { decodeString(encodeChars("")),
            decodeString(encodeChars("")) };

    /**
     * XORs each char in place with a key picked by index % 5, then interns the result; for
     * example, index 7 gives 7 % 5 = 2 and so key 1.
     */
    private static final String decodeString(char[] array) {
        int length = array.length;
        for (int index = 0; length > index; index++) {
            int intermediateKey = 0;
            switch (index % 5) {
            case 0:
                intermediateKey = 90;
                break;
            case 1:
                intermediateKey = 72;
                break;
            case 2:
                intermediateKey = 1;
                break;
            case 3:
                intermediateKey = 52;
                break;
            default:
                intermediateKey = 102;
                break;
            }
            array[index] ^= intermediateKey;
        }
        return new String(array).intern();
    }

    /**
     * Alters only a one-character array, XORing it with 102, which is the key decodeString uses
     * when index % 5 is 4.
     */
    private static final char[] encodeChars(String clearString) {
        char[] array = clearString.toCharArray();
        if (array.length == 1) {
            array[0] ^= 102;
        }
        return array;
    }

    /**
     * Implemented by the receiver of this message; accept is its only caller shown.
     */
    public static interface Handler extends Message.HandlerBase {

        void handle(DeleteLogSearchMessage message, ManagementConnection connection);

    }

}
