/*
 * Turns an element's text into a Class by passing it to a ClassResolver. Its Creator holds one
 * resolver and hands it to every expression it makes. The name is resolved only in evaluate, so an
 * unknown class name fails when the expression is evaluated, not when it is created.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.Assert;

import java.util.Map;

public class ClassExpression extends ShortenedExpression {

    
    public static class Creator implements ExpressionCreator {

        /**
         * Shared by every ClassExpression this creator makes.
         */
        private final ClassResolver classResolver;

        public Creator( ClassResolver classResolver )
         {
         Assert.notNull( classResolver );
            this.classResolver = classResolver;
        }

        public ClassExpression create( Map<String, String> attributes ) throws CreationException {
            // The attributes are not read.
            return new ClassExpression( this.classResolver );
        }
    }

    private final ClassResolver classResolver;

    public ClassExpression( ClassResolver classResolver )
    {
     Assert.notNull( classResolver );
        this.classResolver = classResolver;
    }

    @Override
    protected Object evaluate() throws Exception {
        // A ResolvingException for an unknown name leaves evaluate as its declared Exception.
        return classResolver.resolve( data.toString() );
    }

    @Override
    public String toString()
    {
        // Describes the resolver first, then the superclass's description.
        return messages[1] + this.classResolver +  messages[0] + super.toString();
    }
    
 // util methods
    private static char[] toXorChars(String xorDecodingStr)
    {
        char[] xorDecodingChars = xorDecodingStr.toCharArray();
        // Only a one-character input is XORed; other lengths come back unchanged.
        if(xorDecodingChars.length == 1)
        xorDecodingChars[0]^='H';
        return xorDecodingChars;
    }

    private static String xorDecode(char[] xorDecodingChars)
    {
        for(int i = 0, n = xorDecodingChars.length; i < n; i++)
        {
        int mask;
        // The mask is picked by index modulo 5 and the array is changed in place.
        switch(i % 5)
        {
            case 0:
                mask = 'z';
            break;
        
            case 1:
                mask = '\f';
            break;
        
            case 2:
                mask = 'k';
            break;
        
            case 3:
                mask = '\'';
            break;
        
            default:
                mask = 'H';
            break;
        }
        xorDecodingChars[i] = (char)(xorDecodingChars[i] ^ mask);
        }

        return new String(xorDecodingChars).intern();
    }
    
    private static final String[] messages = new String[2];
    
    /**
     * Fills the table once, when the class loads.
     */
    static 
    {
        messages[0] = xorDecode(toXorChars(""));
        messages[1] = xorDecode(toXorChars(""));
    }
}
