/*
 * Adds the none option to phone authentication. The constructor logs one message and binds this
 * handler to PhoneAuthenticationRequest in the event context. After that, each request receives a
 * new PhoneAuthenticationPanel backed by a fresh AuthenticationHandler. The logger name and
 * message are built once at class load by the XOR helpers at the end of the class.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.PhoneAuthenticationEventHandler;
import com.elrorio.inet.mft.PhoneAuthenticationRequest;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registers the "None" phone authentication subview.
 */
public class NoneAuthenticationModule implements PhoneAuthenticationEventHandler {

    /**
     * Index 0 is used as the logger name and index 1 as the logged message.
     */
    private static final String[] logMessages = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Constructs a new NoneAuthenticationModule binding for PhoneAuthenticationRequest.
     * 
     * @param context the event context
     */
    public NoneAuthenticationModule(EventContext context) {
        Logger.getLogger(logMessages[0]).log(Level.INFO, logMessages[1]);
        context.bind(PhoneAuthenticationRequest.class, this);
    }

    /**
     * Adds the none authentication subview to the request.
     *
     * @param request the phone authentication request
     */
    @Override
    public void handleEvent(PhoneAuthenticationRequest request) {
        // A new panel and strategy are built for every request, so subviews share no state.
        request.addSubview(new PhoneAuthenticationPanel(new AuthenticationHandler()));
    }
    

    /**
     * A one-character input has that character XORed with 0x13 here, and xorDecode then XORs it
     * again with the key for index 0. Longer or empty inputs pass through unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 0x13;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with the key for its index, and the result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (char) xorKey(i);
        }
        return new String(chars).intern();
    }

    /**
     * The key repeats every five positions: for example index 7 gives 7 % 5 = 2, which selects
     * 'P'.
     */
    private static int xorKey(int i) {
        switch (i % 5) {
            case 0:
                return 'F';
            case 1:
                return 'k';
            case 2:
                return 'P';
            case 3:
                return ',';
            default:
                return 0x13;
        }
    }
}
