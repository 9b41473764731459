/*
 * Carries a name, location, port, owner and level to a ConnectionRequestHandler2 through accept;
 * all five are fixed at construction. The three strings are checked with Assert.notNull, while
 * port and level are stored without any range check. toString interleaves the values with five
 * labels decoded once when the class loads.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class TransferRequest implements Request<ConnectionRequestHandler2> {

    private final String name;
    private final String location;
    private final int port;
    private final String owner;
    private final int level;

    /**
     * Port and level accept any int, including zero or negative values.
     */
    public TransferRequest(String name, String location, int port, String owner, int level) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(location);
        this.location = location;
        this.port = port;
        Assert.notNull(owner);
        this.owner = owner;
        this.level = level;
    }

    public boolean accept(ConnectionRequestHandler2 handler, EventContext ctx) throws RequestException {
        handler.handle(this, ctx);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public int getPort() {
        return port;
    }

    public String getOwner() {
        return owner;
    }

    public int getLevel() {
        return level;
    }

    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public String toString() {
        int counter = AccountRequest.counter;
        // Label order is 0, 2, 3, 1, 4: name, location and owner are quoted, while port and level
        // are not.
        String text = labels[0] + name + '\'' + labels[2] + location + '\'' + labels[3] + port + labels[1] + owner + '\'' + labels[4] + level + '}';
        if (AbstractEvent.flipped) {
            AccountRequest.counter = counter + 1;
        }
        return text;
    }

    /* Decodes the hidden string constants. */
    private static char[] toChars(String source) {
        char[] toChar = source.toCharArray();
        if (toChar.length == 1) {
            // Only one-character arrays are XORed with 99 here, before decode's 34 at index 0.
            toChar[0] ^= 99;
        }
        return toChar;

    }

    /**
     * Changes the array in place and interns the result; index 12 gives 12 % 5 = 2 and mask 28.
     */
    private static String decode(char[] encoded) {
        char[] decoded = encoded;

        for (int i = 0, len = encoded.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 34;
                    break;
                case 1:
                    decoded[i] ^= 123;
                    break;
                case 2:
                    decoded[i] ^= 28;
                    break;
                case 3:
                    decoded[i] ^= 12;
                    break;
                default:
                    decoded[i] ^= 99;
            }
        }
        return new String(decoded).intern();
    }
}
