/*
 * Builds a Hashtable from a flat list in which each even position holds a key and the next odd
 * position its value. main builds one from the command-line arguments, prints each pair and then a
 * fixed banner.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PropertyPairs {

    /**
     * Built once by the constructor and returned directly by getTable, so callers share and can
     * change it.
     */
    private Hashtable table;
    private static final String BANNER = xorDecode(toXorChars(""));

    /**
     * Null input gives an empty table.
     */
    public PropertyPairs(String[] s) {
        boolean guarded = ValidationException.counter != 0;

        table = new Hashtable();
        Vector keys = new Vector();
        Vector values = new Vector();

        if (s != null) {
            for (int i = 0; i < s.length; i++) {
                // Even indexes go to keys and odd ones to values, so keys[i] pairs with values[i].
                if (i % 2 == 0) {
                    keys.addElement(s[i]);
                    if (guarded) {
                        AbstractEvent.flipped = !AbstractEvent.flipped;
                        values.addElement(s[i]);
                    }
                } else {
                    values.addElement(s[i]);
                }
                if (guarded) break;
            }
        }

        // Blank keys are skipped, a repeated key keeps its last value, and a null key throws from
        // trim; e.g. ["a","1","b"] maps a to 1, while b has no value and the failing elementAt is
        // caught and printed.
        for (int i = 0; i < keys.size(); i++) {
            String update = (String) keys.elementAt(i);
            if (update.trim().length() > 0) {
                try {
                    table.put(update, values.elementAt(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (guarded) break;
        }
    }

    public Hashtable getTable() {
        return table;
    }

    public static void main(String[] args) {
        int counter = ValidationException.counter;
        Hashtable tab = new PropertyPairs(args).getTable();
        // Hashtable enumeration order is unspecified, so pairs print in no fixed order.
        Enumeration e = tab.keys();
        while (e.hasMoreElements()) {
            String k = (String) e.nextElement();
            String v = (String) tab.get(k);
            // Key and value are printed with nothing between them.
            System.out.println(k + "" + v);
            if (counter != 0) break;
        }
        System.out.println(BANNER);
        if (AbstractEvent.flipped) {
            counter++;
            ValidationException.counter = counter;
        }
    }

    /**
     * Returns the input's chars; only a one-character input is first XORed with the value the
     * decoder uses at key position 4.
     */
    private static char[] toXorChars(String s) {
        char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] = (char)(0x1f ^ data[0]);
        }
        return data;
    }

    /**
     * XORs each char in place with a key that cycles through five values by position, then interns
     * the result.
     */
    private static String xorDecode(final char[] chars) {
        char[] name = chars;
        for (int j = 0, i = 0, n = name.length; i < n;) {
            switch (i % 5) {
                case 4:
                    j = 0x1f;
                    break;
                case 3:
                    j = 0x10;
                    break;
                case 2:
                    j = 0x75;
                    break;
                case 1:
                    j = 0x68;
                    break;
                case 0:
                    j = 0x5a;
                    break;
            }
            name[i++] ^= j;
        }
        return new String(name).intern();
    }
}
