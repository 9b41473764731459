/*
 * Bundles a domain name with a TradingPartner so that accept can hand both, with the management
 * connection, to a StoreTradingPartnerMessage.Handler. The two-argument constructor and the
 * setters call Assert.notNull on every value before storing it. The no-argument constructor sets
 * nothing, so both fields are null until the setters fill them. toString joins two class-load-time
 * strings with domainName and partner.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StoreTradingPartnerMessage implements Message<StoreTradingPartnerMessage.Handler> {

    private String domainName;
    private TradingPartner partner;
    /**
     * Computed once in static initialization, each by toChars then decode. Entry 0 precedes
     * domainName in toString and entry 1 precedes partner.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public StoreTradingPartnerMessage(String domainName, TradingPartner partner) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(partner);
        this.partner = partner;
    }

    /**
     * Leaves domainName and partner null; no Assert runs on this path.
     */
    public StoreTradingPartnerMessage() {
    }

    /**
     * Routes the message to the handler's handle overload for StoreTradingPartnerMessage and
     * passes the connection along unchanged.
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

    public TradingPartner getPartner() {
        return partner;
    }

    public void setPartner(TradingPartner partner) {
        Assert.notNull(partner);
        this.partner = partner;
    }

    @Override
    public String toString() {
        return STRINGS[0] + domainName + '\'' + STRINGS[1] + partner + '}';
    }

    /**
     * Alters only one-character input, XORing that char with 0x55. Empty and longer strings come
     * back as plain char arrays.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        // The key repeats every five positions because the switch is on i % 5; for example, index
        // 9 gives 4 and takes the default branch. The array is modified in place and the resulting
        // string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(StoreTradingPartnerMessage message, ManagementConnection connection);
    }
}
