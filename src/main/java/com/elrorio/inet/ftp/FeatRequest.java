/*
 * Sends a single command and keeps the lines of the multi-line reply as a list of feature strings.
 * execute checks its arguments and state, sends featCommand, and rejects a negative reply through
 * assertIsPositive. It then skips the reply's first line and collects lines until one starts with
 * endMarker. getFeatures returns a copy of what the last successful execute stored.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public final class FeatRequest extends AbstractRequest {
    /**
     * Reply lines are lowercased before this comparison, so the match ignores the case of the
     * reply text.
     */
    private static final String endMarker = decodeString( toCodeChars( "" ) );
    private static final String featCommand = decodeString( toCodeChars( "" ) );
    /**
     * Stays null until execute succeeds, so getFeatures must not be called before that.
     */
    private String features[];

    /**
     * Returns a shallow copy, so callers cannot replace entries in the stored array.
     */
    public String[] getFeatures() {
        return features.clone();
    }

    @Override
    public boolean isValid() {
        // Always true, so assertIsValid in execute never fails for this request.
        return true;
    }

    @Override
    public void execute( ClientProtocolInterpreter clientProtocolInterpreter ) throws FtpException {
        Assert.notNull( clientProtocolInterpreter );
        assertIsValid();
        clientProtocolInterpreter.sendCommand( featCommand );
        String featData = clientProtocolInterpreter.receiveReply();
        assertIsPositive( featData );
        BufferedReader in = new BufferedReader( new StringReader( featData ) );
        List data = new ArrayList();
        try {
            // The first reply line is discarded. The marker line and everything after it are not
            // kept, and if no marker appears, all remaining lines are stored.
            in.readLine();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.toLowerCase().startsWith( endMarker )) {
                    break;
                }
                data.add( line );
            }
            features = (String[])data.toArray( new String[data.size()] );
        }
        catch (Exception e) {
            throw new FtpException( e.getMessage(), e );
        }
    }

    /**
     * Only a one-character string is XORed here, with 0x50, the key decodeString uses at every
     * fifth position.
     */
    private static char[] toCodeChars( String s ) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x50);
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decodeString( char chars[] ) {
        // Each character is XORed with one of five keys chosen by index % 5; for example, index 2
        // uses 0x41.
        int k = chars.length;
        for (int i = 0; i < k; i++) {
            char x = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(x ^ 0x51);
                    break;

                case 1:
                    chars[i] = (char)(x ^ 0x3e);
                    break;

                case 2:
                    chars[i] = (char)(x ^ 0x41);
                    break;

                case 3:
                    chars[i] = (char)(x ^ 0x3a);
                    break;

                default:
                    chars[i] = (char)(x ^ 0x50);
                    break;
            }
        }
        return new String( chars ).intern();
    }
}
