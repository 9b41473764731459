/*
 * A request, keyed by name, that a ServerRequestHandler answers by calling setPartner; the caller
 * reads the TradingPartner back with getPartner. toString shows the name and partner between two
 * labels decoded at class initialisation.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class TradingPartnerRequest3 implements Request<ServerRequestHandler> {

    private final String name;
    /**
     * Null until setPartner runs, so toString before then prints "null" for it.
     */
    private TradingPartner partner;

    public TradingPartnerRequest3(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    /**
     * Returns true once the handler's handle returns; exceptions from it pass through.
     */
    public boolean accept(ServerRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public TradingPartner getPartner() {
        return partner;
    }

    public void setPartner(TradingPartner partner) {
        Assert.notNull(partner);
        this.partner = partner;
    }

    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars(""))};

    public String toString() {
        // labels[1] precedes the quoted name and labels[0] the partner.
        return labels[1] + name + '\'' + labels[0] + partner + '}';
    }

    /* Decodes the hidden string constants. */
    private static char[] toChars(String source) {
        char[] toChar = source.toCharArray();
        if (toChar.length == 1) {
            // XOR with 51 applies only to one-character arrays, ahead of decode's 117 at index 0.
            toChar[0] ^= 51;
        }
        return toChar;

    }

    /**
     * XORs in place with a mask chosen by index modulo 5, so index 1 and index 3 both use 107.
     */
    private static String decode(char[] encoded) {
        char[] decoded = encoded;

        for (int i = 0, len = encoded.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 117;
                    break;
                case 1:
                    decoded[i] ^= 107;
                    break;
                case 2:
                    decoded[i] ^= 52;
                    break;
                case 3:
                    decoded[i] ^= 107;
                    break;
                default:
                    decoded[i] ^= 51;
            }
        }
        return new String(decoded).intern();
    }
}
