/*
 * Tree item for a settings group that receives its icon and tab providers at construction. Its
 * name is a fixed string from a key table, while its displayed text is looked up in the inherited
 * resources by another key. All key strings and the icon's resource path are produced by decode
 * while the class initializes.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.inet.mft.subsystems.gui.TabbedTreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ManagerServiceMenuGroup extends TabbedTreeItem {
    
    /**
     * Assigned in the static block below during class initialization, so it is set before any
     * constructor passes it to super.
     */
    private static final Icon icon9;
    
    private static final String keys[] = {
        decode(toChars("")),
        decode(toChars("")),
    };

    /**
     * Creates a new ManagerServiceMenuGroup instance with the specified tab providers.
     */
    public ManagerServiceMenuGroup(TabProvider ... tabProviders) {
        super(icon9);
        build();
        addTabs(tabProviders);
    }
    
    /**
     * Returns the name associated with this group's node.
     */
    public String getName() {
        // Returned as is, unlike getText, which treats keys[0] as a lookup key into resources.
        return keys[1];
    }

    /**
     * Returns the text associated with this group's node.
     */
    public String getText() {
        return resources.getString(keys[0]);
    }
    
    static {
        icon9 = new ImageIcon(ManagerServiceMenuGroup.class.getResource(decode(toChars(""))), "");
    }
    /**
     * Only a one-character input is changed, XORed with the same value decode applies at indexes
     * 4, 9 and so on; other lengths pass through untouched.
     */
    private static char[] toChars(String src) {
        char[] chars = src.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= '\u006D';
        }

        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] cipherChars) {
        char[] decodedChars = cipherChars;
        int len = decodedChars.length;
                
        // Each character is XORed with one of five values chosen by its index mod 5; index 7 gives
        // km = 2 and so the third value.
        for (int ki = 0; ki < len; ki++) {
            int km = ki % 5;
        
            char bt;
        
            switch(km) {
                case 0: bt = '\u0011'; break;
                case 1: bt = '\u0019'; break;
                case 2: bt = '\u0024'; break;
                case 3: bt = '\u0013'; break;
                default: bt = '\u006D';
            }
        
            decodedChars[ki] ^= bt;
        }
        
        // Interning makes equal results share one String instance.
        return new String(decodedChars).intern();
    }
}
