/*
 * Key selection manager for a combo box whose items are Class objects. It selects the next item
 * whose normalized simple name starts with the upper-cased typed text. Keys typed less than a
 * second apart extend the search text, and a longer pause starts over with the key just pressed.
 * Typing the same single character repeatedly cycles through items that share it. Each search
 * starts after the current selection and wraps to the top of the list.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Assert;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListModel;
import javax.swing.plaf.UIResource;

public class TypeAheadKeySelectionManager
    implements javax.swing.JComboBox.KeySelectionManager, UIResource
{

    public TypeAheadKeySelectionManager(JComboBox c)
    {
        prefix = "";
        typedText = "";
        Assert.notNull(c);
        comboBox = c;
    }

    public int selectionForKey(char key, ComboBoxModel model)
    {
        long curTime = System.currentTimeMillis();
        // lastKeyTime is zero only before the first key, so the first use starts with cleared
        // text.
        if(lastKeyTime == 0L)
        {
            prefix = "";
            typedText = "";
        }
        int startIndex = comboBox.getSelectedIndex();
        // Example: typing 'a' and then 'b' 300 ms apart gives typedText "ab" and prefix "ab";
        // typing 'a' twice quickly keeps prefix "a" and moves startIndex one past the current
        // item.
        if(curTime - lastKeyTime >= 1000L)
        {
            startIndex++;
            typedText = "" + key;
            prefix = typedText;
        } else
        {
            typedText += key;
            if(prefix.length() == 1 && key == prefix.charAt(0))
            {
                startIndex++;
            } else
            {
                prefix = typedText;
            }
        }
        lastKeyTime = curTime;
        // A start index of -1 has already become 0 through the increment; an index past the end is
        // reset to 0.
        if(startIndex < 0 || startIndex >= model.getSize())
        {
            startIndex = 0;
        }
        int index = findMatch(model, startIndex);
        if(index < 0 && startIndex != 0)
        {
            index = findMatch(model, 0);
        }
        return index;
    }

    /**
     * Visits every index once, starting at startIndex and wrapping with modulo, and returns the
     * first match or -1. Each element is cast to Class. Example: size 4, start 2 checks 2, 3, 0,
     * 1.
     */
    public int findMatch(ListModel model, int startIndex)
    {
        int max = model.getSize();
        String prefix = this.prefix.toUpperCase();
        int index = startIndex;
        do
        {
            if(getNormalizedName((Class)model.getElementAt(index)).startsWith(prefix))
            {
                return index;
            }
            index = (index + 1 + max) % max;
        } while(index != startIndex);
        return -1;
    }

    /**
     * Applies REPLACEMENTS as regex and replacement pairs: every match of entry 1 becomes entry 0,
     * then every match of entry 3 becomes entry 2.
     */
    private String getNormalizedName(Class clazz)
    {
        String s = clazz.getSimpleName();
        s = s.replaceAll(REPLACEMENTS[1], REPLACEMENTS[0]);
        s = s.replaceAll(REPLACEMENTS[3], REPLACEMENTS[2]);
        return s;
    }

    private static final long TYPEAHEAD_TIMEOUT = 1000L;
    private final JComboBox comboBox;
    private long lastKeyTime;
    private String prefix;
    private String typedText;
    private static final String REPLACEMENTS[];

    static 
    {
        String aString[] = new String[4];
        aString[0] = decodeString(decodeChars(""));
        aString[1] = decodeString(decodeChars(""));
        aString[2] = decodeString(decodeChars(""));
        aString[3] = decodeString(decodeChars(""));
        REPLACEMENTS = aString;
    }
    
    /**
     * XORs the char of a one-character string with 0x42; strings of any other length come back
     * unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] = (char)(a[0] ^ 0x42);
        }
        return a;
    }

    /**
     * XORs each char in place with a key chosen by its position modulo 5, then interns the result.
     */
    private static String decodeString(char[] a) {
        char c;
        for(int i = 0; a.length > i ; i++){
            switch(i%5){
                case 0:
                    c = (char)(a[i] ^ 67);
                    break;
                case 1:
                    c = (char)(a[i] ^ 22);
                    break;
                case 2:
                    c = (char)(a[i] ^ 64);
                    break;
                case 3:
                    c = (char)(a[i] ^ 75);
                    break;
                default:
                    c = (char)(a[i] ^ 66);
                    break;
            }
            a[i] = c;
        }
        return new String(a).intern();
    }
}
