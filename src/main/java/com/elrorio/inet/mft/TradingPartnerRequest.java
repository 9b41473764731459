/*
 * Names a trading partner and carries its TradingPartner object to a TradingPartnerRequestHandler;
 * both are checked non-null at construction and are final. accept calls process and then returns
 * true, and onNotHandled raises RequestNotHandledException. toString mixes the name and the
 * partner with two prefixes built once at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class TradingPartnerRequest implements Request<TradingPartnerRequestHandler> {

    private final String name;
    private final TradingPartner tradingPartner;

    public TradingPartnerRequest(String name, TradingPartner tradingPartner) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(tradingPartner);
        this.tradingPartner = tradingPartner;
    }

    public boolean accept(TradingPartnerRequestHandler handler, EventContext context) throws RequestException {
        handler.process(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public TradingPartner getTradingPartner() {
        return tradingPartner;
    }

    /**
     * The first prefix, the name and a single quote, then the second prefix, the partner's
     * toString and a closing brace.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(lookupStrings[0]).append(name).append('\'');
        return sb.append(lookupStrings[1]).append(tradingPartner)
                .append('}').toString();
    }

    private static final String[] lookupStrings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))};

    /**
     * Only a length-one input is altered: its character is XORed with 28.
     */
    private static char[] toXorChars(String obfuscated) {
        char[] result = obfuscated.toCharArray();
        if (result.length != 1)
            return result;
        int seed = result[0];
        result[0] = (char) (seed ^ 28);
        return result;
    }

    private static String xorToString(char[] xorChars) {
        int count = 0;
        for (int i = 0, length = xorChars.length; i < length; i++) {
            int mask;
            if ((i % 5) == 0) {
                mask = 25;
            } else if ((i % 5) == 1) {
                mask = 104;
            } else if ((i % 5) == 2) {
                mask = 57;
            } else if ((i % 5) == 3) {
                mask = 54;
            } else
                mask = 28;
            // The left-hand count is evaluated before count++, so each char is rewritten where it
            // was read and count matches i. The mask is chosen by i modulo 5, and the result is
            // interned.
            xorChars[count] = (char) (xorChars[count++] ^ mask);
        }
        return new String(xorChars).intern();
    }
}
