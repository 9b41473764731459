/*
 * Reads one object back from a stream written by java.beans.XMLEncoder. The reader registers
 * itself as the decoder's exception listener, so problems the decoder can continue past are logged
 * as warnings rather than ending the read. A null result and any exception thrown while reading
 * are both passed to the caller through IOTools.ioException. The logger name and message texts
 * come from a static table filled when the class loads.
 */
package com.elrorio.util.io.xml;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * XMLEncoder Reader.
 */
public class XMLDataReader<T> implements DataReader<T>, ExceptionListener
{
    
    /**
     * Index 0 is the warning text, 1 the logger name and 2 the message for a null result; the
     * static block at the end fills them.
     */
    private static final String[] messages = new String[3];
    
    public T read( InputStream istream ) throws IOException
    {
        try { 
         @SuppressWarnings( "unchecked" )
         XMLDecoder decoder = new XMLDecoder( istream );
        // Set before readObject so that problems found while parsing reach exceptionThrown.
        decoder.setExceptionListener( this );
            final Object decoded = decoder.readObject();
         // A null top-level object counts as a failure; the IOException thrown here is caught
         // below like any other exception.
         if ( decoded == null )
          throw new IOException( messages[2] );
            
            // Unchecked cast: a wrong type is not detected here but where the caller first uses
            // the value as T.
            return (T) decoded;
        }
        catch ( Exception e )
        {
            throw IOTools.ioException( e );
        }
    }

    public void exceptionThrown( Exception e )
    {        
        // The decoder calls this for each problem it recovers from; the log call is skipped unless
        // WARNING is enabled for that logger.
        do {Logger logger = Logger.getLogger( messages[1] ); if (logger.isLoggable( Level.WARNING )) logger.log( Level.WARNING, messages[0], e );} while(false);
    }
    
    // util methods
    private static char[] unmaskChars(String encodedStr)
    {
        char[] encodedChars = encodedStr.toCharArray();
        // Only a one-character input is XORed; other lengths pass through unchanged.
        if(encodedChars.length == 1)
        encodedChars[0]^='\u001B';
        return encodedChars;
    }
    
    private static String unmaskString(char[] encodedChars)
    {
        for(int i = 0, n = encodedChars.length; i < n; i++)
        {
        int mask;
        // The mask cycles through five values by index modulo 5, and the array is rewritten in
        // place.
        switch(i % 5)
        {
            case 0:
                mask = '\\';
            break;
        
            case 1:
                mask = 'n';
            break;
        
            case 2:
                mask = ' ';
            break;
        
            case 3:
                mask = 'H';
            break;
        
            default:
                mask = '\u001B';
            break;
        }
        encodedChars[i] = (char)(encodedChars[i] ^ mask);
        }
        
        return new String(encodedChars).intern();
    }
    
    /**
     * Runs once, in index order, before any instance can read the table.
     */
    static 
    {
        messages[0] = unmaskString(unmaskChars(""));
        messages[1] = unmaskString(unmaskChars(""));
        messages[2] = unmaskString(unmaskChars(""));
    }
}
