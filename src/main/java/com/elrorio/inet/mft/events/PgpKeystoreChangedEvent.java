/*
 * Announces a change to the PGP keystore alone, unlike the keystore event that carries all four
 * stores. The keystore is passed to Assert.notNull before it is stored, and getPgpKeys returns the
 * same reference. accept hands the event and context to the Handler. toString puts a single label,
 * computed once at class load, in front of the keystore's own text.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class PgpKeystoreChangedEvent implements Event<PgpKeystoreChangedEvent.Handler> {

    private final PgpKeystore pgpKeys;

    public PgpKeystoreChangedEvent(PgpKeystore pgpKeys) {
        Assert.notNull(pgpKeys);
        this.pgpKeys = pgpKeys;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public PgpKeystore getPgpKeys() {
        return pgpKeys;
    }

    @Override
    public String toString() {
        // Uses one static label rather than a table, so the output has exactly one prefix before
        // the keystore text and the closing brace.
        return string + pgpKeys + '}';
    }

    public interface Handler extends Event.EventHandler {
        void handle(PgpKeystoreChangedEvent event, EventContext context);
    }

    /**
     * Computed and interned during class initialisation, so toString never repeats the work.
     */
    private static final String string = toKeyChars(decodeString(""));

    // Prepares an obfuscated string constant for decoding.
    private static char[] decodeString(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input changes here; an empty or longer string is returned
            // untouched.
            chars[0] ^= 0x12;
        }
        return chars;
    }

    // Decodes the characters with a repeating five-value XOR key.
    private static String toKeyChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            // The key cycles every five characters: index 0 and index 5 both get 78, and index 4
            // gets 18.
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
