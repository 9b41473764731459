/*
 * Carries a domain name and a trading partner name to the nested Handler; accept calls
 * handler.handle(this, connection) so the handler sees this concrete type. Both fields are set by
 * the checked two-argument constructor, or by the no-argument constructor followed by setters that
 * also call Assert.notNull.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DeleteTradingPartnerMessage implements Message<DeleteTradingPartnerMessage.Handler> {

    private String domainName;
    private String partnerName;

    public DeleteTradingPartnerMessage(String domainName, String partnerName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(partnerName);
        this.partnerName = partnerName;
    }

    /**
     * The fields stay null until the setters run.
     */
    public DeleteTradingPartnerMessage() {
        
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

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        Assert.notNull(partnerName);
        this.partnerName = partnerName;
    }

    @Override
    public String toString() {
        // The layout is labels[0], domainName, a quote, labels[1], partnerName, a quote and a
        // closing brace.
        return labels[0] + domainName + '\'' + labels[1] + partnerName + '\'' + '}';
    }

    /**
     * Evaluated at class initialisation; each literal goes through encodeChars and then
     * decodeString.
     */
    private static final String[] labels = { decodeString(encodeChars("")),
            decodeString(encodeChars("")) };

    /**
     * Mutates the array: the key for index i is 9, 69, 20, 62 or 38 as i % 5 runs from 0 to 4, so
     * index 9 uses 38; the resulting string is then interned.
     */
    private static final String decodeString(char[] array) {
        int length = array.length;
        for (int index = 0; length > index; index++) {
            int intermediateKey = 0;
            switch (index % 5) {
            case 0:
                intermediateKey = 9;
                break;
            case 1:
                intermediateKey = 69;
                break;
            case 2:
                intermediateKey = 20;
                break;
            case 3:
                intermediateKey = 62;
                break;
            default:
                intermediateKey = 38;
                break;
            }
            array[index] ^= intermediateKey;
        }
        return new String(array).intern();
    }

    /**
     * Alters only one-character input, XORing it with 38; arrays of other lengths come back
     * unchanged.
     */
    private static final char[] encodeChars(String clearString) {
        char[] array = clearString.toCharArray();
        if (array.length == 1) {
            array[0] ^= 38;
        }
        return array;
    }

    public static interface Handler extends Message.HandlerBase {

        void handle(DeleteTradingPartnerMessage message, ManagementConnection connection);

    }

}
