/*
 * Immutable event carrying the name of a deleted trading partner, delivered by double dispatch:
 * the event machinery calls accept with a Handler, and accept calls straight back into
 * Handler.handle so the handler receives the concrete event type. The constructor rejects a null
 * name through Assert.notNull. toString joins a class-level prefix, built once at class load by
 * decode(toChars(...)), with the partner name and closing characters.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class TradingPartnerDeletedEvent implements Event<TradingPartnerDeletedEvent.Handler> {

    private final String partnerName;

    public TradingPartnerDeletedEvent(String partnerName) {
        Assert.notNull(partnerName);
        this.partnerName = partnerName;
    }

    public String getPartnerName() {
        return partnerName;
    }

    @Override
    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        return prefix + partnerName + '\'' + '}';
    }

    private static final String prefix = decode(toChars(""));
    /**
     * Only an input of exactly one character is changed here, XORed with 23; inputs of any other
     * length pass through untouched.
     */
    private static char[] toChars(String strEncoded) {
        char[] charArray = strEncoded.toCharArray();
        if(charArray.length == 1) {
            charArray[0] = (char)( charArray[0] ^ 23 );
        }
        return charArray;
    }
    /**
     * Each char is XORed in place with a key picked by its index modulo 5, so the key sequence
     * repeats every five characters; intern then returns the pooled String instance.
     */
    private static String decode(char [] charArray) {
        for(int i = 0, length = charArray.length; i < length; i++) {
            charArray[i] = (char)(charArray[i] ^ getKey(i) );
        }
        return new String(charArray).intern();
    }
    private static int getKey(int i) {
        switch(i % 5) {
            case 0: return 25;
            case 1: return 67;
            case 2: return 47;
            case 3: return 107;
            case 4: return 23;
            // Unreachable, because decode passes only non-negative indices, so i % 5 is always 0
            // to 4.
            default: throw new RuntimeException("This cannot happen!");
        }
    }


    public interface Handler extends Event.EventHandler {

        void handle(TradingPartnerDeletedEvent event, EventContext context);
    }
}
