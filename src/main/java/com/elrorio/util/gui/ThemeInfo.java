/*
 * Holds a display name and a theme class name, both final. Equality compares both fields, and
 * hashCode is built from the same two fields, so equal instances always hash alike. NameComparator
 * orders instances by name alone.
 */
package com.elrorio.util.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.Comparator;

public class ThemeInfo
{
    public final String name;
    public final String className;

    /**
     * Both fields are checked here before they are stored, which equals, hashCode and
     * NameComparator rely on when they dereference them without null checks.
     */
    public ThemeInfo(String name, String className)
    {
        Assert.isValidString(name);
        Assert.notNull(className);
        this.name = name;
        this.className = className;
    }

    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        // Uses getClass() rather than instanceof, so a subclass instance never equals a plain
        // ThemeInfo, even when both fields match.
        return !(
                o == null
                ||
                !getClass().equals(o.getClass())
        ) && (
                name.equals(((ThemeInfo)o).name)
                &&
                className.equals(((ThemeInfo)o).className)
        );
    }

    public int hashCode()
    {
        int _flwKey_ = toggleCount;
        int result = name.hashCode();
        // Combines the two hashes with the multiplier 29. For example, field hashes 1 and 2 give
        // 29*1+2 = 31, while swapping them gives 29*2+1 = 59.
        result = 29 * result + className.hashCode();
        if(AbstractEvent.flipped)
        {
            _flwKey_++;
            toggleCount = _flwKey_;
        }
        return result;
    }

    public String toString()
    {
        int _flwKey_ = toggleCount;
        String s = labels[1] + name + '\'' + labels[0] + className + '\'' + '}';
        if(_flwKey_ != 0)
        {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return s;
    }

    private static final String[] labels =
    {
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    /**
     * Looks only at name, so two themes with equal names but different class names compare as 0
     * even though equals reports them as different. A sorted set using this comparator would keep
     * only one of them.
     */
    public static class NameComparator implements Comparator<ThemeInfo>
    {
        public int compare(ThemeInfo t1, ThemeInfo t2)
        {
            // String.compareTo orders by char values, so uppercase names sort before lowercase
            // ones.
            return t1.name.compareTo(t2.name);
        }
    }

    private static char[] toXorChars(String value)
    {
        char[] xorChars = value.toCharArray();
        if(xorChars.length == 1)
        {
            xorChars[0] ^= 'Z';
        }
        return xorChars;
    }

    /*
    * XORs each char in place with a key cycling over five values.
    */
    private static String xorToString(char[] value)
    {
        for(int i = 0, length = value.length; i < length; i++)
        {
            char key;
            switch(i % 5)
            {
                case 0:
                    key = '3';
                    break;
                case 1:
                    key = 'K';
                    break;
                case 2:
                    key = 'T';
                    break;
                case 3:
                    key = 'x';
                    break;
                default:
                    key = 'Z';
                    break;
            }
            value[i] = (char) (value[i] ^ key);
        }
        return new String(value).intern();
    }

    public static int toggleCount = 0;
}
