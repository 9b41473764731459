/*
 * Resolves a name to a Class after first looking the name up in a substitution map, so one name
 * can be redirected to another class name. Names that ReflectionTools counts as primitive become
 * their primitive Class, and all other names are loaded with Class.forName. Any failure, including
 * an unknown class, is rethrown as ResolvingException.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.ReflectionTools;

import java.util.HashMap;
import java.util.Map;

public class CommonClassResolver implements ClassResolver {

    /**
     * Maps a name as written to the class name to use; the map passed in is stored, not copied, so
     * later changes to it also change resolution.
     */
    private final Map<String, String> substitution;

    public CommonClassResolver( Map<String, String> substitution )
    {
     Assert.notNull( substitution );
        this.substitution = substitution;
    }

    public CommonClassResolver()
    {
        // Starts with an empty HashMap, which addSubstitution can fill.
        this( new HashMap<String, String>() );
    }

    public Class resolve( String name ) throws ResolvingException
    {
        try
        {
            String className = getClassName( name );
            // Example: with the substitution "Point" to "java.awt.Point", resolve("Point") loads
            // java.awt.Point, while a name that has no entry is used as written.
            return ReflectionTools.isPrimitive( className )
                    ? ReflectionTools.typeNameToPrimitiveClass( className )
                    : Class.forName( className );
        }
        catch ( Exception e )
        {
            throw new ResolvingException( e );
        }
    }

    public CommonClassResolver addSubstitution( String from, String to )
    {
        // Replaces any earlier target for the same from name; returns this so calls can be
        // chained.
        this.substitution.put( from, to );
        return this;
    }

    @Override
    public String toString()
    {
        return toStringPrefix + this.substitution + '}';
    }

    private String getClassName( String original )
    {
        String className = this.substitution.get( original );
        // One lookup only: if the target is itself a key, it is not followed again.
        return className != null ? className : original;
    }
    
    // util methods
    private static char[] unmaskChars(String encodedStr)
    {
        char[] encodedChars = encodedStr.toCharArray();
        if(encodedChars.length == 1)
        encodedChars[0]^='i';
        return encodedChars;
    }
    
    private static String unmaskString(char[] encodedChars)
    {
        for(int i = 0, n = encodedChars.length; i < n; i++)
        {
        int mask;
        // The mask cycles through five values by index modulo 5.
        switch(i % 5)
        {
            case 0:
                mask = ':';
            break;
        
            case 1:
                mask = 'I';
            break;
        
            case 2:
                mask = '7';
            break;
        
            case 3:
                mask = '!';
            break;
        
            default:
                mask = 'i';
            break;
        }
        encodedChars[i] = (char)(encodedChars[i] ^ mask);
        }
        
        return new String(encodedChars).intern();
    }
    
    private static final String toStringPrefix = unmaskString( unmaskChars( "" ) );
}
