package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.PhoneAuthenticationRequest;
import com.elrorio.inet.mft.PhoneAuthenticationEventHandler;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class binds phone authentication subview to phone authentication request.
 * 
 * @see PhoneAuthenticationRequest
 */
public class PhoneSubviewBinder implements PhoneAuthenticationEventHandler {
    private static final String[] strings = {
         xorToString(xorToChars("")),
         xorToString(xorToChars(""))};

    /**
     * Creates new instance.
     * 
     * @param context used to bind listener.
     */
    public PhoneSubviewBinder(EventContext context) {
        Logger.getLogger(strings[0]).log(Level.INFO, strings[1]);
        context.bind(PhoneAuthenticationRequest.class, this);
    }

    /**
     * Adds panel to subviews of event which brings this request.
     * 
     * @param event brings PhoneAuthenticationRequest.
     * 
     * @see PhoneFactorController
     * @see PhoneAuthenticationRequest#addSubview
     */
    @Override
    public void handleEvent(PhoneAuthenticationRequest event) {
        event.addSubview(new PhoneFactorPanel(new PhoneFactorController()));
    }

    private static char[] xorToChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 46;
        }

        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            chars[i] ^= xorbyte(i);
        }

        return new String(chars).intern();
    }

    private static int xorbyte(int i) {
        switch (i % 5) {
        default: return 46;
        case 1: return 85;
        case 2: return 10;
        case 3: return 59;
        case 0: return 44;
        }
    }

}
