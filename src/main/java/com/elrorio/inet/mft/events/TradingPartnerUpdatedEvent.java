/*
 * Immutable event announcing that a trading partner was updated, carrying the TradingPartner
 * object itself rather than just a name. accept hands the event back to Handler.handle so handlers
 * receive the concrete type, and the constructor rejects null. toString appends the partner's own
 * toString to a prefix decoded once at class load.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class TradingPartnerUpdatedEvent implements Event<TradingPartnerUpdatedEvent.Handler> {

    /**
     * The constructor stores the reference it is given and getPartner returns that same reference;
     * no copy is taken.
     */
    private final TradingPartner partner;

    public TradingPartnerUpdatedEvent(TradingPartner partner) {
        Assert.notNull(partner);
        this.partner = partner;
    }

    public TradingPartner getPartner() {
        return partner;
    }

    @Override
    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        return prefix + partner + '}';
    }

    private static final String prefix = decode(toChars(""));
    private static char[] toChars(String strEncoded) {
        char[] charArray = strEncoded.toCharArray();
        // Only a one-character input is altered, by XOR with 26; longer or empty inputs are
        // returned as they are.
        if(charArray.length == 1) {
            charArray[0] = (char)( charArray[0] ^ 26 );
        }
        return charArray;
    }
    private static String decode(char [] charArray) {
        // Each position is XORed with the getKey value for its index modulo 5, cycling through the
        // five keys below.
        for(int i = 0, length = charArray.length; i < length; i++) {
            charArray[i] = (char)(charArray[i] ^ getKey(i) );
        }
        return new String(charArray).intern();
    }
    private static int getKey(int i) {
        switch(i % 5) {
            case 0: return 35;
            case 1: return 98;
            case 2: return 33;
            case 3: return 43;
            case 4: return 26;
            default: throw new RuntimeException("This cannot happen!");
        }
    }


    public interface Handler extends Event.EventHandler {

        void handle(TradingPartnerUpdatedEvent event, EventContext context);
    }


}
