package com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * This class defines a message dialog for the Manager service settings
 * context.
 */
public class MessageDialog2 {

    private final Component parent;
    private final Resources resources;
    
    private static final String messageKeys[] = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
    };

    /**
     * Creates a new instance bootstrapped with the specified parent component.
     * @param parent the parent component for the dialog
     */
    public MessageDialog2(Component parent) {
        this.parent = parent;
        this.resources = new Resources(messageKeys[2]);
    }

    /**
     * Shows an error message indicating that user input failed a 
     * validation process.
     */
    public void showErrorAndNotify(ManagerServiceListener listener) {
        JOptionPane.showMessageDialog(
                parent, 
                resources.getString(messageKeys[1]), 
                resources.getString(messageKeys[0]),
                JOptionPane.ERROR_MESSAGE);
        
        listener.dismissed();
    }

    private static char[] toChars(String src) {
        char[] chars = src.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= '\u0008';
        }

        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] cipherChars) {
        char[] decodedChars = cipherChars;
        int len = decodedChars.length;
                
        for (int ki = 0; ki < len; ki++) {
            int km = ki % 5;
        
            char bt;
        
            switch(km) {
                case 0: bt = '\u003D'; break;
                case 1: bt = '\u0077'; break;
                case 2: bt = '\u0016'; break;
                case 3: bt = '\\'; break;
                default: bt = '\u0008';
            }
        
            decodedChars[ki] ^= bt;
        }
        
        return new String(decodedChars).intern();
    }

}
