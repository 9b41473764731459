/*
 * Functor that posts one fixed Event to whichever Domain it is applied to. Evaluating it over
 * several domains therefore delivers the same event object to each of them.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Domain;
import com.elrorio.util.event.Event;
import com.elrorio.util.functor.UnaryProcedure;

public class PostEventProcedure extends UnaryProcedure<Domain> {

    private final Event event;

	public PostEventProcedure(Event event) {
		this.event = event;
	}

    @Override
    public void evaluate(Domain domain) {
        domain.post(event);
    }

    @Override
    public String toString() {
        // The description is the decoded text constant, then the event's string form, then a
        // closing brace.
        StringBuilder builder = new StringBuilder(text);
        builder.append(event).append('}');
        return builder.toString();
    }

    private static final String text = decodeString(decodeChars(""));

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 126;
        return c;
    }
    /**
     * XORs each character with a key chosen by its position modulo 5, then interns the result.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            c[i] ^= i%5 == 0 ? 77 : i%5 == 1 ? 101 : i%5 == 2 ? 60 : i%5 == 3 ? 10 : 126;
        }
        return new String(c).intern();
    }

}
