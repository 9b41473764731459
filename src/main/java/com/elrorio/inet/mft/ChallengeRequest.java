/*
 * Pairs a password Challenge with a response string and hands both to a ChallengeHandler. accept
 * runs process and then returns true, so any failure has to surface as a thrown RequestException.
 * toString builds its text from two prefixes that xorToString and toXorChars compute once, when
 * the class loads.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.transport.web.accounts.password.Challenge;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ChallengeRequest implements Request<ChallengeHandler> {

    private final Challenge challenge;
    /**
     * May be null; only the challenge is checked.
     */
    private final String response;

    public ChallengeRequest(Challenge challenge, String response) {
        Assert.notNull(challenge);
        this.challenge = challenge;
        this.response = response;
    }

    public boolean accept(ChallengeHandler handler, EventContext context) throws RequestException {
        handler.process(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Output is the first prefix, the challenge's own string form, the second prefix and a closing
     * brace; the response is left out.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(lookupStrings[0]);
        return sb.append(challenge)
                .append(lookupStrings[1]).append('}').toString();
    }

    private static final String[] lookupStrings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))};

    /**
     * Only a one-character input is changed: that character is XORed with 28. Input of any other
     * length comes back as its char array unchanged.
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
                mask = 86;
            } else if ((i % 5) == 1) {
                mask = 40;
            } else if ((i % 5) == 2) {
                mask = 3;
            } else if ((i % 5) == 3) {
                mask = 105;
            } else
                mask = 28;
            // The left-hand index is read before count++ runs, so each char is replaced in its own
            // slot and count keeps step with i. Masks repeat every five positions, so positions 0
            // and 5 both use 86. The result is interned.
            xorChars[count] = (char) (xorChars[count++] ^ mask);
        }
        return new String(xorChars).intern();
    }
}
