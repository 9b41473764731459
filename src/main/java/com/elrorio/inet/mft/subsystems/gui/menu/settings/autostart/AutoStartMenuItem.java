/*
 * A tree menu entry for the autostart settings that carries a fixed icon and a set of tabs. The
 * constructor passes the icon to TabbedTreeItem, calls build and then adds the given tab providers
 * in that order. getName returns a fixed string constant, while getText looks a key up in the
 * inherited resources.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.inet.mft.subsystems.gui.TabbedTreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AutoStartMenuItem extends TabbedTreeItem {

    /**
     * Loaded once when the class initializes, from a classpath resource next to this class.
     */
    private static final Icon icon4 = new ImageIcon(AutoStartMenuItem.class.getResource(decode(toChars(""))),"");

    public AutoStartMenuItem(TabProvider... tabs) {
        super(icon4);

        build();
        addTabs(tabs);
    }

    public String getName() {
        return strings[0];
    }

    public String getText() {
        return resources.getString(strings[1]);
    }

    // XORs each char with a five-key cycle to recover the string constant
    private static String decode(final char[] encoded){
       // The array is overwritten in place, with i % 5 selecting the key.
       for(int i = 0, size = encoded.length; i < size; i++){
           final int key;
           switch(i % 5){
               case 0:
                   key = 122;
                   break;
               case 1:
                   key = 105;
                   break;
               case 2:
                   key = 88;
                   break;
               case 3:
                   key = 106;
                   break;
               default:
                   key = 119;
                   break;
           }
           encoded[i] = (char)(encoded[i] ^ key);
       }
       return new String(encoded).intern();
   }
   /**
    * Only a one-character input is pre-XORed with 0x77; others are returned unchanged.
    */
   private static char[] toChars(final String string){
       final char[] chars = string.toCharArray();
       if(chars.length == 1){
           chars[0] = (char)(chars[0] ^ 0x77);
       }
       return chars;
   }

   private static final String[] strings = {
       decode(toChars("")),
       decode(toChars(""))
   };
}
