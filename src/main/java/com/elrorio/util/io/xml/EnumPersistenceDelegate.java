/*
 * Tells java.beans.XMLEncoder how to write an enum constant: the constant is recorded as a call to
 * a static method of its own class, passing the constant's name, so decoding calls that method to
 * get the constant back. The method name is a class constant built once at class load by the two
 * private helpers below.
 */
package com.elrorio.util.io.xml;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

/**
 * Persistence delegate that recreates an enum constant by calling a static method of its class with the constant's name.
 */
public class EnumPersistenceDelegate extends PersistenceDelegate
{
    private static final String methodName = unmaskString(unmaskChars(""));

    @Override
    protected boolean mutatesTo( Object oldInstance, Object newInstance )
    {
        // Identity comparison is enough because each enum constant is a single instance; when this
        // returns false, the encoder rebuilds the value from the expression that instantiate
        // returns.
        return oldInstance == newInstance;
    }

    @Override
    protected Expression instantiate( Object oldInstance, Encoder out )
    {
        Enum e = ( Enum ) oldInstance;
        // The target is the class object, so the recorded statement is a static call; for a
        // constant named RED it is methodName("RED") on e.getClass().
        return new Expression( e, e.getClass(), methodName, new Object[] { e.name() } );
    }
    
    // util methods
    private static char[] unmaskChars(String encodedStr)
    {
        char[] encodedChars = encodedStr.toCharArray();
        // Only a one-character input is changed, by XOR with a fixed char; any other length comes
        // back unchanged in a new array.
        if(encodedChars.length == 1)
        encodedChars[0]^='X';
        return encodedChars;
    }
    
    private static String unmaskString(char[] encodedChars)
    {
        for(int i = 0, n = encodedChars.length; i < n; i++)
        {
        int mask;
        // Each char is XORed in place with a mask picked by its index modulo 5, so the masks
        // repeat every five characters.
        switch(i % 5)
        {
            case 0:
                mask = '\u004C';
            break;
        
            case 1:
                mask = '\u0058';
            break;
        
            case 2:
                mask = '\u0077';
            break;
        
            case 3:
                mask = '\u001A';
            break;
        
            default:
                mask = '\u0058';
            break;
        }
        encodedChars[i] = (char)(encodedChars[i] ^ mask);
        }
        
        // intern() returns the pooled instance of the result.
        return new String(encodedChars).intern();
    }
}
